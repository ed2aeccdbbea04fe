/*
 * An activity that adds nothing to what BaseActivity provides.
 */
package droid.app.hp.ui;

public class TestAct2 extends BaseActivity {}
