/*
 * Gives each grid cell its offsets from its column, so that all gaps in the grid come out equal.
 */
package com.soltelio.impressionidugoni.CC;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid, and also along its edges when includeEdge is set. With
 * hasHeader the first item is a full-width header that gets no gaps.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount, spacing;
    private final boolean includeEdge, hasHeader;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, boolean hasHeader) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.hasHeader = hasHeader;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasHeader) {
            if (position == 0) return;
            position--;
        }
        // The column comes from the position after the header shift, so with a header the item at
        // adapter position 1 is in column 0.
        int column = position % spanCount;
        if (includeEdge) {
            // With edges, left plus right is always spacing, and one column's right plus the next
            // column's left is also spacing. With spanCount 3 and spacing 30, columns 0, 1 and 2
            // get 30/10, 20/20 and 10/30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) outRect.top = spacing;
            outRect.bottom = spacing;
        } else {
            // Without edges the outer sides get 0. With spanCount 3 and spacing 30, columns 0, 1
            // and 2 get 0/20, 10/10 and 20/0, and only rows after the first get a top gap.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) outRect.top = spacing;
        }
    }
}
