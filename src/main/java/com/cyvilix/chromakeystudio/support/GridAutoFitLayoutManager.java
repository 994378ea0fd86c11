/*
 * Grid layout manager that sets its span count from a fixed column width in pixels, defaulting to
 * 48dp when the given width is not positive. Changing the width sets a flag. The next layout pass
 * with a nonzero view size divides the space across the scroll axis by that width, then clears the
 * flag.
 */
package com.cyvilix.chromakeystudio.support;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

public class GridAutoFitLayoutManager extends GridLayoutManager {
  private int columnWidth;
  /**
   * Starts true so the first layout pass that has a known size computes the span count.
   */
  private boolean needsRecalculation = true;

  public GridAutoFitLayoutManager(Context context, int columnWidth) {
    super(context, 1);
    setColumnWidth(resolveColumnWidth(context, columnWidth));
  }

  public GridAutoFitLayoutManager(Context context, int columnWidth, int orientation, boolean reverseLayout) {
    super(context, 1, orientation, reverseLayout);
    setColumnWidth(resolveColumnWidth(context, columnWidth));
  }

  private int resolveColumnWidth(Context context, int columnWidth) {
    if (columnWidth <= 0) {
      // Set default columnWidth value (48dp here). Calculate result to px because
      // LayoutManager is dealing with px-based values.
      columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
          context.getResources().getDisplayMetrics());
    }
    return columnWidth;
  }

  public void setColumnWidth(int columnWidth) {
    // Zero, negative or unchanged widths are ignored, so they never trigger a recomputation.
    if (columnWidth > 0 && columnWidth != this.columnWidth) {
      this.columnWidth = columnWidth;
      needsRecalculation = true;
    }
  }

  // Recomputes the span count from the available space before laying out the children
  @Override
  public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    int width = getWidth();
    int height = getHeight();
    if (needsRecalculation && this.columnWidth > 0 && width > 0 && height > 0) {
      int totalSpace;
      if (getOrientation() == RecyclerView.VERTICAL) {
        totalSpace = width - getPaddingRight() - getPaddingLeft();
      } else {
        totalSpace = height - getPaddingTop() - getPaddingBottom();
      }
      // Integer division drops leftover space; for example, 1000px across with 48px columns gives
      // 20 spans, and space narrower than one column still gives 1.
      setSpanCount(Math.max(1, totalSpace / this.columnWidth));
      needsRecalculation = false;
    }
    super.onLayoutChildren(recycler, state);
  }
}
