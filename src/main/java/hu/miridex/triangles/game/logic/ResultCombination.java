/*
 * Pairs the chosen placement field set for each element, in element order, with the target field
 * set they cover.
 */
package hu.miridex.triangles.game.logic;

import java.util.ArrayList;
import java.util.Set;

public class ResultCombination {
    public ArrayList<Set<Integer>> elements;
    public Set<Integer> result;

    public ResultCombination(ArrayList<Set<Integer>> elements, Set<Integer> result) {
        this.elements = elements;
        this.result = result;
    }
}
