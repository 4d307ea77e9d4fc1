/*
 * Static helpers for short touch and state feedback on a View, plus a looping pulse used as a
 * loading indicator. The press, shake and fade helpers chain ViewPropertyAnimator steps through
 * end actions. The pulse helpers build an AnimatorSet that plays an alpha step and then an
 * endlessly reversing 1.0 to 1.04 scale pair. Because the set never finishes on its own, the
 * caller must keep the returned set and pass it to stopPulseWithFadeOut, which cancels it and
 * resets the scale in its end action.
 */
package com.quadazo.peepostickers.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class UIFeedbackAnim {

    // Efecto de presión tipo "press" para botones o vistas clickeables
    public static void pressScale(View view) {
        // Shrinks to 95% in 80 ms, then the end action starts the 80 ms return to full size, about
        // 160 ms in all.
        view.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(80)
                .withEndAction(() -> view.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(80)
                        .start())
                .start();
    }

    // Efecto "shake" horizontal
    public static void shake(View view) {
        // Three chained 50 ms steps go to +20 px, then -20 px, then 0, so the view ends at its
        // layout position after about 150 ms. These values are absolute translations, not offsets
        // from the current one.
        view.animate().translationX(20).setDuration(50)
                .withEndAction(() -> view.animate().translationX(-20).setDuration(50)
                        .withEndAction(() -> view.animate().translationX(0).setDuration(50)
                                .start())
                        .start())
                .start();
    }

    // Cambia el estado enabled con un fade visual
    public static void disableWithFade(View view, long duration) {
        // Enabled changes at once while the alpha change takes duration, so the view stops
        // accepting input before it looks disabled.
        view.setEnabled(false);
        view.animate().alpha(0.5f).setDuration(duration).start();
    }

    public static void enableWithFade(View view, long duration) {
        view.setEnabled(true);
        view.animate().alpha(1f).setDuration(duration).start();
    }

    // 1. Inicia el efecto de "breathe" (fadeIn + pulso infinito), devolviendo el AnimatorSet
    public static AnimatorSet startPulseLoading(View view, float breatheTo, long breatheDuration, long pulseDuration) {
        // Forzar estado inicial
        view.setAlpha(breatheTo);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setVisibility(View.VISIBLE);

        // fadeIn inicial
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        // fadeIn animates alpha from 0 to 1 over breatheDuration, and the pulse starts only after
        // it ends.
        fadeIn.setDuration(breatheDuration);

        // pulse infinito
        ObjectAnimator pulseX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.04f);
        ObjectAnimator pulseY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.04f);
        // REVERSE with INFINITE makes each axis grow from 1.0 to 1.04 and shrink back, so a
        // pulseDuration of 600 gives a 1200 ms full breath. Both axes share the same duration and
        // interpolator, so they stay in step.
        pulseX.setRepeatMode(ObjectAnimator.REVERSE);
        pulseY.setRepeatMode(ObjectAnimator.REVERSE);
        pulseX.setRepeatCount(ObjectAnimator.INFINITE);
        pulseY.setRepeatCount(ObjectAnimator.INFINITE);
        pulseX.setDuration(pulseDuration);
        pulseY.setDuration(pulseDuration);
        pulseX.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseY.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet pulse = new AnimatorSet();
        pulse.playTogether(pulseX, pulseY);

        AnimatorSet full = new AnimatorSet();
        // The pulse never ends, so this sequence runs until the returned set is cancelled.
        full.playSequentially(fadeIn, pulse);  // fadeIn primero, luego pulse infinito
        full.start();

        return full;
    }

    // 2. Detiene el pulso y aplica fade out
    public static void stopPulseWithFadeOut(View view, AnimatorSet pulseSet, long fadeOutDuration, int visibilityDefault) {
        if (pulseSet != null) {
            // Cancelling leaves the scale wherever the pulse stopped, for example 1.02, which is
            // why each end action below sets it back to 1.
            pulseSet.cancel();
        }

        // Only VISIBLE animates alpha up to 1 and keeps the view shown. INVISIBLE and every other
        // value fade to 0 first.
        if (visibilityDefault == View.VISIBLE) {
            view.animate()
                    .alpha(1f)
                    .setDuration(fadeOutDuration)
                    .withEndAction(() -> {
                        view.setVisibility(View.VISIBLE);
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                    })
                    .start();
        } else if (visibilityDefault == View.INVISIBLE) {
            view.animate()
                    .alpha(0f)
                    .setDuration(fadeOutDuration)
                    .withEndAction(() -> {
                        view.setVisibility(View.INVISIBLE);
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                    })
                    .start();
        } else { // View.GONE o cualquier otro valor lo tratamos como GONE
            view.animate()
                    .alpha(0f)
                    .setDuration(fadeOutDuration)
                    .withEndAction(() -> {
                        view.setVisibility(View.GONE);
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                    })
                    .start();
        }
    }

    // 3. Inicia el pulso infinito sobre una vista ya visible, devolviendo el AnimatorSet
    public static AnimatorSet startPulseLoadingfromVisible(View view, long pulseDuration) {

        // Alpha fijo en 1, sin fade
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 1f);
        // A zero-length step from 1 to 1 pins alpha at full before the pulse, so a partly
        // transparent view pulses fully opaque.
        fadeIn.setDuration(0);

        // pulse infinito
        ObjectAnimator pulseX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.04f);
        ObjectAnimator pulseY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.04f);
        pulseX.setRepeatMode(ObjectAnimator.REVERSE);
        pulseY.setRepeatMode(ObjectAnimator.REVERSE);
        pulseX.setRepeatCount(ObjectAnimator.INFINITE);
        pulseY.setRepeatCount(ObjectAnimator.INFINITE);
        pulseX.setDuration(pulseDuration);
        pulseY.setDuration(pulseDuration);
        pulseX.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseY.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet pulse = new AnimatorSet();
        pulse.playTogether(pulseX, pulseY);

        AnimatorSet full = new AnimatorSet();
        full.playSequentially(fadeIn, pulse);  // alpha primero, luego pulse infinito
        full.start();

        return full;
    }
}
