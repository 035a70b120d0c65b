/*
 * Connects the game screen's buttons to GameFragment and animates their state as the game changes.
 * The constructor looks up every view and registers this object as the single click listener. Each
 * rotate or flip button gets a tag of 0, 1 or 2 for its action. onClick dispatches by view
 * identity or tag, maps the pressed transform button to a ChosenType and forwards it to the
 * fragment. The fragment in turn calls onContinueGame, onCardVisibilityChanged, onOutOfCards,
 * onWonGame and the check-button animations, which change alpha, enabled state and translation.
 * Alpha doubles as the enabled flag, because onClick ignores clicks on faded buttons.
 */
package hu.miridex.triangles.game.graphics;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import hu.miridex.triangles.R;
import hu.miridex.triangles.data.TriangleData;
import hu.miridex.triangles.game.GameFragment;
import hu.miridex.triangles.game.logic.GameSettings;
import hu.miridex.triangles.game.logic.SingleGame;
import hu.miridex.triangles.game.logic.SingleGame.ChosenType;
import hu.miridex.triangles.sound.SoundManager.SoundType;
import hu.miridex.triangles.util.Util;

public class GameButtons implements View.OnClickListener {
	ImageView checkButton;

	/**
	 * Index 0..2 is the shown-card slot and index 0..4 is the column; the getters and click
	 * mappers below rely on this same order.
	 */
	ImageView[] shownCardRotateButtons = new ImageView[3];
	ImageView[] columnRotateButtons = new ImageView[5];
	
	ImageView[] shownCardFlipHorizontalButtons = new ImageView[3];
	ImageView[] columnFlipHorizontalButtons = new ImageView[5];

	ImageView[] shownCardFlipVerticalButtons = new ImageView[3];
	ImageView[] columnFlipVerticalButtons = new ImageView[5];
	
	TextView switchButton;
	ImageView switchButtonBg;
	TextView giveUpButton;
	ImageView ideaButton;
	TextView newGameButton;
	
	/**
	 * Set once by onOutOfCards so its fade-out and fade-in run only the first time it is called.
	 */
	boolean outOfCards = false;
	
	float[] columnRotateButtonTranslations = new float[5]; // needed when full column rotate buttons are translated too
	
	GameFragment gameFragment;
	
	public GameButtons(GameFragment gameFragment, View rootView) {
		this.gameFragment = gameFragment;
		// Entry i is i times ±12dp, giving offsets 0, s, 2s, 3s, 4s. Landscape shifts along Y by
		// positive steps; portrait shifts along X by negative steps. A column holding 3 cards uses
		// index 2, an offset of 24dp in landscape.
		float translationSize = Util.convertDpToPixel(TriangleData.LANDSCAPE ? 12 : -12, rootView.getContext());
		for (int i = 0; i < 5; i++) {
			columnRotateButtonTranslations[i] = i * translationSize;
		}
		
		checkButton = rootView.findViewById(R.id.checkButton);
		switchButtonBg = rootView.findViewById(R.id.deckImage);
		giveUpButton = rootView.findViewById(R.id.giveUpButton);
		ideaButton = rootView.findViewById(R.id.ideaButton);
		newGameButton = rootView.findViewById(R.id.newGameButton);
		// The check button starts faded out; this only animates if its alpha is above 0.1, so a
		// button already hidden in the layout stays as it is.
		setCheckButtonEnabled(false);
		checkButton.setOnClickListener(this);
		giveUpButton.setOnClickListener(this);
		ideaButton.setOnClickListener(this);
		newGameButton.setOnClickListener(this);

		// With the setting off, buttons are set to GONE and get no tag or listener, but they are
		// still stored, so the getters below return a view for every slot.
		for (int i = 0; i < ROTATE_BUTTON_SHOWN_CARD_IDS.length; i++) {
			ImageView shownCardButton = rootView.findViewById(ROTATE_BUTTON_SHOWN_CARD_IDS[i]);
			if (!GameSettings.showFlipAndRotateButtons) {
				shownCardButton.setVisibility(View.GONE);
			} else {
				// Tag 0 makes onClick route this button to onRotateButtonClick; tag 1 is flip
				// horizontal and tag 2 flip vertical.
				shownCardButton.setTag(0);
				shownCardButton.setOnClickListener(this);
			}
			shownCardRotateButtons[i] = shownCardButton;
		}
		
		for (int i = 0; i < ROTATE_BUTTON_COLUMN_IDS.length; i++) {
			ImageView columnButton = rootView.findViewById(ROTATE_BUTTON_COLUMN_IDS[i]);
			if (!GameSettings.showFlipAndRotateButtons) {
				columnButton.setVisibility(View.GONE);
			} else {
				columnButton.setTag(0);
				columnButton.setOnClickListener(this);
			}
			columnRotateButtons[i] = columnButton;
		}
		
		for (int i = 0; i < FLIP_HORIZONTAL_BUTTON_SHOWN_CARD_IDS.length; i++) {
			ImageView shownCardButton = rootView.findViewById(FLIP_HORIZONTAL_BUTTON_SHOWN_CARD_IDS[i]);
			if (!GameSettings.showFlipAndRotateButtons) {
				shownCardButton.setVisibility(View.GONE);
			} else {
				shownCardButton.setTag(1);
				shownCardButton.setOnClickListener(this);
			}
			shownCardFlipHorizontalButtons[i] = shownCardButton;
		}
		
		for (int i = 0; i < FLIP_HORIZONTAL_BUTTON_COLUMN_IDS.length; i++) {
			ImageView columnButton = rootView.findViewById(FLIP_HORIZONTAL_BUTTON_COLUMN_IDS[i]);
			if (!GameSettings.showFlipAndRotateButtons) {
				columnButton.setVisibility(View.GONE);
			} else {
				columnButton.setTag(1);
				columnButton.setOnClickListener(this);
			}
			columnFlipHorizontalButtons[i] = columnButton;
		}
		
		for (int i = 0; i < FLIP_VERTICAL_BUTTON_SHOWN_CARD_IDS.length; i++) {
			ImageView shownCardButton = rootView.findViewById(FLIP_VERTICAL_BUTTON_SHOWN_CARD_IDS[i]);
			if (!GameSettings.showFlipAndRotateButtons) {
				shownCardButton.setVisibility(View.GONE);
			} else {
				shownCardButton.setTag(2);
				shownCardButton.setOnClickListener(this);
			}
			shownCardFlipVerticalButtons[i] = shownCardButton;
		}
		
		for (int i = 0; i < FLIP_VERTICAL_BUTTON_COLUMN_IDS.length; i++) {
			ImageView columnButton = rootView.findViewById(FLIP_VERTICAL_BUTTON_COLUMN_IDS[i]);
			if (!GameSettings.showFlipAndRotateButtons) {
				columnButton.setVisibility(View.GONE);
			} else {
				columnButton.setTag(2);
				columnButton.setOnClickListener(this);
			}
			columnFlipVerticalButtons[i] = columnButton;
		}
		
		switchButton = rootView.findViewById(R.id.switchButton);
		switchButton.setOnClickListener(this);
	}
	
    /**
     * Restores the button layout for a resumed game without animation. Empty shown-card slots and
     * empty columns get their transform buttons hidden. A non-empty column's buttons are shifted
     * by cardCount - 1; for example, 4 cards gives index 3, an offset of 3s. The index must stay
     * within 0..4, the size of columnRotateButtonTranslations.
     */
    public void onContinueGame(SingleGame game) {
    	for (int i = 0; i < 3; i++) { // hide shown card button if shown card will not be visible
    		if (game.shownThreeCards[i] == null) {
    			hideTransformButtonsFor(i == 0 ? ChosenType.FIRST_SHOWN_CARD : (i == 1 ? ChosenType.SECOND_SHOWN_CARD : ChosenType.THIRD_SHOWN_CARD));
    		}
    	}

    	for (int i = 0; i < 5; i++) {
    		int cardCount = game.getCardCountInColumn(i);
			if (cardCount == 0) {
    			hideTransformButtonsFor(CHOSEN_COLUMN_TYPES[i]);
    		} else {
    			moveTransformButtonsIfNeeded(CHOSEN_COLUMN_TYPES[i], cardCount - 1); // shift the rotate/flip buttons according to the column's card count
    		}
    	}
    	
    	// With an empty pack, switch and give-up swap places at once, matching the end state that
    	// onOutOfCards reaches by animation.
    	if (game.getCardsCountInPack() == 0) {
    		switchButton.setVisibility(View.GONE);
    		giveUpButton.setVisibility(View.VISIBLE);
    		switchButtonBg.setVisibility(View.INVISIBLE);
    	}
	}

	/**
	 * Alpha 0 also blocks clicks, since onClick only handles transform buttons whose alpha is
	 * above 0.1. Disabling them stops input as well.
	 */
	private void hideTransformButtonsFor(ChosenType cardHolder) {
    	final ImageView[] buttons = new ImageView[]{getRotateButtonFor(cardHolder),getFlipHorizontalButtonFor(cardHolder),getFlipVerticalButtonFor(cardHolder)};
    	for (int i = 0; i < 3; i++) {
        	ImageView button = buttons[i];
    		button.setEnabled(false);
    		button.setAlpha(0.0f);
    	}
    }

	/**
	 * Jumps straight to the target offset on Y in landscape or on X in portrait;
	 * setRotateButtonEnabled animates the same move instead.
	 */
	private void moveTransformButtonsIfNeeded(ChosenType cardHolder, int index) {
    	if (TriangleData.LANDSCAPE) {
        	getRotateButtonFor(cardHolder).setTranslationY(columnRotateButtonTranslations[index]); 
            getFlipVerticalButtonFor(cardHolder).setTranslationY(columnRotateButtonTranslations[index]);
            getFlipHorizontalButtonFor(cardHolder).setTranslationY(columnRotateButtonTranslations[index]);
    	} else {
        	getRotateButtonFor(cardHolder).setTranslationX(columnRotateButtonTranslations[index]); 
            getFlipVerticalButtonFor(cardHolder).setTranslationX(columnRotateButtonTranslations[index]);
            getFlipHorizontalButtonFor(cardHolder).setTranslationX(columnRotateButtonTranslations[index]);
    	}
	}

	/**
	 * Fades out whichever of switch or give-up is currently shown. The new game button then fades
	 * in after a one-second delay, and it responds to clicks only once its alpha passes 0.5.
	 */
	public void onWonGame() {
		setCheckButtonEnabled(false);
		if (switchButton.getVisibility() == View.VISIBLE) { // button exists only if there are some cards in the pack
			switchButton.setEnabled(false);
			// Disabling first stops clicks during the 250ms fade; the view becomes GONE only when
			// the fade ends.
			switchButton.animate().alpha(0).setDuration(250).withEndAction(new Runnable() { public void run() {
				switchButton.setVisibility(View.GONE);
			}});
			switchButtonBg.animate().alpha(0).setDuration(250);
		} else { // and giveUpButton exists only if there are no more cards
			giveUpButton.setEnabled(false);
			giveUpButton.animate().alpha(0).setDuration(250).withEndAction(new Runnable() { public void run() {
				giveUpButton.setVisibility(View.GONE);
			}});
		}

		newGameButton.setVisibility(View.VISIBLE);
		newGameButton.animate().alpha(1).setStartDelay(1000).setDuration(500);
	}

	public void setIdeaButtonEnabled(boolean enabled) {
		// Alpha above 0.9 counts as shown and below 0.1 as hidden; if the button is already at the
		// requested state, the animation is not restarted.
		if (enabled && ideaButton.getAlpha()>0.9f || (!enabled && ideaButton.getAlpha()<0.1f)) return;
		
    	// Cancelling stops an opposite fade still in progress, so the new alpha target wins from
    	// the current value.
    	ideaButton.animate().cancel();
    	ideaButton.animate().alpha(enabled ? 1.0f : 0.0f).setDuration(250);
	}

	public void onOutOfCards() {
		if (outOfCards) return; // already done
		outOfCards = true;
		
		switchButtonBg.animate().alpha(0).setDuration(250);
		switchButton.setEnabled(false);
		switchButton.animate().alpha(0).setDuration(250).withEndAction(new Runnable() { public void run() {
			switchButton.setVisibility(View.GONE);
		}});
		giveUpButton.setVisibility(View.VISIBLE);
		giveUpButton.animate().alpha(1).setDuration(250);
	}

	/**
	 * Rotation 360 is an absolute target, so the spin is visible only when rotation starts at 0;
	 * showBadSolution and doCheckButtonGoodAnswerAnim reset it to 0.
	 */
	public void doCheckButtonHourglassAnim(int duration) {
		checkButton.setImageResource(R.drawable.ic_hourglass);
		checkButton.animate().rotation(360).setDuration(duration).setInterpolator(new LinearInterpolator());
	}

	/**
	 * Runs three steps in sequence: a one-second hourglass spin, then the wrong sound and the
	 * wrong icon with a 1.5s pulse, then a reset to the plain check icon. doWhenReady runs only
	 * after all three steps, once the button is back in its normal state.
	 */
	public void showBadSolution(final Runnable doWhenReady) {
		checkButton.setImageResource(R.drawable.ic_hourglass);
		checkButton.animate().rotation(360).setDuration(1000).setInterpolator(new LinearInterpolator()).withEndAction(new Runnable() { public void run() {
    		gameFragment.playSound(SoundType.WRONG);
			checkButton.setImageResource(R.drawable.ic_check_wrong);
			// CycleInterpolator(2) swings the scale twice between 0.9 and 1.1 around a starting
			// scale of 1, and it ends back at 1.
			checkButton.animate().scaleY(1.1f).scaleX(1.1f).setDuration(1500).setInterpolator(new CycleInterpolator(2)).withEndAction(new Runnable() {
				@Override
				public void run() {
					checkButton.setRotation(0);
					checkButton.setImageResource(R.drawable.ic_check);
					doWhenReady.run();
				}
			});
		}});
	}
	
	/**
	 * Unlike showBadSolution, this takes no callback; the rotation reset drops any angle left by
	 * the hourglass spin before the good icon appears.
	 */
	public void doCheckButtonGoodAnswerAnim() {
        gameFragment.playSound(SoundType.CORRECT); // sound effect for solution
		checkButton.setRotation(0);
		checkButton.setImageResource(R.drawable.ic_check_good);
		checkButton.animate().scaleY(1.1f).scaleX(1.1f).setDuration(1500).setInterpolator(new CycleInterpolator(2));
	}
	
	/**
	 * Despite its name, this only scales: CycleInterpolator(1) dips to 0.9, swings to 1.1 and
	 * returns to 1 within 250ms, then runs the callback.
	 */
	public void rotateCheckButton(final Runnable runWhenAnimationFinished) {
		checkButton.animate().scaleX(0.9f).scaleY(0.9f).setInterpolator(new CycleInterpolator(1)).setDuration(250).withEndAction(runWhenAnimationFinished);
	}

	/**
	 * The 300ms delay lets the 250ms fade-out finish before the icon switches back, so the swap is
	 * not seen.
	 */
	public void setBackAfterGoodCombination() {
		setCheckButtonEnabled(false);
		checkButton.postDelayed(new Runnable() { public void run() {
			checkButton.setImageResource(R.drawable.ic_check);
		}}, 300);
	}

	/**
	 * Main buttons need alpha above 0.5 to act. Switch and give-up are not alpha-gated and rely on
	 * setEnabled(false) during their fades.
	 */
	@Override
	public void onClick(View v) {
		if (v == checkButton) {
			if (checkButton.getAlpha()>0.5f) gameFragment.onCheckButtonClick();
		} else if (v == switchButton) {
			gameFragment.onSwitchButtonClick();
		} else if (v == giveUpButton) {
			gameFragment.onGiveUpButtonClick();
		} else if (v == ideaButton) {
			if (ideaButton.getAlpha()>0.5f) gameFragment.onIdeaButtonClick();
		} else if (v == newGameButton) {
			if (newGameButton.getAlpha()>0.5f) gameFragment.onNewGameButtonClick();
		} else if (v.getAlpha()>0.1f) {
			int tag = (Integer) v.getTag();
			switch (tag) {
			case 0:
				onRotateButtonClick(v);
				break;
			case 1:
				onFlipHorizontalButtonClick(v);
				break;
			case 2:
				onFlipVerticalButtonClick(v);
				break;
			}
		}
	}
	
	/**
	 * Matches the view by identity against the rotate arrays. Every view with tag 0 is in these
	 * arrays, so one branch always matches.
	 */
	private void onRotateButtonClick(View view) {
		ChosenType type = null;
		if (view == shownCardRotateButtons[0]) {
			type = ChosenType.FIRST_SHOWN_CARD;
		} else if (view == shownCardRotateButtons[1]) {
			type =  ChosenType.SECOND_SHOWN_CARD;
		} else if (view == shownCardRotateButtons[2]) {
			type =  ChosenType.THIRD_SHOWN_CARD;
		} else if (view == columnRotateButtons[0]) {
			type =  ChosenType.FIRST_COLUMN;
		} else if (view == columnRotateButtons[1]) {
			type =  ChosenType.SECOND_COLUMN;
		} else if (view == columnRotateButtons[2]) {
			type =  ChosenType.THIRD_COLUMN;
		} else if (view == columnRotateButtons[3]) {
			type =  ChosenType.FOURTH_COLUMN;
		} else if (view == columnRotateButtons[4]) {
			type =  ChosenType.FIFTH_COLUMN;
		}
		gameFragment.onRotateButtonClick(type);
	}
	
	private void onFlipHorizontalButtonClick(View view) {
		ChosenType type = null;
		if (view == shownCardFlipHorizontalButtons[0]) {
			type = ChosenType.FIRST_SHOWN_CARD;
		} else if (view == shownCardFlipHorizontalButtons[1]) {
			type =  ChosenType.SECOND_SHOWN_CARD;
		} else if (view == shownCardFlipHorizontalButtons[2]) {
			type =  ChosenType.THIRD_SHOWN_CARD;
		} else if (view == columnFlipHorizontalButtons[0]) {
			type =  ChosenType.FIRST_COLUMN;
		} else if (view == columnFlipHorizontalButtons[1]) {
			type =  ChosenType.SECOND_COLUMN;
		} else if (view == columnFlipHorizontalButtons[2]) {
			type =  ChosenType.THIRD_COLUMN;
		} else if (view == columnFlipHorizontalButtons[3]) {
			type =  ChosenType.FOURTH_COLUMN;
		} else if (view == columnFlipHorizontalButtons[4]) {
			type =  ChosenType.FIFTH_COLUMN;
		}
		gameFragment.onFlipHorizontalButtonClick(type);
	}
	
	private void onFlipVerticalButtonClick(View view) {
		ChosenType type = null;
		if (view == shownCardFlipVerticalButtons[0]) {
			type = ChosenType.FIRST_SHOWN_CARD;
		} else if (view == shownCardFlipVerticalButtons[1]) {
			type =  ChosenType.SECOND_SHOWN_CARD;
		} else if (view == shownCardFlipVerticalButtons[2]) {
			type =  ChosenType.THIRD_SHOWN_CARD;
		} else if (view == columnFlipVerticalButtons[0]) {
			type =  ChosenType.FIRST_COLUMN;
		} else if (view == columnFlipVerticalButtons[1]) {
			type =  ChosenType.SECOND_COLUMN;
		} else if (view == columnFlipVerticalButtons[2]) {
			type =  ChosenType.THIRD_COLUMN;
		} else if (view == columnFlipVerticalButtons[3]) {
			type =  ChosenType.FOURTH_COLUMN;
		} else if (view == columnFlipVerticalButtons[4]) {
			type =  ChosenType.FIFTH_COLUMN;
		}
		gameFragment.onFlipVerticalButtonClick(type);
	}

	/**
	 * Index selects the offset in columnRotateButtonTranslations for a column's buttons; -1 means
	 * no move, so the buttons only fade.
	 */
	public void onCardVisibilityChanged(ChosenType cardHolder, int index, int visibility) {
		boolean visible = visibility == View.VISIBLE;

		ImageView rotateButton = getRotateButtonFor(cardHolder);
		ImageView flipHorizontalButton = getFlipHorizontalButtonFor(cardHolder);
		ImageView flipVerticalButton = getFlipVerticalButtonFor(cardHolder);

		setRotateButtonEnabled(rotateButton, visible, index);
		setRotateButtonEnabled(flipHorizontalButton, visible, index);
		setRotateButtonEnabled(flipVerticalButton, visible, index);
	}
	
	/**
	 * Covers the three shown-card and five column types; any other ChosenType yields null, so
	 * callers must pass one of these eight.
	 */
	private ImageView getRotateButtonFor(ChosenType cardHolder) {
		switch (cardHolder) {
		case FIRST_SHOWN_CARD:
			return shownCardRotateButtons[0];
		case SECOND_SHOWN_CARD:
			return shownCardRotateButtons[1];
		case THIRD_SHOWN_CARD:
			return shownCardRotateButtons[2];
		case FIRST_COLUMN:
			return columnRotateButtons[0];
		case SECOND_COLUMN:
			return columnRotateButtons[1];
		case THIRD_COLUMN:
			return columnRotateButtons[2];
		case FOURTH_COLUMN:
			return columnRotateButtons[3];
		case FIFTH_COLUMN:
			return columnRotateButtons[4];
		}
		return null;
	}
	
	private ImageView getFlipHorizontalButtonFor(ChosenType cardHolder) {
		switch (cardHolder) {
		case FIRST_SHOWN_CARD:
			return shownCardFlipHorizontalButtons[0];
		case SECOND_SHOWN_CARD:
			return shownCardFlipHorizontalButtons[1];
		case THIRD_SHOWN_CARD:
			return shownCardFlipHorizontalButtons[2];
		case FIRST_COLUMN:
			return columnFlipHorizontalButtons[0];
		case SECOND_COLUMN:
			return columnFlipHorizontalButtons[1];
		case THIRD_COLUMN:
			return columnFlipHorizontalButtons[2];
		case FOURTH_COLUMN:
			return columnFlipHorizontalButtons[3];
		case FIFTH_COLUMN:
			return columnFlipHorizontalButtons[4];
		}
		return null;
	}
	
	private ImageView getFlipVerticalButtonFor(ChosenType cardHolder) {
		switch (cardHolder) {
		case FIRST_SHOWN_CARD:
			return shownCardFlipVerticalButtons[0];
		case SECOND_SHOWN_CARD:
			return shownCardFlipVerticalButtons[1];
		case THIRD_SHOWN_CARD:
			return shownCardFlipVerticalButtons[2];
		case FIRST_COLUMN:
			return columnFlipVerticalButtons[0];
		case SECOND_COLUMN:
			return columnFlipVerticalButtons[1];
		case THIRD_COLUMN:
			return columnFlipVerticalButtons[2];
		case FOURTH_COLUMN:
			return columnFlipVerticalButtons[3];
		case FIFTH_COLUMN:
			return columnFlipVerticalButtons[4];
		}
		return null;
	}
	
	/**
	 * Cancelling first leaves the button at whatever alpha and offset the running animation had
	 * reached; the thresholds below then decide from that point. needsMove holds when the current
	 * offset differs from the target by more than 0.01px. If alpha is already at its target, no
	 * animation runs and the offset is left unchanged. Example: in landscape, a button at offset s
	 * moving to index 2 slides to 2s while fading over 200ms.
	 */
	private void setRotateButtonEnabled(final ImageView button, boolean enabled, int index) {
		button.animate().cancel();
		
		button.setEnabled(enabled);
		float position = TriangleData.LANDSCAPE ? button.getTranslationY() : button.getTranslationX();
		boolean needsMove = index != -1 && Math.abs(position - columnRotateButtonTranslations[index]) > 0.01f;

    	// Enabling fades in only from alpha below 0.9, and disabling fades out only from above
    	// 0.1, so repeated calls with the same state do nothing.
    	if (enabled && button.getAlpha()<0.9f) {
    		if (needsMove) {
    			if (TriangleData.LANDSCAPE) {
    				button.animate().translationY(columnRotateButtonTranslations[index]).alpha(1).setDuration(200);
    			} else {
    				button.animate().translationX(columnRotateButtonTranslations[index]).alpha(1).setDuration(200);
    			}
    		} else {
    			button.animate().alpha(1).setDuration(200);
    		}
    	} else if (!enabled && button.getAlpha()>0.1f) {
    		if (needsMove) {
    			if (TriangleData.LANDSCAPE) {
    				button.animate().translationY(columnRotateButtonTranslations[index]).alpha(0).setDuration(200);
    			} else {
    				button.animate().translationX(columnRotateButtonTranslations[index]).alpha(0).setDuration(200);
    			}
    		} else {
    			button.animate().alpha(0).setDuration(200);
    		}
    	}
	}
	
	/**
	 * Only alpha changes here; setEnabled is untouched, and clicks are gated instead by the alpha
	 * above 0.5 test in onClick.
	 */
	public void setCheckButtonEnabled(boolean enabled) {
		if (enabled && checkButton.getAlpha() < 0.9f || (!enabled && checkButton.getAlpha() > 0.1f)) {
	    	checkButton.animate().setInterpolator(new LinearInterpolator()).setDuration(250).alpha(enabled ? 1.0f : 0.0f);
		}
	}
	
	/**
	 * Position i is column i, matching the column button arrays, so onContinueGame can turn a
	 * column index into a ChosenType.
	 */
	private static final ChosenType[] CHOSEN_COLUMN_TYPES = {
		ChosenType.FIRST_COLUMN,
		ChosenType.SECOND_COLUMN,
		ChosenType.THIRD_COLUMN,
		ChosenType.FOURTH_COLUMN,
		ChosenType.FIFTH_COLUMN
	};

	/**
	 * Array order defines the slot index. The lengths drive the constructor loops and must not
	 * exceed the arrays of size 3 and 5.
	 */
	private static final int[] ROTATE_BUTTON_SHOWN_CARD_IDS = new int[] {
		R.id.rotateShownCard0,
		R.id.rotateShownCard1,
		R.id.rotateShownCard2
	};
	
	private static final int[] ROTATE_BUTTON_COLUMN_IDS = new int[] {
		R.id.rotateColumn0,
		R.id.rotateColumn1,
		R.id.rotateColumn2,
		R.id.rotateColumn3,
		R.id.rotateColumn4
	};
	
	private static final int[] FLIP_HORIZONTAL_BUTTON_SHOWN_CARD_IDS = new int[] {
		R.id.flipHorizontalShownCard0,
		R.id.flipHorizontalShownCard1,
		R.id.flipHorizontalShownCard2
	};
	
	private static final int[] FLIP_HORIZONTAL_BUTTON_COLUMN_IDS = new int[] {
		R.id.flipHorizontalColumn0,
		R.id.flipHorizontalColumn1,
		R.id.flipHorizontalColumn2,
		R.id.flipHorizontalColumn3,
		R.id.flipHorizontalColumn4
	};
	
	private static final int[] FLIP_VERTICAL_BUTTON_SHOWN_CARD_IDS = new int[] {
		R.id.flipVerticalShownCard0,
		R.id.flipVerticalShownCard1,
		R.id.flipVerticalShownCard2
	};
	
	private static final int[] FLIP_VERTICAL_BUTTON_COLUMN_IDS = new int[] {
		R.id.flipVerticalColumn0,
		R.id.flipVerticalColumn1,
		R.id.flipVerticalColumn2,
		R.id.flipVerticalColumn3,
		R.id.flipVerticalColumn4
	};
}
