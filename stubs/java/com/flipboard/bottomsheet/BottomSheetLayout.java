// Stand-in for Flipboard's bottomsheet library (BottomSheetLayout, obfuscated members A/o): a
// layout around the screen content that shows one view as a sheet at the bottom over a dimmed
// backdrop. Tapping the backdrop dismisses the sheet. No animation.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {

    private View backdrop;
    private View sheet;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the view as the sheet, replacing a sheet already shown. */
    public void A(View view) {
        o();
        backdrop = new View(getContext());
        backdrop.setBackgroundColor(0x99000000);
        backdrop.setOnClickListener(v -> o());
        addView(backdrop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Touches on the sheet stay on the sheet instead of reaching the backdrop.
        view.setClickable(true);
        sheet = view;
        // Shown at full wrap-content height with no dragging, unlike the library, whose sheet can
        // peek first and expand when dragged.
        addView(sheet, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Dismisses the sheet, if one is shown. */
    public void o() {
        if (sheet != null) {
            removeView(sheet);
            removeView(backdrop);
            sheet = null;
            backdrop = null;
        }
    }
}
