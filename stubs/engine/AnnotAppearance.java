/*
 * Part of the stand-in for the absent native engine (see README): annotations, the
 * appearance streams (/AP /N) of annotations. PDFBox's appearance handlers draw the markup types
 * and links. What they lack gets the plainest appearance that shows the annotation: a stamp is
 * its image, or its name in capitals in a rounded frame; a widget of a text or choice field is
 * drawn by PDFBox's form code, another widget or a screen from its /MK (background, border,
 * icon, caption; a check box or radio button shows the /MK /CA ZapfDingbats glyph in its on
 * states). Other types (Popup, Movie, ...) have no appearance to build: -16.
 * The icon provider set with Annot.setIconProvider is asked for the icons of Text,
 * FileAttachment, Sound and Stamp annotations: when it has the icon, its page (getIcon) becomes
 * the appearance, at the provider's display size for the three icon types, in the colours of
 * setShadingColor (fill, then stroke; colour type 0: the annotation's /C as 0xRRGGBB) when the
 * icon can change colour. Imported icons are kept per document under the provider's id name,
 * version, type and icon name; release is called on a provider when another one replaces it.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.annots.AnnotIconProvider;
import com.zaltero.gsdk.utils.SizeF;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDPushButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDVariableText;
import org.apache.pdfbox.util.Matrix;

final class AnnotAppearance {
    static final List<String> ICON_TYPES = List.of("Text", "FileAttachment", "Sound", "Stamp");
    private static AnnotIconProvider provider;
    private static final Map<PDDocument, Map<String, PDFormXObject>> ICONS = new WeakHashMap<>();

    private AnnotAppearance() {
    }

    static synchronized void setProvider(AnnotIconProvider p) throws PDFException {
        AnnotIconProvider old = provider;
        provider = p;
        ICONS.clear();
        if (old != null && old != p) {
            old.release(old.clientData);
        }
    }

    /** The icon name of an annotation, for the icon types their PDF default when absent. */
    static String iconName(COSDictionary d, String type) {
        String[] defaults = {"Note", "PushPin", "Speaker", "Draft"};
        int i = Annots.indexOf(ICON_TYPES, type);
        return d.getNameAsString(COSName.NAME, i < 0 ? null : defaults[i]);
    }

    /** Builds the appearance of a; its status. */
    static int reset(AnnotRef a) throws Exception {
        PDAnnotation annot = a.annot;
        String type = annot.getSubtype();
        if (ICON_TYPES.contains(type) && fromProvider(a)) {
            return 0;
        }
        if ("Stamp".equals(type)) {
            stamp(a);
        } else if ("Widget".equals(type) || "Screen".equals(type)) {
            widget(a);
        } else if (annot instanceof PDAnnotationMarkup || annot instanceof PDAnnotationLink) {
            annot.constructAppearances(a.page.doc.pd);
        } else {
            return PDFException.ERRCODE_UNSUPPORTED;
        }
        return 0;
    }

    /** A new form of the size of rect for a's appearance. */
    static PDAppearanceStream stream(AnnotRef a, PDRectangle rect) {
        return form(a.page.doc.pd, new PDRectangle(rect.getWidth(), rect.getHeight()));
    }

    /** A new form XObject of pd with bbox and empty resources. */
    static PDAppearanceStream form(PDDocument pd, PDRectangle bbox) {
        PDAppearanceStream ap = new PDAppearanceStream(pd);
        ap.setBBox(bbox);
        ap.setResources(new PDResources());
        return ap;
    }

    /** Makes ap the one normal appearance of annot. */
    static void show(PDAnnotation annot, PDAppearanceStream ap) {
        PDAppearanceDictionary dict = new PDAppearanceDictionary();
        dict.setNormalAppearance(ap);
        annot.setAppearance(dict);
    }

    private static boolean fromProvider(AnnotRef a) throws Exception {
        AnnotIconProvider p = provider;
        if (p == null) {
            return false;
        }
        Object data = p.clientData;
        String type = a.annot.getSubtype();
        String name = iconName(a.annot.getCOSObject(), type);
        if (!p.hasIcon(data, type, name)) {
            return false;
        }
        long color = Math.max(0, Annots.rgb(a.annot.getCOSObject().getCOSArray(COSName.C)));
        PDFPage iconPage = p.getIcon(data, type, name, color);
        Page icon = iconPage == null ? null : Page.of(iconPage.getHandle());
        if (icon == null) {
            return false;
        }
        PDRectangle rect = a.annot.getRectangle();
        SizeF size = p.getDisplaySize(data, type, name);
        if (!"Stamp".equals(type) && size != null && size.getWidth() > 0 && size.getHeight() > 0) {
            rect = new PDRectangle(rect.getLowerLeftX(), rect.getUpperRightY() - size.getHeight(), size.getWidth(),
                    size.getHeight());
            a.annot.setRectangle(rect);
        }
        PDDocument pd = a.page.doc.pd;
        String key = p.getProviderIDName(data) + "/" + p.getProviderVersion(data) + "/" + type + "/" + name;
        Map<String, PDFormXObject> icons = ICONS.computeIfAbsent(pd, k -> new HashMap<>());
        PDFormXObject form = icons.get(key);
        if (form == null) {
            form = new LayerUtility(pd).importPageAsForm(icon.doc.pd, icon.page);
            icons.put(key, form);
        }
        PDAppearanceStream ap = stream(a, rect);
        try (PDPageContentStream cs = new PDPageContentStream(pd, ap)) {
            if (p.canChangeColor(data, type, name)) {
                AnnotIconProvider.ShadingColor shading = p.setShadingColor(data, type, name, color, 0);
                if (shading != null) {
                    float[] fill = Annots.components(shading.firstColor);
                    float[] stroke = Annots.components(shading.secondColor);
                    cs.setNonStrokingColor(fill[0], fill[1], fill[2]);
                    cs.setStrokingColor(stroke[0], stroke[1], stroke[2]);
                }
            }
            PDRectangle box = form.getBBox();
            float sx = rect.getWidth() / box.getWidth();
            float sy = rect.getHeight() / box.getHeight();
            cs.transform(new Matrix(sx, 0, 0, sy, -box.getLowerLeftX() * sx, -box.getLowerLeftY() * sy));
            cs.drawForm(form);
        }
        show(a.annot, ap);
        return true;
    }

    /** A stamp: the image of its current appearance, else its name in a frame. */
    private static void stamp(AnnotRef a) throws IOException {
        PDAppearanceStream old = a.annot.getNormalAppearanceStream();
        if (old != null && old.getResources() != null) {
            for (COSName n : old.getResources().getXObjectNames()) {
                if (old.getResources().getXObject(n) instanceof PDImageXObject) {
                    image(a, (PDImageXObject) old.getResources().getXObject(n));
                    return;
                }
            }
        }
        COSDictionary d = a.annot.getCOSObject();
        String label = iconName(d, "Stamp").replaceAll("([a-z])([A-Z])", "$1 $2").toUpperCase();
        long rgb = Annots.rgb(d.getCOSArray(COSName.C));
        float[] c = Annots.components(rgb < 0 ? 0xC00000 : rgb);
        PDRectangle rect = a.annot.getRectangle();
        float w = rect.getWidth();
        float h = rect.getHeight();
        PDAppearanceStream ap = stream(a, rect);
        PDFont font = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
        float size = Math.min(h * 0.6f, (w - 8) * 1000 / Math.max(1, font.getStringWidth(label)));
        try (PDPageContentStream cs = new PDPageContentStream(a.page.doc.pd, ap)) {
            cs.setStrokingColor(c[0], c[1], c[2]);
            cs.setNonStrokingColor(c[0], c[1], c[2]);
            cs.setLineWidth(2);
            roundRect(cs, 1, 1, w - 2, h - 2, Math.min(w, h) / 6);
            cs.stroke();
            cs.beginText();
            cs.setFont(font, size);
            cs.newLineAtOffset((w - font.getStringWidth(label) / 1000 * size) / 2, (h - size * 0.7f) / 2);
            cs.showText(label);
            cs.endText();
        }
        show(a.annot, ap);
    }

    private static void roundRect(PDPageContentStream cs, float x, float y, float w, float h, float r)
            throws IOException {
        float k = r * 0.4477f;
        cs.moveTo(x + r, y);
        cs.lineTo(x + w - r, y);
        cs.curveTo(x + w - k, y, x + w, y + k, x + w, y + r);
        cs.lineTo(x + w, y + h - r);
        cs.curveTo(x + w, y + h - k, x + w - k, y + h, x + w - r, y + h);
        cs.lineTo(x + r, y + h);
        cs.curveTo(x + k, y + h, x, y + h - k, x, y + h - r);
        cs.lineTo(x, y + r);
        cs.curveTo(x, y + k, x + k, y, x + r, y);
        cs.closePath();
    }

    /** Makes image, stretched over the annotation's rectangle, its appearance. */
    static void image(AnnotRef a, PDImageXObject image) throws IOException {
        PDRectangle rect = a.annot.getRectangle();
        PDAppearanceStream ap = stream(a, rect);
        try (PDPageContentStream cs = new PDPageContentStream(a.page.doc.pd, ap)) {
            cs.drawImage(image, 0, 0, rect.getWidth(), rect.getHeight());
        }
        show(a.annot, ap);
    }

    /** The field of a widget annotation, or null. */
    static PDField field(AnnotRef a) {
        PDAcroForm form = a.page.doc.pd.getDocumentCatalog().getAcroForm(null);
        if (form == null || !"Widget".equals(a.annot.getSubtype())) {
            return null;
        }
        for (PDField f : form.getFieldTree()) {
            if (f instanceof PDTerminalField) {
                for (PDAnnotationWidget w : ((PDTerminalField) f).getWidgets()) {
                    if (w.getCOSObject() == a.annot.getCOSObject()) {
                        return f;
                    }
                }
            }
        }
        return null;
    }

    private static void widget(AnnotRef a) throws IOException {
        PDField field = field(a);
        if (field instanceof PDVariableText) {
            field.getAcroForm().refreshAppearances(List.of(field));
            return;
        }
        COSDictionary d = a.annot.getCOSObject();
        COSDictionary mk = ShadowAnnot.mk(d, false);
        mk = mk == null ? new COSDictionary() : mk;
        if (!(field instanceof PDButton) || field instanceof PDPushButton) {
            show(a.annot, face(a, mk, mk.getString(COSName.CA), null));
            return;
        }
        PDAppearanceDictionary old = a.annot.getAppearance();
        Collection<COSName> names = old != null && old.getNormalAppearance().isSubDictionary()
                ? old.getNormalAppearance().getSubDictionary().keySet() : List.of(COSName.Off, COSName.getPDFName("Yes"));
        COSDictionary states = new COSDictionary();
        for (COSName state : names) {
            states.setItem(state, face(a, mk, null, state.getName()).getCOSObject());
        }
        COSDictionary ap = new COSDictionary();
        ap.setItem(COSName.N, states);
        d.setItem(COSName.AP, ap);
    }

    /** One face of a widget: background, border, icon, then caption, or the glyph of an on state. */
    private static PDAppearanceStream face(AnnotRef a, COSDictionary mk, String caption, String state)
            throws IOException {
        PDRectangle rect = a.annot.getRectangle();
        float w = rect.getWidth();
        float h = rect.getHeight();
        PDAppearanceStream ap = stream(a, rect);
        COSDictionary bs = a.annot.getCOSObject().getCOSDictionary(COSName.BS);
        float bw = bs == null ? 1 : bs.getFloat(COSName.W, 1);
        try (PDPageContentStream cs = new PDPageContentStream(a.page.doc.pd, ap)) {
            long bg = Annots.rgb(mk.getCOSArray(COSName.BG));
            if (bg >= 0) {
                float[] c = Annots.components(bg);
                cs.setNonStrokingColor(c[0], c[1], c[2]);
                cs.addRect(0, 0, w, h);
                cs.fill();
            }
            long bc = Annots.rgb(mk.getCOSArray(COSName.BC));
            if (bc >= 0 && bw > 0) {
                float[] c = Annots.components(bc);
                cs.setStrokingColor(c[0], c[1], c[2]);
                cs.setLineWidth(bw);
                cs.addRect(bw / 2, bw / 2, w - bw, h - bw);
                cs.stroke();
            }
            if (mk.getCOSStream(COSName.I) != null) {
                PDFormXObject icon = new PDFormXObject(mk.getCOSStream(COSName.I));
                PDRectangle box = icon.getBBox();
                float s = Math.min(w / box.getWidth(), h / box.getHeight());
                cs.saveGraphicsState();
                cs.transform(new Matrix(s, 0, 0, s, (w - box.getWidth() * s) / 2 - box.getLowerLeftX() * s,
                        (h - box.getHeight() * s) / 2 - box.getLowerLeftY() * s));
                cs.drawForm(icon);
                cs.restoreGraphicsState();
            }
            PDFont font = new PDType1Font(state == null ? Standard14Fonts.FontName.HELVETICA
                    : Standard14Fonts.FontName.ZAPF_DINGBATS);
            String text = state == null ? caption : "Off".equals(state) ? null : mk.getString(COSName.CA, "4");
            if (text != null && !text.isEmpty()) {
                float size = Math.min(h * 0.6f, (w - 4) * 1000 / Math.max(1, font.getStringWidth(text)));
                cs.setNonStrokingColor(0f);
                cs.beginText();
                cs.setFont(font, size);
                cs.newLineAtOffset((w - font.getStringWidth(text) / 1000 * size) / 2, (h - size * 0.7f) / 2);
                cs.showText(text);
                cs.endText();
            }
        }
        return ap;
    }
}
