/*
 * Part of the stand-in for the absent native engine (see README). Annotations: the
 * properties every annotation has, on the annotation's COS dictionary. Colours are 0xRRGGBB; a
 * FreeText's border colour is the colour of its /DA (the colour its appearance strokes with) and
 * its fill colour is /C, other types keep the border colour in /C and the fill colour in /IC.
 * A border's dash phase has no place in a PDF (/BS /D has none): it reads back as 0.
 * getDeviceRect with bTransformIcon keeps a NoZoom annotation at its page size in pixels, fixed
 * at its upper-left corner, as viewers show it.
 */
package engine;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.annots.Annot;
import com.zaltero.gsdk.pdf.annots.AnnotIconProvider;
import com.zaltero.gsdk.utils.DateTime;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Implements the native methods of Annot for Robolectric by reading and writing the annotation's
 * PDFBox COS dictionary. Most methods pass a lambda to Annots.read, Annots.edit or Annots.value,
 * which resolve the handle to an annotation and its dictionary and hand back the lambda's status
 * or value. A lambda returns 0 on success, or ERRCODE_NOTFOUND when the key it needs is absent.
 * The action methods instead resolve the handle and trigger through ActionList.ofAnnot and answer
 * BAD_HANDLE when that yields null.
 */
@Implements(Annot.class)
public class ShadowAnnot {

    // ---- annotations ----

    /** /MK keys by Annot.MKENTRY_*. */
    static final String[] MK = {"R", "BC", "BG", "CA", "RC", "AC", "I", "RI", "IX", "IF", "TP"};
    /** /H names by Annot.HIGHLIGHTINGMODE_*. */
    static final List<String> HIGHLIGHT = List.of("N", "I", "O", "P", "T");
    static final List<String> BORDER_STYLES = List.of("S", "D", "U", "B", "I");
    /** Keys whose arrays hold x, y pairs in page space. */
    static final String[] POINT_KEYS = {"L", "Vertices", "QuadPoints", "CL"};
    private static final COSName OPEN = COSName.getPDFName("Open");

    @Implementation
    protected static String Na_getType(long handle, Integer ret) {
        return Annots.value(handle, ret, (a, d) -> a.annot.getSubtype());
    }

    @Implementation
    protected int Na_getIndex(long handle, String filter, Integer index) {
        return Annots.read(handle, (a, d) -> {
            int i = 0;
            for (PDAnnotation x : Annots.list(a.page)) {
                boolean counted = filter == null || filter.isEmpty() || filter.equals(x.getSubtype());
                if (x.getCOSObject() == d) {
                    Out.set(index, counted ? i : -1);
                    return counted ? 0 : PDFException.ERRCODE_NOTFOUND;
                }
                i += counted ? 1 : 0;
            }
            return PDFException.ERRCODE_NOTFOUND;
        });
    }

    @Implementation
    protected int Na_getRect(long handle, RectF rect) {
        return Annots.read(handle, (a, d) -> {
            PDRectangle r = a.annot.getRectangle();
            if (r == null) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            Geometry.fill(rect, r);
            return 0;
        });
    }

    /** Sets /Rect; the points of the annotation (line, vertices, quads, callout, ink) follow it. */
    @Implementation
    protected int Na_move(long handle, RectF newRect) {
        return Annots.edit(handle, (a, d) -> {
            PDRectangle from = a.annot.getRectangle();
            PDRectangle to = Geometry.rect(newRect);
            if (from != null && from.getWidth() > 0 && from.getHeight() > 0) {
                AffineTransform t = AffineTransform.getTranslateInstance(to.getLowerLeftX(), to.getLowerLeftY());
                t.scale(to.getWidth() / from.getWidth(), to.getHeight() / from.getHeight());
                t.translate(-from.getLowerLeftX(), -from.getLowerLeftY());
                for (String key : POINT_KEYS) {
                    mapPoints(d.getCOSArray(Annots.name(key)), t);
                }
                COSArray ink = d.getCOSArray(COSName.getPDFName("InkList"));
                for (int i = 0; ink != null && i < ink.size(); i++) {
                    mapPoints((COSArray) ink.getObject(i), t);
                }
            }
            a.annot.setRectangle(to);
            return 0;
        });
    }

    private static void mapPoints(COSArray points, AffineTransform t) {
        if (points == null) {
            return;
        }
        float[] v = points.toFloatArray();
        t.transform(v, 0, v, 0, v.length / 2);
        points.setFloatArray(v);
    }

    @Implementation
    protected int Na_getDeviceRect(long handle, boolean bTransformIcon, Matrix matrix, Rect rect) {
        return Annots.read(handle, (a, d) -> {
            PDRectangle r = a.annot.getRectangle();
            AffineTransform t = Geometry.toAffine(matrix);
            float[] v = {r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getLowerLeftY(),
                r.getUpperRightX(), r.getUpperRightY(), r.getLowerLeftX(), r.getUpperRightY()};
            t.transform(v, 0, v, 0, 4);
            float minX = Math.min(Math.min(v[0], v[2]), Math.min(v[4], v[6]));
            float maxX = Math.max(Math.max(v[0], v[2]), Math.max(v[4], v[6]));
            float minY = Math.min(Math.min(v[1], v[3]), Math.min(v[5], v[7]));
            float maxY = Math.max(Math.max(v[1], v[3]), Math.max(v[5], v[7]));
            if (bTransformIcon && a.annot.isNoZoom()) {
                Point2D corner = t.transform(new Point2D.Float(r.getLowerLeftX(), r.getUpperRightY()), null);
                minX = (float) corner.getX();
                minY = (float) corner.getY();
                maxX = minX + r.getWidth();
                maxY = minY + r.getHeight();
            }
            rect.set((int) Math.floor(minX), (int) Math.floor(minY), (int) Math.ceil(maxX), (int) Math.ceil(maxY));
            return 0;
        });
    }

    @Implementation
    protected int Na_getFlags(long handle, Integer flag) {
        return Annots.read(handle, (a, d) -> {
            Out.set(flag, a.annot.getAnnotationFlags());
            return 0;
        });
    }

    @Implementation
    protected int Na_setFlags(long handle, int flags) {
        return Annots.edit(handle, (a, d) -> {
            a.annot.setAnnotationFlags(flags);
            return 0;
        });
    }

    @Implementation
    protected String Na_getName(long handle, Integer ret) {
        return Annots.value(handle, ret, (a, d) -> d.getString(COSName.NM));
    }

    @Implementation
    protected int Na_setName(long handle, String name) {
        return Annots.edit(handle, (a, d) -> {
            d.setString(COSName.NM, name);
            return 0;
        });
    }

    /** The dictionary that holds a widget's alternate field name (/TU), or null for other types. */
    private static COSDictionary fieldOf(AnnotRef a) {
        PDField field = AnnotAppearance.field(a);
        return field == null ? null : field.getCOSObject();
    }

    @Implementation
    protected String Na_getContents(long handle, Integer ret) {
        return Annots.value(handle, ret, (a, d) -> {
            COSDictionary field = fieldOf(a);
            return field != null ? field.getString(COSName.TU) : d.getString(COSName.CONTENTS);
        });
    }

    @Implementation
    protected int Na_setContents(long handle, String contents) {
        return Annots.edit(handle, (a, d) -> {
            COSDictionary field = fieldOf(a);
            if (field != null) {
                field.setString(COSName.TU, contents);
            } else {
                d.setString(COSName.CONTENTS, contents);
            }
            return 0;
        });
    }

    @Implementation
    protected int Na_getBorder(long handle, Annot.Border border) {
        return Annots.read(handle, (a, d) -> {
            COSDictionary bs = d.getCOSDictionary(COSName.BS);
            COSArray old = d.getCOSArray(COSName.BORDER);
            if (bs == null && old == null) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            float width = bs != null ? bs.getFloat(COSName.W, 1)
                    : old.size() > 2 && old.getObject(2) instanceof COSNumber ? ((COSNumber) old.getObject(2)).floatValue() : 1;
            COSBase dash = bs != null ? bs.getDictionaryObject(COSName.D) : old.size() > 3 ? old.getObject(3) : null;
            int style = bs == null ? 0 : Math.max(0, BORDER_STYLES.indexOf(bs.getNameAsString(COSName.S, "S")));
            COSDictionary be = d.getCOSDictionary(COSName.BE);
            if (be != null && "C".equals(be.getNameAsString(COSName.S))) {
                style = Annot.BORDERSTYLE_CLOUDY;
                border.setCloudIntensity(be.getFloat(COSName.I, 0));
            }
            border.setWidth(width);
            border.setStyle(style);
            border.setDashPhase(0);
            if (dash instanceof COSArray) {
                border.setDashPattern(((COSArray) dash).toFloatArray());
            }
            return 0;
        });
    }

    @Implementation
    protected int Na_setBorder(long handle, Annot.Border border) {
        return Annots.edit(handle, (a, d) -> {
            COSDictionary bs = new COSDictionary();
            bs.setFloat(COSName.W, border.getWidth());
            int style = border.getStyle();
            bs.setName(COSName.S, style == Annot.BORDERSTYLE_CLOUDY ? "S" : BORDER_STYLES.get(style));
            if (border.getDashPattern() != null) {
                COSArray dash = new COSArray();
                dash.setFloatArray(border.getDashPattern());
                bs.setItem(COSName.D, dash);
            }
            d.setItem(COSName.BS, bs);
            d.removeItem(COSName.BORDER);
            if (style == Annot.BORDERSTYLE_CLOUDY) {
                COSDictionary be = new COSDictionary();
                be.setName(COSName.S, "C");
                be.setFloat(COSName.I, Math.min(2, Math.max(0, border.getCloudIntensity())));
                d.setItem(COSName.BE, be);
            } else {
                d.removeItem(COSName.BE);
            }
            return 0;
        });
    }

    @Implementation
    protected int Na_getColor(long handle, boolean isIcon, Long color) {
        return Annots.read(handle, (a, d) -> {
            boolean freeText = "FreeText".equals(a.annot.getSubtype());
            long rgb = freeText && !isIcon ? ShadowFreeText.daColor(d)
                    : Annots.rgb(d.getCOSArray(isIcon && !freeText ? COSName.IC : COSName.C));
            if (rgb < 0) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            Out.set(color, rgb);
            return 0;
        });
    }

    @Implementation
    protected int Na_setColor(long handle, boolean isIcon, long color) {
        return Annots.edit(handle, (a, d) -> {
            boolean freeText = "FreeText".equals(a.annot.getSubtype());
            if (freeText && !isIcon) {
                ShadowFreeText.setDaColor(d, color);
            } else {
                d.setItem(isIcon && !freeText ? COSName.IC : COSName.C, Annots.color(color));
            }
            return 0;
        });
    }

    @Implementation
    protected int Na_getModifiedDateTime(long handle, DateTime datetime) {
        return Annots.read(handle, (a, d) ->
                Annots.date(d.getString(COSName.M), datetime) ? 0 : PDFException.ERRCODE_NOTFOUND);
    }

    @Implementation
    protected int Na_setModifiedDateTime(long handle, DateTime datetime) {
        return Annots.edit(handle, (a, d) -> {
            d.setString(COSName.M, Annots.date(datetime));
            return 0;
        });
    }

    @Implementation
    protected int Na_getOpenStatus(long handle, Boolean isOpen) {
        return Annots.read(handle, (a, d) -> {
            Out.set(isOpen, d.getBoolean(OPEN, false));
            return 0;
        });
    }

    /** Sets /Open of the annotation and of its popup. */
    @Implementation
    protected int Na_setOpenStatus(long handle, boolean isOpen) {
        return Annots.edit(handle, (a, d) -> {
            d.setBoolean(OPEN, isOpen);
            if (d.getDictionaryObject(COSName.POPUP) instanceof COSDictionary) {
                ((COSDictionary) d.getDictionaryObject(COSName.POPUP)).setBoolean(OPEN, isOpen);
            }
            return 0;
        });
    }

    @Implementation
    protected int Na_getHighLightingMode(long handle, Integer mode) {
        return Annots.read(handle, (a, d) -> {
            Out.set(mode, Math.max(0, HIGHLIGHT.indexOf(d.getNameAsString(COSName.H, "I"))));
            return 0;
        });
    }

    @Implementation
    protected int Na_setHighLightingMode(long handle, int mode) {
        return Annots.edit(handle, (a, d) -> {
            d.setName(COSName.H, HIGHLIGHT.get(mode));
            return 0;
        });
    }

    /** The annotation's /MK, made when make is set, else null when absent. */
    static COSDictionary mk(COSDictionary d, boolean make) {
        return ShadowDictionary.child(d, COSName.MK, make);
    }

    @Implementation
    protected int Na_hasMKEntry(long handle, int entry, Boolean has) {
        return Annots.read(handle, (a, d) -> {
            COSDictionary mk = mk(d, false);
            Out.set(has, mk != null && mk.containsKey(MK[entry]));
            return 0;
        });
    }

    @Implementation
    protected int Na_removeMKEntry(long handle, int entry) {
        return Annots.edit(handle, (a, d) -> {
            COSDictionary mk = mk(d, false);
            if (mk == null || !mk.containsKey(MK[entry])) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            mk.removeItem(Annots.name(MK[entry]));
            return 0;
        });
    }

    @Implementation
    protected int Na_getMKRotation(long handle, Integer rotation) {
        return Annots.read(handle, (a, d) -> {
            COSDictionary mk = mk(d, false);
            Out.set(rotation, mk == null ? 0 : mk.getInt(COSName.R, 0));
            return 0;
        });
    }

    @Implementation
    protected int Na_setMKRotation(long handle, int rotation) {
        return Annots.edit(handle, (a, d) -> {
            mk(d, true).setInt(COSName.R, (rotation % 360 + 360) % 360);
            return 0;
        });
    }

    @Implementation
    protected int Na_getMKColor(long handle, int entry, Long color) {
        return Annots.read(handle, (a, d) -> {
            COSDictionary mk = mk(d, false);
            long rgb = mk == null ? -1 : Annots.rgb(mk.getCOSArray(Annots.name(MK[entry])));
            if (rgb < 0) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            Out.set(color, rgb);
            return 0;
        });
    }

    @Implementation
    protected int Na_setMKColor(long handle, int entry, long color) {
        return Annots.edit(handle, (a, d) -> {
            mk(d, true).setItem(MK[entry], Annots.color(color));
            return 0;
        });
    }

    @Implementation
    protected int Na_resetAppearance(long handle) {
        return Annots.edit(handle, (a, d) -> AnnotAppearance.reset(a));
    }

    @Implementation
    protected Annot.QuadpointsF[] Na_getQuadPoints(long handle, Integer ret) {
        return Annots.value(handle, ret, (a, d) -> {
            COSArray q = d.getCOSArray(COSName.getPDFName("QuadPoints"));
            if (q == null) {
                return null;
            }
            float[] v = q.toFloatArray();
            Annot.QuadpointsF[] out = new Annot.QuadpointsF[v.length / 8];
            for (int i = 0; i < out.length; i++) {
                Annot.QuadpointsF p = new Annot.QuadpointsF();
                int k = i * 8;
                p.x1 = v[k];
                p.y1 = v[k + 1];
                p.x2 = v[k + 2];
                p.y2 = v[k + 3];
                p.x3 = v[k + 4];
                p.y3 = v[k + 5];
                p.x4 = v[k + 6];
                p.y4 = v[k + 7];
                out[i] = p;
            }
            return out;
        });
    }

    @Implementation
    protected int Na_setQuadPoints(long handle, Annot.QuadpointsF[] quadpoints) {
        return Annots.edit(handle, (a, d) -> {
            float[] v = new float[quadpoints.length * 8];
            for (int i = 0; i < quadpoints.length; i++) {
                Annot.QuadpointsF p = quadpoints[i];
                System.arraycopy(new float[] {p.x1, p.y1, p.x2, p.y2, p.x3, p.y3, p.x4, p.y4}, 0, v, i * 8, 8);
            }
            COSArray q = new COSArray();
            q.setFloatArray(v);
            d.setItem(COSName.getPDFName("QuadPoints"), q);
            return 0;
        });
    }

    @Implementation
    protected static int Na_setIconProvider(AnnotIconProvider icon) {
        try {
            AnnotAppearance.setProvider(icon);
            return 0;
        } catch (PDFException e) {
            return e.getLastError();
        }
    }


    // ---- actions of links and widgets ----

    @Implementation
    protected int Na_countActions(long handle, int trigger, Integer count) {
        ActionList list = ActionList.ofAnnot(handle, trigger);
        return list == null ? Status.BAD_HANDLE : list.count(count);
    }

    @Implementation
    protected int Na_getAction(long handle, int trigger, int index, Long action) {
        ActionList list = ActionList.ofAnnot(handle, trigger);
        return list == null ? Status.BAD_HANDLE : list.get(index, action);
    }

    @Implementation
    protected int Na_setAction(long handle, int trigger, int index, long action) {
        ActionList list = ActionList.ofAnnot(handle, trigger);
        return list == null ? Status.BAD_HANDLE : list.set(index, action);
    }

    @Implementation
    protected int Na_insertAction(long handle, int trigger, int index, long action) {
        ActionList list = ActionList.ofAnnot(handle, trigger);
        return list == null ? Status.BAD_HANDLE : list.insert(index, action);
    }

    @Implementation
    protected int Na_removeAction(long handle, int trigger, int index) {
        ActionList list = ActionList.ofAnnot(handle, trigger);
        return list == null ? Status.BAD_HANDLE : list.remove(index);
    }

    @Implementation
    protected int Na_removeAllActions(long handle, int trigger) {
        ActionList list = ActionList.ofAnnot(handle, trigger);
        return list == null ? Status.BAD_HANDLE : list.removeAll();
    }
}
