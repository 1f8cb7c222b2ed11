/*
 * Part of the stand-in for the absent native engine (see README): font metrics of a PDFBox
 * PDFont, in 1/1000 em (glyph space, y up): ascent and descent (negative below the baseline) from
 * the font descriptor, widths and glyph boxes from the font program or, for the standard 14
 * fonts, their AFM metrics. A character the font cannot encode is a bad parameter.
 */
package engine;

import android.graphics.Rect;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.Font;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

import org.apache.fontbox.afm.CharMetric;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.fontbox.util.BoundingBox;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDSimpleFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDVectorFont;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Font.class)
public class ShadowFont {
    private interface Metric {
        Object of(PDFont font) throws IOException;
    }

    /** Puts the metric of the font of handle into out. */
    private static int get(long handle, Object out, Metric metric) {
        PDFont font = Handles.get(handle, PDFont.class);
        if (font == null) {
            return Status.BAD_HANDLE;
        }
        try {
            Out.set(out, metric.of(font));
            return 0;
        } catch (IOException | IllegalArgumentException e) {
            return PDFException.ERRCODE_PARAM;
        }
    }

    /** The Font wrapper of a document's font, the same handle for the same font dictionary. */
    static Font wrapper(PDFont font) {
        return ReflectionHelpers.callConstructor(Font.class,
                ClassParameter.from(long.class, Handles.put(font.getCOSObject(), () -> font)));
    }

    @Implementation
    protected int Na_getAscent(long fontHandle, Integer ascent) {
        return get(fontHandle, ascent, f -> Math.round(ascent(f)));
    }

    @Implementation
    protected int Na_getDescent(long fontHandle, Integer descent) {
        return get(fontHandle, descent, f -> Math.round(descent(f)));
    }

    @Implementation
    protected int Na_isItalic(long fontHandle, Boolean italic) {
        return get(fontHandle, italic, f -> {
            TrueTypeFont ttf = ShadowFontManager.source(f);
            PDFontDescriptor fd = descriptor(f);
            return ttf != null ? ShadowFontManager.isItalic(ttf)
                    : fd != null && (fd.isItalic() || fd.getItalicAngle() != 0)
                    || f.getName().matches(".*(Italic|Oblique).*");
        });
    }

    @Implementation
    protected int Na_isBold(long fontHandle, Boolean bold) {
        return get(fontHandle, bold, f -> {
            TrueTypeFont ttf = ShadowFontManager.source(f);
            PDFontDescriptor fd = descriptor(f);
            return ttf != null ? ShadowFontManager.isBold(ttf)
                    : fd != null && (fd.isForceBold() || fd.getFontWeight() >= 600)
                    || f.getName().matches(".*(Bold|Black|Heavy).*");
        });
    }

    @Implementation
    protected int Na_getCharBBox(long fontHandle, char unicode, Rect rect) {
        PDFont font = Handles.get(fontHandle, PDFont.class);
        if (font == null) {
            return Status.BAD_HANDLE;
        }
        try {
            Rectangle2D box = charBox(font, code(font, unicode));
            rect.set((int) Math.floor(box.getMinX()), (int) Math.ceil(box.getMaxY()),
                    (int) Math.ceil(box.getMaxX()), (int) Math.floor(box.getMinY()));
            return 0;
        } catch (IOException | IllegalArgumentException e) {
            return PDFException.ERRCODE_PARAM;
        }
    }

    @Implementation
    protected int Na_getCharWidth(long fontHandle, char unicode, Float width) {
        return get(fontHandle, width, f -> f.getWidth(code(f, unicode)));
    }

    @Implementation
    protected String Na_getFaceName(long fontHandle, Integer ret) {
        PDFont font = Handles.get(fontHandle, PDFont.class);
        Out.set(ret, font == null ? Status.BAD_HANDLE : 0);
        try {
            return font == null ? null : faceName(font);
        } catch (IOException e) {
            Out.set(ret, Status.of(e));
            return null;
        }
    }

    /** The family name: the TrueType naming table's, the descriptor's, or the base font's stem. */
    static String faceName(PDFont font) throws IOException {
        TrueTypeFont ttf = ShadowFontManager.source(font);
        if (ttf != null) {
            return ttf.getNaming().getFontFamily();
        }
        PDFontDescriptor fd = descriptor(font);
        if (fd != null && fd.getFontFamily() != null && !fd.getFontFamily().isEmpty()) {
            return fd.getFontFamily();
        }
        return font.getName().replaceFirst("^[A-Z]{6}\\+", "").split("[-,]")[0];
    }

    static float ascent(PDFont font) {
        PDFontDescriptor fd = descriptor(font);
        return fd != null && fd.getAscent() != 0 ? fd.getAscent() : fontBox(font).getUpperRightY();
    }

    static float descent(PDFont font) {
        PDFontDescriptor fd = descriptor(font);
        return fd != null && fd.getDescent() != 0 ? fd.getDescent() : fontBox(font).getLowerLeftY();
    }

    private static BoundingBox fontBox(PDFont font) {
        try {
            return font.getBoundingBox();
        } catch (IOException e) {
            return new BoundingBox();
        }
    }

    private static PDFontDescriptor descriptor(PDFont font) {
        return font instanceof PDType0Font ? ((PDType0Font) font).getDescendantFont().getFontDescriptor()
                : font.getFontDescriptor();
    }

    /** The character code of ch in font. */
    private static int code(PDFont font, char ch) throws IOException {
        int code = 0;
        for (byte b : font.encode(String.valueOf(ch))) {
            code = code << 8 | b & 0xFF;
        }
        return code;
    }

    private static Rectangle2D charBox(PDFont font, int code) throws IOException {
        if (font.isStandard14() && font instanceof PDSimpleFont) {
            String glyph = ((PDSimpleFont) font).getEncoding().getName(code);
            for (CharMetric m : Standard14Fonts.getAFM(font.getName()).getCharMetrics()) {
                if (m.getName().equals(glyph)) {
                    BoundingBox b = m.getBoundingBox();
                    return new Rectangle2D.Float(b.getLowerLeftX(), b.getLowerLeftY(), b.getWidth(), b.getHeight());
                }
            }
        }
        if (font instanceof PDVectorFont) {
            return ((PDVectorFont) font).getNormalizedPath(code).getBounds2D();
        }
        BoundingBox b = font.getBoundingBox();
        return new Rectangle2D.Float(b.getLowerLeftX(), b.getLowerLeftY(), b.getWidth(), b.getHeight());
    }
}
