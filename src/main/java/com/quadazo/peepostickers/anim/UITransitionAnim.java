package com.quadazo.peepostickers.anim;

import android.view.View;

/**
 * Show, hide and swap transitions; each call starts at once and must run on the UI thread.
 */
public class UITransitionAnim {

    // Mostrar vista con slide up desde 'offset'
    public static void showBottomBar(View view, float offset, long duration) {
        // Asegurar estado inicial antes de la visibilidad
        view.setTranslationY(offset); // Empezar fuera de pantalla (abajo)
        view.setVisibility(View.VISIBLE); // Hacerla visible

        view.animate()
                .translationY(0) // Mover a la posición original
                .setDuration(duration)
                .start();
    }

    // Ocultar vista con slide down hasta 'offset'
    public static void hideBottomBar(View view, float offset, long duration) {
        // The view ends GONE and stays at offset; showBottomBar sets the offset again before
        // sliding in.
        view.animate()
                .translationY(offset) // Mover fuera de pantalla (abajo)
                .setDuration(duration)
                .withEndAction(() -> view.setVisibility(View.GONE)) // Ocultar al final
                .start();
    }

    // Cambiar vistas con un fade (ocultar una y mostrar otra)
    public static void swapViewsFade(View viewToHide, View viewToShow, long duration) {
        // Each half gets duration / 2 with integer division, e.g. 301 gives 150 ms each; the
        // second view only starts appearing after the first is GONE.
        viewToHide.animate().alpha(0f)
                .setDuration(duration / 2)
                .withEndAction(() -> {
                    viewToHide.setVisibility(View.GONE);

                    viewToShow.setAlpha(0f);
                    viewToShow.setVisibility(View.VISIBLE);
                    viewToShow.animate().alpha(1f)
                            .setDuration(duration / 2)
                            .start();
                }).start();
    }
}
