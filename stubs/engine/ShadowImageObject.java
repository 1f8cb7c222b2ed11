/*
 * Part of the stand-in for the absent native engine (see README): image objects. A new one draws
 * the unit square until setMatrix sizes it. The mask bitmap's alpha channel, multiplied into the
 * image's own, gives the soft mask; it must be the image's size.
 */
package engine;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.pageobjects.ImageObject;
import com.zaltero.gsdk.pdf.pageobjects.PageObject;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ImageObject.class)
public class ShadowImageObject extends ShadowPageObject {
    @Implementation
    protected static int Na_create(long pageHandle, Long handle) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(handle, Handles.put(PageContent.Obj.create(page, PageObject.TYPE_IMAGE)));
        return 0;
    }

    @Implementation
    protected int Na_setBitmap(long pageHandle, long objHandle, Bitmap bitmap, Bitmap mask) {
        BufferedImage pixels = Bitmaps.toImage(bitmap);
        if (mask != null) {
            BufferedImage alpha = Bitmaps.toImage(mask);
            if (alpha.getWidth() != pixels.getWidth() || alpha.getHeight() != pixels.getHeight()) {
                return PDFException.ERRCODE_PARAM;
            }
            for (int y = 0; y < pixels.getHeight(); y++) {
                for (int x = 0; x < pixels.getWidth(); x++) {
                    int c = pixels.getRGB(x, y);
                    int a = (c >>> 24) * (alpha.getRGB(x, y) >>> 24) / 255;
                    pixels.setRGB(x, y, a << 24 | c & 0xFFFFFF);
                }
            }
        }
        return set(pageHandle, objHandle, pixels);
    }

    @Implementation
    protected int Na_setImage(long pageHandle, long objHandle, long imageHandle) {
        ImageData image = ImageData.of(imageHandle);
        return image == null ? Status.BAD_HANDLE : set(pageHandle, objHandle, image.frame());
    }

    @Implementation
    protected int Na_setBitmapImage(long pageHandle, long objHandle, Bitmap bitmap) {
        return set(pageHandle, objHandle, Bitmaps.toImage(bitmap));
    }

    private static int set(long pageHandle, long objHandle, BufferedImage pixels) {
        PageContent.Obj o = PageContent.Obj.of(pageHandle, objHandle);
        if (o == null || o.type != PageObject.TYPE_IMAGE) {
            return Status.BAD_HANDLE;
        }
        try {
            o.image = PageContent.image(o.page.doc.pd, pixels);
            o.changed = true;
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }
}
