/*
 * Part of the stand-in for the absent native engine (see README). Annotations: Stamp
 * annotations shown as an image: the image (an Image's current frame or a Bitmap) becomes the
 * appearance, stretched over the rectangle; with bKeepOriginalSize the rectangle takes the
 * image's size at its resolution (72 dpi when it has none), its upper-left corner kept.
 */
package engine;

import android.graphics.Bitmap;

import com.zaltero.gsdk.pdf.annots.RubberStamp;

import java.awt.image.BufferedImage;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RubberStamp.class)
public class ShadowRubberStamp extends ShadowMarkup {

    @Implementation
    protected int Na_setImage(long handle, long image, int bKeepOriginalSize) {
        ImageData data = ImageData.of(image);
        if (data == null) {
            return Status.BAD_HANDLE;
        }
        return Annots.edit(handle, (a, d) -> {
            BufferedImage frame = data.frame();
            if (bKeepOriginalSize == 1) {
                PDRectangle r = a.annot.getRectangle();
                float w = frame.getWidth() * 72f / (data.dpiX > 0 ? data.dpiX : 72);
                float h = frame.getHeight() * 72f / (data.dpiY > 0 ? data.dpiY : 72);
                a.annot.setRectangle(new PDRectangle(r.getLowerLeftX(), r.getUpperRightY() - h, w, h));
            }
            AnnotAppearance.image(a, LosslessFactory.createFromImage(a.page.doc.pd, frame));
            return 0;
        });
    }

    @Implementation
    protected int Na_setBitmap(long handle, Bitmap bitmap) {
        return Annots.edit(handle, (a, d) -> {
            AnnotAppearance.image(a, LosslessFactory.createFromImage(a.page.doc.pd, Bitmaps.toImage(bitmap)));
            return 0;
        });
    }
}
