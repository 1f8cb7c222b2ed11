/*
 * Part of the stand-in for the absent native engine (see README). Annotations: the
 * appearance characteristics (/MK) of widgets: icon fit (/IF), captions and icons. An icon set
 * from an image is a form of the image's size in pixels, one point each; an icon is read back
 * as a Bitmap drawn by PDFBox at 72 dpi over the icon's bounding box.
 */
package engine;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.annots.Widget;

import java.awt.image.BufferedImage;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Widget.class)
public class ShadowWidget extends ShadowAnnot {
    /** /IF /SW names by AnnotIconFit.SCALEWAY_*. */
    private static final List<String> SCALE_WAYS = List.of("A", "B", "S", "N");
    private static final COSName SW = COSName.getPDFName("SW");
    private static final COSName FB = COSName.getPDFName("FB");

    @Implementation
    protected int Na_getIconFit(long annotHandle, Widget.AnnotIconFit iconfit) {
        return Annots.read(annotHandle, (a, d) -> {
            COSDictionary mk = mk(d, false);
            COSDictionary fit = mk == null ? null : mk.getCOSDictionary(COSName.IF);
            if (fit == null) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            iconfit.flags = (fit.containsKey(SW) ? Widget.AnnotIconFit.FLAG_SCALEWAY : 0)
                    | (fit.containsKey(COSName.S) ? Widget.AnnotIconFit.FLAG_ASPECTRATIO : 0)
                    | (fit.containsKey(COSName.A) ? Widget.AnnotIconFit.FLAG_POSITION : 0)
                    | (fit.containsKey(FB) ? Widget.AnnotIconFit.FLAG_FITBOUNDS : 0);
            iconfit.scaleWay = Math.max(0, SCALE_WAYS.indexOf(fit.getNameAsString(SW, "A")));
            iconfit.originalRatio = "P".equals(fit.getNameAsString(COSName.S, "P"));
            COSArray position = fit.getCOSArray(COSName.A);
            float[] at = position != null && position.size() == 2 ? position.toFloatArray() : new float[] {0.5f, 0.5f};
            iconfit.left = at[0];
            iconfit.bottom = at[1];
            iconfit.fitBounds = fit.getBoolean(FB, false);
            return 0;
        });
    }

    /** Writes the /IF entries that iconfit's flags name. */
    @Implementation
    protected int Na_setIconFit(long annotHandle, Widget.AnnotIconFit iconfit) {
        return Annots.edit(annotHandle, (a, d) -> {
            COSDictionary fit = new COSDictionary();
            if ((iconfit.flags & Widget.AnnotIconFit.FLAG_SCALEWAY) != 0) {
                fit.setName(SW, SCALE_WAYS.get(iconfit.scaleWay & 3));
            }
            if ((iconfit.flags & Widget.AnnotIconFit.FLAG_ASPECTRATIO) != 0) {
                fit.setName(COSName.S, iconfit.originalRatio ? "P" : "A");
            }
            if ((iconfit.flags & Widget.AnnotIconFit.FLAG_POSITION) != 0) {
                COSArray position = new COSArray();
                position.setFloatArray(new float[] {iconfit.left, iconfit.bottom});
                fit.setItem(COSName.A, position);
            }
            if ((iconfit.flags & Widget.AnnotIconFit.FLAG_FITBOUNDS) != 0) {
                fit.setBoolean(FB, iconfit.fitBounds);
            }
            mk(d, true).setItem(COSName.IF, fit);
            return 0;
        });
    }

    @Implementation
    protected String Na_getMKCaption(long annotHandle, int mkEntry, Integer ret) {
        return Annots.value(annotHandle, ret, (a, d) -> {
            COSDictionary mk = mk(d, false);
            return mk == null ? null : mk.getString(MK[mkEntry]);
        });
    }

    @Implementation
    protected int Na_setMKCaption(long annotHandle, int mkEntry, String caption) {
        return Annots.edit(annotHandle, (a, d) -> {
            mk(d, true).setString(MK[mkEntry], caption);
            return 0;
        });
    }

    @Implementation
    protected Bitmap Na_getMKIconBitmap(long annotHandle, int mkEntry, Integer ret) {
        return Annots.value(annotHandle, ret, (a, d) -> {
            COSDictionary mk = mk(d, false);
            COSStream icon = mk == null ? null : mk.getCOSStream(COSName.getPDFName(MK[mkEntry]));
            if (icon == null) {
                return null;
            }
            PDFormXObject form = new PDFormXObject(icon);
            try (PDDocument sheet = new PDDocument()) {
                PDPage page = new PDPage(form.getBBox());
                sheet.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(sheet, page)) {
                    cs.drawForm(form);
                }
                return Bitmaps.toBitmap(new PDFRenderer(sheet).renderImage(0, 1, ImageType.ARGB));
            }
        });
    }

    private static int setIcon(long annotHandle, int mkEntry, BufferedImage image) {
        return Annots.edit(annotHandle, (a, d) -> {
            PDAppearanceStream icon = AnnotAppearance.stream(a, new PDRectangle(image.getWidth(), image.getHeight()));
            try (PDPageContentStream cs = new PDPageContentStream(a.page.doc.pd, icon)) {
                cs.drawImage(LosslessFactory.createFromImage(a.page.doc.pd, image), 0, 0, image.getWidth(),
                        image.getHeight());
            }
            mk(d, true).setItem(MK[mkEntry], icon);
            return 0;
        });
    }

    @Implementation
    protected int Na_setMKIconBitmapImage(long annotHandle, int mkEntry, Bitmap bitmap) {
        return setIcon(annotHandle, mkEntry, Bitmaps.toImage(bitmap));
    }

    @Implementation
    protected int Na_setMKIconImage(long annotHandle, int mkEntry, long imgHandle) {
        ImageData image = ImageData.of(imgHandle);
        return image == null ? Status.BAD_HANDLE : setIcon(annotHandle, mkEntry, image.frame());
    }
}
