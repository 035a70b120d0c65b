/*
 * Drag target for the elements area: it accepts plain-text drags, switches between the chosen and
 * not-placed backgrounds as a card enters or leaves, and passes each dropped card's tag to
 * onItemDroppedOnElementsView.
 */
package hu.miridex.triangles.game;

import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;

import hu.miridex.triangles.R;
import hu.miridex.triangles.game.graphics.GameCardGraphics;

public class ElementsDragListener implements View.OnDragListener {
    GameCardGraphics gameCardGraphics;

    public ElementsDragListener(GameCardGraphics gameCardGraphics) {
        this.gameCardGraphics = gameCardGraphics;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                String tag = event.getClipData().getItemAt(0).getText().toString();
                gameCardGraphics.onItemDroppedOnElementsView(tag);

                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                view.setBackgroundResource(R.drawable.card_background_chosen);
                return true;
            // Ending and exiting share one branch, so the background goes back to not-placed
            // whether the card leaves this view or the drag finishes anywhere.
            case DragEvent.ACTION_DRAG_ENDED:
            case DragEvent.ACTION_DRAG_EXITED:
                view.setBackgroundResource(R.drawable.card_background_not_placed);
                return true;
            // Drags without plain text are declined here, which opts the view out of the rest of
            // that drag.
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
