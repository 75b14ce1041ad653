/*
 * Lets one listener hear about every scroll change, with the new and the old offsets.
 */
package com.soltelio.impressionidugoni.CC;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener each time it scrolls.
 */
public class NotifyingScrollView extends ScrollView {

    public interface ScrollListener {
        void onScrolled(ScrollView view, int x, int y, int oldX, int oldY);
    }

    /**
     * Only one listener is kept: setting another replaces it, and null stops the notifications.
     */
    private ScrollListener listener;

    public NotifyingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // super runs first, so the view's own state is updated before the listener is called.
        super.onScrollChanged(x, y, oldX, oldY);
        if (listener != null) listener.onScrolled(this, x, y, oldX, oldY);
    }
}
