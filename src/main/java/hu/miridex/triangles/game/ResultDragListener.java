/*
 * Drag target for the result slot: it accepts plain-text drags, highlights while a card hovers
 * over it and passes any dropped card's tag to onItemDroppedOnResultView, whatever its source.
 */
package hu.miridex.triangles.game;

import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;

import hu.miridex.triangles.R;
import hu.miridex.triangles.custom_views.TriangleCardView;
import hu.miridex.triangles.game.graphics.GameCardGraphics;

public class ResultDragListener implements View.OnDragListener {
    GameCardGraphics gameCardGraphics;

    public ResultDragListener(GameCardGraphics gameCardGraphics) {
        this.gameCardGraphics = gameCardGraphics;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                String tag = event.getClipData().getItemAt(0).getText().toString();
                gameCardGraphics.onItemDroppedOnResultView(tag);

                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                // There is no break, so entering falls through and returns true like ENDED.
                view.setBackgroundResource(R.drawable.card_background_chosen);
            case DragEvent.ACTION_DRAG_ENDED:
                return true;
            // Leaving restores the view's own background through
            // TriangleCardView.prepareBackground, so the listener must be attached to such a view.
            case DragEvent.ACTION_DRAG_EXITED:
                ((TriangleCardView)view).prepareBackground();
                return true;
            // Drags without plain text are declined, which opts this view out of the rest of that
            // drag.
            case DragEvent.ACTION_DRAG_STARTED:
                if (event.getClipDescription().hasMimeType(
                        ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    return true;
                }
                return false;
            case DragEvent.ACTION_DRAG_LOCATION:
                break;
            default:
                return false;
        }

        return true;
    }
}
