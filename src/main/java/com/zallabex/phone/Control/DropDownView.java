/*
 * An arrow image that switches between two orientations with a 300 ms half turn, driven by a
 * vertical offset. ChangeValue maps an offset to an orientation, and ChangeEndValue fires the
 * registered refresh target once the offset passes dip2px(-50). endanimation records that a
 * refresh fired and keeps the arrow turned until the offset returns to 0.
 */
package com.zallabex.phone.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.zallabex.phone.Base.Default;
import com.zallabex.phone.R;

public class DropDownView extends ExtendImageView {

    /**
     * 0 means the arrow is at rest; 1 means it is turned 180 degrees.
     */
    private int type = 0;
    /**
     * Set when ChangeEndValue fires a refresh; cleared only when ChangeValue sees top == 0.
     */
    private boolean endanimation = false;
    private DropDownViewRefresh refresh;

    public DropDownView(Context context) {
        super(context);
        setImageResource(R.drawable.dropdown);
    }

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.dropdown);
    }

    /**
     * Does nothing when t equals the current type, so repeated calls don't restart the animation.
     * The static rotation is set to the end angle while the animation offset runs to 0. For type 1
     * the view sits at 180 and the offset goes from 180 to 0, a sweep from 360 to 180.
     */
    public void ChangeType(int t) {
        if (type != t) {
            type = t;
            clearAnimation();
            Animation animation;
            if (type == 1) {
                animation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                setRotation(180);
            } else {
                setRotation(0);
                animation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            }
            //LinearInterpolator为匀速效果，Accelerateinterpolator为加速效果，DecelerateInterpolator为减速效果
            animation.setInterpolator(new LinearInterpolator());
            //RepeatCount表示重复的次数
            animation.setRepeatCount(0);
            //Duration表示转一次的时间
            animation.setDuration(300);
            startAnimation(animation);
        }
    }

    /**
     * With the threshold at -50dp: top -60dp gives type 1. Top -20dp gives 0, unless a refresh has
     * fired, in which case it stays 1. Top 0 clears endanimation and gives 0.
     */
    public void ChangeValue(int top) {
        if (top <= Default.dip2px(-50, getContext())) {
            ChangeType(1);
        } else if (top == 0 || !endanimation) {
            if (top == 0)
                endanimation = false;
            ChangeType(0);
        } else {
            ChangeType(1);
        }
    }

    /**
     * Only at or beyond the threshold does it mark the refresh, call the target if one is set, and
     * return true.
     */
    public boolean ChangeEndValue(int top) {
        if (top <= Default.dip2px(-50, getContext())) {
            endanimation = true;
            if (refresh != null) {
                refresh.onRefresh();
            }
            return true;
        } else
            return false;
    }

    public void addRefreshTarget(DropDownViewRefresh f) {
        refresh = f;
    }

    public interface DropDownViewRefresh {

        public void onRefresh();
    }
}
