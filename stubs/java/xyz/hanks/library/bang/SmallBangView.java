// Stand-in for hanks' SmallBang library (SmallBangView, obfuscated member f): a frame around an
// icon that plays a short pop of its children.
package xyz.hanks.library.bang;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

public class SmallBangView extends FrameLayout {

    public SmallBangView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Plays the effect: the children grow back from half size with an overshoot. */
    public void f() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.animate().cancel();
            child.setScaleX(0.5f);
            child.setScaleY(0.5f);
            child.animate().scaleX(1f).scaleY(1f).setDuration(300)
                    .setInterpolator(new OvershootInterpolator(3f)).start();
        }
    }
}
