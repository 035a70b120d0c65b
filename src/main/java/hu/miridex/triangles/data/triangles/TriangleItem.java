/*
 * Contract shared by the one-, two- and three-field pieces for placement, shape, drawing and size
 * data.
 */
package hu.miridex.triangles.data.triangles;

import hu.miridex.triangles.data.transformations.Transformation;

public interface TriangleItem {
    int getIndex();

    Transformation getDefaultTransformation();

    int getType();

    int getDrawableRes();

    float[] getSizeUnits();

    Integer[] getOccupiedFields();

    Integer[][] getPossiblePlaces();

    int getPieceCount();
}
