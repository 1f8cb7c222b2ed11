/*
 * Part of the stand-in for the absent native engine (see README): pages, on PDFBox's PDPage.
 * Sections below follow the jobs of the page.
 */
package engine;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.pdf.annots.Annot;
import com.zaltero.gsdk.utils.SizeF;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.AnnotationFilter;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPopup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.rendering.RenderDestination;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFPage.class)
public class ShadowPDFPage {

    // ---- geometry, matrices, parsing ----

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

    @Implementation
    protected int Na_getRotation(long pageHandle, Integer rotation) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(rotation, page.page.getRotation() / 90);
        return 0;
    }

    @Implementation
    protected int Na_setRotation(long pageHandle, int rotate) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        page.page.setRotation(rotate * 90);
        page.doc.touch();
        return 0;
    }

    /** A box that the page does not hold is its PDF default (crop box: media box; the others: crop box). */
    @Implementation
    protected int Na_getBox(long pageHandle, int type, RectF pageBox) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        PDPage p = page.page;
        PDRectangle[] boxes = {p.getMediaBox(), p.getCropBox(), p.getTrimBox(), p.getArtBox(), p.getBleedBox()};
        Geometry.fill(pageBox, boxes[type]);
        return 0;
    }

    @Implementation
    protected int Na_setBox(long pageHandle, int type, RectF pageBox) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        PDRectangle box = Geometry.rect(pageBox);
        switch (type) {
            case PDFPage.BOX_MEDIABOX:
                page.page.setMediaBox(box);
                break;
            case PDFPage.BOX_CROPBOX:
                page.page.setCropBox(box);
                break;
            case PDFPage.BOX_TRIMBOX:
                page.page.setTrimBox(box);
                break;
            case PDFPage.BOX_ARTBOX:
                page.page.setArtBox(box);
                break;
            default:
                page.page.setBleedBox(box);
        }
        page.doc.touch();
        return 0;
    }

    /** Media box and crop box both become width x height, at the media box's lower-left corner. */
    @Implementation
    protected int Na_setSize(long pageHandle, float width, float height) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        PDRectangle media = page.page.getMediaBox();
        PDRectangle box = new PDRectangle(media.getLowerLeftX(), media.getLowerLeftY(), width, height);
        page.page.setMediaBox(box);
        page.page.setCropBox(box);
        page.doc.touch();
        return 0;
    }

    @Implementation
    protected int Na_setIndex(long pageHandle, int index) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        PDPageTree pages = page.doc.pd.getPages();
        if (index >= pages.getCount()) {
            return PDFException.ERRCODE_PARAM;
        }
        pages.remove(page.page);
        if (index == pages.getCount()) {
            pages.add(page.page);
        } else {
            pages.insertBefore(page.page, pages.get(index));
        }
        page.doc.touch();
        return 0;
    }

    @Implementation
    protected int Na_getDisplayMatrix(long pageHandle, int left, int top, int width, int height, int rotate,
            Matrix matrix) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        Geometry.fill(matrix, Geometry.display(page, left, top, width, height, rotate));
        return 0;
    }

    @Implementation
    protected int Na_transformPageToDevice(RectF pageBox, Rect deviceBox, int rotate, Matrix matrix) {
        AffineTransform t = pageToDevice(pageBox, deviceBox, rotate);
        if (t == null) {
            return PDFException.ERRCODE_PARAM;
        }
        Geometry.fill(matrix, t);
        return 0;
    }

    @Implementation
    protected int Na_transformDeviceToPage(Rect deviceBox, RectF pageBox, int rotate, Matrix matrix) {
        AffineTransform t = pageToDevice(pageBox, deviceBox, rotate);
        if (t == null) {
            return PDFException.ERRCODE_PARAM;
        }
        try {
            Geometry.fill(matrix, t.createInverse());
            return 0;
        } catch (NoninvertibleTransformException e) {
            return PDFException.ERRCODE_PARAM;
        }
    }

    /** The matrix that maps pageBox onto deviceBox turned by rotate, or null when pageBox is empty. */
    private static AffineTransform pageToDevice(RectF pageBox, Rect deviceBox, int rotate) {
        PDRectangle box = Geometry.rect(pageBox);
        if (box.getWidth() == 0 || box.getHeight() == 0) {
            return null;
        }
        return Geometry.display(box, rotate, deviceBox.left, deviceBox.top, deviceBox.width(), deviceBox.height());
    }

    /**
     * The page content is drawn (up to 2 pixels a point) and the bounds of its painted pixels are
     * taken: all of them for MARGIN_CONTENTSBBOX, those that are not near white for
     * MARGIN_DETECTION. A page that paints nothing gives an empty rectangle.
     */
    @Implementation
    protected int Na_calcContentBBox(long pageHandle, int flags, RectF bBox) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        PDRectangle box = page.page.getCropBox();
        float scale = Math.min(2, 2000 / Math.max(box.getWidth(), box.getHeight()));
        int w = (int) Math.ceil(box.getWidth() * scale);
        int h = (int) Math.ceil(box.getHeight() * scale);
        AffineTransform device = Geometry.display(box, 0, 0, 0, w, h);
        try {
            int[] pixels = Raster.paint(page, device, w, h, true, a -> false, RenderDestination.VIEW, false, 0)
                    .getRGB(0, 0, w, h, null, 0, w);
            int x0 = w;
            int y0 = h;
            int x1 = -1;
            int y1 = -1;
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                if (p >>> 24 != 0 && (flags == PDFPage.MARGIN_CONTENTSBBOX || (p & 0xF0F0F0) != 0xF0F0F0)) {
                    x0 = Math.min(x0, i % w);
                    x1 = Math.max(x1, i % w);
                    y0 = Math.min(y0, i / w);
                    y1 = Math.max(y1, i / w);
                }
            }
            if (x1 < 0) {
                bBox.setEmpty();
                return 0;
            }
            Rectangle2D r = device.createInverse()
                    .createTransformedShape(new Rectangle(x0, y0, x1 - x0 + 1, y1 - y0 + 1)).getBounds2D();
            bBox.set((float) r.getMinX(), (float) r.getMaxY(), (float) r.getMaxX(), (float) r.getMinY());
            return 0;
        } catch (IOException | NoninvertibleTransformException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected int Na_isParsed(long pageHandle, Boolean isParsed) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(isParsed, page.parsed);
        return 0;
    }

    /** Parses the content stream at once; 2 (nothing started) for a page already parsed. */
    @Implementation
    protected int Na_startParse(long pageHandle, int flags, Long progressHandle) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        if (page.parsed) {
            return Progress.FINISHED;
        }
        return Task.start(progressHandle, () -> parse(page));
    }

    @Implementation
    protected int Na_continueParse(long pageHandle, int progressHandle) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        try {
            parse(page);
            return Progress.FINISHED;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected int Na_closeParseProgess(long pageHandle, long progressHandle) {
        if (Page.of(pageHandle) == null || Handles.get(progressHandle, Task.class) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(progressHandle);
        return 0;
    }

    private static int parse(Page page) throws IOException {
        new PDFStreamParser(page.page).parse();
        page.parsed = true;
        return 0;
    }

    // ---- rendering ----

    @Implementation
    protected int Na_Render_StartPage(long pageHandle, long renderContextHandle, long rendererHandle, int flags,
            Long progessHandle) {
        Page page = Page.of(pageHandle);
        RenderContextData context = RenderContextData.of(renderContextHandle);
        RendererData renderer = RendererData.of(rendererHandle);
        if (page == null || context == null || renderer == null) {
            return Status.BAD_HANDLE;
        }
        return Task.start(progessHandle, () -> Raster.render(page, context, renderer));
    }

    /** Draws the page with the context's flags taken from dwFlags. */
    @Implementation
    protected int Na_render(long pHandle, Rect clipRect, Matrix matrix, Bitmap bitmap, int dwFlags) {
        Page page = Page.of(pHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        RendererData renderer = new RendererData(bitmap);
        renderer.clip = clipRect;
        RenderContextData context = new RenderContextData();
        context.matrix = Geometry.toAffine(matrix);
        context.flags = dwFlags;
        return Raster.render(page, context, renderer);
    }

    /** Draws the given annotations; no second handle is needed (it stays 0). */
    @Implementation
    protected int Na_startRenderAnnots(long pHandle, long renderContextHandle, long rendererHandle, Annot[] annots,
            int size, Long progressId, Long renderProgressId) {
        long[] handles = new long[size];
        for (int i = 0; i < size; i++) {
            handles[i] = annots[i].getHandle();
        }
        return startChosen(renderContextHandle, rendererHandle, handles, progressId, false);
    }

    /** Every annotation the context's flags let through. */
    @Implementation
    protected int Na_startRenderPageAnnots(long pHandle, long renderContextHandle, long rendererHandle,
            Long progressId) {
        return startAnnots(pHandle, renderContextHandle, rendererHandle, progressId, Raster::shown, false);
    }

    /** The parameters are the context, the renderer, the controls and two out-handles (the second stays 0). */
    @Implementation
    protected int Na_startRenderFormControls(long pageHandle, long dIBHandle, long[] pdfFormControl,
            Long progressHandle, Long renderProgressId) {
        return startChosen(pageHandle, dIBHandle, pdfFormControl, progressHandle, true);
    }

    /** The parameters are the page, the context, the renderer and the out-handle; every widget is drawn. */
    @Implementation
    protected int Na_startRenderPageFormControls(long pHandle, long dIBHandle, long progressId,
            Long renderProgressId) {
        return startAnnots(pHandle, dIBHandle, progressId, renderProgressId,
                context -> a -> a instanceof PDAnnotationWidget, true);
    }

    @Implementation
    protected int Na_startRenderPageSignatures(long pageHandle, long renderContextHandle, long rendererHandle,
            Long handle) {
        return startAnnots(pageHandle, renderContextHandle, rendererHandle, handle, context -> Raster::isSignature,
                false);
    }

    /**
     * Starts drawing the annotations of a page that which (given the context) lets through; as
     * form controls (Raster.renderControls) if controls.
     */
    private static int startAnnots(long pageHandle, long contextHandle, long rendererHandle, Long progress,
            Function<RenderContextData, AnnotationFilter> which, boolean controls) {
        Page page = Page.of(pageHandle);
        RenderContextData context = RenderContextData.of(contextHandle);
        RendererData renderer = RendererData.of(rendererHandle);
        if (page == null || context == null || renderer == null) {
            return Status.BAD_HANDLE;
        }
        return Task.start(progress, () -> controls ? Raster.renderControls(page, context, renderer, which.apply(context))
                : Raster.renderAnnots(page, context, renderer, which.apply(context)));
    }

    /** Starts drawing the annotations of the given handles, each on its own page; as form controls if controls. */
    private static int startChosen(long contextHandle, long rendererHandle, long[] annots, Long progress,
            boolean controls) {
        RenderContextData context = RenderContextData.of(contextHandle);
        RendererData renderer = RendererData.of(rendererHandle);
        Map<Page, Set<COSDictionary>> byPage = new LinkedHashMap<>();
        for (long handle : annots) {
            AnnotRef a = AnnotRef.of(handle);
            if (a == null) {
                return Status.BAD_HANDLE;
            }
            byPage.computeIfAbsent(a.page, p -> new HashSet<>()).add(a.annot.getCOSObject());
        }
        if (context == null || renderer == null) {
            return Status.BAD_HANDLE;
        }
        return Task.start(progress, () -> {
            for (Map.Entry<Page, Set<COSDictionary>> e : byPage.entrySet()) {
                AnnotationFilter which = a -> e.getValue().contains(a.getCOSObject());
                int ret = controls ? Raster.renderControls(e.getKey(), context, renderer, which)
                        : Raster.renderAnnots(e.getKey(), context, renderer, which);
                if (ret != 0) {
                    return ret;
                }
            }
            return 0;
        });
    }

    // ---- flatten and page actions ----

    /**
     * Annotations (unless FLATTENFLAG_NOANNOT) and form widgets (unless FLATTENFLAG_NOFORMCONTROL)
     * have their normal appearance drawn into the page content and leave the page; a field loses
     * the widgets flattened here and leaves the form with its last one. Annotations that are not
     * shown (hidden, or NoView for display, not Print for FLATTENFLAG_PRINT) stay annotations;
     * pop-ups of flattened annotations go.
     */
    @Implementation
    protected int Na_flatten(long pHandle, int flags) {
        Page page = Page.of(pHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        try {
            FormRef form = FormRef.of(FormRef.handle(page.doc, false));
            List<PDField> fields = new ArrayList<>();
            Set<COSDictionary> widgets = new HashSet<>();
            if (form != null) {
                form.acro().getFieldTree().forEach(fields::add);
                if (form.acro().getNeedAppearances()) {
                    form.acro().refreshAppearances();
                }
            }
            for (PDField field : fields) {
                for (PDAnnotationWidget w : field.getWidgets()) {
                    widgets.add(w.getCOSObject());
                }
            }
            Set<COSDictionary> gone = flattenAnnots(page, a -> (flags & (widgets.contains(a.getCOSObject())
                    ? PDFPage.FLATTENFLAG_NOFORMCONTROL : PDFPage.FLATTENFLAG_NOANNOT)) == 0,
                    (flags & PDFPage.FLATTENFLAG_PRINT) != 0);
            for (PDField field : fields) {
                for (PDAnnotationWidget w : field.getWidgets()) {
                    if (gone.contains(w.getCOSObject())) {
                        form.removeWidget((PDTerminalField) field, w.getCOSObject());
                    }
                }
            }
            page.doc.touch();
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    /** Draws the chosen shown annotations into the content and takes them off; gives those taken. */
    private static Set<COSDictionary> flattenAnnots(Page page, Predicate<PDAnnotation> chosen, boolean print)
            throws IOException {
        PDDocument pd = page.doc.pd;
        List<PDAnnotation> kept = new ArrayList<>();
        List<PDAnnotation> flat = new ArrayList<>();
        Set<COSDictionary> gone = new HashSet<>();
        for (PDAnnotation a : page.page.getAnnotations()) {
            boolean stays = !chosen.test(a) || a instanceof PDAnnotationPopup || a.isHidden()
                    || (print ? !a.isPrinted() : a.isNoView());
            (stays ? kept : flat).add(a);
        }
        for (PDAnnotation a : flat) {
            gone.add(a.getCOSObject());
            Handles.remove(Handles.find(a.getCOSObject()));
        }
        for (PDAnnotation a : new ArrayList<>(kept)) {
            if (a instanceof PDAnnotationPopup && gone.contains(a.getCOSObject().getCOSDictionary(COSName.PARENT))) {
                kept.remove(a);
                Handles.remove(Handles.find(a.getCOSObject()));
            }
        }
        if (flat.isEmpty()) {
            return gone;
        }
        try (PDPageContentStream cs = new PDPageContentStream(pd, page.page, AppendMode.APPEND, true, true)) {
            for (PDAnnotation a : flat) {
                if (a.getNormalAppearanceStream() == null) {
                    a.constructAppearances(pd);
                }
                PDAppearanceStream ap = a.getNormalAppearanceStream();
                PDRectangle rect = a.getRectangle();
                if (ap == null || ap.getBBox() == null || rect == null) {
                    continue;
                }
                // The appearance's box, through its matrix, is fitted to the annotation's rectangle.
                Rectangle2D bounds = ap.getMatrix().createAffineTransform()
                        .createTransformedShape(ap.getBBox().toGeneralPath()).getBounds2D();
                if (bounds.getWidth() == 0 || bounds.getHeight() == 0) {
                    continue;
                }
                AffineTransform fit = AffineTransform.getTranslateInstance(rect.getLowerLeftX(), rect.getLowerLeftY());
                fit.scale(rect.getWidth() / bounds.getWidth(), rect.getHeight() / bounds.getHeight());
                fit.translate(-bounds.getX(), -bounds.getY());
                cs.saveGraphicsState();
                cs.transform(new org.apache.pdfbox.util.Matrix(fit));
                cs.drawForm(ap);
                cs.restoreGraphicsState();
            }
        }
        page.page.setAnnotations(kept);
        return gone;
    }

    // ---- text ----

    // ---- annotations ----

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
            COSDictionary d = Annots.create(page, annotType, Geometry.rect(annotRect));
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


    // ---- page JavaScript ----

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

    // ---- page objects and watermarks ----

    @Implementation
    protected int Na_getPageObjects(long pHandle, Long h) {
        Page page = Page.of(pHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(h, PageContent.handle(page));
        return 0;
    }

    @Implementation
    protected int Na_countWatermarks(long pageHandle, Integer count) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        try {
            Out.set(count, ShadowPDFWatermark.count(page));
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected int Na_removeWatermark(long pageHandle, int index) {
        return removeWatermark(pageHandle, index);
    }

    @Implementation
    protected int Na_removeWatermarks(long pageHandle) {
        return removeWatermark(pageHandle, -1);
    }

    /** Removes one watermark, or all of them for index -1. */
    private static int removeWatermark(long pageHandle, int index) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        try {
            return ShadowPDFWatermark.remove(page, index) ? 0 : PDFException.ERRCODE_NOTFOUND;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    // ---- signatures ----

    /** A signature field whose widget covers rect (PDF coordinates, either corner order). */
    @Implementation
    protected int Na_addSignature(long pageHandle, RectF rect, Long handle) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        try {
            Out.set(handle, Signing.add(page, Geometry.rect(rect)));
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }
}
