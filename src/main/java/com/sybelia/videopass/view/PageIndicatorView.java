/*
 * Draws a row of dot views, one per page, showing the selected page with the selected circle
 * drawable and all others with the unselected one. setPages rebuilds every dot from the current
 * selection. setSelectedPage then swaps the backgrounds of just the two affected dots, relying on
 * child index matching page number.
 */
package com.sybelia.videopass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sybelia.videopass.AppUtils;
import com.sybelia.videopass.R;

public class PageIndicatorView extends LinearLayout {

  private int pageCount;
  /**
   * Starts at 0 and is not clamped when setPages lowers the count, so it can point past the last
   * dot.
   */
  private int selectedPage;

  public PageIndicatorView(Context context) {
    super(context);
  }

  public PageIndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public int getPages() {
    return this.pageCount;
  }

  public int getSelectedPage() {
    return this.selectedPage;
  }

  public void setPages(int pages) {
    // Negative counts are ignored; zero removes every dot.
    if (pages < 0) {
      return;
    }

    this.pageCount = pages;
    removeAllViews();
    for (int i = 0; i < this.pageCount; i++) {
      View view = new View(getContext());

      // Each dot is 7dp square with 3dp margins on both sides, so neighbouring dots sit 6dp apart.
      LayoutParams layoutParams = new LayoutParams((int) AppUtils.dpToPx(7f, getContext()), (int) AppUtils.dpToPx(7f, getContext()));
      layoutParams.setMargins((int) AppUtils.dpToPx(3f, getContext()), 0, (int) AppUtils.dpToPx(3f, getContext()), 0);
      view.setLayoutParams(layoutParams);

      if (i == selectedPage) {
        view.setBackgroundResource(R.drawable.circle_selected);
      } else {
        view.setBackgroundResource(R.drawable.circle_unselected);
      }
      addView(view);
    }
  }

  public void setSelectedPage(int selectedPage) {
    // Ignores the same page and any index outside 0 to pageCount-1; with 3 pages, 3 is rejected.
    if (this.selectedPage == selectedPage || selectedPage >= this.pageCount || selectedPage < 0) {
      return;
    }

    // getChildAt returns null for an index with no child, for example a stale selection after the
    // page count shrank, hence both null checks.
    View last = getChildAt(this.selectedPage);
    if (last != null) {
      last.setBackgroundResource(R.drawable.circle_unselected);
    }
    this.selectedPage = selectedPage;
    View view = getChildAt(this.selectedPage);
    if (view != null) {
      view.setBackgroundResource(R.drawable.circle_selected);
    }
  }
}
