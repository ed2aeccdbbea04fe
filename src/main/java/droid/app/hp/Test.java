/*
 * Prints the decimal string of a BigDecimal built from 1111111, with no trailing newline.
 */
package droid.app.hp;

import java.math.BigDecimal;

public class Test {


	public static void main(String[] args) {
        BigDecimal b = new BigDecimal(1111111);
        String appId = String.valueOf(b);
        System.out.print(appId);
	}

}
