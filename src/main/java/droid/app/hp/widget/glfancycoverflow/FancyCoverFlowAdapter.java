package droid.app.hp.widget.glfancycoverflow;

/**
 * 无尽轮播所用的封面流适配器，与widget.fancycoverflow的相同
 */
public abstract class FancyCoverFlowAdapter extends droid.app.hp.widget.fancycoverflow.FancyCoverFlowAdapter {
}
