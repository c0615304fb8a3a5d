/*
 * Checks that MoveUpwardBehavior makes a view follow a Snackbar in a CoordinatorLayout, lifting it
 * by the height of the snackbar still on screen and by nothing once the snackbar has moved off.
 */
package com.welneren.welneren.productpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.welneren.welneren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoveUpwardBehaviorTest {

    @Test
    public void liftsTheCardByTheVisiblePartOfTheSnackbar() {
        // The Material snackbar layout needs the app theme, hence the themed wrapper.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        CoordinatorLayout parent = new CoordinatorLayout(context);
        View card = new View(context);
        Snackbar.SnackbarLayout snackbar = new Snackbar.SnackbarLayout(context);
        // Lays the snackbar out 120 pixels high.
        snackbar.layout(0, 0, 400, 120);
        MoveUpwardBehavior behavior = new MoveUpwardBehavior();

        assertTrue(behavior.layoutDependsOn(parent, card, snackbar));
        assertFalse(behavior.layoutDependsOn(parent, card, new View(context)));

        behavior.onDependentViewChanged(parent, card, snackbar);
        // While fully shown, the card rises by the full 120.
        assertEquals(-120f, card.getTranslationY(), 0f);

        snackbar.setTranslationY(200);
        // Moved down 200, more than its 120 height, the snackbar is off screen, so the lift drops
        // to zero.
        behavior.onDependentViewChanged(parent, card, snackbar);
        assertEquals(0f, card.getTranslationY(), 0f);
    }
}
