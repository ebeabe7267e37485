package de.valvalio.apps_android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that keeps its touch events: the scrolling parent may not intercept them.
 */
public class TouchyWebView extends WebView {

    public TouchyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Asked on every event, because parents clear this flag at each ACTION_DOWN before the
        // child sees the event.
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }
}
