/*
 * Part of the stand-in for the absent native engine (see README): reflow pages (see ReflowData,
 * the plain layout that stands in for reflow). startParse reads the page's text; until then the
 * natives that need the layout answer ERRCODE_NOTPARSED. startRender draws the laid-out text in
 * black with java.awt through the RenderContext's matrix, then lays it over the Renderer's bitmap
 * as page rendering does (Raster: colour mode, clip).
 */
package engine;

import android.graphics.Matrix;
import android.graphics.Point;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFReflowPage;
import com.zaltero.gsdk.pdf.Renderer;
import com.zaltero.gsdk.utils.SizeF;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFReflowPage.class)
public class ShadowPDFReflowPage {

    @Implementation
    protected static int Na_create(long pageHandle, Long reflowPageHandle) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(reflowPageHandle, Handles.put(new ReflowData(pageHandle, page)));
        return 0;
    }

    @Implementation
    protected int Na_release(long reflowPageHandle) {
        if (ReflowData.of(reflowPageHandle) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(reflowPageHandle);
        return 0;
    }

    /** Reflow space to device: the laid-out content fills the device rectangle. */
    @Implementation
    protected int Na_getMatrix(long reflowPageHandle, int x, int y, int width, int height, int rotation,
            Matrix matrix) {
        ReflowData.Layout layout = layout(reflowPageHandle);
        if (layout == null) {
            return status(reflowPageHandle);
        }
        PDRectangle content = new PDRectangle(layout.contentWidth, layout.contentHeight);
        Geometry.fill(matrix, Geometry.display(content, rotation, x, y, width, height));
        return 0;
    }

    @Implementation
    protected int Na_setLineSpace(long reflowPageHandle, float linespacing) {
        ReflowData r = ReflowData.of(reflowPageHandle);
        if (r == null) {
            return Status.BAD_HANDLE;
        }
        r.lineSpace = linespacing;
        r.changed();
        return 0;
    }

    @Implementation
    protected int Na_setSize(long reflowPageHandle, float w, float h) {
        ReflowData r = ReflowData.of(reflowPageHandle);
        if (r == null) {
            return Status.BAD_HANDLE;
        }
        r.width = w;
        r.changed();
        return 0;
    }

    @Implementation
    protected int Na_getContentSize(long reflowPageHandle, SizeF size) {
        ReflowData.Layout layout = layout(reflowPageHandle);
        if (layout == null) {
            return status(reflowPageHandle);
        }
        size.setWidth(layout.contentWidth);
        size.setHeight(layout.contentHeight);
        return 0;
    }

    /** The page-text index of the laid-out character nearest the device point; -14 without text. */
    @Implementation
    protected String Na_getFocusData(long reflowPageHandle, Matrix matrix, Point point, Integer error) {
        ReflowData.Layout layout = layout(reflowPageHandle);
        if (layout == null) {
            Out.set(error, status(reflowPageHandle));
            return null;
        }
        try {
            Point2D p = Geometry.toAffine(matrix).inverseTransform(new Point2D.Float(point.x, point.y), null);
            int i = layout.nearest(p.getX(), p.getY());
            if (i < 0) {
                Out.set(error, PDFException.ERRCODE_NOTFOUND);
                return null;
            }
            return String.valueOf(layout.sourceIndex.get(i));
        } catch (NoninvertibleTransformException e) {
            Out.set(error, PDFException.ERRCODE_PARAM);
            return null;
        }
    }

    /** The device point of the top left corner of the focused character. */
    @Implementation
    protected int Na_getFocusPos(long reflowPageHandle, Matrix matrix, String focusData, Point point) {
        ReflowData.Layout layout = layout(reflowPageHandle);
        if (layout == null) {
            return status(reflowPageHandle);
        }
        int source;
        try {
            source = Integer.parseInt(focusData.trim());
        } catch (NumberFormatException e) {
            return PDFException.ERRCODE_PARAM;
        }
        int i = layout.sourceIndex.indexOf(source);
        if (i < 0) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        TextData.Ch ch = layout.text.chars.get(i);
        Point2D p = Geometry.toAffine(matrix).transform(new Point2D.Double(ch.box.getMinX(), ch.box.getMaxY()), null);
        point.set((int) Math.round(p.getX()), (int) Math.round(p.getY()));
        return 0;
    }

    @Implementation
    protected int Na_startParse(long reflowPageHandle, int flags, Long reflowProgressHandle) {
        ReflowData r = ReflowData.of(reflowPageHandle);
        if (r == null) {
            return Status.BAD_HANDLE;
        }
        return Task.start(reflowProgressHandle, () -> r.parse() ? 0 : Status.BAD_HANDLE);
    }

    @Implementation
    protected int Na_startRender(long reflowPageHandle, long rendercontextHandle, long renderHandle,
            Long renderProgress) {
        ReflowData.Layout layout = layout(reflowPageHandle);
        RenderContextData context = RenderContextData.of(rendercontextHandle);
        RendererData renderer = RendererData.of(renderHandle);
        if (layout == null) {
            return status(reflowPageHandle);
        }
        if (context == null || renderer == null) {
            return Status.BAD_HANDLE;
        }
        return Task.start(renderProgress, () -> {
            BufferedImage layer = new BufferedImage(renderer.bitmap.getWidth(), renderer.bitmap.getHeight(),
                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = layer.createGraphics();
            if ((renderer.flags & Renderer.FLAG_USEANTIALIAS) != 0) {
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            }
            g.setColor(Color.BLACK);
            g.setFont(layout.font);
            for (TextData.Ch ch : layout.text.chars) {
                if (!ch.generated) {
                    // The glyph stands upright in reflow space, y up.
                    AffineTransform t = new AffineTransform(context.matrix);
                    t.translate(ch.matrix.getTranslateX(), ch.matrix.getTranslateY());
                    t.scale(1, -1);
                    g.setTransform(t);
                    g.drawString(String.valueOf(ch.c), 0, 0);
                }
            }
            g.dispose();
            Raster.show(layer, context, renderer);
            return 0;
        });
    }

    /** A text page of the laid-out text, a new handle on each call. */
    @Implementation
    protected int Na_getTextPage(long reflowPageHandle, Long textPageHandl) {
        ReflowData.Layout layout = layout(reflowPageHandle);
        if (layout == null) {
            return status(reflowPageHandle);
        }
        Out.set(textPageHandl, Handles.put(new TextData(layout.text.doc, layout.text.chars)));
        return 0;
    }

    private static ReflowData.Layout layout(long handle) {
        ReflowData r = ReflowData.of(handle);
        return r == null ? null : r.layout();
    }

    /** Why there is no layout: a bad handle, or no startParse yet. */
    private static int status(long handle) {
        return ReflowData.of(handle) == null ? Status.BAD_HANDLE : PDFException.ERRCODE_NOTPARSED;
    }
}
