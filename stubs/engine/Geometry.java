/*
 * Part of the stand-in for the absent native engine (see README): the one rule between page space
 * (PDF space, y up) and device space (pixels, y down), and android.graphics.Matrix conversions.
 */
package engine;

import android.graphics.Matrix;
import android.graphics.RectF;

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
        return display(page.page.getCropBox(), page.page.getRotation() / 90 + rotation, x, y, width, height);
    }

    /** Page to device: box, turned clockwise by turns quarter turns, fills the device rectangle. */
    public static AffineTransform display(PDRectangle box, int turns, double x, double y, double width,
            double height) {
        turns %= 4;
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

    /** A page-space RectF (top above bottom, either order accepted) as a PDRectangle. */
    public static PDRectangle rect(RectF r) {
        return new PDRectangle(Math.min(r.left, r.right), Math.min(r.top, r.bottom), Math.abs(r.right - r.left),
                Math.abs(r.top - r.bottom));
    }

    /** Writes box into r in place, top above bottom. */
    public static void fill(RectF r, PDRectangle box) {
        r.set(box.getLowerLeftX(), box.getUpperRightY(), box.getUpperRightX(), box.getLowerLeftY());
    }
}
