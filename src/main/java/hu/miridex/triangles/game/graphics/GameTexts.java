/*
 * Keeps the game screen's text views in step with a SingleGame: the constructor looks up the fixed
 * views once, loadData fills them directly, and the change methods swap text mid-animation by
 * collapsing a view vertically, setting the new text, then expanding it again. Floating "+points"
 * and bonus labels are built in code, placed by translation, added to the layout and removed when
 * their fade ends. onWonGame fades the in-game texts out and the result texts in. lastCardCount
 * and bonusShown stop showCardCountChange and showCanGetBonus from repeating work; bonusShown is
 * never reset here, so the bonus instruction appears at most once per instance.
 */
package hu.miridex.triangles.game.graphics;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import hu.miridex.triangles.R;
import hu.miridex.triangles.data.TriangleData;
import hu.miridex.triangles.game.GameFragment;
import hu.miridex.triangles.game.logic.SingleGame;
import hu.miridex.triangles.sound.SoundManager;
import hu.miridex.triangles.util.TypeFaces;
import hu.miridex.triangles.util.Util;

public class GameTexts {

    /**
     * Starts at -1, so the first showCardCountChange call animates unless it passes -1 itself.
     */
    int lastCardCount = -1;
    /**
     * Set by the first showCanGetBonus call; later calls return at once.
     */
    boolean bonusShown = false;
    GameFragment fragment;
    Context context;
    ConstraintLayout mainView;
    TextView instructionText, gameData, remainingCardsCount,
            gameDescText0, gameDescText1, gameDescText2,

    winPointsSum, winPointsCount, divider, youWon;

    /**
     * Holds pixels, not dp: 7 dp converted by Util.convertDpToPixel. It is the elevation of both
     * floating labels and, in portrait, the bonus label's x offset.
     */
    float elevationDp;


    /**
     * mainView must be a ConstraintLayout, or the cast throws ClassCastException; any id missing
     * from it leaves that field null.
     */
    public GameTexts(View mainView, GameFragment fragment) {
        this.fragment = fragment;
        context = mainView.getContext();
        this.mainView = (ConstraintLayout) mainView;

        instructionText = mainView.findViewById(R.id.instructionText);
        gameData = mainView.findViewById(R.id.gameDataText);
        remainingCardsCount = mainView.findViewById(R.id.cardsInPack);

        gameDescText0 = mainView.findViewById(R.id.descText0);
        gameDescText1 = mainView.findViewById(R.id.descText1);
        gameDescText2 = mainView.findViewById(R.id.descText2);

        winPointsSum = mainView.findViewById(R.id.winPointsSum);
        winPointsCount = mainView.findViewById(R.id.winPointsCount);
        divider = mainView.findViewById(R.id.winPointsDivider);
        elevationDp =  Util.convertDpToPixel(7,context);

        youWon = mainView.findViewById(R.id.youWon);
    }

    /**
     * With soon false the text changes at once, with no sound or pulse. With soon true the view
     * collapses for 150 ms, swaps text, expands for 150 ms and only then pulses and plays the
     * bonus sound.
     */
    public void showCanGetBonus(boolean soon){
        
        if(bonusShown) return;
        bonusShown = true;

        if(!soon){
            instructionText.setText(R.string.get_bonus);
        } else {
            instructionText.animate()
                    .setInterpolator(new LinearInterpolator())
                    .scaleY(0f)
                    .setDuration(150)
                    .withEndAction(() -> {
                instructionText.setText(R.string.get_bonus);
                instructionText.animate()
                        .scaleY(1f)
                        .setDuration(150)
                        .withEndAction(GameTexts.this::pulseInstruction);
            });
        }
    }

    /**
     * CycleInterpolator(3) swings the scale toward 1.1 and back three times over 1500 ms, ending
     * at the starting scale.
     */
    private void pulseInstruction(){
        fragment.playSound(SoundManager.SoundType.BONUS);
        instructionText.animate().setInterpolator(new CycleInterpolator(3))
                    .setDuration(1500)
                    .scaleY(1.1f)
                    .scaleX(1.1f);
    }

    public void loadData(SingleGame game){

        // For example, 12 cards in the pack gives "x12".
        String cardsInPack = "x" + game.getCardsCountInPack();
        remainingCardsCount.setText(cardsInPack);

        gameData.setText(getGameDataText(game));
    }

    /**
     * When allLost is true, the remaining-cards bonus is shown and counted as zero, so the final
     * score equals the basic points.
     */
    public void onWonGame(SingleGame game, boolean allLost){


        StringBuilder builder = new StringBuilder();
        builder.append(context.getResources().getString(R.string.basic_score));
        builder.append("\n");
        builder.append(game.getPoints());
        builder.append("\n");
        builder.append(context.getResources().getString(R.string.remaining_cards));
        builder.append("\n");

        int finalPoints;
        if(allLost) {
            finalPoints = game.getPoints();
            builder.append("0 * 1000 = 0");
        } else {
            int remainingCards = game.getRemainingCardsAtGameEndCount();
            // Each remaining card adds 1000; for example, 250 points with 3 cards left gives 250 +
            // 3000 = 3250.
            finalPoints = game.getPoints() + remainingCards * 1000;
            builder.append(remainingCards);
            builder.append(" * 1000 = ");
            builder.append(remainingCards * 1000);
        }

        winPointsCount.setText(builder.toString());

        String finalPointsLine = context.getResources().getString(R.string.final_score) + finalPoints + "\uD83C\uDF1F";

        winPointsSum.setText(finalPointsLine);

        // Cancelling stops a running pulse or flip. The interpolator is reset because the view's
        // animator keeps the last one set, and a CycleInterpolator left there would make the fade
        // below oscillate and end at full alpha.
        instructionText.animate().cancel();
        instructionText.animate().setInterpolator(new LinearInterpolator());




        View[] toInvisible = new View[]{remainingCardsCount, gameDescText0, gameDescText1, gameDescText2, instructionText};
        for(View v : toInvisible){
            v.animate().alpha(0f).setDuration(250);
        }

        // The visibility is set before the alpha animation so the fade-in can be seen. The 250 ms
        // start delay equals the fade-out duration above, so the result texts appear only after
        // the old ones have gone.
        View[] toVisible = new View[]{youWon, winPointsCount, winPointsSum, divider };
        for(View v : toVisible){
            v.setVisibility(View.VISIBLE);
            v.animate().alpha(1f).setStartDelay(250).setDuration(500);
        }
    }

    public void onGameDataChanged(SingleGame game){


        // Built before the animation starts, so the text shows the game's values at the time of
        // the call, not when the collapse ends.
        String text = getGameDataText(game);

        gameData.animate().scaleY(0f)
                .setDuration(150)
                .withEndAction(() -> {

                            gameData.setText(text);
                            gameData.animate().scaleY(1f).setDuration(150);
                        }
                );
    }

    private String getGameDataText(SingleGame game) {
        // The empty string is needed because getText returns a CharSequence, and + with a
        // CharSequence and an int only compiles when one side is a String.
        return context.getResources().getText(R.string.point_count) + "" + game.getPoints()
                + "\n" + context.getResources().getText(R.string.combos_count) + "" + game.getComboCount()
                + "\n" + context.getResources().getText(R.string.switches_count) + "" + game.getSwitchCount();
    }

    /**
     * Each call adds a new label. The label grows from scale 0 to 2 while fading out over 2500 ms,
     * then removes itself from the layout.
     */
    public void showBonus(){

        TextView tv = getBonusTextView();
        Point coords = getBonusTvCoords();
        tv.setTranslationX(coords.x);
        tv.setTranslationY(coords.y);

        mainView.addView(tv);

        tv.animate()
                .setDuration(2500)
                .scaleX(2f)
                .scaleY(2f)
                .setInterpolator(new DecelerateInterpolator())
                .alpha(0f).withEndAction(() -> mainView.removeView(tv));
    }

    public void showGotPoints(int pointsGot){

        TextView tv = getTextView(pointsGot);

        Point coords = getTvCoords();
        tv.setTranslationX(coords.x);
        tv.setTranslationY(coords.y);

        mainView.addView(tv);

        tv.animate()
                .setDuration(2500)
                .scaleX(2f)
                .scaleY(2f)
                .setInterpolator(new DecelerateInterpolator())
                .alpha(0f).withEndAction(() -> mainView.removeView(tv));
    }

    /**
     * Starts at scale 0, so the label stays invisible until showBonus animates it; it is tilted 10
     * degrees.
     */
    private TextView getBonusTextView(){

        Context context = mainView.getContext();

        TextView tv = new AppCompatTextView(context);
        tv.setElevation(elevationDp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,28);
        tv.setTextColor(context.getResources().getColor(R.color.orange_darker));

        tv.setTypeface(TypeFaces.getTypeFace(context,"fonts/title.ttf"));

        tv.setShadowLayer(3f,-2f,-2f, context.getResources().getColor(R.color.text_shadow));

        tv.setText(R.string.bonus);

        tv.setRotation(10);

        tv.setScaleY(0);
        tv.setScaleX(0);

        return tv;
    }

    private TextView getTextView(int points){

        Context context = mainView.getContext();

        TextView tv = new AppCompatTextView(context);
        tv.setElevation(elevationDp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,36);
        tv.setTextColor(context.getResources().getColor(R.color.purple_700));

        tv.setTypeface(TypeFaces.getTypeFace(context,"fonts/title.ttf"));

        tv.setShadowLayer(3f,-2f,-2f, context.getResources().getColor(R.color.text_shadow));

        tv.setText("+"+points);

        tv.setScaleY(0);
        tv.setScaleX(0);

        return tv;
    }

    /**
     * In landscape the point is two thirds of the layout size; for example, a 1200 x 900 layout
     * gives (804, 603). In portrait it is instructionText's position in the window.
     */
    private Point getTvCoords(){
        int xy[] =new int[2];

        if(TriangleData.LANDSCAPE){
            xy[0] = Math.round(mainView.getWidth()*0.67f);
            xy[1] = Math.round(mainView.getHeight()*0.67f);
        } else {
            instructionText.getLocationInWindow(xy);
        }

        return new Point(xy[0],xy[1]);
    }

    /**
     * In landscape the label is placed at shownCard1's position in the window. In portrait it
     * takes gameDescText0's y and uses the elevation pixel value as x.
     */
    private Point getBonusTvCoords(){
        int xy[] =new int[2];

        if(TriangleData.LANDSCAPE){

            View barBG = mainView.findViewById(R.id.shownCard1);

            barBG.getLocationInWindow(xy);

            int y = xy[1] ;
            int x = xy[0];

            return new Point(x,y);


        } else {

            gameDescText0.getLocationInWindow(xy);
            int y = xy[1] ;
            int x = (int)elevationDp;

            return new Point(x,y);
        }
    }

    public void showCardCountChange(int cardsCountInPack) {
        if(lastCardCount == cardsCountInPack) return;
        lastCardCount = cardsCountInPack;
        String cardsInPack = "x" + lastCardCount;

        remainingCardsCount.animate().scaleY(0f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {

                remainingCardsCount.setText(cardsInPack);
                // No duration is given here, so the expansion reuses the 150 ms already set on the
                // same animator.
                remainingCardsCount.animate().scaleY(1f);
            }
        });
    }
}
