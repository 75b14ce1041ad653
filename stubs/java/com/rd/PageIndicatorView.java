// Stand-in for romandanylyk's PageIndicatorView: a row of dots, one per page of a ViewPager,
// with the current page's dot filled.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 3 * getResources().getDisplayMetrics().density;
    private final float step = 4 * radius;
    private final ViewPager.OnPageChangeListener follower = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setSelected(position);
        }
    };
    private int count;
    private int selection;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        // The attributes reach only View: unlike the library, this view reads none of its own
        // indicator attributes, so radius, colors and animation set in layout XML change nothing.
        super(context, attrs);
    }

    /** Takes the dot count from the pager's adapter and follows its page changes. */
    public void setViewPager(ViewPager pager) {
        pager.removeOnPageChangeListener(follower);
        pager.addOnPageChangeListener(follower);
        count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        selection = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setSelected(int position) {
        selection = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (count * step), widthMeasureSpec),
                resolveSize((int) (step), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = (getWidth() - count * step) / 2 + step / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(left + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
