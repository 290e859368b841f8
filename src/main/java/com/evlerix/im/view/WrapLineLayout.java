/*
 * onMeasure and onLayout walk the visible children in the same order with the same spacing and
 * wrap rule. onMeasure adds up the line heights and finds the widest line; onLayout places each
 * child where it lands. Gone children are skipped in both passes. onLayout uses the sizes measured
 * in onMeasure, so it depends on measuring having run first.
 */
package com.evlerix.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit
 * (e.g. the recipients of a class state as tags).
 */
public class WrapLineLayout extends ViewGroup {

    private final int horizontalSpacing;
    private final int verticalSpacing;

    public WrapLineLayout(Context context) {
        this(context, null);
    }

    public WrapLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 6 dp rounded to the nearest pixel, for example 18 px at density 3.
        horizontalSpacing = (int) (6 * density + 0.5f);
        verticalSpacing = (int) (6 * density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified width means no limit, so every child ends up on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        // Children get at most the line width, or no limit when the width is unspecified. Heights
        // are unspecified, so each child takes its natural height.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(
                widthMode == MeasureSpec.UNSPECIFIED ? 0 : Math.max(0, maxLineWidth),
                widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        boolean firstLine = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A child starts a new line when spacing plus its width would overflow, but never on
            // an empty line, so a child wider than the line sits alone on it. For example, with a
            // maximum of 300, a line at 200, spacing 18 and a child of 100, 318 > 300, so it
            // wraps.
            if (lineWidth > 0 && lineWidth + horizontalSpacing + w > maxLineWidth) {
                // Adds the finished line's height, with vertical spacing before every line except
                // the first.
                totalHeight += lineHeight + (firstLine ? 0 : verticalSpacing);
                firstLine = false;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + w;
                lineHeight = Math.max(lineHeight, h);
            }
        }
        // Closes the last line. With no visible children, lineWidth stays 0 and the size is just
        // the padding.
        if (lineWidth > 0) {
            totalHeight += lineHeight + (firstLine ? 0 : verticalSpacing);
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = totalHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize applies the parent's limit: EXACTLY takes the given size, and AT_MOST takes
        // the smaller of the two.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same rule as onMeasure: x already includes the spacing after the previous child, so
            // x + w > maxRight matches lineWidth + spacing + w > maxLineWidth.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                // The next line starts below the tallest child of the line just finished, as
                // onMeasure counts it.
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
