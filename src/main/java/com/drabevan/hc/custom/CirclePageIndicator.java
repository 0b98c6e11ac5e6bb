/*
 * Draws a row of outlined dots, one per adapter item of the attached ViewPager, with a filled dot
 * over the current page. The indicator registers itself as the pager's page-change listener and
 * stores the page and scroll offset it receives in mCurrentPage and mPageOffset. onDraw paints
 * from those fields, and each callback is then passed on to the optional listener from
 * setOnPageChangeListener. setViewPager must be called before setCurrentItem. onMeasure asks for
 * exactly the span that onDraw fills.
 */
package com.drabevan.hc.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.drabevan.hc.R;

/**
 * One circle per page of a ViewPager, the current page's filled. With snap the filled circle jumps
 * when a page is selected; without it, it follows the scroll.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels, fixed at construction at 4dp (8 px at density 2). Spacing, stroke and
     * measured size all derive from it.
     */
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPageOffset;
    private boolean mSnap;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPaintPage.setStyle(Paint.Style.STROKE);
        // The stroke is a third of the radius, and onMeasure adds it to the height so the outer
        // half of the outline is not clipped.
        mPaintPage.setStrokeWidth(mRadius / 3);
        mPaintPage.setColor(getResources().getColor(R.color.color_light_off));
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(getResources().getColor(R.color.color_light_on));
    }

    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    /**
     * Returns zero when no pager or adapter is attached. onDraw then draws nothing, and onMeasure
     * reserves only the padding plus one pixel.
     */
    private int getCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Centre-to-centre distance is three radii: two for the dot and one for the gap.
        float step = mRadius * 3;
        // Centres the row in the content area. With 3 dots of radius 4 and the width onMeasure
        // asks for, content is 33, so left = (33 - 36 + 4) / 2 + 4 = 4.5 and the dots sit at 4.5,
        // 16.5 and 28.5.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - step * count + mRadius) / 2f + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mPaintPage);
        }
        // Without snap the fill slides between dots: page 1 with offset 0.5 and step 12 puts it at
        // left + 18, halfway to dot 2. With snap the offset is ignored.
        float fillX = left + (mCurrentPage + (mSnap ? 0 : mPageOffset)) * step;
        canvas.drawCircle(fillX, cy, mRadius, mPaintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Adds count diameters plus count - 1 one-radius gaps, i.e. 3r * count - r. The + 1 covers
        // the fraction cut off by the int cast.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mRadius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + mPaintPage.getStrokeWidth() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Attaching the same pager again does nothing, so the listener is never added twice.
        if (mViewPager == view) {
            return;
        }
        // Detaches from the previous pager so its scrolling stops moving this indicator. The new
        // view must not be null.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        // The page count may have changed, so both size and drawing are redone.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // In snap mode scrolling never moves the fill; only onPageSelected does.
        if (!mSnap) {
            mCurrentPage = position;
            mPageOffset = positionOffset;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        // Clears any leftover scroll offset so the fill lands exactly on the selected dot.
        mPageOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
