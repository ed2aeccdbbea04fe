package droid.app.hp.widget.togglebutton;

/**
 * WIDGET<br>
 *
 * 开关按钮的状态变化监听
 */
public interface OnCheckedChangeListener {

    /**
     * 开关按钮状态变化回调
     */
    void onCheckedChanged(ToggleButton buttonView, boolean isChecked);
}
