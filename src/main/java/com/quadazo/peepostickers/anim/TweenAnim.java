/*
 * Static helpers that drive one-shot View animations through ViewPropertyAnimator, plus one height
 * expansion driven by a ValueAnimator. Entry helpers first set the starting alpha, scale or
 * translation and make the view VISIBLE, then animate toward the resting value, so the view's
 * earlier state does not matter. Exit helpers animate from the current state and change visibility
 * in an end action after the animation finishes. No state is kept between calls, and a new
 * animate() on a property already animating takes that property over.
 */
package com.quadazo.peepostickers.anim;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class TweenAnim {

    /**
     * Starts at alpha 0 and animates up to the given alpha. With alpha 0.6 over 300 ms, the view
     * ends visible but partly transparent.
     */
    public static void fadeIn(View view, float alpha, long duration) {
        view.setAlpha(0f);                     // Establecer pantalla en transparente
        view.setVisibility(View.VISIBLE);      // Mostrar el elemento
        view.animate().alpha(alpha)          // Solicitar aparecer el elemento hasta que llegue a opacidad
                .setDuration(duration)
                .start();
    }

    /**
     * An endVisibility of VISIBLE or of anything other than INVISIBLE ends with the view GONE; only
     * INVISIBLE ends with it INVISIBLE.
     */
    public static void fadeOut(View view, long duration, float alpha, int endVisibility) {
        // Visibility changes only in the end action, so the view keeps its place in the layout
        // while it fades.
        if (endVisibility == View.VISIBLE) {
            view.animate().alpha(alpha)
                    .setDuration(duration)
                    .withEndAction(() -> view.setVisibility(View.GONE))
                    .start();
        } else if(endVisibility == View.INVISIBLE) {
            view.animate().alpha(alpha)
                    .setDuration(duration)
                    .withEndAction(() -> view.setVisibility(View.INVISIBLE))
                    .start();
        } else {
            view.animate().alpha(alpha)
                    .setDuration(duration)
                    .withEndAction(() -> view.setVisibility(View.GONE))
                    .start();
        }
    }

    /**
     * Scale is reset to 0.90 and alpha to 0 before both animate to 1, so a call made mid-animation
     * restarts the effect from the beginning. The adapters use this on each bind and each tap.
     */
    public static void scaleIn(View view, long duration) {
        view.setScaleX(0.90f);
        view.setScaleY(0.90f);
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(duration)
                .start();
    }

    /**
     * Performs the same scale-up as scaleIn but leaves alpha untouched, so the view stays visible
     * throughout.
     */
    public static void scaleInNoAlpha(View view, long duration) {
        view.setScaleX(0.90f);
        view.setScaleY(0.90f);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(duration)
                .start();
    }

    /**
     * A positive distance starts the view to the right of its layout position. It slides back to
     * translation 0 while fading up to the given alpha.
     */
    public static void fadeInFromRight(View view, float distance, float alpha, long duration) {
        view.setAlpha(0f);
        view.setTranslationX(distance);        // Establecer el punto de partida del elemento
        view.setVisibility(View.VISIBLE);      // Mostrar el elemento
        view.animate().translationX(0f).alpha(alpha)          // Solicitar aparecer el elemento hasta que llegue a opacidad
                .setDuration(duration)
                .start();
    }

    public static void fadeInFromLeft(View view, float distance, float alpha, long duration) {
        view.setAlpha(0f);                      // Establecer pantalla en transparente
        // The distance is negated, so a positive value starts the view to the left of its resting
        // position.
        view.setTranslationX(-distance);        // Establecer el punto de partida del elemento
        view.setVisibility(View.VISIBLE);       // Mostrar el elemento
        view.animate()
                .translationX(0f)               // Mover el elemento hacia la posición original
                .alpha(alpha)                // Hacer aparecer el elemento
                .setDuration(duration)             // Duración de la animación en milisegundos
                .start();                       // Iniciar la animación
    }

    /**
     * Starts distance pixels below the layout position, since positive Y points down, and returns
     * to 0 with no change in alpha.
     */
    public static void slideUp(View view, float distance, long duration) {
        view.setTranslationY(distance);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .translationY(0f)
                .setDuration(duration)
                .start();
    }

    /**
     * Animates to an absolute translation of -distance and then sets GONE. The translation is left
     * in place for a later slideUp or slideDown to reset.
     */
    public static void slideOutUp(View view, float distance, long duration) {
        view.animate()
                .translationY(-distance)
                .setDuration(duration)
                .withEndAction(() -> view.setVisibility(View.GONE))
                .start();
    }

    /**
     * Mirrors slideUp, starting distance pixels above the resting position.
     */
    public static void slideDown(View view, float distance, long duration) {
        view.setTranslationY(-distance);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .translationY(0f)
                .setDuration(duration)
                .start();
    }

    public static void slideOutDown(View view, float distance, long duration) {
        view.animate()
                .translationY(distance)
                .setDuration(duration)
                .withEndAction(() -> view.setVisibility(View.GONE))
                .start();
    }

    /**
     * The view must have a parent and layout params. It is measured at the parent's current width
     * with unbounded height to find its natural height.
     */
    public static void expandDownFromTop(View view, long duration) {
        view.setVisibility(View.VISIBLE); // Hacer visible pero con altura 0

        // Medir altura real del view
        view.measure(
                View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );

        final int startHeight = 0;
        final int targetHeight = view.getMeasuredHeight();

        Log.e("TweenAnim", "targetHeight: " + targetHeight);

        // Altura inicial
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = startHeight;
        view.setLayoutParams(params);

        // Starting at -targetHeight keeps the content aligned to the bottom of the growing box, so
        // it appears to drop in from the top.
        view.setTranslationY(-targetHeight);

        ValueAnimator animator = ValueAnimator.ofInt(startHeight, targetHeight);
        animator.setDuration(duration);
        // Each frame sets the height and shifts the view by height minus targetHeight. With
        // targetHeight 200, a frame at 50 gives height 50 and translation -150, and the last frame
        // gives 200 and 0.
        animator.addUpdateListener(animation -> {
            int animatedHeight = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = animatedHeight;
            view.setLayoutParams(layoutParams);
            view.setTranslationY(animatedHeight - targetHeight);
        });
        // Afterward the height stays at the measured pixel value instead of its earlier layout
        // height.
        animator.start();
    }
}
