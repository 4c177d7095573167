package it.selsalix.informacittadino.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.google.android.gms.maps.MapView;

/*
ScrollableMapView è una MapView che impedisce al contenitore scorrevole di intercettare i tocchi
mentre si interagisce con la mappa
 */
public class ScrollableMapView extends MapView {

    /**
     * Target of the disallow requests. When null, the direct parent is used.
     */
    private ViewParent viewParent;

    public ScrollableMapView(Context context) {
        super(context);
    }

    public ScrollableMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewParent(@Nullable ViewParent parent)
    {
        this.viewParent = parent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touch is disallowed from the first ACTION_DOWN, so the scroll container never takes over
        // a drag that starts on the map.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //disable scrolling by the parent scroll view
                if(viewParent == null)
                {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                else
                {
                    viewParent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            // Lifting the finger hands scrolling back to the container.
            case MotionEvent.ACTION_UP:
                //enable scrolling by the parent scroll view after letting go
                if(viewParent == null)
                {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                else
                {
                    viewParent.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // Interception stays with the map's own logic; this override only signals the parent.
        return super.onInterceptTouchEvent(ev);
    }
}
