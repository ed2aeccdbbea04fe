/*
 * Static entry points for app usage and user app changes; all three are empty.
 */
package droid.app.hp;

/**
 * 接口调用客户端
 */
public class ApiClient {
    public static void appUse() {

    }

    public static void addUserApp() {

    }

    public static void removeUserApp() {

    }

}
