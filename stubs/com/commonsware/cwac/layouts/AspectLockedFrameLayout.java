// Stand-in for cwac-layouts' AspectLockedFrameLayout (not served): a FrameLayout that keeps the
// aspect ratio given by setAspectRatio, fitting the largest such box in the space it gets.
package com.commonsware.cwac.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectLockedFrameLayout extends FrameLayout {
    private double aspectRatio;

    public AspectLockedFrameLayout(Context context) {
        super(context);
    }

    public AspectLockedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Padding is not taken off these sizes, unlike cwac-layouts.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // When both sizes are zero, this stub falls back to a plain measure; cwac-layouts throws
        // instead.
        if (width == 0 && height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (height == 0 || (width > 0 && width / aspectRatio <= height)) {
            height = (int) (width / aspectRatio);
        } else {
            width = (int) (height * aspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
