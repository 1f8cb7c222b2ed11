/*
 * Part of the stand-in for the absent native engine (see README): the record behind an Image
 * handle, its decoded frames.
 */
package engine;

import java.awt.image.BufferedImage;
import java.util.List;

public class ImageData {
    /** One of Image.TYPE_ values. */
    public int type;
    public final List<BufferedImage> frames;
    public int current;
    public int dpiX;
    public int dpiY;

    public ImageData(int type, List<BufferedImage> frames) {
        this.type = type;
        this.frames = frames;
    }

    public static ImageData of(long handle) {
        return Handles.get(handle, ImageData.class);
    }

    public BufferedImage frame() {
        return frames.get(current);
    }
}
