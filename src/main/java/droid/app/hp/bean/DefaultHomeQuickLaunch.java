package droid.app.hp.bean;

/**
 *应用启动类 
 */
public class DefaultHomeQuickLaunch extends Entity {
}
