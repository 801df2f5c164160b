package com.zalmero.app.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Shows or hides a view with an animation; the final visibility is set at once.
 */
public class AnimationUtils {

    public enum AnimationState {
        STATE_SHOW,
        STATE_HIDDEN
    }

    /** Slides the view in from (or out to) its bottom edge. */
    public static void showAndHiddenAnimation(View view, AnimationState state, long duration) {
        boolean show = state == AnimationState.STATE_SHOW;
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, show ? 1 : 0, Animation.RELATIVE_TO_SELF, show ? 0 : 1);
        run(view, animation, show, duration);
    }

    /** Fades the view in or out. */
    public static void showAndHiddenAnimation2(View view, AnimationState state, long duration) {
        boolean show = state == AnimationState.STATE_SHOW;
        run(view, new AlphaAnimation(show ? 0 : 1, show ? 1 : 0), show, duration);
    }

    private static void run(View view, Animation animation, boolean show, long duration) {
        animation.setDuration(duration);
        view.startAnimation(animation);
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
