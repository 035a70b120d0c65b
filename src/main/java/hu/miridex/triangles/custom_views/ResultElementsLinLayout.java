package hu.miridex.triangles.custom_views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import hu.miridex.triangles.R;
import hu.miridex.triangles.data.TriangleData;
import hu.miridex.triangles.data.triangles.TriangleItem;
import hu.miridex.triangles.game.logic.Combination;
import hu.miridex.triangles.util.TypeFaces;
import hu.miridex.triangles.util.Util;

import java.util.ArrayList;

/**
 * Children always alternate card, + sign, card, so cards sit at even indices (0, 2, 4, ...).
 * combineCards relies on this, and every add or remove below keeps a card together with one
 * neighbouring + sign.
 */
public class ResultElementsLinLayout extends LinearLayout implements View.OnClickListener {

    public ResultElementsLinLayout(Context context) {
        super(context);
    }

    public ResultElementsLinLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultElementsLinLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ResultElementsLinLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private ResultElementLayoutListener layoutListener;
    /**
     * Width in pixels of a + sign, worked out on first use from 36dp. It is also used as the gap
     * when cards slide together in combineCards.
     */
    private int plusSignSize = 0;

    /**
     * Removes the triangle card views whose tag marks them as unused (-1)
     * from the result container, together with their adjacent + sign.
     * @return true, if there was any such card
     */
    public boolean removeShownThreeCardElements() {
        ArrayList<View> cardsToRemove = new ArrayList<>();
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            // Only the part of the tag before the first comma is read. It must parse as an int, or
            // parseInt throws. A card tagged -1, or -1 followed by a comma, counts as unused.
            if (child instanceof TriangleCardView &&
                    Integer.parseInt(String.valueOf(child.getTag()).split(",")[0]) == -1) {
                // So we have a card, but its not used in game.
                // See, whether it has an additional + sign
                cardsToRemove.add(child);
                // Take the + sign before the card, or the one after it when the card is first or
                // the sign before is already taken. This keeps the alternating order valid.
                if (i > 0 && !cardsToRemove.contains(this.getChildAt(i - 1))) {
                    cardsToRemove.add(this.getChildAt(i - 1));
                } else if (i + 1 < this.getChildCount()) {
                    cardsToRemove.add(this.getChildAt(i + 1));
                }
            }
        }
        // Views are removed after the scan, so the indices stay stable while iterating.
        for (View view : cardsToRemove) {
            this.removeView(view);
        }
        return cardsToRemove.size() > 0;
    }

    /**
     * Add new item to the result elements.
     * @param generator card whose properties are applied to the new card
     * @param outputItemClone triangle item shown by the new card
     * @param tag layout element tag
     */
    public void addItem(TriangleCardView generator, TriangleItem outputItemClone, String tag) {
        // Add a new flipped, draggable triangle card view to the container layout.
        TriangleCardView cardView = new TriangleCardView(getContext());
        cardView.customInit(false);
        cardView.setElement(outputItemClone);
        cardView.setTag(tag);
        cardView.applyProperties(generator);
        cardView.setListener(layoutListener);
        cardView.setDraggable(true);
        cardView.applyStateWithBackground(TriangleCardView.State.FLIPPED);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                TriangleData.CARD_SIZE,
                TriangleData.CARD_SIZE
        );
        // A + sign only goes between cards, so the first child is always a card.
        if (getChildCount() > 0) {
            addPlusSign();
        }
        addView(cardView, params);
        // Scroll to the end, if we are inside a horizontally scrollable container
        if (getParent() instanceof HorizontalScrollView) {
            // Delayed so the layout has grown to fit the new card before scrolling to its right
            // edge.
            postDelayed(() -> ((HorizontalScrollView)getParent()).fullScroll(HorizontalScrollView.FOCUS_RIGHT), 250);
        }
    }

    private void addPlusSign() {
        if (plusSignSize == 0) {
            plusSignSize = Math.round(Util.convertDpToPixel(36f, getContext()));
        }
        // Add a '+' between the elements, because elements will be combined to a single one
        TextView textView = new AppCompatTextView(getContext());
        textView.setText("+");
        textView.setTextColor(getResources().getColor(R.color.orange_darker));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36f);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(TypeFaces.getTypeFace(getContext(), "fonts/title.ttf"));
        addView(textView, new LinearLayout.LayoutParams(
                plusSignSize,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * Removes triangle item view element from the result container
     * @param tag as set by addItem method
     */
    public void removeViewWithTag(String tag) {
        // A LayoutTransition must be set on this layout. Removal happens without the disappearing
        // animation, and the animation is switched back on afterwards.
        LayoutTransition transition = getLayoutTransition();
        transition.disableTransitionType(LayoutTransition.DISAPPEARING); // No disappearing animation while removing
        setLayoutTransition(transition);
        ArrayList<View> viewsToRemove = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TriangleCardView && String.valueOf(child.getTag()).equals(tag)) {
                // Remove the card together with its adjacent + sign
                viewsToRemove.add(child);
                if (i > 0) {
                    viewsToRemove.add(getChildAt(i - 1));
                }
                else if (getChildCount() > 1) {
                    viewsToRemove.add(getChildAt(i + 1));
                }
                // Only the first card with a matching tag is removed.
                break;
            }
        }
        for (View view : viewsToRemove) {
            removeView(view);
        }
        transition.enableTransitionType(LayoutTransition.DISAPPEARING); // Re-enable disappearing animation
        setLayoutTransition(transition);
    }

    /**
     * Makes the triangle card with the given tag visible again.
     * @param tag as set by addItem method
     */
    public void showViewWithTag(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TriangleCardView) {
                if (String.valueOf(child.getTag()).equals(tag)) {
                    child.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Removes all triangle item elements and + signs.
     */
    public void removeAllCards() {
        LayoutTransition transition = getLayoutTransition();
        transition.disableTransitionType(LayoutTransition.DISAPPEARING); // No disappearing animation while removing
        setLayoutTransition(transition);
        ArrayList<View> cardsToRemove = new ArrayList<>();
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            // TextView children, such as the + signs, are removed without the disappearing
            // animation. Everything left is removed by removeAllViews after the animation is
            // switched back on.
            if (child instanceof TextView) {
                cardsToRemove.add(child);
            }
        }
        for (View view : cardsToRemove) {
            this.removeView(view);
        }
        transition.enableTransitionType(LayoutTransition.DISAPPEARING); // Re-enable layout transition
        setLayoutTransition(transition);
        removeAllViews();
    }

    /**
     * Checks whether a card with given tag exists
     * @param tag as set by addItem method
     * @return whether exist as output element
     */
    public boolean hasViewWithTag(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof TriangleCardView) {
                if (String.valueOf(view.getTag()).equals(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects and returns the item elements currently placed in the result items.
     * @return triangle items as provided when the item was added
     */
    public ArrayList<TriangleItem> getElements() {
        ArrayList<TriangleItem> items = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TriangleCardView) {
                items.add(((TriangleCardView)child).getElement());
            }
        }
        return items;
    }

    /**
     * Collects and returns the tags of the elements currently shown in the result items
     * @return tags
     */
    public ArrayList<String> getTags() {
        ArrayList<String> tags = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TriangleCardView) {
                tags.add(String.valueOf(child.getTag()));
            }
        }
        return tags;
    }

    /**
     * When an item is clicked, remove it with its adjacent + sign
     * and notify the layout listener.
     * @param v TriangleCardView
     */
    @Override
    public void onClick(View v) {
        // The tag is read before removal so the listener can still be told which card went.
        String cardViewTag = String.valueOf(v.getTag());
        int viewIndex = indexOfChild(v);
        // Removing the neighbouring sign first does not affect v, since v is then removed by
        // reference rather than by index.
        if (viewIndex > 0) {
            this.removeViewAt(viewIndex - 1);
        }
        else if (getChildCount() > 1) {
            this.removeViewAt(viewIndex + 1);
        }
        this.removeView(v);
        // setLayoutListener must have been called before any card is clicked.
        layoutListener.onElementRemovedFromResultItems(cardViewTag);
    }

    /**
     * Gets called, when the current combination gets marked as good.
     * Turn the cards back, then combine them.
     * @param combination good combination
     */
    public void showGoodCombination(Combination combination) {
        if (getParent() instanceof HorizontalScrollView) {
            postDelayed(() -> ((HorizontalScrollView)getParent()).fullScroll(HorizontalScrollView.FOCUS_RIGHT), 200);
        }
        // First, turn all cards back.
        // Then after 500ms, fade out the plus signs and move all cards, except the last, onto the last one.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof TriangleCardView) {
                ((TriangleCardView)view).rotateBack(null);
            }
        }
        // Combining starts only after the cards have had time to turn back.
        postDelayed(() -> combineCards(combination), 500);
    }

    /**
     * Combines card elements to a new one
     * @param combination good combination
     */
    private void combineCards(Combination combination) {
        int elementCount = combination.elements.size();
        float elevation = Util.convertDpToPixel(5f, getContext());

        // Adds one per card to skip the + sign, so card i is read from index 2*i.
        int plusSignIndex = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                child.animate().alpha(0f).setDuration(100);
            }
        }

        // The layout must hold exactly combination.elements.size() cards, in order, or the cast or
        // lookup fails.
        for (int i = 0; i < elementCount; i++) {
            TriangleCardView cardView = (TriangleCardView) getChildAt(i + plusSignIndex);
            ++plusSignIndex;
            TriangleItem item = combination.elements.get(i);
            // The last card stays in place and only changes its element. The others slide onto it.
            if (i == elementCount - 1) {
                cardView.transformElement(item);
            }
            else {
                // Raised elevation and no background make a moving card draw over the cards it
                // passes.
                cardView.setElevation(elevation);
                cardView.setBackground(null);
                // Each card moves one card-plus-sign width per remaining slot, taking 600ms per
                // slot, so all cards move at the same speed. Example: with CARD_SIZE 100,
                // plusSignSize 50 and 3 elements, card 0 moves 300px in 1200ms and card 1 moves
                // 150px in 600ms.
                cardView.animate()
                        .setStartDelay(150)
                        .translationX(((TriangleData.CARD_SIZE + plusSignSize) * (elementCount - i - 1)))
                        .setDuration(600 * (elementCount - i - 1))
                        .withEndAction(() -> {cardView.transformElement(item);});
            }
        }
    }

    /**
     * Necessary for getting click notifications back to the listener, to remove a card view in the result elements container.
     * @param layoutListener will handle the click event, and remove the selected view.
     */
    public void setLayoutListener(ResultElementLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    /**
     * The listener also gets each card's own callbacks through setListener in addItem.
     */
    public interface ResultElementLayoutListener extends TriangleCardView.CardViewListener {
        void onElementRemovedFromResultItems(String tag);
    }
}
