/*
 * Checks the static combination rules in GameUtil with hand-built cards. getGoodCombination must
 * place each element on fields inside the result so that together they cover it, and must return
 * null otherwise. makeCombination must build an idea only from the cards it is given. getNextCard
 * must return cards whose occupied fields are one of their own possible placements. The last test
 * changes the static difficulty and reloads pack data, then restores EASY.
 */
package hu.miridex.triangles.game.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import hu.miridex.triangles.data.triangles.FivePieceItem;
import hu.miridex.triangles.data.triangles.FourPieceItem;
import hu.miridex.triangles.data.triangles.OnePieceItem;
import hu.miridex.triangles.data.triangles.ThreePieceItem;
import hu.miridex.triangles.data.triangles.TriangleItem;
import hu.miridex.triangles.data.triangles.TwoPieceItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** The rules that the check, the idea and every dealt card rest on. */
public class GameUtilTest {

    /**
     * Copies the elements into an ArrayList, because Arrays.asList alone gives a list that cannot
     * grow or shrink.
     */
    private static Combination combination(TriangleItem result, TriangleItem... elements) {
        return new Combination(new ArrayList<>(Arrays.asList(elements)), result);
    }

    /**
     * Gives the fields a card occupies as a set, so coverage is compared regardless of order.
     */
    private static Set<Integer> fields(TriangleItem item) {
        return new HashSet<>(Arrays.asList(item.getOccupiedFields()));
    }

    @Test
    public void goodCombinationCoversTheResultExactlyWithPlacedElements() {
        // {0, 1, 2} = {0} + {1, 2}: the elements come back placed on those fields
        Combination good = GameUtil.getGoodCombination(combination(new ThreePieceItem(2, 0),
                new OnePieceItem(5), new TwoPieceItem(1, 7)));
        assertNotNull(good);
        // The union of the placed elements' fields must be exactly the result's fields {0, 1, 2}.
        Set<Integer> covered = new HashSet<>();
        for (TriangleItem element : good.elements) {
            covered.addAll(fields(element));
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), covered);
        // Elements keep their order: the second one is still the two-piece card.
        assertEquals(2, good.elements.get(1).getPieceCount());

        // an element with no placement inside the result
        assertNull(GameUtil.getGoodCombination(combination(new TwoPieceItem(1, 1),
                new OnePieceItem(0), new ThreePieceItem(2, 0))));
        // placements inside the result that cannot fill all of it
        assertNull(GameUtil.getGoodCombination(combination(new FivePieceItem(0, 0),
                new OnePieceItem(0), new OnePieceItem(1))));
        // four pieces from two pairs
        assertNotNull(GameUtil.getGoodCombination(combination(new FourPieceItem(1, 0),
                new TwoPieceItem(1, 1), new TwoPieceItem(1, 3))));
    }

    @Test
    public void ideaIsMadeOfTheVisibleCardsThemselves() {
        TriangleItem one = new OnePieceItem(0), two = new TwoPieceItem(1, 1), five = new FivePieceItem(0, 0);
        List<TriangleItem> items = new ArrayList<>(Arrays.asList(five, one, new OnePieceItem(7), two));
        // A copy is passed, so nothing makeCombination does to its list can change items, which
        // the last assertion checks against.
        Combination idea = GameUtil.makeCombination(new ArrayList<>(items));
        assertNotNull(idea);
        // The result is the very TwoPieceItem object, not an equal copy, and the one-piece card at
        // field 0 is among the elements.
        assertSame(two, idea.result);
        assertTrue(idea.elements.contains(one));
        assertTrue(items.containsAll(idea.elements));

        // No idea is expected from only these two cards, nor from three five-piece cards.
        assertNull(GameUtil.makeCombination(new ArrayList<>(Arrays.asList(one, two))));
        assertNull(GameUtil.makeCombination(new ArrayList<>(Arrays.asList(five, new FivePieceItem(1, 0), new FivePieceItem(2, 0)))));
    }

    @Test
    public void everyDrawnCardIsAPlacementOfItsShape() {
        for (Difficulty difficulty : Difficulty.values()) {
            GameSettings.difficulty = difficulty;
            GameUtil.loadPackData();
            // The stack size cycles from 0 to 7 with i % 8, and the flag follows i % 2, so even
            // sizes draw with true and odd sizes with false.
            for (int i = 0; i < 500; i++) {
                ArrayList<TriangleItem> stacked = new ArrayList<>();
                for (int j = 0; j < i % 8; j++) {
                    stacked.add(GameUtil.getNextCard(null, j % 2 == 0));
                }
                TriangleItem card = GameUtil.getNextCard(stacked, i % 2 == 0);
                assertTrue(card.getDrawableRes() != 0);
                // contains compares arrays with equals, which is identity for arrays, so this
                // passes only when the occupied fields are the same array object as one of the
                // possible places.
                assertTrue(Arrays.asList(card.getPossiblePlaces()).contains(card.getOccupiedFields()));
                assertEquals(card.getPieceCount(), card.getOccupiedFields().length);
            }
        }
        // difficulty is static, so it is set back for tests that expect EASY.
        GameSettings.difficulty = Difficulty.EASY;
    }
}
