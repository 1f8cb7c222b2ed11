/*
 * Part of the stand-in for the absent native engine (see README): pressure-sensitive ink. Points
 * live on a canvas (initCanvas, which must come before the first point); each stroke is drawn
 * segment by segment with round ends, the width of a segment being the ink diameter times the mean
 * pressure of its two points. With "simulate" the given pressure is replaced by one that falls as
 * the pen travels faster: 1 / (1 + distance from the previous point / diameter). Defaults: black,
 * diameter 10, opacity 1. Colour alpha and opacity apply to the ink as a whole, as one layer.
 * convertToPDFAnnot writes a standard /Ink annotation (its /InkList, /C, /CA, /BS width and an
 * appearance stream with the pressure widths), so that any PDF reader shows it.
 */
package engine;

import android.graphics.RectF;

import com.zaltero.gsdk.IInvalidate;
import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.psi.PSI;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PSI.class)
public class ShadowPSI {
    /** The listener of Na_invalidateRect; it has no PSI handle, so it serves every PSI. */
    private static IInvalidate invalidate;

    /** The record behind a PSI handle. Each point is {x, y, pressure} in canvas coordinates. */
    static class Ink {
        final boolean simulate;
        float width;
        float height;
        int color = 0xFF000000;
        int diameter = 10;
        float opacity = 1;
        final List<List<float[]>> strokes = new ArrayList<>();
        /** The stroke that the next line-to point continues, or null. */
        List<float[]> open;

        Ink(boolean simulate) {
            this.simulate = simulate;
        }

        /** Visits every segment; a stroke's first point is a segment of length 0, a dot. */
        void segments(Segment visitor) throws IOException {
            for (List<float[]> stroke : strokes) {
                float[] previous = stroke.get(0);
                for (float[] p : stroke) {
                    visitor.at(new Line2D.Float(previous[0], previous[1], p[0], p[1]), thickness(previous, p));
                    previous = p;
                }
            }
        }

        float thickness(float[] a, float[] b) {
            return diameter * (a[2] + b[2]) / 2;
        }

        Rectangle2D canvas() {
            return new Rectangle2D.Float(0, 0, width, height);
        }
    }

    interface Segment {
        void at(Line2D line, float width) throws IOException;
    }

    private static Ink ink(long handle) {
        return Handles.get(handle, Ink.class);
    }

    /** The area a segment covers: its ends, grown by half its width. */
    private static Rectangle2D area(Line2D line, float width) {
        Rectangle2D r = line.getBounds2D();
        r.setRect(r.getX() - width / 2, r.getY() - width / 2, r.getWidth() + width, r.getHeight() + width);
        return r;
    }

    @Implementation
    protected static int Na_create(boolean simulate, Long handle) {
        Out.set(handle, Handles.put(new Ink(simulate)));
        return 0;
    }

    @Implementation
    protected int Na_release(long psiHandle) {
        if (ink(psiHandle) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(psiHandle);
        return 0;
    }

    @Implementation
    protected int Na_initCanvas(long psiHandle, float contentWidth, float contentHeight) {
        Ink ink = ink(psiHandle);
        if (ink == null) {
            return Status.BAD_HANDLE;
        }
        ink.width = contentWidth;
        ink.height = contentHeight;
        return 0;
    }

    @Implementation
    protected int Na_setInkColor(long psiHandle, int color) {
        Ink ink = ink(psiHandle);
        if (ink == null) {
            return Status.BAD_HANDLE;
        }
        ink.color = color;
        return 0;
    }

    @Implementation
    protected int Na_setInkDiameter(long psiHandle, int diameter) {
        Ink ink = ink(psiHandle);
        if (ink == null) {
            return Status.BAD_HANDLE;
        }
        ink.diameter = diameter;
        return 0;
    }

    @Implementation
    protected int Na_setOpcity(long psiHandle, float opacity) {
        Ink ink = ink(psiHandle);
        if (ink == null) {
            return Status.BAD_HANDLE;
        }
        ink.opacity = opacity;
        return 0;
    }

    @Implementation
    protected int Na_getContentsRect(long psiHandle, RectF rect) {
        Ink ink = ink(psiHandle);
        if (ink == null) {
            return Status.BAD_HANDLE;
        }
        Rectangle2D[] bounds = {null};
        try {
            ink.segments((line, width) -> {
                Rectangle2D r = area(line, width);
                bounds[0] = bounds[0] == null ? r : bounds[0].createUnion(r);
            });
        } catch (IOException e) {
            return Status.of(e);
        }
        Rectangle2D r = bounds[0] == null ? new Rectangle2D.Float() : bounds[0].createIntersection(ink.canvas());
        rect.set((float) r.getMinX(), (float) r.getMinY(), (float) r.getMaxX(), (float) r.getMaxY());
        return 0;
    }

    @Implementation
    protected int Na_addPoint(long psiHandle, float x, float y, float scale, int type) {
        Ink ink = ink(psiHandle);
        if (ink == null) {
            return Status.BAD_HANDLE;
        }
        int kind = type & ~PSI.PT_ENDPATH;
        boolean end = kind != type;
        if (kind != PSI.PT_MOVETO && kind != PSI.PT_LINETO && !(end && kind == 0)) {
            return PDFException.ERRCODE_PARAM;
        }
        if (ink.width <= 0) {
            return PDFException.ERRCODE_ERROR;
        }
        if (kind == PSI.PT_MOVETO || ink.open == null) {
            ink.open = new ArrayList<>();
            ink.strokes.add(ink.open);
        }
        float[] previous = ink.open.isEmpty() ? null : ink.open.get(ink.open.size() - 1);
        float[] point = {x, y, scale};
        if (ink.simulate) {
            float travel = previous == null ? 0 : (float) Math.hypot(x - previous[0], y - previous[1]);
            point[2] = 1 / (1 + travel / ink.diameter);
        }
        ink.open.add(point);
        if (end) {
            ink.open = null;
        }
        if (invalidate != null) {
            float[] from = previous == null ? point : previous;
            // One pixel more for the antialiased edge.
            Rectangle2D dirty = area(new Line2D.Float(from[0], from[1], x, y), ink.thickness(from, point) + 2)
                    .createIntersection(ink.canvas());
            if (!dirty.isEmpty()) {
                invalidate.invalidateRect(new RectF((float) dirty.getMinX(), (float) dirty.getMinY(),
                        (float) dirty.getMaxX(), (float) dirty.getMaxY()));
            }
        }
        return 0;
    }

    /**
     * Draws the canvas into the rectangle (x, y, width, height) of the renderer's bitmap, the canvas
     * point (scrollX, scrollY) at (x, y).
     */
    @Implementation
    protected int Na_render(long psiHandle, long rendererHandle, int x, int y, int width, int height,
            float scrollX, float scrollY) {
        Ink ink = ink(psiHandle);
        RendererData renderer = RendererData.of(rendererHandle);
        if (ink == null || renderer == null) {
            return Status.BAD_HANDLE;
        }
        BufferedImage target = Bitmaps.toImage(renderer.bitmap);
        BufferedImage layer = new BufferedImage(target.getWidth(), target.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = layer.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.clipRect(x, y, width, height);
        if (renderer.clip != null) {
            g.clipRect(renderer.clip.left, renderer.clip.top, renderer.clip.width(), renderer.clip.height());
        }
        g.translate(x - scrollX, y - scrollY);
        g.clip(ink.canvas());
        g.setColor(new Color(ink.color & 0xFFFFFF));
        try {
            ink.segments((line, w) -> {
                g.setStroke(new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.draw(line);
            });
        } catch (IOException e) {
            return Status.of(e);
        }
        g.dispose();
        Graphics2D out = target.createGraphics();
        out.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha(ink)));
        out.drawImage(layer, 0, 0, null);
        out.dispose();
        Bitmaps.copy(target, renderer.bitmap);
        return 0;
    }

    private static float alpha(Ink ink) {
        return ink.opacity * (ink.color >>> 24) / 255f;
    }

    /**
     * Puts the ink on the page as an /Ink annotation in rect (page space): the canvas rectangle
     * renderRect maps onto rect as the page is displayed, so the page's /Rotate is respected.
     */
    @Implementation
    protected int Na_convertToPDFAnnot(long psiHandle, RectF renderRect, long pdfPageHandle, RectF rect,
            Long annotHandle) {
        Ink ink = ink(psiHandle);
        Page page = Page.of(pdfPageHandle);
        if (ink == null || page == null) {
            return Status.BAD_HANDLE;
        }
        if (renderRect.width() == 0 || renderRect.height() == 0 || rect.width() == 0 || rect.height() == 0) {
            return PDFException.ERRCODE_PARAM;
        }
        if (ink.strokes.isEmpty()) {
            return PDFException.ERRCODE_ERROR;
        }
        PDRectangle box = Geometry.rect(rect);
        try {
            AffineTransform toPage = canvasToPage(page, renderRect, box);
            PDAnnotationInk annot = new PDAnnotationInk();
            annot.setRectangle(box);
            annot.setPage(page.page);
            annot.setPrinted(true);
            annot.setColor(new PDColor(Annots.components(ink.color), PDDeviceRGB.INSTANCE));
            annot.setConstantOpacity(alpha(ink));
            float scale = (float) Math.sqrt(Math.abs(toPage.getDeterminant()));
            PDBorderStyleDictionary border = new PDBorderStyleDictionary();
            border.setWidth(ink.diameter * scale);
            annot.setBorderStyle(border);
            float[][] inkList = new float[ink.strokes.size()][];
            for (int i = 0; i < inkList.length; i++) {
                List<float[]> stroke = ink.strokes.get(i);
                inkList[i] = new float[stroke.size() * 2];
                for (int j = 0; j < stroke.size(); j++) {
                    toPage.transform(stroke.get(j), 0, inkList[i], j * 2, 1);
                }
            }
            annot.setInkList(inkList);
            annot.setAppearance(appearance(page, ink, toPage, scale, box));
            Out.set(annotHandle, Annots.insert(page, annot.getCOSObject(), -1));
            return 0;
        } catch (IOException | NoninvertibleTransformException e) {
            return PDFException.ERRCODE_ERROR;
        }
    }

    /** Canvas to page: renderRect onto the device rectangle of box in the page's display, then back to the page. */
    private static AffineTransform canvasToPage(Page page, RectF renderRect, PDRectangle box)
            throws NoninvertibleTransformException {
        AffineTransform display = Geometry.display(page, 0, 0, 1, 1, 0);
        Shape shown = display.createTransformedShape(new Rectangle2D.Float(box.getLowerLeftX(), box.getLowerLeftY(),
                box.getWidth(), box.getHeight()));
        Rectangle2D device = shown.getBounds2D();
        AffineTransform t = display.createInverse();
        t.translate(device.getX(), device.getY());
        t.scale(device.getWidth() / renderRect.width(), device.getHeight() / renderRect.height());
        t.translate(-renderRect.left, -renderRect.top);
        return t;
    }

    /** The strokes with their pressure widths, drawn opaque; /CA gives the opacity. */
    private static PDAppearanceDictionary appearance(Page page, Ink ink, AffineTransform toPage, float scale,
            PDRectangle box) throws IOException {
        PDAppearanceStream stream = AnnotAppearance.form(page.doc.pd, box);
        try (PDPageContentStream cs = new PDPageContentStream(page.doc.pd, stream)) {
            cs.setStrokingColor(new Color(ink.color & 0xFFFFFF));
            cs.setLineCapStyle(1);
            cs.setLineJoinStyle(1);
            ink.segments((line, width) -> {
                Point2D from = toPage.transform(line.getP1(), null);
                Point2D to = toPage.transform(line.getP2(), null);
                cs.setLineWidth(width * scale);
                cs.moveTo((float) from.getX(), (float) from.getY());
                cs.lineTo((float) to.getX(), (float) to.getY());
                cs.stroke();
            });
        }
        PDAppearanceDictionary appearance = new PDAppearanceDictionary();
        appearance.setNormalAppearance(stream);
        return appearance;
    }

    @Implementation
    protected int Na_invalidateRect(IInvalidate listener) {
        invalidate = listener;
        return 0;
    }
}
