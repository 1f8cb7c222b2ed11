/*
 * Part of the stand-in for the absent native engine (see README): watermarks. A watermark is a
 * form XObject of its document (text, image, or an imported page); insertToPage draws it on a
 * page of that document, placed on the page as it is shown (/Rotate included): scaled, turned
 * counter-clockwise by rotation degrees about its centre, its bounds put at position, then moved by
 * offsetX to the right and offsetY up (points). opacity is in percent; 0, the default, draws it
 * opaque like 100. As page content it is an /Artifact sequence of /Subtype /Watermark, appended
 * (FLAG_ONTOP) or put before the content; FLAG_NOPRINT and FLAG_INVISIBLE put it in an optional
 * content group that is off for printing or off. FLAG_ASANNOT makes a Watermark annotation, not
 * printed with FLAG_NOPRINT and hidden with FLAG_INVISIBLE. A page's watermarks are those
 * sequences, in content order, then its Watermark annotations. getSize is the scaled, unturned size.
 * Text is one line per line break, its lines lineSpace font sizes apart; colour is 0x00RRGGBB.
 */
package engine;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFWatermark;
import com.zaltero.gsdk.pdf.PDFWatermark.WatermarkSetting;
import com.zaltero.gsdk.pdf.PDFWatermark.WatermarkTextProperty;
import com.zaltero.gsdk.utils.SizeF;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDFormContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.documentinterchange.markedcontent.PDPropertyList;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentGroup;
import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentProperties;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.util.Matrix;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFWatermark.class)
public class ShadowPDFWatermark {
    private static final String WATERMARK = "Watermark";

    /** The record behind a PDFWatermark handle. */
    static final class Data {
        final Doc doc;
        final PDFormXObject form;
        /** The form's extent in the space it is drawn in (its bounding box through its matrix). */
        final Rectangle2D box;
        final int position;
        final int flags;
        final int opacity;
        final float offsetX;
        final float offsetY;
        final float scaleX;
        final float scaleY;
        final float rotation;

        Data(Doc doc, PDFormXObject form, WatermarkSetting s) {
            this.doc = doc;
            this.form = form;
            this.box = form.getMatrix().createAffineTransform().createTransformedShape(
                    form.getBBox().toGeneralPath()).getBounds2D();
            position = s.position;
            flags = s.flags;
            opacity = s.opacity;
            offsetX = s.offsetX;
            offsetY = s.offsetY;
            scaleX = s.scaleX;
            scaleY = s.scaleY;
            rotation = s.rotation;
        }
    }

    private interface FormMaker {
        PDFormXObject make(Doc doc) throws IOException;
    }

    private static int create(long docHandle, WatermarkSetting setting, Long out, FormMaker maker) {
        Doc doc = Doc.of(docHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        if (setting.position < PDFWatermark.POS_TOPLEFT || setting.position > PDFWatermark.POS_BOTTOMRIGHT) {
            return PDFException.ERRCODE_PARAM;
        }
        try {
            Out.set(out, Handles.put(new Data(doc, maker.make(doc), setting)));
            return 0;
        } catch (IOException | IllegalArgumentException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected static int Na_createFromText(long docHandle, String text, WatermarkTextProperty textProperty,
            WatermarkSetting setting, Long watermarkHandle) {
        return create(docHandle, setting, watermarkHandle, doc -> textForm(doc, text, textProperty));
    }

    @Implementation
    protected static int Na_createFromImage(long docHandle, long imageHandle, WatermarkSetting setting,
            Long watermarkHandle) {
        ImageData image = ImageData.of(imageHandle);
        if (image == null) {
            return Status.BAD_HANDLE;
        }
        float sx = image.dpiX > 0 ? 72f / image.dpiX : 1;
        float sy = image.dpiY > 0 ? 72f / image.dpiY : 1;
        return create(docHandle, setting, watermarkHandle, doc -> imageForm(doc, image.frame(), sx, sy));
    }

    @Implementation
    protected static int Na_createFromPage(long docHandle, long pageHandle, WatermarkSetting setting,
            Long watermarkHandle) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        return create(docHandle, setting, watermarkHandle,
                doc -> new LayerUtility(doc.pd).importPageAsForm(page.doc.pd, page.page));
    }

    @Implementation
    protected static int Na_createFromBitmap(long docHandle, Bitmap bitmap, WatermarkSetting setting,
            Long watermarkHandle) {
        if (bitmap == null) {
            // an Image loaded from a null Bitmap passes its null frame
            return PDFException.ERRCODE_PARAM;
        }
        return create(docHandle, setting, watermarkHandle, doc -> imageForm(doc, Bitmaps.toImage(bitmap), 1, 1));
    }

    @Implementation
    protected int Na_getSize(long handle, SizeF size) {
        Data w = Handles.get(handle, Data.class);
        if (w == null) {
            return Status.BAD_HANDLE;
        }
        size.setWidth((float) w.box.getWidth() * Math.abs(w.scaleX));
        size.setHeight((float) w.box.getHeight() * Math.abs(w.scaleY));
        return 0;
    }

    @Implementation
    protected int Na_release(long handle) {
        if (Handles.get(handle, Data.class) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(handle);
        return 0;
    }

    /** Only onto a page of the watermark's own document. */
    @Implementation
    protected int Na_insertToPage(long handle, long pageHandle) {
        Data w = Handles.get(handle, Data.class);
        Page page = Page.of(pageHandle);
        if (w == null || page == null || Doc.of(w.doc.handle) != w.doc) {
            return Status.BAD_HANDLE;
        }
        if (page.doc != w.doc) {
            return PDFException.ERRCODE_PARAM;
        }
        try {
            AffineTransform m = placement(w, page);
            if ((w.flags & PDFWatermark.FLAG_ASANNOT) != 0) {
                insertAnnot(w, page, m);
            } else {
                insertContent(w, page, m);
            }
            page.doc.touch();
            return 0;
        } catch (IOException | NoninvertibleTransformException e) {
            return Status.of(e);
        }
    }

    private static PDFormXObject textForm(Doc doc, String text, WatermarkTextProperty p) throws IOException {
        PDFont font = p.font == null ? new PDType1Font(FontName.HELVETICA) : Handles.get(p.font.getHandle(), PDFont.class);
        if (font == null || p.fontSize <= 0) {
            throw new IllegalArgumentException();
        }
        font = ShadowFontManager.forDocument(font, doc.pd);
        String[] lines = text.split("\r\n|\r|\n");
        float size = p.fontSize;
        float ascent = ShadowFont.ascent(font) * size / 1000;
        float pitch = size * p.lineSpace;
        float[] widths = new float[lines.length];
        float width = 0;
        for (int i = 0; i < lines.length; i++) {
            widths[i] = font.getStringWidth(lines[i]) * size / 1000;
            width = Math.max(width, widths[i]);
        }
        float height = ascent - ShadowFont.descent(font) * size / 1000 + (lines.length - 1) * pitch;
        PDFormXObject form = AnnotAppearance.form(doc.pd, new PDRectangle(width, height));
        float[] rgb = Annots.components(p.color);
        try (PDFormContentStream cs = new PDFormContentStream(form)) {
            cs.setNonStrokingColor(rgb[0], rgb[1], rgb[2]);
            cs.beginText();
            cs.setFont(font, size);
            for (int i = 0; i < lines.length; i++) {
                cs.setTextMatrix(Matrix.getTranslateInstance(indent(p, width, widths[i]), height - ascent - i * pitch));
                cs.showText(lines[i]);
            }
            cs.endText();
            if (p.fontStyle == PDFWatermark.FONTSTYLE_UNDERLINE) {
                for (int i = 0; i < lines.length; i++) {
                    cs.addRect(indent(p, width, widths[i]), height - ascent - i * pitch - size * 0.15f, widths[i],
                            size * 0.05f);
                }
                cs.fill();
            }
        }
        if (font.willBeSubset()) {
            // a form has no document to subset the font when it is saved
            font.subset();
        }
        return form;
    }

    private static float indent(WatermarkTextProperty p, float width, float lineWidth) {
        return p.alignment == PDFWatermark.TEXTALIGNMENT_CENTER ? (width - lineWidth) / 2
                : p.alignment == PDFWatermark.TEXTALIGNMENT_RIGHT ? width - lineWidth : 0;
    }

    /** A form of the image, scaleX and scaleY points a pixel. */
    private static PDFormXObject imageForm(Doc doc, BufferedImage pixels, float scaleX, float scaleY)
            throws IOException {
        PDImageXObject image = PageContent.image(doc.pd, pixels);
        float w = image.getWidth() * scaleX;
        float h = image.getHeight() * scaleY;
        PDFormXObject form = AnnotAppearance.form(doc.pd, new PDRectangle(w, h));
        try (PDFormContentStream cs = new PDFormContentStream(form)) {
            cs.drawImage(image, 0, 0, w, h);
        }
        return form;
    }

    /** The matrix from the form's drawing space to the page. */
    private static AffineTransform placement(Data w, Page page) throws NoninvertibleTransformException {
        PDRectangle crop = page.page.getCropBox();
        boolean turned = page.page.getRotation() / 90 % 2 != 0;
        double pageW = turned ? crop.getHeight() : crop.getWidth();
        double pageH = turned ? crop.getWidth() : crop.getHeight();
        AffineTransform toShown = Geometry.display(crop, page.page.getRotation() / 90, 0, 0, pageW, pageH);
        double sw = w.box.getWidth() * Math.abs(w.scaleX);
        double sh = w.box.getHeight() * Math.abs(w.scaleY);
        double turn = Math.toRadians(w.rotation);
        double bw = Math.abs(sw * Math.cos(turn)) + Math.abs(sh * Math.sin(turn));
        double bh = Math.abs(sw * Math.sin(turn)) + Math.abs(sh * Math.cos(turn));
        double cx = w.position % 3 * (pageW - bw) / 2 + bw / 2 + w.offsetX;
        double cy = w.position / 3 * (pageH - bh) / 2 + bh / 2 - w.offsetY;
        AffineTransform m = toShown.createInverse();
        m.translate(cx, cy);
        m.rotate(-turn);
        m.scale(w.scaleX, -w.scaleY);
        m.translate(-w.box.getCenterX(), -w.box.getCenterY());
        return m;
    }

    private static PDExtendedGraphicsState alpha(Data w) {
        if (w.opacity <= 0 || w.opacity >= 100) {
            return null;
        }
        PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
        gs.setNonStrokingAlphaConstant(w.opacity / 100f);
        gs.setStrokingAlphaConstant(w.opacity / 100f);
        return gs;
    }

    private static void insertContent(Data w, Page page, AffineTransform m) throws IOException {
        PDOptionalContentGroup group = group(w);
        COSDictionary artifact = new COSDictionary();
        artifact.setItem(COSName.TYPE, COSName.getPDFName("Pagination"));
        artifact.setName(COSName.SUBTYPE, WATERMARK);
        boolean onTop = (w.flags & PDFWatermark.FLAG_ONTOP) != 0;
        PageContent.resources(page.page);
        try (PDPageContentStream cs = new PDPageContentStream(page.doc.pd, page.page,
                onTop ? AppendMode.APPEND : AppendMode.PREPEND, true, onTop)) {
            cs.beginMarkedContent(COSName.ARTIFACT, PDPropertyList.create(artifact));
            if (group != null) {
                cs.beginMarkedContent(COSName.OC, group);
            }
            cs.saveGraphicsState();
            if (alpha(w) != null) {
                cs.setGraphicsStateParameters(alpha(w));
            }
            cs.transform(new Matrix(m));
            cs.drawForm(w.form);
            cs.restoreGraphicsState();
            if (group != null) {
                cs.endMarkedContent();
            }
            cs.endMarkedContent();
        }
    }

    /** The optional content group that FLAG_NOPRINT and FLAG_INVISIBLE ask for, or null. */
    private static PDOptionalContentGroup group(Data w) {
        boolean noPrint = (w.flags & PDFWatermark.FLAG_NOPRINT) != 0;
        boolean invisible = (w.flags & PDFWatermark.FLAG_INVISIBLE) != 0;
        if (!noPrint && !invisible) {
            return null;
        }
        PDOptionalContentProperties properties = Layers.ocProperties(w.doc.pd.getDocumentCatalog());
        PDOptionalContentGroup group = new PDOptionalContentGroup(WATERMARK);
        if (noPrint) {
            COSDictionary print = new COSDictionary();
            print.setItem(COSName.PRINT_STATE, COSName.OFF);
            COSDictionary usage = new COSDictionary();
            usage.setItem(COSName.PRINT, print);
            group.getCOSObject().setItem(COSName.USAGE, usage);
        }
        properties.addGroup(group);
        properties.setGroupEnabled(group, !invisible);
        return group;
    }

    private static void insertAnnot(Data w, Page page, AffineTransform m) throws IOException {
        Rectangle2D r = m.createTransformedShape(w.box).getBounds2D();
        PDRectangle rect = new PDRectangle((float) r.getX(), (float) r.getY(), (float) r.getWidth(),
                (float) r.getHeight());
        COSDictionary dict = new COSDictionary();
        dict.setItem(COSName.TYPE, COSName.ANNOT);
        dict.setName(COSName.SUBTYPE, WATERMARK);
        PDAnnotation annot = PDAnnotation.createAnnotation(dict);
        annot.setRectangle(rect);
        annot.setPrinted((w.flags & PDFWatermark.FLAG_NOPRINT) == 0);
        annot.setHidden((w.flags & PDFWatermark.FLAG_INVISIBLE) != 0);
        annot.setPage(page.page);
        PDAppearanceStream appearance = AnnotAppearance.form(page.doc.pd, rect);
        try (PDPageContentStream cs = new PDPageContentStream(page.doc.pd, appearance)) {
            if (alpha(w) != null) {
                cs.setGraphicsStateParameters(alpha(w));
            }
            cs.transform(new Matrix(m));
            cs.drawForm(w.form);
        }
        AnnotAppearance.show(annot, appearance);
        List<PDAnnotation> annots = page.page.getAnnotations();
        annots.add(annot);
        page.page.setAnnotations(annots);
    }

    // ---- a page's watermarks ----

    /** The token ranges [start, end) of the page's watermark artifact sequences. */
    private static List<int[]> sequences(List<Object> tokens, PDResources res) {
        List<int[]> result = new ArrayList<>();
        int operandsStart = 0;
        int depth = 0;
        int start = 0;
        for (int i = 0; i < tokens.size(); i++) {
            if (!(tokens.get(i) instanceof Operator)) {
                continue;
            }
            String name = ((Operator) tokens.get(i)).getName();
            if (depth > 0 && (name.equals("BMC") || name.equals("BDC"))) {
                depth++;
            } else if (depth > 0 && name.equals("EMC") && --depth == 0) {
                result.add(new int[] {start, i + 1});
            } else if (depth == 0 && name.equals("BDC") && i - operandsStart == 2
                    && COSName.ARTIFACT.equals(tokens.get(operandsStart)) && isWatermark(tokens.get(i - 1), res)) {
                start = operandsStart;
                depth = 1;
            }
            operandsStart = i + 1;
        }
        if (depth > 0) {
            result.add(new int[] {start, tokens.size()});
        }
        return result;
    }

    private static boolean isWatermark(Object param, PDResources res) {
        Object dict = param;
        if (param instanceof COSName && res != null) {
            PDPropertyList list = res.getProperties((COSName) param);
            dict = list == null ? null : list.getCOSObject();
        }
        return dict instanceof COSDictionary && WATERMARK.equals(((COSDictionary) dict).getNameAsString(COSName.SUBTYPE));
    }

    private static List<PDAnnotation> annots(Page page) throws IOException {
        List<PDAnnotation> result = new ArrayList<>();
        for (PDAnnotation a : page.page.getAnnotations()) {
            if (WATERMARK.equals(a.getSubtype())) {
                result.add(a);
            }
        }
        return result;
    }

    static int count(Page page) throws IOException {
        return sequences(new PDFStreamParser(page.page).parse(), page.page.getResources()).size() + annots(page).size();
    }

    /** Removes the index-th watermark, or every one when index is negative; false if there is none. */
    static boolean remove(Page page, int index) throws IOException {
        List<Object> tokens = new PDFStreamParser(page.page).parse();
        List<int[]> sequences = sequences(tokens, page.page.getResources());
        List<PDAnnotation> annots = annots(page);
        boolean all = index < 0;
        if (!all && index >= sequences.size() + annots.size()) {
            return false;
        }
        if (all ? !sequences.isEmpty() : index < sequences.size()) {
            for (int i = sequences.size() - 1; i >= 0; i--) {
                if (all || i == index) {
                    tokens.subList(sequences.get(i)[0], sequences.get(i)[1]).clear();
                }
            }
            PageContent.writeContents(page, tokens);
        }
        if (all ? !annots.isEmpty() : index >= sequences.size()) {
            List<PDAnnotation> list = page.page.getAnnotations();
            list.removeAll(all ? annots : List.of(annots.get(index - sequences.size())));
            page.page.setAnnotations(list);
            page.doc.touch();
        }
        return true;
    }
}
