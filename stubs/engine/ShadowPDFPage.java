/*
 * Part of the stand-in for the absent native engine (see README): pages, on PDFBox's PDPage.
 * Sections below follow the jobs of the page.
 */
package engine;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.utils.SizeF;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFPage.class)
public class ShadowPDFPage {

    // ---- geometry, matrices, parsing (issue 3) ----

    /** The size of the crop box, as the page shows. */
    @Implementation
    protected int Na_getSize(long pageHandle, SizeF size) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        PDRectangle box = page.page.getCropBox();
        size.setWidth(box.getWidth());
        size.setHeight(box.getHeight());
        return 0;
    }

    // ---- rendering (issue 3) ----

    // ---- flatten and page actions (issue 3) ----

    // ---- text (issue 4) ----

    // ---- annotations (issue 5) ----

    /** Annotations are read from /Annots as they are asked for: loading only checks the page. */
    @Implementation
    protected int Na_loadAnnots(long pHandle) {
        return Page.of(pHandle) == null ? Status.BAD_HANDLE : 0;
    }

    /** Unloading keeps the annotations' handles: the same annotation gets the same one again. */
    @Implementation
    protected int Na_unloadAnnots(long pHandle) {
        return Na_loadAnnots(pHandle);
    }

    @Implementation
    protected int Na_countAnnots(long pHandle, String reserved, Integer count) {
        Page page = Page.of(pHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        try {
            Out.set(count, Annots.list(page).size());
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected int Na_getAnnot(long pHandle, String reserved, int index, Long ret) {
        Page page = Page.of(pHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        try {
            List<PDAnnotation> annots = Annots.list(page);
            if (index >= annots.size()) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            Out.set(ret, Annots.handle(page, annots.get(index)));
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    /**
     * The page's /Tabs order: /R by rows (top to bottom, then left to right), /C by columns,
     * otherwise (/S, none) the order of /Annots.
     */
    @Implementation
    protected long[] Na_getAllAnnotsByTabOrder(long pHandle, String reserved, Integer ret) {
        Page page = Page.of(pHandle);
        if (page == null) {
            Out.set(ret, Status.BAD_HANDLE);
            return null;
        }
        try {
            List<PDAnnotation> annots = new ArrayList<>(Annots.list(page));
            String tabs = page.page.getCOSObject().getNameAsString(COSName.getPDFName("Tabs"), "S");
            Comparator<PDAnnotation> top = Comparator.comparing(x -> -x.getRectangle().getUpperRightY());
            Comparator<PDAnnotation> left = Comparator.comparing(x -> x.getRectangle().getLowerLeftX());
            if ("R".equals(tabs)) {
                annots.sort(top.thenComparing(left));
            } else if ("C".equals(tabs)) {
                annots.sort(left.thenComparing(top));
            }
            Out.set(ret, 0);
            return annots.stream().mapToLong(x -> Annots.handle(page, x)).toArray();
        } catch (IOException | RuntimeException e) {
            Out.set(ret, Status.of(e));
            return null;
        }
    }

    /** The topmost shown annotation whose rectangle, grown by tolerance, holds (x, y). */
    private static int annotAt(Page page, float x, float y, float tolerance, Long ret) {
        try {
            List<PDAnnotation> annots = Annots.list(page);
            for (int i = annots.size() - 1; i >= 0; i--) {
                PDAnnotation a = annots.get(i);
                PDRectangle r = a.getRectangle();
                if (r != null && !a.isHidden() && !a.isNoView() && x >= r.getLowerLeftX() - tolerance
                        && x <= r.getUpperRightX() + tolerance && y >= r.getLowerLeftY() - tolerance
                        && y <= r.getUpperRightY() + tolerance) {
                    Out.set(ret, Annots.handle(page, a));
                    return 0;
                }
            }
            return PDFException.ERRCODE_NOTFOUND;
        } catch (IOException | RuntimeException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected int Na_getAnnotAtPos(long pHandle, String reserved, float x, float y, float tolerance, Long ret) {
        Page page = Page.of(pHandle);
        return page == null ? Status.BAD_HANDLE : annotAt(page, x, y, tolerance, ret);
    }

    /** The device point and tolerance (pixels) go to page space through the inverse of matrix. */
    @Implementation
    protected int Na_getAnnotAtDevicePos(long pHandle, String reserved, Matrix matrix, int x, int y, float tolerance,
            Long ret) {
        Page page = Page.of(pHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        try {
            AffineTransform toDevice = Geometry.toAffine(matrix);
            Point2D p = toDevice.inverseTransform(new Point2D.Float(x, y), null);
            float scale = (float) Math.sqrt(Math.abs(toDevice.getDeterminant()));
            return annotAt(page, (float) p.getX(), (float) p.getY(), tolerance / scale, ret);
        } catch (NoninvertibleTransformException e) {
            return PDFException.ERRCODE_PARAM;
        }
    }

    /**
     * A new annotation of annotType at index of /Annots (appended when out of range), with what
     * its appearance needs to show: a colour, and for the types drawn from points, points that
     * span the rectangle (a quad, a line across, vertices on its corners, an ink stroke).
     */
    @Implementation
    protected int Na_addAnnot(long pHandle, RectF annotRect, String annotType, String reserved, int index, Long ret) {
        Page page = Page.of(pHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        if (!Annots.SUBTYPES.contains(annotType)) {
            return PDFException.ERRCODE_PARAM;
        }
        float l = Math.min(annotRect.left, annotRect.right);
        float r = Math.max(annotRect.left, annotRect.right);
        float b = Math.min(annotRect.top, annotRect.bottom);
        float t = Math.max(annotRect.top, annotRect.bottom);
        float[] points = null;
        String key = null;
        switch (annotType) {
            case "Highlight":
            case "Underline":
            case "Squiggly":
            case "StrikeOut":
                key = "QuadPoints";
                points = new float[] {l, t, r, t, l, b, r, b};
                break;
            case "Line":
                key = "L";
                points = new float[] {l, (b + t) / 2, r, (b + t) / 2};
                break;
            case "Polygon":
                key = "Vertices";
                points = new float[] {l, b, r, b, r, t, l, t};
                break;
            case "PolyLine":
                key = "Vertices";
                points = new float[] {l, b, (l + r) / 2, t, r, b};
                break;
            default:
        }
        try {
            COSDictionary d = Annots.create(page, annotType, new PDRectangle(l, b, r - l, t - b));
            if (key != null) {
                COSArray array = new COSArray();
                array.setFloatArray(points);
                d.setItem(key, array);
            }
            if ("Ink".equals(annotType)) {
                COSArray stroke = new COSArray();
                stroke.setFloatArray(new float[] {l, b, r, t});
                COSArray ink = new COSArray();
                ink.add(stroke);
                d.setItem("InkList", ink);
            }
            if ("FreeText".equals(annotType)) {
                d.setString(COSName.DA, ShadowFreeText.defaultAppearance(page.doc.pd));
            } else if (!Annots.NOT_MARKUP.contains(annotType)) {
                boolean yellow = "Highlight".equals(annotType) || "Text".equals(annotType);
                d.setItem(COSName.C, Annots.color(yellow ? 0xFFFF00 : 0xFF0000));
            }
            long h = Annots.insert(page, d, index);
            AnnotAppearance.reset(AnnotRef.of(h));
            Out.set(ret, h);
            return 0;
        } catch (Exception e) {
            return Status.of(e);
        }
    }

    /** Removes an annotation (see Annots.remove); a widget also leaves its field, and an emptied field its form. */
    @Implementation
    protected int Na_removeAnnot(long pHandle, long hAnnot) {
        Page page = Page.of(pHandle);
        AnnotRef a = AnnotRef.of(hAnnot);
        if (page == null || a == null || a.page != page) {
            return Status.BAD_HANDLE;
        }
        try {
            PDField field = AnnotAppearance.field(a);
            if (field instanceof PDTerminalField) {
                List<PDAnnotationWidget> widgets = new ArrayList<>(((PDTerminalField) field).getWidgets());
                widgets.removeIf(w -> w.getCOSObject() == a.annot.getCOSObject());
                if (widgets.isEmpty()) {
                    COSDictionary owner = field.getParent() != null ? field.getParent().getCOSObject()
                            : field.getAcroForm().getCOSObject();
                    owner.getCOSArray(field.getParent() != null ? COSName.KIDS : COSName.FIELDS)
                            .removeObject(field.getCOSObject());
                } else {
                    ((PDTerminalField) field).setWidgets(widgets);
                }
            }
            Annots.remove(page, a.annot.getCOSObject());
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    /** The archive holds an FDF file of the annotation (see Annots.toFdf). */
    @Implementation
    protected int Na_serializeAnnot(long pHandle, long archiveHandle, long hAnnot) {
        Page page = Page.of(pHandle);
        AnnotRef a = AnnotRef.of(hAnnot);
        ShadowArchive.Data archive = ShadowArchive.Data.of(archiveHandle);
        if (page == null || a == null || archive == null) {
            return Status.BAD_HANDLE;
        }
        try {
            archive.bytes = Annots.toFdf(List.of(a.annot.getCOSObject()), List.of(a.page.index()), null);
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    /** A copy of the archive's annotation, added on top of this page. */
    @Implementation
    protected int Na_deserializeAnnot(long pHandle, long archiveHandle, Long hAnnot) {
        Page page = Page.of(pHandle);
        ShadowArchive.Data archive = ShadowArchive.Data.of(archiveHandle);
        if (page == null || archive == null) {
            return Status.BAD_HANDLE;
        }
        try {
            List<Long> added = Annots.fromFdf(page.doc, archive.bytes, page);
            if (added.isEmpty()) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            Out.set(hAnnot, added.get(0));
            return 0;
        } catch (IOException | RuntimeException e) {
            return PDFException.ERRCODE_FORMAT;
        }
    }


    // ---- page JavaScript (issue 6) ----

    @Implementation
    protected int Na_countActions(long pHandle, int trigger, Integer count) {
        ActionList list = ActionList.ofPage(pHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.count(count);
    }

    @Implementation
    protected int Na_getAction(long pHandle, int trigger, int index, Long action) {
        ActionList list = ActionList.ofPage(pHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.get(index, action);
    }

    @Implementation
    protected int Na_setAction(long pHandle, int trigger, int index, long action) {
        ActionList list = ActionList.ofPage(pHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.set(index, action);
    }

    @Implementation
    protected int Na_insertAction(long pHandle, int trigger, int index, long action) {
        ActionList list = ActionList.ofPage(pHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.insert(index, action);
    }

    @Implementation
    protected int Na_removeAction(long pHandle, int trigger, int index) {
        ActionList list = ActionList.ofPage(pHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.remove(index);
    }

    @Implementation
    protected int Na_removeAllActions(long pHandle, int trigger) {
        ActionList list = ActionList.ofPage(pHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.removeAll();
    }

    @Implementation
    protected int Na_doJavaScriptAction(long pageHandle, int trigger) {
        ActionList list = ActionList.ofPage(pageHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.runJavaScript(null);
    }

    // ---- page objects and watermarks (issue 10) ----

    // ---- signatures (issue 9) ----
}
