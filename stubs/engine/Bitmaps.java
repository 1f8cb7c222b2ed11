/*
 * Part of the stand-in for the absent native engine (see README): pixels between
 * android.graphics.Bitmap and java.awt.image.BufferedImage.
 */
package engine;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;

public final class Bitmaps {
    private Bitmaps() {
    }

    public static BufferedImage toImage(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        return image;
    }

    public static Bitmap toBitmap(BufferedImage image) {
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        copy(image, bitmap);
        return bitmap;
    }

    /** Writes the pixels of image into bitmap, both the same size. */
    public static void copy(BufferedImage image, Bitmap bitmap) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
