/*
 * Animation listener for the technique web view's fade-in; its end callback has an empty body.
 */
package online.dalvalor.ages2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class TechniqueFadeListener extends AnimatorListenerAdapter {
    @Override
    public final void onAnimationEnd(Animator animation) {
    }
}
