/*
 * Part of the stand-in for the absent native engine (see README): the one rule between page space
 * (PDF space, y up) and device space (pixels, y down), and android.graphics.Matrix conversions.
 */
package engine;

import android.graphics.Matrix;

import java.awt.geom.AffineTransform;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

public final class Geometry {
    private Geometry() {
    }

    /**
     * Page to device: the page's crop box, turned clockwise by its own /Rotate plus rotation
     * quarter turns, fills the device rectangle (x, y, width, height).
     */
    public static AffineTransform display(Page page, int x, int y, int width, int height, int rotation) {
        PDRectangle box = page.page.getCropBox();
        int turns = ((page.page.getRotation() / 90) + rotation) % 4;
        if (turns < 0) {
            turns += 4;
        }
        // Page space to (u, v) in the unit square, v down from the top edge.
        AffineTransform unit = new AffineTransform(1 / box.getWidth(), 0, 0, -1 / box.getHeight(),
                -box.getLowerLeftX() / box.getWidth(), box.getUpperRightY() / box.getHeight());
        AffineTransform turn;
        switch (turns) {
            case 1:
                turn = new AffineTransform(0, 1, -1, 0, 1, 0);
                break;
            case 2:
                turn = new AffineTransform(-1, 0, 0, -1, 1, 1);
                break;
            case 3:
                turn = new AffineTransform(0, -1, 1, 0, 0, 1);
                break;
            default:
                turn = new AffineTransform();
        }
        AffineTransform result = new AffineTransform(width, 0, 0, height, x, y);
        result.concatenate(turn);
        result.concatenate(unit);
        return result;
    }

    public static AffineTransform toAffine(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return new AffineTransform(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X],
                v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]);
    }

    /** Writes t into matrix in place. */
    public static void fill(Matrix matrix, AffineTransform t) {
        matrix.setValues(new float[] {(float) t.getScaleX(), (float) t.getShearX(), (float) t.getTranslateX(),
                (float) t.getShearY(), (float) t.getScaleY(), (float) t.getTranslateY(), 0, 0, 1});
    }
}
