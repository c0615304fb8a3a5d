/*
 * CoordinatorLayout behavior that shifts its child upward by the visible height of a Snackbar, so
 * the child stays above it while the Snackbar slides in and out.
 */
package com.welneren.welneren.productpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class MoveUpwardBehavior extends CoordinatorLayout.Behavior<View> {
    public MoveUpwardBehavior() {
    }

    public MoveUpwardBehavior(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Only Snackbar layouts count as dependencies, so onDependentViewChanged runs only for
        // Snackbar movement.
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // A Snackbar 120 px tall at translation 0 gives -120, lifting the child by 120. As it
        // slides down to translation 120 the value reaches 0, and Math.min keeps the child from
        // ever moving below its own position.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        // Returning true tells the parent that the child's position changed.
        return true;
    }
}
