/*
 * Animation listener for the intro web view's fade-in; its end callback has an empty body.
 */
package online.dalvalor.ages2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class IntroFadeListener extends AnimatorListenerAdapter {
    @Override
    public final void onAnimationEnd(Animator animation) {
    }
}
