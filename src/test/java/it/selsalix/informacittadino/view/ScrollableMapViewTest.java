package it.selsalix.informacittadino.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrollableMapViewTest
{
    private ScrollView scrollView;
    private FrameLayout frame;
    private ScrollableMapView map;

    @Before
    public void setUp()
    {
        scrollView = new ScrollView(RuntimeEnvironment.getApplication());
        frame = new FrameLayout(RuntimeEnvironment.getApplication());
        map = new ScrollableMapView(RuntimeEnvironment.getApplication());
        scrollView.addView(frame);
        frame.addView(map);
    }

    @Test
    public void touchOnTheMapKeepsItsParentFromInterceptingUntilTheFingerLifts()
    {
        map.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN));
        assertTrue(shadowOf(frame).getDisallowInterceptTouchEvent());

        map.onInterceptTouchEvent(event(MotionEvent.ACTION_UP));
        assertFalse(shadowOf(frame).getDisallowInterceptTouchEvent());
    }

    @Test
    public void givenParentIsAskedInsteadOfTheDirectOne()
    {
        map.setViewParent(scrollView);

        map.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN));
        assertTrue(shadowOf(scrollView).getDisallowInterceptTouchEvent());
        assertFalse(shadowOf(frame).getDisallowInterceptTouchEvent());

        map.onInterceptTouchEvent(event(MotionEvent.ACTION_UP));
        assertFalse(shadowOf(scrollView).getDisallowInterceptTouchEvent());
    }

    private static MotionEvent event(int action)
    {
        return MotionEvent.obtain(0, 0, action, 10, 10, 0);
    }
}
