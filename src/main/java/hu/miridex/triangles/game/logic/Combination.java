/*
 * Pairs a list of triangle items with the item they produce; both public fields keep the
 * references passed in.
 */
package hu.miridex.triangles.game.logic;

import hu.miridex.triangles.data.triangles.TriangleItem;

import java.util.ArrayList;

public class Combination {

    public ArrayList<TriangleItem> elements;
    public TriangleItem result;

    public Combination(ArrayList<TriangleItem> elements, TriangleItem result){
        this.elements = elements;
        this.result = result;
    }
}
