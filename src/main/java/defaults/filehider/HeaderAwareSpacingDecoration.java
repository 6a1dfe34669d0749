/*
 * Sets left and right offsets for a RecyclerView grid in which position 0 and an optional header
 * position are left out of the column count. Grid cells get full spacing on outer edges and half
 * spacing between neighbours.
 */
package defaults.filehider;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HeaderAwareSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int spanCount;
    /**
     * A value of -1 means no header, so getItemOffsets skips only position 0 when counting
     * columns.
     */
    private int headerPosition = -1;

    public HeaderAwareSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    public void setHeaderPosition(int headerPosition) {
        this.headerPosition = headerPosition;
    }

    public int getHeaderPosition() {
        return headerPosition;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);

        if (position == 0) {
            outRect.left = 0;
            outRect.right = 0;

        } else if (position == headerPosition) {
            // The negative left offset pulls the header out to the left by spacing.
            outRect.left = -spacing;
            outRect.right = 0;
        } else {

            int adjustedPosition = position;
            if (headerPosition >= 0 && position > headerPosition) {
                adjustedPosition -= 1;
            }

            // Example: with span 3 and the header at 4, position 6 gives 6 - 1 - 1 = 4. That is
            // column 1, so it takes the center branch.
            adjustedPosition -= 1;

            int column = adjustedPosition % spanCount;

            outRect.bottom = 0;
            outRect.top = 0;

            if (column == 0) { // left
                outRect.left = spacing;
                outRect.right = spacing >> 1;
            } else if (column == spanCount - 1) { // right
                outRect.left = spacing >> 1;
                outRect.right = spacing;
            } else { // center
                outRect.left = spacing >> 1;
                outRect.right = spacing >> 1;
            }
        }
    }
}
