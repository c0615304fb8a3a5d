// Stand-in for SparkButton, for running the app under Robolectric: a plain working ImageView
// with no animation. It keeps a checked state (shown as the activated state); a click toggles it
// and calls SparkEventListener.onEvent(button, checked). setChecked does not call the listener.
package com.varunest.sparkbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SparkButton extends ImageView {
    private boolean checked;
    private SparkEventListener listener;

    public SparkButton(Context context) {
        super(context);
        setClickable(true);
    }

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setEventListener(SparkEventListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setActivated(checked);
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
        if (listener != null) {
            // Only onEvent fires; the real button also calls onEventAnimationStart and
            // onEventAnimationEnd around its animation.
            listener.onEvent(this, checked);
        }
        super.performClick();
        return true;
    }
}
