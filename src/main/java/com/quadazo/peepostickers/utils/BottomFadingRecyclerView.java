/*
 * A RecyclerView whose only change is turning off its top fading edge, so when fading edges are
 * enabled, for example through layout attributes, only the bottom edge is drawn faded.
 */
package com.quadazo.peepostickers.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class BottomFadingRecyclerView extends RecyclerView {

    public BottomFadingRecyclerView(@NonNull Context context) {
        super(context);
    }

    public BottomFadingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomFadingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Only the bottom edge fades
    @Override
    public float getTopFadingEdgeStrength() {
        // Zero strength hides the top fade at any scroll position; the bottom strength is still
        // computed by RecyclerView.
        return 0.0f;
    }
}
