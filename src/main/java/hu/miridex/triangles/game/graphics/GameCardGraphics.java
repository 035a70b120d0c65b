/*
 * Binds a card game's state to a fixed set of TriangleCardView widgets: three shown cards, five
 * columns of one to five stacked views, a result slot and a strip of chosen element cards. Each
 * card view carries a "column,index" tag, with column -1 for shown cards, and drag clip data,
 * drops and lookups all route through that tag back to a view via getViewWithTag. After the
 * fragment changes the SingleGame, it calls a load or rearrange method, and the column's top view
 * is found by comparing i + 1 - j with the game's remaining card count. Drops and stopped drags
 * move a card's element into the result slot or elements strip, show the source view again when a
 * card leaves them, and recompute whether checking is allowed. A background search can store a
 * hint combination in idea, which each rearrange clears.
 */
package hu.miridex.triangles.game.graphics;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import hu.miridex.triangles.R;
import hu.miridex.triangles.custom_views.ResultElementsLinLayout;
import hu.miridex.triangles.custom_views.TriangleCardView;
import hu.miridex.triangles.data.triangles.TriangleItem;
import hu.miridex.triangles.game.ColumnDragListener;
import hu.miridex.triangles.game.ElementsDragListener;
import hu.miridex.triangles.game.GameFragment;
import hu.miridex.triangles.game.ResultDragListener;
import hu.miridex.triangles.game.logic.Combination;
import hu.miridex.triangles.game.logic.GameUtil;
import hu.miridex.triangles.game.logic.SingleGame;
import hu.miridex.triangles.sound.SoundManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameCardGraphics implements View.OnClickListener,
        ResultElementsLinLayout.ResultElementLayoutListener, TriangleCardView.CardViewListener,
        TriangleCardView.VisibilityListener {
    /**
     * Starting card count of each column: column i holds i + 1 cards, matching the length of
     * columns[i] and of the matching COLUMN_RES row.
     */
    private static final int[] ORIGINAL_COLUMN_CARD_COUNT = {1, 2, 3, 4, 5};

    /**
     * View ids per column; position j in a row holds the view whose id suffix is column - j, so
     * columns[i][0] shows the column's first item on a new game and the last position is the one
     * turned into an empty-column drop target.
     */
    private static final int[][] COLUMN_RES = {
            {R.id.firstColumn0},
            {R.id.secondColumn1, R.id.secondColumn0},
            {R.id.thirdColumn2, R.id.thirdColumn1, R.id.thirdColumn0},
            {R.id.fourthColumn3, R.id.fourthColumn2, R.id.fourthColumn1, R.id.fourthColumn0},
            {R.id.fifthColumn4, R.id.fifthColumn3, R.id.fifthColumn2, R.id.fifthColumn1, R.id.fifthColumn0}
    };
    private static final int[] SHOWN_CARDS_RES = {R.id.shownCard0, R.id.shownCard1, R.id.shownCard2};

    GameFragment fragment;
    Handler handler;

    ElementsDragListener elementsDragListener;
    ResultDragListener resultDragListener;

    TriangleCardView resultCv;
    TextView chosenElementsBg;
    /**
     * Tag of the card currently being dragged, or null; it blocks a second drag from starting and
     * is cleared on each drop and on stopDrag.
     */
    String draggingViewTag;
    ResultElementsLinLayout chosenElementsLinLayout;
    TextView equalSign;

    TriangleCardView[] shownCards = new TriangleCardView[3];
    /**
     * Jagged array filled in the constructor: columns[i] gets i + 1 views.
     */
    TriangleCardView[][] columns = new TriangleCardView[5][];

    /**
     * Hint combination found by tryToMakeGoodCombination; cleared by dismissIdea and by both
     * rearrange methods, since a board change can make it stale.
     */
    Combination idea;

    /**
     * Looks up each card view once and gives it a listener and a "column,index" tag; these tags
     * are what drag clip data carries and what getViewWithTag and getType parse later, so their
     * format must stay in sync. Column views start face down, while shown cards only get their
     * init here and receive items from a load method.
     */
    public GameCardGraphics(GameFragment fragment, View mainView) {
        this.fragment = fragment;

        this.handler = fragment.getHandler();

        this.resultDragListener = new ResultDragListener(this);
        this.elementsDragListener = new ElementsDragListener(this);

        equalSign = mainView.findViewById(R.id.equalSign);

        resultCv = mainView.findViewById(R.id.readyColumnResult);
        resultCv.customInit(false);
        resultCv.setOnDragListener(resultDragListener);
        resultCv.setListener(this);
        chosenElementsBg = mainView.findViewById(R.id.chosenElementsBg);
        chosenElementsBg.setOnDragListener(elementsDragListener);

        for (int i = 0; i < 3; i++) {
            TriangleCardView cv = mainView.findViewById(SHOWN_CARDS_RES[i]);
            cv.customInit(false);
            cv.setTag("-1," + i);
            cv.setListener(this);
            shownCards[i] = cv;
        }

        // Column views are tagged with j as the array position, not the id suffix.
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new TriangleCardView[i + 1];
            for (int j = 0; j < columns[i].length; j++) {
                TriangleCardView cv = mainView.findViewById(COLUMN_RES[i][j]);
                cv.customInit(true);
                cv.setTag(i + "," + j);
                cv.setListener(this);
                cv.applyStateWithBackground(TriangleCardView.State.NOT_FLIPPED);
                columns[i][j] = cv;
            }
        }

        chosenElementsLinLayout = mainView.findViewById(R.id.chosenElementsLinLayout);
        chosenElementsLinLayout.setLayoutListener(this);
    }

    /**
     * Restores a saved game. For column i with c cards left, view j is hidden when i + 1 - j > c
     * and gets the top item when i + 1 - j == c; views with i + 1 - j < c keep their face-down
     * state from the constructor. Example: column 3 with 2 cards left hides j = 0 and 1, flips j =
     * 2 with the top item and leaves j = 3 face down.
     */
    public void loadContinuedGameCards(SingleGame singleGame) {
        for (int i = 0; i < 3; i++) {
            TriangleCardView triangleCardView = this.shownCards[i];
            // A null slot means that shown card is used up, so its view keeps its layout space but
            // is invisible.
            if (singleGame.shownThreeCards[i] != null) {
                triangleCardView.setDraggable(true);
                triangleCardView.setElement(singleGame.shownThreeCards[i]);
                triangleCardView.setVisibilityListener(this);
                triangleCardView.applyStateWithBackground(TriangleCardView.State.FLIPPED);
            } else {
                triangleCardView.setVisibility(View.INVISIBLE);
            }
        }

        for (int i = 0; i < columns.length; i++) {
            for (int j = 0; j < columns[i].length; j++) {
                TriangleCardView triangleCardView = columns[i][j];
                int cardsCountInColumn = singleGame.getCardCountInColumn(i);
                // An empty column keeps only its last view, which becomes the drop target for
                // moving a card into that column.
                if (cardsCountInColumn == 0) {
                    if (j == columns[i].length - 1) {
                        triangleCardView.setReadyColumn();
                        triangleCardView.setOnDragListener(new ColumnDragListener(this, i));
                    } else {
                        triangleCardView.setVisibility(View.GONE);
                    }
                } else if (ORIGINAL_COLUMN_CARD_COUNT[i] - j > cardsCountInColumn) {
                    triangleCardView.setVisibility(View.GONE);
                } else if (ORIGINAL_COLUMN_CARD_COUNT[i] - j == cardsCountInColumn) {
                    triangleCardView.setElement(singleGame.getFirstItemOfColumn(i));
                    triangleCardView.setVisibilityListener(this);
                    triangleCardView.setDraggable(true);
                    triangleCardView.applyStateWithBackground(TriangleCardView.State.FLIPPED);
                }
            }
        }

        resultCv.applyStateWithBackground(TriangleCardView.State.NOT_PLACED);
    }

    /**
     * Starts a fresh game: each shown card and each column's view at index 0 (a full column has i
     * + 1 cards) gets the game's item and is turned face up; the views below stay face down.
     */
    public void loadNewGameCards(SingleGame singleGame) {
        for (int i = 0; i < 3; i++) {
            TriangleCardView triangleCardView = this.shownCards[i];
            triangleCardView.setDraggable(true);
            triangleCardView.setElement(singleGame.shownThreeCards[i]);
            triangleCardView.setVisibilityListener(this);
            triangleCardView.applyStateWithBackground(TriangleCardView.State.FLIPPED);
        }
        for (int i = 0; i < columns.length; i++) {
            TriangleCardView triangleCardView = columns[i][0];
            triangleCardView.setElement(singleGame.getFirstItemOfColumn(i));
            triangleCardView.setVisibilityListener(this);
            triangleCardView.setDraggable(true);
            triangleCardView.applyStateWithBackground(TriangleCardView.State.FLIPPED);
        }
        resultCv.applyStateWithBackground(TriangleCardView.State.NOT_PLACED);
    }

    /**
     * Highlights the hint: each element and the result of idea are looked up by reference among
     * shown cards and column tops, and items no longer on screen are skipped.
     */
    public void showIdea() {
        if (idea != null) {
            for (TriangleItem ti : idea.elements) {
                TriangleCardView cv = getCardWithItem(ti);
                if (cv != null)
                    cv.showSolution();
            }
            TriangleCardView cv = getCardWithItem(idea.result);
            if (cv != null)
                cv.showSolution();
        }
    }

    /**
     * Collects the items the player can use now, the top of each column and each non-null shown
     * card, and searches them for a combination on a worker thread. The list is complete before
     * the task starts and not touched afterwards, so the worker reads it alone.
     */
    public void tryToMakeGoodCombination(SingleGame singleGame) {
        final ArrayList<TriangleItem> visibleItems = new ArrayList<>();

        // Get first items of columns
        for (int i = 0; i < 5; i++) {
            TriangleItem ti = singleGame.getFirstItemOfColumn(i);
            if (ti != null) {
                visibleItems.add(ti);
            }
        }

        // Get shown three cards
        for (int i = 0; i < 3; i++) {
            TriangleItem ti = singleGame.shownThreeCards[i];
            if (ti != null) {
                visibleItems.add(ti);
            }
        }

        // Each call gets its own executor, so overlapping calls run their searches side by side
        // and whichever posts last sets idea.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final Combination combination = GameUtil.makeCombination(visibleItems);
                if (combination != null) {
                    // The result comes back through the fragment's handler after 1000 ms, so idea
                    // is only written on the handler's thread. The fragment is told only if
                    // nothing is placed in the result slot or strip at that moment; otherwise idea
                    // is stored silently.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            idea = combination;
                            boolean readyToGive = resultCv.getElement() == null && chosenElementsLinLayout.getChildCount() == 0;
                            if (readyToGive) {
                                fragment.onGotAnIdea();
                            }
                        }
                    }, 1000);
                }
            }
        });
        // The worker thread ends once the search is done.
        executorService.shutdown();
    }

    public void dismissIdea() {
        idea = null;
    }

    public boolean hasIdea() {
        return idea != null;
    }

    /**
     * Plays the place sound and lets the elements strip display the given combination after
     * calling rotateBack on the result card.
     */
    public void showGoodCombination(Combination combination) {
        resultCv.rotateBack(null);
        fragment.playSound(SoundManager.SoundType.PLACE);
        chosenElementsLinLayout.showGoodCombination(combination);
    }

    /**
     * End-of-game cleanup: visible shown cards and the result flip away, and each column view that
     * is invisible (a dragged-out top) or still NOT_PLACED is marked ready. Invisible ones lose
     * their visibility listener first so they stop reporting to onVisibilityChanged.
     */
    public void onWonGame() {
        for (int i = 0; i < shownCards.length; i++) {
            if (shownCards[i].getVisibility() == View.VISIBLE) {
                shownCards[i].hideWithFlip();
            }
        }
        for (int i = 0; i < columns.length; i++) {
            for (int j = 0; j < columns[i].length; j++) {
                TriangleCardView triangleCardView = columns[i][j];
                if (triangleCardView.getVisibility() == View.INVISIBLE) {
                    triangleCardView.setVisibilityListener(null);
                    triangleCardView.setReady();
                } else if (triangleCardView.getState() == TriangleCardView.State.NOT_PLACED) {
                    triangleCardView.setReady();
                }
            }
        }

        resultCv.hideWithFlip();
        chosenElementsLinLayout.removeAllViews();
        // The strip background fades after a 250 ms start delay while the equal sign fades at
        // once.
        chosenElementsBg.animate().alpha(0f).setDuration(250).setStartDelay(250);
        equalSign.animate().alpha(0f).setDuration(250);
    }

    /**
     * Re-syncs columns after a card moved between columns. An invisible view in an empty column is
     * the last card dragged out, so it becomes the drop target; in a non-empty column it is
     * retired as GONE. The view where i + 1 - j equals the new count becomes the top and flips
     * face up unless already FLIPPED. Example: column 4 falling to 2 cards gives 5 - j = 2, so j =
     * 3 gets the new top item.
     */
    public void rearrangeCardsAfterColumnChange(SingleGame singleGame) {
        this.idea = null;
        boolean flip = false;
        for (int i = 0; i < this.columns.length; i++) {
            for (int j = 0; j < this.columns[i].length; j++) {
                TriangleCardView triangleCardView = columns[i][j];
                int cardsCountInColumn = singleGame.getCardCountInColumn(i);
                if (cardsCountInColumn == 0) {
                    if (triangleCardView.getVisibility() == View.INVISIBLE) {
                        triangleCardView.setVisibilityListener(null);
                        triangleCardView.setReadyColumn();
                        triangleCardView.setOnDragListener(new ColumnDragListener(this, i));
                    }
                } else {
                    if (triangleCardView.getVisibility() == View.INVISIBLE) {
                        triangleCardView.setVisibilityListener(null);
                        triangleCardView.setVisibility(View.GONE);
                    }
                    if (ORIGINAL_COLUMN_CARD_COUNT[i] - j == cardsCountInColumn) {
                        if (triangleCardView.getState() != TriangleCardView.State.FLIPPED) {
                            triangleCardView.setElement(singleGame.getFirstItemOfColumn(i));
                            triangleCardView.setVisibilityListener(this);
                            triangleCardView.setVisibility(View.VISIBLE);
                            triangleCardView.setDraggable(true);
                            triangleCardView.flipAndShow();
                            flip = true;
                        }
                    }
                }
            }
        }

        // One flip sound covers every view flipped in this pass.
        if (flip) {
            fragment.playSound(SoundManager.SoundType.FLIP);
        }
    }

    // Also animates
    public void rearrangeCardsAfterGoodCombination(SingleGame singleGame) {
        this.idea = null;
        chosenElementsLinLayout.removeAllCards();
        resultCv.setBackNotPlacedAnimated();
        setScoringTextVisibility();

        boolean flip = false;
        for (int i = 0; i < shownCards.length; i++) {
            // Only invisible shown cards were used up; each takes the game's new item, or, when
            // the game has none left, stays hidden and stops being draggable.
            if (shownCards[i].getVisibility() == View.INVISIBLE) {
                TriangleItem ti = singleGame.shownThreeCards[i];
                if (ti != null) {
                    shownCards[i].setElement(ti);
                    shownCards[i].showAgainWithFlip();
                    flip = true;
                } else {
                    shownCards[i].setDraggable(false);
                }
            }
        }

        boolean newFree = false;
        for (int i = 0; i < columns.length; i++) {
            for (int j = 0; j < columns[i].length; j++) {
                TriangleCardView triangleCardView = columns[i][j];
                int cardsCountInColumn = singleGame.getCardCountInColumn(i);
                if (cardsCountInColumn == 0) {
                    if (triangleCardView.getVisibility() == View.INVISIBLE) {
                        triangleCardView.setVisibilityListener(null);
                        triangleCardView.setReadyColumn();
                        triangleCardView.showNewFreePlace();
                        triangleCardView.setOnDragListener(new ColumnDragListener(this, i));
                        newFree = true;
                    }
                } else {
                    if (triangleCardView.getVisibility() == View.INVISIBLE) {
                        triangleCardView.setVisibilityListener(null);
                        triangleCardView.setVisibility(View.GONE);
                    }
                    if (ORIGINAL_COLUMN_CARD_COUNT[i] - j == cardsCountInColumn) {
                        if (triangleCardView.getState() != TriangleCardView.State.FLIPPED) {
                            triangleCardView.setElement(singleGame.getFirstItemOfColumn(i));
                            triangleCardView.setVisibilityListener(this);
                            triangleCardView.setVisibility(View.VISIBLE);
                            triangleCardView.setDraggable(true);
                            triangleCardView.flipAndShow();
                            flip = true;
                        }
                    }
                }
            }
        }

        if (flip) {
            fragment.playSound(SoundManager.SoundType.FLIP);
        }
        // Posted 250 ms after the flip sound so the two sounds play one after the other.
        if (newFree) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.playSound(SoundManager.SoundType.NOTI_2);
                }
            }, 250);
        }
    }

    /**
     * Shows the next three shown cards. Any shown card placed on the result or in the strip is
     * taken back first, so no stale item stays chosen. Invisible views reappear only when their
     * new slot is non-null; visible ones flip straight to the new item, which may be null.
     */
    public void switchShownCards(SingleGame singleGame) {
        removeShownCardsFromResultElements();

        for (int i = 0; i < 3; i++) {
            final TriangleCardView triangleCardView = shownCards[i];
            int visibility = triangleCardView.getVisibility();
            if (visibility == View.INVISIBLE) {
                if (singleGame.shownThreeCards[i] != null) {
                    triangleCardView.setElement(singleGame.shownThreeCards[i]);
                    triangleCardView.showAgainWithFlip();
                }
            } else {
                triangleCardView.flipWithImageChange(singleGame.shownThreeCards[i]);
            }
        }

        fragment.playSound(SoundManager.SoundType.FLIP);
    }

    /**
     * A result tag whose column part is -1 means the result holds a shown card, so the slot is
     * reset; the strip drops its own shown cards and reports whether it removed any, and the check
     * state is recomputed only when something changed.
     */
    private void removeShownCardsFromResultElements() {
        if (resultCv.getTag() != null) {
            int index = Integer.parseInt(String.valueOf(resultCv.getTag()).split(",")[0]);
            if (index == -1) {
                resultCv.setBackNotPlaced();
                setCheckButtonEnabled();
            }
        }

        boolean shouldSetCheckButtonEnabled = chosenElementsLinLayout.removeShownThreeCardElements();
        if (shouldSetCheckButtonEnabled) {
            setCheckButtonEnabled();
        }
    }

    /**
     * Moves the dragged card onto an empty column. The target is that column's first visible view,
     * the drop target set up for it; it stops accepting drops, copies the source view's display
     * properties and element, and becomes a draggable face-up top. The source column is read from
     * the tag's first part, so a shown card reports -1.
     */
    public void onItemDroppedOnColumn(final String tag, final int column) {
        fragment.playSound(SoundManager.SoundType.POP);
        draggingViewTag = null;

        if (resultCv.getTag() != null && resultCv.getTag().equals(tag)) {
            // Released from result card
            resultCv.setDraggable(false);
            resultCv.setBackNotPlaced();
            resultCv.setVisibility(View.VISIBLE);
        }
        if (chosenElementsLinLayout.hasViewWithTag(tag)) {
            chosenElementsLinLayout.removeViewWithTag(tag);
        }

        TriangleCardView cv = getFirstVisibleCardFromColumn(column);
        cv.setOnDragListener(null);
        cv.clearFreePlaceRunnables();

        TriangleCardView cardView = getViewWithTag(tag);

        cv.applyProperties(cardView);
        cv.setElement(cardView.getElement());
        cv.setDraggable(true);
        cv.setVisibilityListener(this);

        // Index 0 matches the column - j formula of onVisibilityChanged, since the drop target is
        // the column's last view where j equals the column.
        fragment.onCardVisibilityChanged(getType(String.valueOf(cv.getTag())), 0, View.VISIBLE);
        cv.applyStateWithBackground(TriangleCardView.State.FLIPPED);

        final int prevColumn = Integer.parseInt(tag.split(",")[0]);
        fragment.onColumnCardReplaced(prevColumn, column);
    }

    /**
     * Puts the dragged card in the result slot. If the slot already held a card, that card's
     * source view is shown again first, since the slot keeps only one. The result view then takes
     * the dragged tag, which later lookups of the result's source parse.
     */
    public void onItemDroppedOnResultView(final String tag) {
        fragment.playSound(SoundManager.SoundType.POP);
        draggingViewTag = null;

        if (resultCv.getTag() != null) {
            TriangleCardView cv = getViewWithTag(String.valueOf(resultCv.getTag()));
            cv.showAgain();
        }
        if (chosenElementsLinLayout.hasViewWithTag(tag)) {
            chosenElementsLinLayout.removeViewWithTag(tag);
        }
        TriangleCardView cardView = getViewWithTag(tag);
        resultCv.applyProperties(cardView);
        resultCv.setTag(tag);
        resultCv.setElement(cardView.getElement());
        resultCv.setDraggable(true);
        resultCv.applyStateWithBackground(TriangleCardView.State.FLIPPED);

        setCheckButtonEnabled();
    }

    /**
     * Adds the dragged card to the elements strip; a card already in the strip was dragged within
     * it, so its entry is just shown again. A card taken from the result slot resets the slot
     * before being added.
     */
    public void onItemDroppedOnElementsView(String tag) {
        fragment.playSound(SoundManager.SoundType.POP);
        draggingViewTag = null;
        if (chosenElementsLinLayout.hasViewWithTag(tag)) {
            // If it's already in chosen elements, show it again
            chosenElementsLinLayout.showViewWithTag(tag);
        } else {
            if (resultCv.getTag() != null && resultCv.getTag().equals(tag)) {
                // Released from result card
                resultCv.setDraggable(false);
                resultCv.setBackNotPlaced();
                resultCv.setVisibility(View.VISIBLE);
            }

            TriangleCardView cardView = getViewWithTag(tag);
            chosenElementsLinLayout.addItem(cardView, cardView.getElement(), tag);
            setCheckButtonEnabled();
        }
    }

    /**
     * Called by the strip when an element leaves it; the source card view is shown again and the
     * check state recomputed.
     */
    @Override
    public void onElementRemovedFromResultItems(String tag) {
        TriangleCardView cv = getViewWithTag(tag);
        cv.showAgain();
        setCheckButtonEnabled();
    }

    /**
     * Two separate outputs: the fragment learns whether anything is placed at all, and the check
     * button is enabled only with a result and at least two elements, the same test as canCheck.
     * Example: a result plus one element gives onCardsStateChanged(true) but a disabled check
     * button.
     */
    private void setCheckButtonEnabled() {
        boolean disabled = resultCv.getElement() == null &&
                chosenElementsLinLayout.getChildCount() == 0;

        setScoringTextVisibility();

        fragment.onCardsStateChanged(!disabled);

        if (resultCv.getElement() != null && chosenElementsLinLayout.getChildCount() >= 2) {
            fragment.setCheckButtonEnabled(true);
        } else {
            fragment.setCheckButtonEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Starts a platform drag for a card. Only one drag runs at a time: while draggingViewTag is
     * set, the requesting card is just made visible again. The clip's single plain-text item and
     * its label both hold the card's tag, so a drop target can recover the card from the clip.
     */
    @Override
    public void onCardViewStartDrag(TriangleCardView cardView) {
        if (draggingViewTag != null) {
            // Already dragging an item
            cardView.setVisibility(View.VISIBLE);
        } else {
            Log.d("DEBUG", "Drag started " + cardView.getTag().toString());
            fragment.playSound(SoundManager.SoundType.POP);
            // Create a new ClipData.Item from the card view's tag
            ClipData.Item item = new ClipData.Item((CharSequence) cardView.getTag());

            // Create a new ClipData using the tag as a label, the plain text MIME type, and
            // the already-created item. This will create a new ClipDescription object within the
            // ClipData, and set its MIME type entry to "text/plain"
            String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
            ClipData data = new ClipData(cardView.getTag().toString(), mimeTypes, item);

            draggingViewTag = cardView.getTag().toString();

            // Instantiates the drag shadow builder.
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(cardView) {
                @Override
                public void onDrawShadow(Canvas canvas) {
                    // Rotates and scales around the view's centre so the shadow matches the card's
                    // current rotation and scale.
                    canvas.rotate(cardView.getRotation(), cardView.getWidth() / 2f, cardView.getHeight() / 2f);
                    canvas.scale(cardView.getScaleX(), cardView.getScaleY(), cardView.getWidth() / 2f, cardView.getHeight() / 2f);
                    super.onDrawShadow(canvas);
                }
            };

            // The card view itself goes along as local state, with no drag flags set.
            cardView.startDrag(data, shadowBuilder, cardView, 0);
        }
    }

    /**
     * The sound plays even when no card is found; the lookup can give null for a column whose
     * views are all hidden.
     */
    public void rotateCard(SingleGame.ChosenType type) {
        fragment.playSound(SoundManager.SoundType.SLIDE);

        TriangleCardView cardView = getChosenTypeCard(type);
        if (cardView != null) {
            cardView.rotate();
        }
    }

    public void flipCardHorizontal(SingleGame.ChosenType type) {
        fragment.playSound(SoundManager.SoundType.FLIP);

        TriangleCardView cardView = getChosenTypeCard(type);
        if (cardView != null) {
            cardView.flipHorizontal();
        }
    }

    public void flipCardVertical(SingleGame.ChosenType type) {
        fragment.playSound(SoundManager.SoundType.FLIP);

        TriangleCardView cardView = getChosenTypeCard(type);
        if (cardView != null) {
            cardView.flipVertical();
        }
    }

    /**
     * Returns the result card to its source view and empties the slot; the result must hold a tag,
     * since that tag is parsed to find the source.
     */
    public void removeResultCard() {
        TriangleCardView cv = getViewWithTag(String.valueOf(resultCv.getTag()));
        cv.showAgain();
        resultCv.setDraggable(false);
        resultCv.setBackNotPlaced();
        resultCv.setVisibility(View.VISIBLE);
        setCheckButtonEnabled();
    }

    /**
     * Takes a card out of the strip, shows its source view again and recomputes the check state.
     */
    private void removeCardFromElements(final String tag) {
        chosenElementsLinLayout.removeViewWithTag(tag);
        TriangleCardView cardView = getViewWithTag(tag);
        cardView.showAgain();
        setCheckButtonEnabled();
    }

    @Override
    public void onVisibilityChanged(TriangleCardView cardView, int visibility) {
        String tag = String.valueOf(cardView.getTag());
        SingleGame.ChosenType type = getType(tag);
        String[] tagSplit = tag.split(",");
        int column = Integer.parseInt(tagSplit[0]);
        int index = column != -1 ? column - Integer.parseInt(tagSplit[1]) : -1;
        fragment.onCardVisibilityChanged(type, index, visibility);
    }

    public boolean canCheck() {
        return resultCv.getElement() != null && chosenElementsLinLayout.getChildCount() >= 2;
    }

    /**
     * Ends a drag that landed on no target and sends the card back where it came from: the result
     * slot, the elements strip, or its own view.
     */
    public void stopDrag(final String tag) {
        draggingViewTag = null;
        fragment.playSound(SoundManager.SoundType.POP);
        if (resultCv.getTag() != null && tag.equals(String.valueOf(resultCv.getTag()))) {
            // Dragging from result card field
            removeResultCard();
        } else if (chosenElementsLinLayout.hasViewWithTag(tag)) {
            // Dragging from already used elements
            removeCardFromElements(tag);
        } else {
            // Dropped somewhere else, stop drag
            TriangleCardView cardView = getViewWithTag(tag);
            cardView.onDragEnded();
        }
    }

    /**
     * Cancels a running drag from outside, letting the dragged view restore itself, and clears the
     * drag tag.
     */
    public void stopDragIfDragging() {
        if (draggingViewTag != null) {
            TriangleCardView cardView = getViewWithTag(draggingViewTag);
            cardView.onDragEnded();
            draggingViewTag = null;
        }
    }

    public TriangleItem getResultElement() {
        return resultCv.getElement();
    }

    /**
     * String.valueOf turns a missing tag into the text "null".
     */
    public String getResultTag() {
        return String.valueOf(resultCv.getTag());
    }

    public ArrayList<TriangleItem> getChosenElements() {
        return chosenElementsLinLayout.getElements();
    }

    public ArrayList<String> getChosenElementTags() {
        return chosenElementsLinLayout.getTags();
    }

    /**
     * Resolves a "column,index" tag: column -1 selects shownCards[index], any other column
     * columns[column][index]. A tag without a comma or with non-numeric parts makes this throw.
     */
    public TriangleCardView getViewWithTag(String tag) {
        String[] tagSplit = tag.split(",");
        int column = Integer.parseInt(tagSplit[0]);
        int index = Integer.parseInt(tagSplit[1]);

        if (column == -1) {
            return shownCards[index];
        } else {
            return columns[column][index];
        }
    }

    /**
     * Compares by reference, so only the exact TriangleItem objects placed on views match; shown
     * cards are searched before column tops, and null comes back when nothing matches.
     */
    private TriangleCardView getCardWithItem(TriangleItem item) {
        for (TriangleCardView shownCard : shownCards) {
            if (item == shownCard.getElement()) {
                return shownCard;
            }
        }

        for (int i = 0; i < 5; i++) {
            TriangleCardView cv = getFirstVisibleCardFromColumn(i);
            if (cv != null && item == cv.getElement()) {
                return cv;
            }
        }

        return null;
    }

    /**
     * The first column has a single view, so it is returned directly; other columns use their
     * first visible view, which can be null.
     */
    private TriangleCardView getChosenTypeCard(SingleGame.ChosenType type) {
        switch (type) {
            case FIRST_SHOWN_CARD:
                return shownCards[0];
            case SECOND_SHOWN_CARD:
                return shownCards[1];
            case THIRD_SHOWN_CARD:
                return shownCards[2];
            case FIRST_COLUMN:
                return columns[0][0];
            case SECOND_COLUMN:
                return getFirstVisibleCardFromColumn(1);
            case THIRD_COLUMN:
                return getFirstVisibleCardFromColumn(2);
            case FOURTH_COLUMN:
                return getFirstVisibleCardFromColumn(3);
            case FIFTH_COLUMN:
                return getFirstVisibleCardFromColumn(4);
            default:
                return null;
        }
    }

    /**
     * First view in array order that is VISIBLE; INVISIBLE and GONE views are skipped, and null
     * comes back when there is none.
     */
    private TriangleCardView getFirstVisibleCardFromColumn(int column) {
        for (TriangleCardView cardView : columns[column]) {
            if (cardView.getVisibility() == View.VISIBLE) {
                return cardView;
            }
        }
        return null;
    }

    /**
     * Column tags map through SingleGame.COLUMN_TYPES; shown-card indexes 0 to 2 map to the three
     * shown types, and any other shown index gives null.
     */
    private SingleGame.ChosenType getType(String tag) {
        String[] tagSplit = tag.split(",");
        int column = Integer.parseInt(tagSplit[0]);
        int index = Integer.parseInt(tagSplit[1]);

        if (column == -1) {
            switch (index) {
                case 0:
                    return SingleGame.ChosenType.FIRST_SHOWN_CARD;
                case 1:
                    return SingleGame.ChosenType.SECOND_SHOWN_CARD;
                case 2:
                    return SingleGame.ChosenType.THIRD_SHOWN_CARD;
            }
        } else {
            return SingleGame.COLUMN_TYPES[column];
        }
        return null;
    }

    /**
     * The strip background shows the score_desc text only while the strip is empty.
     */
    private void setScoringTextVisibility() {
        if (chosenElementsLinLayout.getChildCount() == 0) {
            chosenElementsBg.setText(R.string.score_desc);
        } else {
            chosenElementsBg.setText(null);
        }
    }

    @Override
    public String getDraggingViewTag() {
        return this.draggingViewTag;
    }


}
