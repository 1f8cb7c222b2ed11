/*
 * Part of the stand-in for the absent native engine (see README): draws pages into Bitmaps.
 * PDFBox's PDFRenderer paints the page through the render context's matrix (page to device) into a
 * transparent layer; the colour mode (and, with Renderer.FLAG_TEXTGAMMA, the gamma of
 * Renderer.setGamma) is applied to the layer's pixels, and the layer is laid over the Bitmap's own
 * pixels inside the renderer's clip. Renderer.FLAG_USEANTIALIAS turns anti-aliasing on and
 * FLAG_GRAYSCALE draws in gray. The other renderer flags, the dither bits, the halftone limit and
 * the context flags DROPOBJECTS, NOTTRANSFORMICON, LIMITEDIMAGECACHE, SIGNATUREGUASSBLUR and
 * SIGNATUREGRAYSCALE are kept but change nothing; OCGPRINT and OCGEXPORT pick PDFBox's print and
 * export render destinations.
 */
package engine;

import android.graphics.Rect;

import com.zaltero.gsdk.pdf.RenderColorOption;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.Renderer;
import com.zaltero.gsdk.pdf.form.PDFFormField;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Map;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentGroup;
import org.apache.pdfbox.pdmodel.interactive.annotation.AnnotationFilter;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.PageDrawer;
import org.apache.pdfbox.rendering.PageDrawerParameters;
import org.apache.pdfbox.rendering.RenderDestination;

public final class Raster {
    /** The gamma of Renderer.setGamma. */
    static float gamma = 1;

    private Raster() {
    }

    /** Draws page, and its annotations as ctx's flags say, into renderer's Bitmap; a status. */
    public static int render(Page page, RenderContextData ctx, RendererData renderer) {
        return draw(page, ctx, renderer, true, (ctx.flags & RenderContext.FLAG_ANNOT) != 0 ? shown(ctx) : a -> false);
    }

    /** Draws only the annotations of page that which lets through, without the page content; a status. */
    public static int renderAnnots(Page page, RenderContextData ctx, RendererData renderer, AnnotationFilter which) {
        return draw(page, ctx, renderer, false, which);
    }

    /**
     * Draws the form controls of page that which lets through, as renderAnnots; while the form
     * filler of the document shows highlighting, each shown control's rectangle is filled first
     * with the colour of its field's type (or of TYPE_UNKNOWN).
     */
    public static int renderControls(Page page, RenderContextData ctx, RendererData renderer, AnnotationFilter which)
            throws IOException {
        ShadowPDFFormFiller.Filler filler = page.doc.filler;
        FormRef form = filler != null && filler.shown ? FormRef.of(filler.form) : null;
        if (form != null) {
            Map<COSDictionary, PDTerminalField> fields = form.widgetFields();
            BufferedImage fill = new BufferedImage(renderer.bitmap.getWidth(), renderer.bitmap.getHeight(),
                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = fill.createGraphics();
            g.transform(ctx.matrix);
            for (PDAnnotation a : page.page.getAnnotations()) {
                PDTerminalField field = fields.get(a.getCOSObject());
                Long color = field == null ? null : filler.colors.getOrDefault(FormRef.type(field),
                        filler.colors.get(PDFFormField.TYPE_UNKNOWN));
                if (color != null && which.accept(a) && !a.isHidden()) {
                    PDRectangle r = a.getRectangle();
                    g.setColor(new Color((int) (long) color));
                    g.fill(new Rectangle2D.Float(r.getLowerLeftX(), r.getLowerLeftY(), r.getWidth(), r.getHeight()));
                }
            }
            g.dispose();
            show(fill, ctx, renderer);
        }
        return renderAnnots(page, ctx, renderer, which);
    }

    /** The annotations ctx lets through: widgets unless FLAG_NOWIDGET, signatures unless FLAG_NOSIGNATURE. */
    public static AnnotationFilter shown(RenderContextData ctx) {
        return a -> !(a instanceof PDAnnotationWidget) || (ctx.flags & RenderContext.FLAG_NOWIDGET) == 0
                && ((ctx.flags & RenderContext.FLAG_NOSIGNATURE) == 0 || !isSignature(a));
    }

    /** Whether a is the widget of a signature field. */
    public static boolean isSignature(PDAnnotation a) {
        return a instanceof PDAnnotationWidget
                && COSName.SIG.equals(PDPageTree.getInheritableAttribute(a.getCOSObject(), COSName.FT));
    }

    private static int draw(Page page, RenderContextData ctx, RendererData renderer, boolean content,
            AnnotationFilter which) {
        RenderDestination destination = (ctx.flags & RenderContext.FLAG_OCGPRINT) != 0 ? RenderDestination.PRINT
                : (ctx.flags & RenderContext.FLAG_OCGEXPORT) != 0 ? RenderDestination.EXPORT : RenderDestination.VIEW;
        try {
            BufferedImage layer = paint(page, ctx.matrix, renderer.bitmap.getWidth(), renderer.bitmap.getHeight(),
                    content, which, destination, (renderer.flags & Renderer.FLAG_USEANTIALIAS) != 0,
                    ctx.layerContext);
            show(layer, ctx, renderer);
            return 0;
        } catch (IOException | NoninvertibleTransformException e) {
            return Status.of(e);
        }
    }

    /** Tones a drawn layer as ctx and renderer say, and lays it over the renderer's Bitmap. */
    static void show(BufferedImage layer, RenderContextData ctx, RendererData renderer) {
        int mode = ctx.colorMode == RenderColorOption.COLORMODE_NORMAL
                && (renderer.flags & Renderer.FLAG_GRAYSCALE) != 0 ? RenderColorOption.COLORMODE_GRAY : ctx.colorMode;
        tone(layer, mode, ctx.foreColor, ctx.backColor,
                (renderer.flags & Renderer.FLAG_TEXTGAMMA) != 0 ? gamma : 1);
        over(renderer, layer, 0, 0);
    }

    /**
     * A transparent width x height image with page drawn on it through matrix (page to device): its
     * content if content is set, and the annotations that which lets through; with the layers that
     * the layer context handle shows (0: the document's own states, see Layers).
     */
    static BufferedImage paint(Page page, AffineTransform matrix, int width, int height, boolean content,
            AnnotationFilter which, RenderDestination destination, boolean antialias, long layerContext)
            throws IOException, NoninvertibleTransformException {
        // PDFBox draws the page upright at one pixel a point; undo that placement, then apply matrix.
        PDRectangle box = page.page.getCropBox();
        int turns = page.page.getRotation() / 90;
        boolean upright = turns % 2 == 0;
        AffineTransform own = Geometry.display(box, turns, 0, 0, upright ? box.getWidth() : box.getHeight(),
                upright ? box.getHeight() : box.getWidth());
        AffineTransform transform = new AffineTransform(matrix);
        transform.concatenate(own.createInverse());

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setBackground(new Color(0, 0, 0, 0));
        g.transform(transform);
        PDFRenderer renderer = new PDFRenderer(page.doc.pd) {
            @Override
            public boolean isGroupEnabled(PDOptionalContentGroup group) {
                return Layers.isVisible(layerContext, page.doc, group.getCOSObject(), super.isGroupEnabled(group));
            }

            @Override
            protected PageDrawer createPageDrawer(PageDrawerParameters parameters) throws IOException {
                PageDrawer drawer = new PageDrawer(parameters) {
                    @Override
                    public void processPage(PDPage p) throws IOException {
                        if (!content) {
                            COSDictionary bare = new COSDictionary(p.getCOSObject());
                            bare.removeItem(COSName.CONTENTS);
                            p = new PDPage(bare);
                        }
                        super.processPage(p);
                    }
                };
                drawer.setAnnotationFilter(which);
                return drawer;
            }
        };
        renderer.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF));
        renderer.renderPageToGraphics(page.index(), g, 1, 1, destination);
        g.dispose();
        return image;
    }

    /** Applies gamma, then the colour mode (gray, or dark to fore and light to back) to the pixels. */
    private static void tone(BufferedImage image, int mode, long fore, long back, float gamma) {
        if (mode == RenderColorOption.COLORMODE_NORMAL && gamma == 1) {
            return;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            if (p >>> 24 == 0) {
                continue;
            }
            int[] c = {p >> 16 & 0xFF, p >> 8 & 0xFF, p & 0xFF};
            for (int k = 0; k < 3 && gamma != 1; k++) {
                c[k] = (int) Math.round(255 * Math.pow(c[k] / 255.0, 1 / gamma));
            }
            int y = (c[0] * 299 + c[1] * 587 + c[2] * 114) / 1000;
            for (int k = 0; k < 3 && mode != RenderColorOption.COLORMODE_NORMAL; k++) {
                int shift = 16 - 8 * k;
                c[k] = mode == RenderColorOption.COLORMODE_GRAY ? y
                        : (int) (((fore >> shift & 0xFF) * (255 - y) + (back >> shift & 0xFF) * y) / 255);
            }
            pixels[i] = p & 0xFF000000 | c[0] << 16 | c[1] << 8 | c[2];
        }
        image.setRGB(0, 0, w, h, pixels, 0, w);
    }

    /** Lays image over the renderer's Bitmap with its top-left corner at (x, y), inside the clip. */
    static void over(RendererData renderer, BufferedImage image, int x, int y) {
        BufferedImage target = Bitmaps.toImage(renderer.bitmap);
        Graphics2D g = target.createGraphics();
        Rect clip = renderer.clip;
        if (clip != null) {
            g.clipRect(clip.left, clip.top, clip.width(), clip.height());
        }
        g.drawImage(image, x, y, null);
        g.dispose();
        Bitmaps.copy(target, renderer.bitmap);
    }
}
