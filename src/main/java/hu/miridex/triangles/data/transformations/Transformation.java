/*
 * Holds one immutable set of rotation, movement and flip values for an item image and puts them on
 * an ImageView, either at once or as an animation. Movements are kept in triangle units and become
 * pixels only when applied, by multiplying with TriangleData.TRIANGLE_WIDTH and TRIANGLE_HEIGHT.
 * The static factories each build a single-component transformation. combineWith merges two
 * transformations into a new object, so no instance changes after construction.
 */
package hu.miridex.triangles.data.transformations;

import android.widget.ImageView;

import hu.miridex.triangles.data.TriangleData;

/**
 * Egy elem elforgatását, eltolását és tükrözését tárolja, ezeket egy nézetre alkalmazza,
 * és két ilyen átalakítást össze tud vonni.
 */
public class Transformation {
    /**
     * Degrees, as handed to View rotation. The value is not reduced to any range, so combining can
     * give values such as 240 or -180.
     */
    private final int rotationAngle;
    /**
     * Horizontal shift in triangle widths, not pixels: 0.5 becomes half of
     * TriangleData.TRIANGLE_WIDTH when applied.
     */
    private final float horizontalMovement;
    private final float verticalMovement;
    private final boolean horizontalFlip;
    private final boolean verticalFlip;

    public Transformation(int rotationAngle, float horizontalMovement, float verticalMovement, boolean horizontalFlip, boolean verticalFlip) {
        this.rotationAngle = rotationAngle;
        this.horizontalMovement = horizontalMovement;
        this.verticalMovement = verticalMovement;
        this.horizontalFlip = horizontalFlip;
        this.verticalFlip = verticalFlip;
    }

    /**
     * Shorthand for a transformation with no flip in either direction.
     */
    public Transformation(int rotationAngle, float horizontalMovement, float verticalMovement) {
        this(rotationAngle, horizontalMovement, verticalMovement, false, false);
    }

    /**
     * Neutral element for combineWith: adding zeros and xor-ing with false leaves the other
     * operand's values unchanged.
     */
    public static Transformation getZero() {
        return new Transformation(0, 0, 0, false, false);
    }

    public static Transformation getHorizontalMovement(float horizontalMovement) {
        return new Transformation(0, horizontalMovement, 0, false, false);
    }

    public static Transformation getVerticalMovement(float verticalMovement) {
        return new Transformation(0, 0, verticalMovement, false, false);
    }

    public static Transformation getMovement(float horizontalMovement, float verticalMovement) {
        return new Transformation(0, horizontalMovement, verticalMovement, false, false);
    }

    public static Transformation getRotation(int rotationAngle) {
        return new Transformation(rotationAngle, 0, 0, false, false);
    }

    public static Transformation getHorizontalFlip() {
        return new Transformation(0, 0, 0, true, false);
    }

    public static Transformation getVerticalFlip() {
        return new Transformation(0, 0, 0, false, true);
    }

    /**
     * Sets the final state at once. Like applyWithAnimation, it writes the scale in both
     * directions, so an unflipped transformation undoes an earlier flip.
     */
    public void applyToView(ImageView view) {
        // A scale of -1 mirrors the image around the view's pivot. Flips are stored as booleans
        // and only become signs here.
        view.setScaleX(horizontalFlip ? -1 : 1);
        view.setScaleY(verticalFlip ? -1 : 1);

        view.setRotation(rotationAngle);

        view.setTranslationX(horizontalMovement * TriangleData.TRIANGLE_WIDTH);
        view.setTranslationY(verticalMovement * TriangleData.TRIANGLE_HEIGHT);
    }

    /**
     * Animates from whatever the view currently shows to this transformation's absolute values
     * over 1200 ms. It does not add to the current state, so a second call with the same object
     * ends in the same place.
     */
    public void applyWithAnimation(ImageView view) {
        view.animate()
                .setDuration(1200)
                .scaleX(horizontalFlip ? -1 : 1)
                .scaleY(verticalFlip ? -1 : 1)
                .rotation(rotationAngle)
                .translationX(horizontalMovement * TriangleData.TRIANGLE_WIDTH)
                .translationY(verticalMovement * TriangleData.TRIANGLE_HEIGHT);
    }

    public Transformation combineWith(Transformation transformation) {
        // Angles and movements are simply added, so the result does not depend on which operand is
        // this. For example, rotation 60 with movement (0.5, 0), combined with rotation 60, gives
        // rotation 120 with movement (0.5, 0).
        int newRotationAngle = this.rotationAngle + transformation.rotationAngle;
        float newHorizontalMovement = this.horizontalMovement + transformation.horizontalMovement;
        float newVerticalMovement = this.verticalMovement + transformation.verticalMovement;
        // Exclusive or: two flips in the same direction cancel, so true with true gives false, and
        // a single flip is kept.
        boolean newHorizontalFlip =
                (this.horizontalFlip && !transformation.horizontalFlip) ||
                        (!this.horizontalFlip && transformation.horizontalFlip);

        boolean newVerticalFlip =
                (this.verticalFlip && !transformation.verticalFlip) ||
                        (!this.verticalFlip && transformation.verticalFlip);

        return new Transformation(newRotationAngle, newHorizontalMovement, newVerticalMovement,
                newHorizontalFlip, newVerticalFlip);
    }
}
