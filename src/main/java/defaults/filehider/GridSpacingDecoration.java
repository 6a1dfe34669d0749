/*
 * Gives bottom spacing to grid items in the last row and zero to all others. Position 0 counts as
 * a row by itself, and the remaining items fill rows of spanCount. An excluded position is dropped
 * from the count, so the items after it move back one place.
 */
package defaults.filehider;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;
    private int excludePosition = -1;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setExcludePosition(int excludePosition) {
        this.excludePosition = excludePosition;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        int itemCount = state.getItemCount();
        if (spanCount <= 1) {
            // With one column, only the final item gets spacing.
            outRect.bottom = (position == itemCount - 1) ? spacing : 0;
            return;
        }
        if (excludePosition >= 0 && position >= excludePosition) {
            position--;
            itemCount--;
        }
        // Example with spanCount 3 and 7 items: lastRow is (7+1)/3 = 2. Positions 4, 5 and 6 give
        // row 2 and get spacing; position 0 gives row 0.
        int lastRow = (itemCount + spanCount - 1 - 1) / spanCount;
        int row = (position + spanCount - 1) / spanCount;
        if (row == lastRow) {
            outRect.bottom = spacing;
        } else {
            outRect.bottom = 0;
        }
    }
}
