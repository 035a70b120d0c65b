/*
 * Persists one game in progress as a JSON string under a single preferences key and rebuilds it
 * into a plain Data holder. saveGame copies a SingleGame's fields into Data, serializes the
 * scalars and the three arrays, caches the Data in savedGameData and writes the string.
 * loadSavedGame parses that string into a fresh Data held in the same static field, and
 * removeSavedGame clears both. Each card becomes its own small JSON object, with an empty slot
 * marked by the NONE key, and convertObjectToItem picks the item class from the stored piece count
 * so the SingleGame(Data) constructor can resume play.
 */
package hu.miridex.triangles.game.logic;

import hu.miridex.triangles.MainActivity;
import hu.miridex.triangles.data.triangles.FivePieceItem;
import hu.miridex.triangles.data.triangles.FourPieceItem;
import hu.miridex.triangles.data.triangles.OnePieceItem;
import hu.miridex.triangles.data.triangles.ThreePieceItem;
import hu.miridex.triangles.data.triangles.TriangleItem;
import hu.miridex.triangles.data.triangles.TwoPieceItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SavedGame
{

    /**
     * PIECE_COUNT and POINTS_COUNT share the same string, but piece counts go only into per-card
     * objects and points only into the top-level object, so the two never meet in one object.
     */
    private static final String //triangle related
            ITEM_TYPE = "it",
            ITEM_INDEX = "ix",
            PIECE_COUNT = "pc",
    //general game related
    REMAINING_CARD_COUNT = "rcc",
            COMBO_COUNT = "cc",
            POINTS_COUNT = "pc",
            SWITCH_COUNT = "sc",
    //array related
    COLUMN_CARDS = "ccards",
            SHOWN_CARDS = "scards",
            COLUMN_CARD_COUNT = "ccc",
    //saved game
    SAVED_GAME = "sg",
            NONE = "n"; //if given null in json

    /**
     * Last game saved or loaded, or null after removeSavedGame; it stays as it was when nothing is
     * stored or parsing fails.
     */
    public static Data savedGameData;

    public static void saveGame(MainActivity activity, SingleGame singleGame)
    {
        try
        {
            JSONObject gameData = new JSONObject();
            // Data holds the very arrays of the game, so after this call savedGameData keeps
            // seeing later changes to the live game's cards and column counts.
            Data data = createDataFromGame(singleGame);
            gameData.put(REMAINING_CARD_COUNT, data.remainingCardCount);
            gameData.put(COMBO_COUNT, data.comboCount);
            gameData.put(POINTS_COUNT, data.points);
            gameData.put(SWITCH_COUNT, data.switchCount);
            JSONArray jsonArray = new JSONArray();
            for (TriangleItem item : data.shownThreeCards)
            {
                jsonArray.put(convertItemToObject(item));
            }
            gameData.put(SHOWN_CARDS, jsonArray);
            jsonArray = new JSONArray();
            for (TriangleItem item : data.columnCards)
            {
                jsonArray.put(convertItemToObject(item));
            }
            gameData.put(COLUMN_CARDS, jsonArray);
            jsonArray = new JSONArray();
            for (int item : data.columnCardCount)
            {
                jsonArray.put(item);
            }
            gameData.put(COLUMN_CARD_COUNT, jsonArray);
            // Set only after every put has succeeded, so a JSONException leaves the previous
            // cached value in place.
            savedGameData = data;
            // apply() queues the write asynchronously; the in-memory copy above is what callers
            // read in the meantime.
            activity.getSavedGamePrefs().edit().putString(SAVED_GAME, gameData.toString()).apply();
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


    public static void loadSavedGame(MainActivity activity)
    {
        try
        {
            String load = activity.getSavedGamePrefs().getString(SAVED_GAME, null);
            // With no stored game the method returns without touching savedGameData.
            if (load != null)
            {
                JSONObject jsonObject = new JSONObject(load);
                Data data = new Data();
                data.points = jsonObject.getInt(POINTS_COUNT);
                data.remainingCardCount = jsonObject.getInt(REMAINING_CARD_COUNT);
                data.switchCount = jsonObject.getInt(SWITCH_COUNT);
                data.comboCount = jsonObject.getInt(COMBO_COUNT);
                // Array sizes are fixed at 5, 3 and 5 to match SingleGame's arrays; a shorter
                // stored array makes getInt or getJSONObject throw, which is caught below before
                // savedGameData is replaced.
                int[] countArray = new int[5];
                JSONArray array = jsonObject.getJSONArray(COLUMN_CARD_COUNT);
                for (int i = 0; i < countArray.length; i++)
                {
                    countArray[i] = array.getInt(i);
                }
                data.columnCardCount = countArray;
                TriangleItem[] items = new TriangleItem[3];
                array = jsonObject.getJSONArray(SHOWN_CARDS);
                for (int i = 0; i < items.length; i++)
                {
                    items[i] = convertObjectToItem(array.getJSONObject(i));
                }
                data.shownThreeCards = items;
                items = new TriangleItem[5];
                array = jsonObject.getJSONArray(COLUMN_CARDS);
                for (int i = 0; i < items.length; i++)
                {
                    items[i] = convertObjectToItem(array.getJSONObject(i));
                }
                data.columnCards = items;
                savedGameData = data;
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


    public static void removeSavedGame(MainActivity activity)
    {
        savedGameData = null;
        activity.getSavedGamePrefs().edit().remove(SAVED_GAME).apply();
    }

    /**
     * Copies references, not contents: the Data and the game end up sharing the same three arrays.
     */
    private static Data createDataFromGame(SingleGame game)
    {
        Data data = new Data();
        data.shownThreeCards = game.shownThreeCards;
        data.columnCards = game.columnCards;
        data.remainingCardCount = game.getCardsCountInPack();
        data.comboCount = game.comboCount;
        data.points = game.points;
        data.switchCount = game.switchCount;
        data.columnCardCount = game.columnCardCount;
        return data;
    }

    /**
     * A null slot is written as {"n":"n"} so the array keeps its length and position for loading.
     */
    private static JSONObject convertItemToObject(TriangleItem item) throws JSONException
    {
        JSONObject returnable = new JSONObject();
        if (item == null)
        {
            returnable.put(NONE, NONE);
        } else
        {
            returnable.put(PIECE_COUNT, item.getPieceCount());
            returnable.put(ITEM_INDEX, item.getIndex());
            returnable.put(ITEM_TYPE, item.getType());
        }
        return returnable;
    }

    private static TriangleItem convertObjectToItem(JSONObject object) throws JSONException
    {
        // The NONE marker restores an empty slot as null.
        if (object.has(NONE))
        {
            return null;
        }
        int pieces = object.getInt(PIECE_COUNT);
        int index = object.getInt(ITEM_INDEX);
        int type = object.getInt(ITEM_TYPE);
        switch (pieces)
        {
            // One-piece items are rebuilt from the index alone; the stored type is read but not
            // used.
            case 1:
                return new OnePieceItem(index);
            case 2:
                return new TwoPieceItem(type, index);
            case 3:
                return new ThreePieceItem(type, index);
            case 4:
                return new FourPieceItem(type, index);
            case 5:
                return new FivePieceItem(type, index);
            // Any other piece count yields null, the same as an empty slot.
            default:
                return null;
        }
    }

    /**
     * Plain mutable holder passed between SavedGame and the SingleGame(Data) constructor; no field
     * is validated.
     */
    public static class Data
    {

        public TriangleItem[] shownThreeCards;
        public int remainingCardCount;
        public TriangleItem[] columnCards;
        public int[] columnCardCount;
        public int comboCount;
        public int points;
        public int switchCount;

    }
}
