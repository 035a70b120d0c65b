/*
 * Drag target for one board column: it accepts plain-text drags, highlights while a card hovers
 * over it and hands a dropped card's tag to the card graphics together with this listener's column
 * index.
 */
package hu.miridex.triangles.game;

import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;

import hu.miridex.triangles.R;
import hu.miridex.triangles.custom_views.TriangleCardView;
import hu.miridex.triangles.game.graphics.GameCardGraphics;

public class ColumnDragListener implements View.OnDragListener {
    GameCardGraphics gameCardGraphics;
    int columnIndex;

    public ColumnDragListener(GameCardGraphics gameCardGraphics, int columnIndex) {
        this.gameCardGraphics = gameCardGraphics;
        this.columnIndex = columnIndex;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                // The tag's first comma field is the source column, with -1 for a shown card; for
                // such a tag the view's background is restored and the drag is stopped instead of
                // calling onItemDroppedOnColumn.
                String tag = event.getClipData().getItemAt(0).getText().toString();
                // shown cards are not placed on a column
                if (tag.split(",")[0].equals("-1")) {
                    ((TriangleCardView)view).prepareBackground();
                    gameCardGraphics.stopDrag(tag);

                    return true;
                }
                gameCardGraphics.onItemDroppedOnColumn(tag, columnIndex);

                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                // There is no break here, so entering falls through to the ENDED case and also
                // returns true.
                view.setBackgroundResource(R.drawable.card_background_chosen);
            case DragEvent.ACTION_DRAG_ENDED:
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
                ((TriangleCardView)view).prepareBackground();
                return true;
            case DragEvent.ACTION_DRAG_STARTED:
                // Only plain-text drags are accepted; returning false opts this view out of the
                // rest of that drag.
                if (event.getClipDescription().hasMimeType(
                        ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    return true;
                }
                return false;
            // Location updates need no handling; the break leads to the shared return true.
            case DragEvent.ACTION_DRAG_LOCATION:
                break;
            default:
                return false;
        }

        return true;
    }
}
