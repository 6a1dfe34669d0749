/*
 * Gives each RecyclerView grid cell offsets so that outer edges get the full spacing. Neighbouring
 * cells each give half, which adds up to the same full gap between cells.
 */
package defaults.filehider;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Enables nice even spacing between cells of a grid.
 */
public class GridSpacingItemDecoration extends  RecyclerView.ItemDecoration {
    private int spacing;

    private int halfSpacing;
    private int spanCount;

    public GridSpacingItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        // Shifting right by one halves with rounding down, e.g. spacing 9 gives 4.
        halfSpacing = spacing >> 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);

        int column = position % spanCount;

        int itemCount = parent.getAdapter().getItemCount();

        final int lastRowCellCount = itemCount % spanCount;
        final int lastFullRowPosition = itemCount - lastRowCellCount;
        // When itemCount is an exact multiple, the last row is full, so it starts spanCount back.
        // For example, 9 items with span 3 gives 6, while 10 items gives 9.
        final int lastRowPosition = lastFullRowPosition == itemCount ?
                itemCount - spanCount : lastFullRowPosition;

        // A grid with a single row hits this branch first, so its bottom gets only half spacing.
        if (position < spanCount) { // first row
            outRect.bottom = halfSpacing;
            outRect.top = spacing;
        } else if (position >= lastRowPosition) { // last row
            outRect.bottom = spacing;
            outRect.top = halfSpacing;

        } else { // center
            outRect.bottom = halfSpacing;
            outRect.top = halfSpacing;
        }

        if (column == 0) { // left
            outRect.left = spacing;
            outRect.right = halfSpacing;
        } else if (column == spanCount - 1) { // right
            outRect.left = halfSpacing;
            outRect.right = spacing;
        } else { // center
            outRect.left = halfSpacing;
            outRect.right = halfSpacing;
        }
    }
}
