package com.belvalin.hs.healthcloudcp.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RadioButton;

/**
 * Radio button used as the check mark of a time slot. Each time it turns checked, the mark pops in
 * by growing from its centre.
 */
public class AnimRadioButton extends RadioButton {

    public AnimRadioButton(Context context) {
        super(context);
    }

    public AnimRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only a change from unchecked to checked is animated; unchecking shows at once.
     */
    @Override
    public void setChecked(boolean checked) {
        boolean turnedOn = checked && !isChecked();
        super.setChecked(checked);
        if (turnedOn) {
            ScaleAnimation pop = new ScaleAnimation(0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            pop.setDuration(200);
            startAnimation(pop);
        }
    }
}
