/*
 * Part of the stand-in for the absent native engine (see README). Annotations: FreeText
 * annotations, /Q, the callout line /CL and the default appearance /DA. The font of /DA is a font
 * of the form's default resources (/AcroForm /DR, made when missing), where PDFBox's FreeText
 * appearance and other readers look it up; without a font the default is Helvetica as /Helv.
 * The colour of /DA is also the annotation's border colour (see ShadowAnnot).
 */
package engine;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.DefaultAppearance;
import com.zaltero.gsdk.pdf.annots.FreeText;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FreeText.class)
public class ShadowFreeText extends ShadowMarkup {
    private static final COSName CL = COSName.getPDFName("CL");
    private static final COSName HELV = COSName.getPDFName("Helv");

    /** The parts of a /DA string. */
    static class Da {
        String font;
        float size;
        float[] color;
        float[] matrix;

        Da(String da) {
            List<String> operands = new ArrayList<>();
            for (String t : (da == null ? "" : da.trim()).split("\\s+")) {
                switch (t) {
                    case "Tf":
                        if (operands.size() >= 2) {
                            font = operands.get(operands.size() - 2).replaceFirst("^/", "");
                            size = Float.parseFloat(operands.get(operands.size() - 1));
                        }
                        break;
                    case "g":
                    case "rg":
                    case "k":
                        color = numbers(operands, t.equals("g") ? 1 : t.equals("rg") ? 3 : 4);
                        break;
                    case "Tm":
                        matrix = numbers(operands, 6);
                        break;
                    default:
                        operands.add(t);
                        continue;
                }
                operands.clear();
            }
        }

        private static float[] numbers(List<String> operands, int n) {
            float[] v = new float[n];
            for (int i = 0; i < n; i++) {
                v[i] = Float.parseFloat(operands.get(operands.size() - n + i));
            }
            return v;
        }

        private static String num(float f) {
            return new BigDecimal(Float.toString(f)).stripTrailingZeros().toPlainString();
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder();
            if (font != null) {
                s.append('/').append(font).append(' ').append(num(size)).append(" Tf ");
            }
            if (color != null) {
                for (float c : color) {
                    s.append(num(c)).append(' ');
                }
                s.append(color.length == 1 ? "g " : color.length == 3 ? "rg " : "k ");
            }
            if (matrix != null) {
                for (float m : matrix) {
                    s.append(num(m)).append(' ');
                }
                s.append("Tm");
            }
            return s.toString().trim();
        }
    }

    /** The colour of d's /DA as 0xRRGGBB, or -1. */
    static long daColor(COSDictionary d) {
        float[] c = new Da(d.getString(COSName.DA)).color;
        return c == null ? -1 : Annots.rgb(c);
    }

    static void setDaColor(COSDictionary d, long rgb) {
        Da da = new Da(d.getString(COSName.DA));
        da.color = Annots.components(rgb);
        d.setString(COSName.DA, da.toString());
    }

    /** The form's default resources, made when missing. */
    private static PDResources resources(PDDocument pd) {
        PDAcroForm form = pd.getDocumentCatalog().getAcroForm(null);
        if (form == null) {
            form = new PDAcroForm(pd);
            pd.getDocumentCatalog().setAcroForm(form);
        }
        return FormRef.resources(form);
    }

    /** The resource name of font in the form's default resources, added when missing. */
    private static String fontName(PDDocument pd, PDFont font) throws IOException {
        PDResources dr = resources(pd);
        if (font == null) {
            if (dr.getFont(HELV) == null) {
                dr.put(HELV, new PDType1Font(Standard14Fonts.FontName.HELVETICA));
            }
            return HELV.getName();
        }
        return FormRef.fontName(dr, font).getName();
    }

    /** The /DA of a new FreeText: Helvetica 12, black. */
    static String defaultAppearance(PDDocument pd) throws IOException {
        return "/" + fontName(pd, null) + " 12 Tf 0 g";
    }

    /** The font named name in the form's default resources (or a standard font of that name), or null. */
    private static PDFont font(PDDocument pd, String name) throws IOException {
        PDAcroForm form = pd.getDocumentCatalog().getAcroForm(null);
        PDResources dr = form == null ? null : form.getDefaultResources();
        PDFont font = dr == null ? null : dr.getFont(COSName.getPDFName(name));
        if (font == null && Standard14Fonts.containsName(name)) {
            font = new PDType1Font(Standard14Fonts.getMappedFontName(name));
        }
        return font;
    }

    @Implementation
    protected int Na_getDefaultAppearance(long base, DefaultAppearance appearance) {
        return Annots.read(base, (a, d) -> {
            String string = d.getString(COSName.DA);
            if (string == null) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            Da da = new Da(string);
            appearance.flags = (da.font != null ? 1 : 0) | (da.color != null ? 2 : 0) | (da.matrix != null ? 4 : 0);
            appearance.fontSize = da.size;
            appearance.textColor = Math.max(0, daColor(d));
            PDFont font = da.font == null ? null : font(a.page.doc.pd, da.font);
            if (font != null) {
                appearance.font = ShadowFont.wrapper(font);
            }
            if (da.matrix != null) {
                float[] m = da.matrix;
                appearance.textMatrix = new Matrix();
                Geometry.fill(appearance.textMatrix, new AffineTransform(m[0], m[1], m[2], m[3], m[4], m[5]));
            }
            return 0;
        });
    }

    @Implementation
    protected int Na_setDefaultAppearance(long base, DefaultAppearance appearance) {
        return Annots.edit(base, (a, d) -> {
            Da da = new Da(null);
            if ((appearance.flags & 1) != 0) {
                PDFont font = appearance.font == null ? null : Handles.get(appearance.font.getHandle(), PDFont.class);
                if (appearance.font != null && font == null) {
                    return Status.BAD_HANDLE;
                }
                da.font = fontName(a.page.doc.pd, font);
                da.size = appearance.fontSize;
            }
            if ((appearance.flags & 2) != 0) {
                da.color = Annots.components(appearance.textColor);
            }
            if ((appearance.flags & 4) != 0 && appearance.textMatrix != null) {
                AffineTransform t = Geometry.toAffine(appearance.textMatrix);
                da.matrix = new float[] {(float) t.getScaleX(), (float) t.getShearY(), (float) t.getShearX(),
                    (float) t.getScaleY(), (float) t.getTranslateX(), (float) t.getTranslateY()};
            }
            d.setString(COSName.DA, da.toString());
            return 0;
        });
    }

    @Implementation
    protected int Na_getAlignment(long base, Integer pRet) {
        return Annots.read(base, (a, d) -> {
            if (!d.containsKey(COSName.Q)) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            Out.set(pRet, d.getInt(COSName.Q, 0));
            return 0;
        });
    }

    @Implementation
    protected int Na_setAlignment(long base, int alignment) {
        return Annots.edit(base, (a, d) -> {
            d.setInt(COSName.Q, alignment);
            return 0;
        });
    }

    @Implementation
    protected PointF[] Na_getCalloutLinePoints(long base, Integer pRet) {
        return Annots.value(base, pRet, (a, d) -> {
            COSArray cl = d.getCOSArray(CL);
            if (cl == null || (cl.size() != 4 && cl.size() != 6)) {
                return null;
            }
            float[] v = cl.toFloatArray();
            PointF[] points = new PointF[v.length / 2];
            for (int i = 0; i < points.length; i++) {
                points[i] = new PointF(v[2 * i], v[2 * i + 1]);
            }
            return points;
        });
    }

    @Implementation
    protected int Na_setCalloutLinePoints(long base, PointF p1, PointF p2, PointF p3) {
        return Annots.edit(base, (a, d) -> {
            COSArray cl = new COSArray();
            cl.setFloatArray(new float[] {p1.x, p1.y, p2.x, p2.y, p3.x, p3.y});
            d.setItem(CL, cl);
            return 0;
        });
    }
}
