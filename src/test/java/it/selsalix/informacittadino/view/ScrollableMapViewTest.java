/*
 * Checks that ScrollableMapView, on a down touch, tells its parent, or the view given through
 * setViewParent, to stop intercepting touches, and on an up touch lets it intercept again.
 * touchDisallows sends one event of the given action to onInterceptTouchEvent and reads the
 * disallow flag recorded by the shadow of the given FrameLayout.
 */
package it.selsalix.informacittadino.view;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ScrollableMapViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ScrollableMapView map = new ScrollableMapView(context);

    @Test
    public void touchKeepsTheParentOrTheGivenOneFromInterceptingUntilLifted() {
        FrameLayout parent = new FrameLayout(context), given = new FrameLayout(context);
        parent.addView(map);
        assertTrue(touchDisallows(ACTION_DOWN, parent));
        assertFalse(touchDisallows(ACTION_UP, parent));
        map.setViewParent(given);
        assertTrue(touchDisallows(ACTION_DOWN, given));
        // Once another view is given, the real parent is no longer told to disallow interception.
        assertFalse(shadowOf(parent).getDisallowInterceptTouchEvent());
        assertFalse(touchDisallows(ACTION_UP, given));
    }

    private boolean touchDisallows(int action, FrameLayout parent) {
        map.onInterceptTouchEvent(obtain(0, 0, action, 0, 0, 0));
        return shadowOf(parent).getDisallowInterceptTouchEvent();
    }
}
