/*
 * A FrameLayout card that shows one triangle piece image over a background that depends on its
 * state, and animates the changes between those states. The state field picks the background
 * drawable in prepareBackground and decides whether the piece image or the background image is
 * visible. customInit must run first: it sets the padding value and the touch listener, and it can
 * create bgImageView, which setReady uses without a null check. setElement builds a new child
 * image at alpha 0, and the flip methods reveal it by shrinking scaleX to 0, swapping content,
 * then growing back. A touch-down on a draggable card hides the card and hands it to the
 * CardViewListener.
 */
package hu.miridex.triangles.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import hu.miridex.triangles.R;
import hu.miridex.triangles.data.TriangleData;
import hu.miridex.triangles.data.triangles.TriangleItem;
import hu.miridex.triangles.game.logic.GameSettings;
import hu.miridex.triangles.util.Util;

public class TriangleCardView extends FrameLayout implements View.OnTouchListener {

    private ImageView bgImageView;
    private ImageView myImageView;
    private TriangleItem element;
    private int padding;
    private VisibilityListener visibilityListener;
    private CardViewListener listener;
    private State state = State.NOT_FLIPPED;
    private boolean draggable = false;
    /**
     * Kept as fields so that clearFreePlaceRunnables can remove exactly the instances that
     * showNewFreePlace posted, since removeCallbacks matches by identity.
     */
    private final Runnable changeBgNotPlaced = () -> setBackgroundResource(R.drawable.card_background_not_placed);
    private final Runnable changeBgNotPlacedShow = () -> setBackgroundResource(R.drawable.card_background_new_free_place);

    public TriangleCardView(@NonNull Context context) {
        super(context);
    }

    public TriangleCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TriangleCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN starts a drag, and returning false lets other events go to normal
        // handling; setListener must have been called before a draggable card is touched.
        if (!draggable || event.getAction() != MotionEvent.ACTION_DOWN) return false;
        setVisibility(INVISIBLE);
        listener.onCardViewStartDrag(this);
        return true;
    }

    /**
     * Resets the card to an empty slot: it drops the piece image, hides any background image,
     * clears all transforms and fades in over 150 ms in NOT_PLACED state.
     */
    public void setReadyColumn() {
        draggable = false;
        if (myImageView != null) {
            removeView(myImageView);
            myImageView = null;
        }
        if (bgImageView != null) bgImageView.setVisibility(GONE);
        element = null;
        setRotation(0);
        setScaleY(1);
        setScaleX(1);
        setBackgroundResource(R.drawable.card_background_not_placed);
        setAlpha(0);
        state = State.NOT_PLACED;
        setVisibility(VISIBLE);
        animate().alpha(1).setDuration(150);
    }

    /**
     * Resets the card to show the column-ready image, which needs bgImageView from
     * customInit(true); state is left unchanged.
     */
    public void setReady() {
        draggable = false;
        if (myImageView != null) {
            removeView(myImageView);
            myImageView = null;
        }
        element = null;
        setRotation(0);
        setScaleY(1);
        setScaleX(1);
        setPadding(padding, TriangleData.CARD_VERTICAL_PADDING, padding, TriangleData.CARD_VERTICAL_PADDING);
        setBackgroundResource(R.drawable.card_background_ready);
        bgImageView.setImageResource(R.drawable.column_ready);
        bgImageView.setVisibility(VISIBLE);
        setAlpha(0);
        setVisibility(VISIBLE);
        animate().alpha(1).setDuration(300);
    }

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        // The listener is stored only when flip and rotate buttons are enabled, so otherwise
        // visibility changes go unreported.
        if (GameSettings.showFlipAndRotateButtons) this.visibilityListener = visibilityListener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every visibility change is forwarded, including the hide on drag start and the show in
        // onDragEnded.
        if (visibilityListener != null) visibilityListener.onVisibilityChanged(this, visibility);
    }

    public void onDragEnded() {
        setVisibility(VISIBLE);
    }

    public void showAgain() {
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(200);
    }

    public void flipWithImageChange(TriangleItem newElement) {
        // When the new item matches the current one in piece count, type and index, only the
        // reference is replaced and nothing animates; element must already be set.
        if (newElement.getPieceCount() == element.getPieceCount() && newElement.getType() == element.getType() && newElement.getIndex() == element.getIndex()) {
            element = newElement;
            return;
        }
        // A rotated or vertically mirrored card is first animated back to upright, so the new
        // image appears with no leftover transform.
        if (getRotation() != 0 || getScaleY() < 0f) {
            rotateBack(() -> flipWithChange(newElement));
        } else {
            flipWithChange(newElement);
        }
    }

    public void hideWithFlip() {
        draggable = false;
        // scaleX stays at 0 after this, and showAgainWithFlip is what grows it back.
        animate().scaleX(0f).setDuration(150).withEndAction(() -> setVisibility(INVISIBLE));
    }

    private void flipWithChange(final TriangleItem element) {
        // The image is swapped at the midpoint, while the card is zero width. setImage creates it
        // at alpha 0, so it is made opaque here.
        animate().scaleX(0f).setDuration(150).withEndAction(() -> {
            setElement(element);
            myImageView.setAlpha(1f);
            animate().scaleX(1f).setDuration(150);
        });
    }

    public void flipAndShow() {
        // Does nothing on a card that is already flipped; myImageView must already exist from
        // setElement.
        if (state == State.FLIPPED) return;
        animate().scaleX(0f).setDuration(150).withEndAction(() -> {
            state = State.FLIPPED;
            prepareBackground();
            setNormalCardPadding();
            myImageView.setAlpha(1f);
            animate().scaleX(1f).setDuration(150);
        });
    }

    public State getState() {
        return state;
    }

    public void showAgainWithFlip() {
        // Transforms are reset instantly rather than animated, because the card then grows in from
        // zero width anyway.
        if (getRotation() != 0) setRotation(0);
        if (getScaleY() < 0f) {
            setScaleY(1f);
            setNormalCardPadding();
        }
        setScaleX(0f);
        draggable = true;
        myImageView.setAlpha(1f);
        setVisibility(VISIBLE);
        animate().scaleX(1f).setDuration(250);
    }

    public void setBackNotPlaced() {
        if (myImageView != null) {
            removeView(myImageView);
            myImageView = null;
        }
        setTag(null);
        draggable = false;
        element = null;
        applyStateWithBackground(State.NOT_PLACED);
    }

    public void clearFreePlaceRunnables() {
        removeCallbacks(changeBgNotPlaced);
        removeCallbacks(changeBgNotPlacedShow);
    }

    /**
     * Alternates the two backgrounds every 300 ms from 400 ms to 1900 ms, giving three highlight
     * pulses that end on the plain not-placed background.
     */
    public void showNewFreePlace() {
        postDelayed(changeBgNotPlacedShow, 400L);
        postDelayed(changeBgNotPlaced, 700L);
        postDelayed(changeBgNotPlacedShow, 1000L);
        postDelayed(changeBgNotPlaced, 1300L);
        postDelayed(changeBgNotPlacedShow, 1600L);
        postDelayed(changeBgNotPlaced, 1900L);
    }

    public void setBackNotPlacedAnimated() {
        animate().alpha(0f).setDuration(150).withEndAction(() -> {
            setBackNotPlaced();
            animate().alpha(1f).setDuration(150);
        });
    }

    public void customInit(boolean withBackgroundImage) {
        final Context context = getContext();
        // padding is 8 dp in pixels; it serves as horizontal padding and as the small side of the
        // uneven vertical paddings.
        setElevation(Util.convertDpToPixel(4, context));
        padding = (int) Util.convertDpToPixel(8, getContext());
        setClipChildren(false);
        setClipToPadding(false);
        setClickable(true);
        setFocusable(true);
        setOnTouchListener(this);
        if (withBackgroundImage) {
            setPadding(padding, TriangleData.CARD_VERTICAL_PADDING, padding, TriangleData.CARD_VERTICAL_PADDING);

            bgImageView = new AppCompatImageView(getContext());
            bgImageView.setAdjustViewBounds(true);
            bgImageView.setImageResource(R.drawable.cardbgimage);
            // The background image is a square 75% of CARD_SIZE, rounded; for example CARD_SIZE
            // 200 gives 150 px.
            int size = Math.round(0.75f * TriangleData.CARD_SIZE);
            LayoutParams params = new LayoutParams(size, size);
            params.gravity = Gravity.CENTER;
            addView(bgImageView, params);
        }
    }

    public TriangleItem getElement() {
        return element;
    }

    /**
     * A negative scaleY means the old card was vertically mirrored, so the mirrored padding layout
     * is copied along with the transform.
     */
    public void applyProperties(final TriangleCardView oldView) {
        setRotation(oldView.getRotation());
        setScaleX(oldView.getScaleX());
        setScaleY(oldView.getScaleY());
        if (oldView.getScaleY() < 0) {
            setFlippedCardPadding();
        }
    }

    public void rotateBack(final Runnable endAction) {
        // A mirrored card first shrinks scaleY to 0 so the padding can be switched while it is
        // flat, then returns scale and rotation to 1, 1 and 0. An unmirrored card does it in one
        // 200 ms step. In both cases endAction runs after the last step, and scaleX is reset to 1,
        // which also undoes a horizontal flip.
        if (getScaleY() < 0f) {
            animate().scaleY(0f).setDuration(100).withEndAction(() -> {
                setNormalCardPadding();
                animate().scaleX(1f).scaleY(1f).rotation(0).setDuration(100).withEndAction(endAction);
            });
        } else {
            animate().scaleX(1).rotation(0).setDuration(200).withEndAction(endAction);
        }
    }

    public void showSolution() {
        setBackgroundResource(R.drawable.card_background_possible_solution);
        // The highlight lasts 500 ms, after which the FLIPPED background is set whatever the
        // current state is.
        postDelayed(() -> setBackgroundResource(R.drawable.card_background_flipped), 500);
    }

    public void rotate() {
        float rotation = getRotation();
        // Rotation builds up and does not wrap, so 270 becomes 360, not 0.
        rotation += 90;
        animate().rotation(rotation).setDuration(250);
    }

    public void flipHorizontal() {
        // Toggles scaleX between 1 and -1 with no padding change, because the horizontal padding
        // is the same on both sides.
        float toScale = getScaleX() > 0f ? -1f : 1f;
        animate().scaleX(toScale).setDuration(250);
    }

    public void flipVertical() {
        final boolean flipped = getScaleY() < 0f;
        float toScale = flipped ? 1f : -1f;
        // scaleY shrinks to 0 first, so the top and bottom padding can be swapped while the card
        // is flat, before growing to the new sign.
        animate().scaleY(0f).setDuration(125).withEndAction(() -> {
            if (!flipped) {
                setFlippedCardPadding();
            } else {
                setNormalCardPadding();
            }
            animate().scaleY(toScale);
        });
    }

    public void setElement(TriangleItem element) {
        this.element = element;
        setImage(element);
    }

    private void setImage(TriangleItem element) {
        if (myImageView != null) {
            removeView(myImageView);
            myImageView = null;
        }
        myImageView = new AppCompatImageView(getContext());
        myImageView.setAdjustViewBounds(true);
        myImageView.setAlpha(0f);
        myImageView.setImageResource(element.getDrawableRes());
        float[] sizes = element.getSizeUnits();
        // Size is sizes[0] triangle widths by sizes[1] triangle heights; for example
        // TRIANGLE_WIDTH 100 and sizes[0] 1.5 give 150 px.
        LayoutParams params = new LayoutParams(Math.round(TriangleData.TRIANGLE_WIDTH * sizes[0]), Math.round(TriangleData.TRIANGLE_HEIGHT * sizes[1]));
        element.getDefaultTransformation().applyToView(myImageView);
        addView(myImageView, params);
    }

    public void transformElement(TriangleItem element) {
        // Animates the given item's default transformation onto the current image without changing
        // element.
        element.getDefaultTransformation().applyWithAnimation(myImageView);
    }

    public void applyStateWithBackground(final State state) {
        setState(state);
        prepareBackground();
        // Padding follows the sign of scaleY, so a mirrored card keeps its mirrored padding; the
        // image is opaque only in FLIPPED.
        if (myImageView != null) {
            if (state == State.FLIPPED) {
                if (getScaleY() > 0f) {
                    setNormalCardPadding();
                } else {
                    setFlippedCardPadding();
                }
            }
            myImageView.setAlpha(state == State.FLIPPED ? 1f : 0f);
        }
    }

    private void setNormalCardPadding() {
        if (GameSettings.showFlipAndRotateButtons) {
            // Total vertical padding stays 2 × CARD_VERTICAL_PADDING, shifted toward the top; for
            // example 40 and padding 24 give a top of 56 and a bottom of 24.
            setPadding(padding, 2 * TriangleData.CARD_VERTICAL_PADDING - padding, padding, padding);
        } else {
            setPadding(padding, TriangleData.CARD_VERTICAL_PADDING, padding, TriangleData.CARD_VERTICAL_PADDING);
        }
    }

    private void setFlippedCardPadding() {
        if (GameSettings.showFlipAndRotateButtons) {
            // The large side goes to the bottom, which a negative scaleY draws at the top on
            // screen.
            setPadding(padding, padding, padding, 2 * TriangleData.CARD_VERTICAL_PADDING - padding);
        } else {
            setPadding(padding, TriangleData.CARD_VERTICAL_PADDING, padding, TriangleData.CARD_VERTICAL_PADDING);
        }
    }

    public void setListener(CardViewListener listener) {
        this.listener = listener;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void prepareBackground() {
        setBackgroundResource(getBackgroundForState());
        if (bgImageView != null) {
            // The background image shows only before the card is flipped.
            bgImageView.setVisibility(state == State.NOT_FLIPPED ? VISIBLE : GONE);
        }
    }

    private int getBackgroundForState() {
        switch (state) {
            case NOT_PLACED:
                return R.drawable.card_background_not_placed;
            case NOT_FLIPPED:
                return R.drawable.card_background;
            case FLIPPED:
                return R.drawable.card_background_flipped;
        }

        return 0;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * NOT_PLACED shows the empty-slot background, NOT_FLIPPED shows the card back with the
     * background image, and FLIPPED shows the piece image.
     */
    public enum State {
        NOT_FLIPPED,
        NOT_PLACED,
        FLIPPED
    }

    public interface CardViewListener {
        /**
         * Called after the card has already made itself INVISIBLE.
         */
        void onCardViewStartDrag(TriangleCardView view);

        String getDraggingViewTag();
    }

    public interface VisibilityListener {
        void onVisibilityChanged(TriangleCardView what, int visibility);
    }
}
