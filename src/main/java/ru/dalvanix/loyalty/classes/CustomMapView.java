/*
 * MapView subclass that, each time it is asked to intercept a touch event, first tells an ancestor
 * it may intercept touches again, then defers to MapView. The ancestor is the one passed to
 * setViewParent, or the direct parent when none has been set.
 */
package ru.dalvanix.loyalty.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

public class CustomMapView extends MapView {

    /**
     * When null, onInterceptTouchEvent sends the request to getParent() instead.
     */
    private ViewParent mViewParent;

    public CustomMapView(Context context) {
        super(context);
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomMapView(Context context, GoogleMapOptions options) {
        super(context, options);
    }

    public void setViewParent(ViewParent viewParent) {
        mViewParent = viewParent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent mv) {
        if(mViewParent == null)
            getParent().requestDisallowInterceptTouchEvent(false);
        else
            mViewParent.requestDisallowInterceptTouchEvent(false);
        return super.onInterceptTouchEvent(mv);
    }
}
