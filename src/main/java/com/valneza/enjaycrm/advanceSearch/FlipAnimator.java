package com.valneza.enjaycrm.advanceSearch;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;

import com.valneza.enjaycrm.activity.R;

public class FlipAnimator {

    /**
     *
     * @param context Context Object
     * @param frontView Front Side view to flip when reversed
     * @param backView Back Side view to flip when reversed
     * @param showFront true to show Front view false to show back view
     */
    public static  void flipView(Context context, View frontView, View backView, boolean showFront) {
        // Four animators are loaded fresh on every call, so each flip gets its own instances and
        // no state carries over between calls.
        AnimatorSet leftIn = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.anim.card_flip_left_in);
        AnimatorSet rightOut = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.anim.card_flip_right_out);
        AnimatorSet leftOut = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.anim.card_flip_left_out);
        AnimatorSet rightIn = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.anim.card_flip_right_in);

        AnimatorSet showFrontAnimator = new AnimatorSet();
        AnimatorSet showBackAnimator = new AnimatorSet();

        // The front view always gets the left animations and the back view the right ones,
        // whichever side is shown.
        leftIn.setTarget(frontView);
        rightOut.setTarget(backView);

        // Show front
        showFrontAnimator.playTogether(leftIn, rightOut);

        // Show back
        leftOut.setTarget(frontView);
        rightIn.setTarget(backView);
        showBackAnimator.playTogether(rightIn, leftOut);

        // Both sets are built, but only one is started.
        if (showFront) {
            showFrontAnimator.start();
        } else {
            showBackAnimator.start();
        }
    }
}
