/*
 * Keeps lifetime statistics in static fields and mirrors them into the activity's stats
 * preferences: counts of given-up and finished games, a running point sum with its rounded
 * average, and a top-ten list of results per difficulty. loadStats fills the fields from
 * preferences and must run before the update methods, which change a field and write it straight
 * back; cleanStats wipes memory and storage together. Each difficulty's best results are stored
 * under their own key as a JSON object wrapping an array of small point, swap, combo and
 * difficulty objects.
 */
package hu.miridex.triangles.game.logic;

import android.content.SharedPreferences;

import hu.miridex.triangles.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Stats
{
    public static int givenUpGamesCount, finishedGamesCount, averagePoints, pointSum;

    /**
     * One list per difficulty, reached through getBestResults; each list is kept sorted by points,
     * highest first.
     */
    public static ArrayList<BestResult> bestResultsEasy = new ArrayList<>(), bestResultsMedium = new ArrayList<>(), bestResultsHard = new ArrayList<>();

    /**
     * Indexed by Difficulty.ordinal(), so the key used for each difficulty follows the enum's
     * declaration order.
     */
    private static final String[] BEST_RESULTS = new String[]{"best_res0", "best_res1", "best_res2"};

    //needed for json save
    private static final String POINTS = "p", SWAPS = "s", COMBOS = "c", DIFFICULTY = "d";
    private static final String GIVEN_UP_GAMES_COUNT = "given_up";
    private static final String FINISHED_GAMES_COUNT = "finished_games";
    private static final String ALL_POINTS_COUNT = "all_points";
    private static final String RES_ARRAY = "arr";

    /**
     * Returns the shared list itself, so changes by callers change the stats; a difficulty not
     * listed here gives null.
     */
    public static ArrayList<BestResult> getBestResults(Difficulty difficulty)
    {
        switch (difficulty)
        {
            case EASY:
                return bestResultsEasy;
            case MEDIUM:
                return bestResultsMedium;
            case HARD:
                return bestResultsHard;
        }
        return null;
    }

    /**
     * Resets the in-memory values and removes every stored key in one edit, so both stay in step.
     */
    public static void cleanStats(MainActivity activity)
    {
        SharedPreferences preferences = activity.getStatPrefs();
        givenUpGamesCount = 0;
        finishedGamesCount = 0;
        averagePoints = 0;
        pointSum = 0;
        bestResultsEasy.clear();
        bestResultsMedium.clear();
        bestResultsHard.clear();
        preferences.edit()
                .remove(GIVEN_UP_GAMES_COUNT)
                .remove(FINISHED_GAMES_COUNT)
                .remove(ALL_POINTS_COUNT)
                .remove(BEST_RESULTS[0])
                .remove(BEST_RESULTS[1])
                .remove(BEST_RESULTS[2])
                .apply();

    }


    public static void loadStats(MainActivity activity)
    {
        SharedPreferences preferences = activity.getStatPrefs();
        givenUpGamesCount = preferences.getInt(GIVEN_UP_GAMES_COUNT, 0);
        finishedGamesCount = preferences.getInt(FINISHED_GAMES_COUNT, 0);
        pointSum = preferences.getInt(ALL_POINTS_COUNT, 0);
        // Rounded average, for example 25000 points over 3 games gives 8333; zero finished games
        // give 0 instead of dividing by zero.
        averagePoints = finishedGamesCount == 0 ?
                0 : Math.round((float) pointSum / (float) finishedGamesCount);

        for (Difficulty difficulty : Difficulty.values())
        {
            String string = preferences.getString(BEST_RESULTS[difficulty.ordinal()], null);
            ArrayList<BestResult> bestResults = getBestResults(difficulty);
            // Cleared before parsing so loading twice does not duplicate entries; if parsing fails
            // midway, the results read before the failure stay in the list.
            bestResults.clear();
            if (string != null)
            {
                try
                {
                    JSONObject data = new JSONObject(string);
                    JSONArray array = data.getJSONArray(RES_ARRAY);
                    int size = array.length();
                    for (int i = 0; i < size; i++)
                    {
                        JSONObject saved = array.getJSONObject(i);
                        bestResults.add(getResultFromObject(saved));
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

        }


    }

    public static void incrementGivenUpGameCount(MainActivity activity)
    {
        givenUpGamesCount++;
        activity.getStatPrefs().edit().putInt(GIVEN_UP_GAMES_COUNT, givenUpGamesCount).apply();
    }


    /**
     * Adds a finished game's points to the sum, records its result under the current difficulty,
     * and writes the counters and that difficulty's list.
     */
    public static void addGameToStats(SingleGame game, MainActivity activity)
    {
        SharedPreferences preferences = activity.getStatPrefs();
        pointSum += game.points;
        // The pre-increment counts this game before dividing: a sum of 20000 over 1 game plus
        // 10000 becomes 30000 / 2 = 15000.
        averagePoints = Math.round((float) pointSum / (float) ++finishedGamesCount);
        ArrayList<BestResult> bestResults = getBestResults(GameSettings.difficulty);
        bestResults.add(new BestResult(game.points, game.switchCount, game.comboCount, GameSettings.difficulty));
        // Collections.sort is stable, so the new result, added last, sorts after older results
        // with equal points.
        Collections.sort(bestResults, new ResultComparator());
        // Keeps only the ten highest; the lowest are dropped from the end.
        while (bestResults.size() > 10)
        {
            bestResults.remove(bestResults.size() - 1);
        }
        JSONObject object;
        // Stays null if building the JSON fails, and that null is what is then stored for this
        // difficulty.
        String bestResultsJson = null;
        try
        {
            object = new JSONObject();
            JSONArray array = new JSONArray();
            for (BestResult bestResult : bestResults)
            {
                array.put(getObjectForResult(bestResult));
            }
            object.put(RES_ARRAY, array);
            bestResultsJson = object.toString();
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        preferences.edit().putInt(FINISHED_GAMES_COUNT, finishedGamesCount)
                .putInt(ALL_POINTS_COUNT, pointSum)
                .putString(BEST_RESULTS[GameSettings.difficulty.ordinal()], bestResultsJson)
                .apply();
    }


    private static class ResultComparator implements Comparator<BestResult>
    {

        @Override
        public int compare(BestResult result1, BestResult result2)
        {
            // Orders by points descending.
            return result2.points - result1.points;
        }
    }

    private static BestResult getResultFromObject(JSONObject object) throws JSONException
    {
        int points, swaps, combos;
        Difficulty difficulty;
        points = object.getInt(POINTS);
        swaps = object.getInt(SWAPS);
        combos = object.getInt(COMBOS);
        // Difficulty is stored as its ordinal and mapped back through Difficulty.values().
        difficulty = Difficulty.values()[object.getInt(DIFFICULTY)];
        return new BestResult(points, swaps, combos, difficulty);
    }

    private static JSONObject getObjectForResult(BestResult result) throws JSONException
    {
        JSONObject object = new JSONObject();
        object.put(POINTS, result.points);
        object.put(SWAPS, result.swaps);
        object.put(COMBOS, result.combos);
        object.put(DIFFICULTY, result.difficulty.ordinal());
        return object;
    }

    public static class BestResult
    {
        public int points;
        public int combos;
        public int swaps;
        public Difficulty difficulty;

        /**
         * Parameter order is points, swaps, combos, which differs from the order of the fields
         * above.
         */
        public BestResult(int points, int swaps, int combos, Difficulty difficulty)
        {
            this.points = points;
            this.swaps = swaps;
            this.combos = combos;
            this.difficulty = difficulty;
        }
    }
}
