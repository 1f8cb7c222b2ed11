/*
 * Part of the stand-in for the absent native engine (see README): the record behind a PDFForm
 * handle, on the document's PDFBox PDAcroForm, with the field-tree edits, the SDK's field types
 * and flags, /DA reading and writing, and the FormActionHandler calls of changed fields.
 * A field filter (countFields/getField/reset) is a full field name: null or "" takes every field,
 * otherwise the field of that name and those below it ("a" takes "a" and "a.b").
 */
package engine;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.DefaultAppearance;
import com.zaltero.gsdk.pdf.form.FormActionHandler;
import com.zaltero.gsdk.pdf.form.PDFFormField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDListBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDPushButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

public class FormRef {
    /** SDK flag bits above 0x80 and the /Ff bits they stand for, by SDK field type. */
    private static final int[][] FLAG_BITS = {{},
        {0x100, 1 << 14, 0x200, 1 << 25}, {0x100, 1 << 14, 0x200, 1 << 25}, {0x100, 1 << 14, 0x200, 1 << 25},
        {0x100, 1 << 18}, {0x100, 1 << 21}, {0x100, 1 << 12, 0x200, 1 << 13, 0x400, 1 << 23, 0x800, 1 << 24}};
    /** Keys that belong to a field, not to its widget, when a merged field/widget is split. */
    private static final COSName[] FIELD_KEYS = {COSName.FT, COSName.T, COSName.TU, COSName.TM, COSName.FF,
        COSName.V, COSName.DV, COSName.OPT, COSName.TI, COSName.I, COSName.MAX_LEN, COSName.DA, COSName.Q,
        COSName.PARENT};
    /** The field triggers of /AA (keystroke, format, validate, calculate), by SDK trigger. */
    private static final COSName[] FIELD_TRIGGERS = {COSName.K, COSName.F, COSName.V, COSName.C};

    public final Doc doc;

    private FormRef(Doc doc) {
        this.doc = doc;
    }

    /** The live form of handle, or null. */
    public static FormRef of(long handle) {
        FormRef f = Handles.get(handle, FormRef.class);
        return f != null && Doc.of(f.doc.handle) == f.doc && f.acro() != null ? f : null;
    }

    /**
     * The handle of the document's form; the form is made first if create and there is none. A form
     * without a default appearance gets Helvetica, automatic size, black.
     */
    public static long handle(Doc doc, boolean create) {
        PDAcroForm acro = acro(doc);
        if (acro == null && !create) {
            return 0;
        } else if (acro == null) {
            acro = new PDAcroForm(doc.pd);
            doc.pd.getDocumentCatalog().setAcroForm(acro);
            doc.touch();
        }
        if (acro.getDefaultAppearance().isEmpty()) {
            resources(acro).put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
            acro.setDefaultAppearance("/Helv 0 Tf 0 g");
        }
        return Handles.put(acro.getCOSObject(), () -> new FormRef(doc));
    }

    /** The fully qualified name of a field dictionary (levels without /T left out); "" for none. */
    public static String fullName(COSDictionary field) {
        String name = "";
        for (COSDictionary f = field; f != null; f = f.getCOSDictionary(COSName.PARENT)) {
            String t = f.getString(COSName.T);
            name = t == null ? name : name.isEmpty() ? t : t + "." + name;
        }
        return name;
    }

    /** The form's default resources, made when missing. */
    public static PDResources resources(PDAcroForm acro) {
        if (acro.getDefaultResources() == null) {
            acro.setDefaultResources(new PDResources());
        }
        return acro.getDefaultResources();
    }

    /** The document's form as it is in the file (none of PDFBox's fix-ups), or null. */
    public static PDAcroForm acro(Doc doc) {
        return doc.pd.getDocumentCatalog().getAcroForm(null);
    }

    public PDAcroForm acro() {
        return acro(doc);
    }

    /** The terminal field of that full name, or null. */
    public PDTerminalField field(String name) {
        PDField f = name == null ? null : acro().getField(name);
        return f instanceof PDTerminalField ? (PDTerminalField) f : null;
    }

    /** The terminal fields that filter takes, in the order of the field tree. */
    public List<PDTerminalField> fields(String filter) {
        List<PDTerminalField> out = new ArrayList<>();
        for (PDField f : acro().getFieldTree()) {
            if (f instanceof PDTerminalField && matches(f.getFullyQualifiedName(), filter)) {
                out.add((PDTerminalField) f);
            }
        }
        return out;
    }

    public static boolean matches(String name, String filter) {
        return filter == null || filter.isEmpty() || name.equals(filter) || name.startsWith(filter + ".");
    }

    /** The terminal field of each widget dictionary. */
    public Map<COSDictionary, PDTerminalField> widgetFields() {
        Map<COSDictionary, PDTerminalField> map = new IdentityHashMap<>();
        for (PDTerminalField f : fields(null)) {
            for (PDAnnotationWidget w : f.getWidgets()) {
                map.put(w.getCOSObject(), f);
            }
        }
        return map;
    }

    public static int type(PDField f) {
        return f instanceof PDPushButton ? PDFFormField.TYPE_PUSHBUTTON
            : f instanceof PDCheckBox ? PDFFormField.TYPE_CHECKBOX
            : f instanceof PDRadioButton ? PDFFormField.TYPE_RADIOBUTTON
            : f instanceof PDComboBox ? PDFFormField.TYPE_COMBOBOX
            : f instanceof PDListBox ? PDFFormField.TYPE_LISTBOX
            : f instanceof PDTextField ? PDFFormField.TYPE_TEXTFIELD : PDFFormField.TYPE_UNKNOWN;
    }

    /** A new field of an SDK type, not yet in the tree, or null for TYPE_UNKNOWN. */
    public PDTerminalField newField(int type) {
        PDAcroForm acro = acro();
        switch (type) {
            case PDFFormField.TYPE_PUSHBUTTON:
                return new PDPushButton(acro);
            case PDFFormField.TYPE_CHECKBOX:
                return new PDCheckBox(acro);
            case PDFFormField.TYPE_RADIOBUTTON:
                return new PDRadioButton(acro);
            case PDFFormField.TYPE_COMBOBOX:
                return new PDComboBox(acro);
            case PDFFormField.TYPE_LISTBOX:
                return new PDListBox(acro);
            case PDFFormField.TYPE_TEXTFIELD:
                return new PDTextField(acro);
            default:
                return null;
        }
    }

    /** The SDK flags of /Ff for a field of type. */
    public static int sdkFlags(int type, int ff) {
        int flags = ff & 7;
        int[] bits = FLAG_BITS[type];
        for (int i = 0; i < bits.length; i += 2) {
            flags |= (ff & bits[i + 1]) != 0 ? bits[i] : 0;
        }
        return flags;
    }

    /** /Ff with the bits that the SDK flags stand for replaced; the others kept. */
    public static int pdfFlags(int type, int flags, int ff) {
        ff = (ff & ~7) | (flags & 7);
        int[] bits = FLAG_BITS[type];
        for (int i = 0; i < bits.length; i += 2) {
            ff = (flags & bits[i]) != 0 ? ff | bits[i + 1] : ff & ~bits[i + 1];
        }
        return ff;
    }

    /** Whether a new field could take that full name: no field has it, and no field above it is terminal. */
    public boolean free(String name) {
        if (acro().getField(name) != null) {
            return false;
        }
        String[] parts = name.split("\\.", -1);
        StringBuilder prefix = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty() || field(prefix.toString()) != null) {
                return false;
            }
            prefix.append(prefix.length() == 0 ? "" : ".").append(part);
        }
        return true;
    }

    /** Puts a field dictionary into the tree under a free full name, making the fields above it. */
    public void attach(COSDictionary field, String name) {
        String[] parts = name.split("\\.");
        COSDictionary parent = null;
        COSArray kids = acro().getCOSObject().getCOSArray(COSName.FIELDS);
        if (kids == null) {
            kids = new COSArray();
            acro().getCOSObject().setItem(COSName.FIELDS, kids);
        }
        for (int i = 0; i < parts.length - 1; i++) {
            COSDictionary next = null;
            for (int k = 0; k < kids.size(); k++) {
                COSBase kid = kids.getObject(k);
                if (kid instanceof COSDictionary && parts[i].equals(((COSDictionary) kid).getString(COSName.T))) {
                    next = (COSDictionary) kid;
                }
            }
            if (next == null) {
                next = new COSDictionary();
                next.setString(COSName.T, parts[i]);
                next.setItem(COSName.KIDS, new COSArray());
                next.setItem(COSName.PARENT, parent);
                kids.add(next);
            }
            parent = next;
            kids = next.getCOSArray(COSName.KIDS);
        }
        field.setString(COSName.T, parts[parts.length - 1]);
        field.setItem(COSName.PARENT, parent);
        kids.add(field);
    }

    /** Takes a field dictionary out of its parent's /Kids or the form's /Fields. */
    public void detach(COSDictionary field) {
        COSDictionary parent = field.getCOSDictionary(COSName.PARENT);
        COSArray kids = parent != null ? parent.getCOSArray(COSName.KIDS)
            : acro().getCOSObject().getCOSArray(COSName.FIELDS);
        int i = kids == null ? -1 : kids.indexOfObject(field);
        if (i >= 0) {
            kids.remove(i);
        }
    }

    /**
     * The field of that name with its widgets in /Kids: a field merged with its one widget is split
     * into a new field dictionary and the old one, which stays the widget (and keeps its handle).
     */
    public PDTerminalField unmerge(PDTerminalField f) {
        COSDictionary widget = f.getCOSObject();
        if (widget.containsKey(COSName.KIDS)) {
            return f;
        }
        String name = f.getFullyQualifiedName();
        COSDictionary field = new COSDictionary();
        for (COSName key : FIELD_KEYS) {
            field.setItem(key, widget.getItem(key));
            widget.removeItem(key);
        }
        COSDictionary aa = widget.getCOSDictionary(COSName.AA);
        for (COSName key : FIELD_TRIGGERS) {
            if (aa != null && aa.containsKey(key)) {
                ShadowDictionary.child(field, COSName.AA, true).setItem(key, aa.getItem(key));
                aa.removeItem(key);
            }
        }
        COSDictionary parent = field.getCOSDictionary(COSName.PARENT);
        COSArray kids = parent != null ? parent.getCOSArray(COSName.KIDS)
            : acro().getCOSObject().getCOSArray(COSName.FIELDS);
        kids.set(kids.indexOfObject(widget), field);
        field.setItem(COSName.KIDS, new COSArray(List.of(new PDAnnotationWidget(widget))));
        widget.setItem(COSName.PARENT, field);
        return field(name);
    }

    /** Takes a field and those below it out of the form, their widgets off the pages, and out of /CO. */
    public void remove(PDField field) {
        String name = field.getFullyQualifiedName();
        for (PDTerminalField f : fields(name)) {
            for (PDAnnotationWidget w : f.getWidgets()) {
                dropWidget(w.getCOSObject());
            }
        }
        List<PDField> order = acro().getCalcOrder();
        if (order.removeIf(f -> matches(f.getFullyQualifiedName(), name))) {
            acro().setCalcOrder(order);
        }
        detach(field.getCOSObject());
        doc.touch();
    }

    /** Takes widget off field f and its page; f leaves the form with its last widget. Whether f stays. */
    public boolean removeWidget(PDTerminalField f, COSDictionary widget) {
        if (f.getWidgets().size() == 1) {
            remove(f);
            return false;
        }
        COSArray kids = f.getCOSObject().getCOSArray(COSName.KIDS);
        kids.remove(kids.indexOfObject(widget));
        dropWidget(widget);
        return true;
    }

    /** The page whose /Annots holds the widget, or null. */
    public PDPage pageOf(COSDictionary widget) {
        for (PDPage page : doc.pd.getPages()) {
            COSArray annots = page.getCOSObject().getCOSArray(COSName.ANNOTS);
            if (annots != null && annots.indexOfObject(widget) >= 0) {
                return page;
            }
        }
        return null;
    }

    /** Takes a widget off its page and frees its handle. */
    public void dropWidget(COSDictionary widget) {
        PDPage page = pageOf(widget);
        if (page != null) {
            COSArray annots = page.getCOSObject().getCOSArray(COSName.ANNOTS);
            annots.remove(annots.indexOfObject(widget));
        }
        long h = Handles.find(widget);
        if (h != 0) {
            Handles.remove(h);
        }
    }

    /** The value of a field as text: a choice field's first selected item, a button's state. */
    public static String value(PDTerminalField f) {
        return f instanceof PDChoice ? first(((PDChoice) f).getValue()) : f.getValueAsString();
    }

    /** The default value of a field as text, "" when it has none. */
    public static String defaultValue(PDTerminalField f) {
        return f instanceof PDChoice ? first(((PDChoice) f).getDefaultValue())
            : f instanceof PDButton ? ((PDButton) f).getDefaultValue()
            : f instanceof PDTextField ? ((PDTextField) f).getDefaultValue() : "";
    }

    private static String first(List<String> values) {
        return values.isEmpty() ? "" : values.get(0);
    }

    /** Gives a field its default value back (none: empty, or off). */
    public void reset(PDTerminalField f) throws IOException {
        if (f instanceof PDTextField) {
            ((PDTextField) f).setValue(((PDTextField) f).getDefaultValue());
        } else if (f instanceof PDChoice) {
            choose((PDChoice) f, ((PDChoice) f).getDefaultValue());
        } else if (f instanceof PDButton && !(f instanceof PDPushButton)) {
            String dv = ((PDButton) f).getDefaultValue();
            ((PDButton) f).setValue(dv.isEmpty() ? COSName.Off.getName() : dv);
        }
        changed(f);
    }

    /** Selects values in a choice field (PDFBox takes a list only for multiple selection). */
    public void choose(PDChoice c, List<String> values) throws IOException {
        if (values.size() > 1) {
            c.setValue(values);
        } else if (values.size() == 1) {
            c.setValue(values.get(0));
        } else {
            c.getCOSObject().removeItem(COSName.V);
            c.getCOSObject().removeItem(COSName.I);
            acro().refreshAppearances(List.of(c));
        }
    }

    /** Marks the document changed and asks the app to repaint the field and mark the change. */
    public void changed(PDTerminalField f) {
        doc.touch();
        invalidate(f.getWidgets());
        FormActionHandler handler = doc.actionHandler;
        if (handler != null) {
            try {
                handler.setChangeMark(handler.clientData, doc.wrapper, true);
            } catch (PDFException e) {
                // the app's answer changes nothing here
            }
        }
    }

    /** Asks the app to repaint each widget on its page. */
    public void invalidate(List<PDAnnotationWidget> widgets) {
        FormActionHandler handler = doc.actionHandler;
        for (PDAnnotationWidget w : handler == null ? List.<PDAnnotationWidget>of() : widgets) {
            PDPage page = pageOf(w.getCOSObject());
            PDRectangle r = w.getRectangle();
            if (page != null && r != null) {
                RectF rect = new RectF();
                Geometry.fill(rect, r);
                try {
                    handler.invalidateRect(handler.clientData, doc.wrapper, doc.pd.getPages().indexOf(page), rect);
                } catch (PDFException e) {
                    // the app's answer changes nothing here
                }
            }
        }
    }

    /** Fills out from a /DA string: font (from dr) and size, colour, text matrix, with their flags. */
    public static void readAppearance(String da, PDResources dr, DefaultAppearance out) throws IOException {
        List<String> ops = new ArrayList<>();
        for (String token : (da == null ? "" : da).trim().split("\\s+")) {
            if (token.equals("Tf") && ops.size() >= 2 && dr != null) {
                PDFont font = dr.getFont(COSName.getPDFName(ops.get(ops.size() - 2).substring(1)));
                out.fontSize = Float.parseFloat(ops.get(ops.size() - 1));
                out.font = font == null ? null : ShadowFont.wrapper(font);
                out.flags |= font == null ? 0 : 1;
            } else if (token.equals("g") || token.equals("rg") || token.equals("k")) {
                float[] c = new float[token.equals("g") ? 1 : token.equals("rg") ? 3 : 4];
                for (int i = 0; i < c.length; i++) {
                    c[i] = Float.parseFloat(ops.get(ops.size() - c.length + i));
                }
                out.textColor = (int) Annots.rgb(c);
                out.flags |= 2;
            } else if (token.equals("Tm") && ops.size() == 6) {
                float[] m = new float[6];
                for (int i = 0; i < 6; i++) {
                    m[i] = Float.parseFloat(ops.get(i));
                }
                out.textMatrix = new Matrix();
                out.textMatrix.setValues(new float[] {m[0], m[2], m[4], m[1], m[3], m[5], 0, 0, 1});
                out.flags |= 4;
            }
            if (token.matches("[a-zA-Z*']+")) {
                ops.clear();
            } else {
                ops.add(token);
            }
        }
    }

    /** The /DA string of in; a part whose flag is off is kept from old. Fonts go into dr. */
    public static String writeAppearance(DefaultAppearance in, String old, PDResources dr) throws IOException {
        DefaultAppearance was = new DefaultAppearance();
        readAppearance(old, dr, was);
        DefaultAppearance font = (in.flags & 1) != 0 ? in : was;
        StringBuilder da = new StringBuilder();
        if (font.font != null) {
            PDFont pd = Handles.get(font.font.getHandle(), PDFont.class);
            if (pd == null) {
                throw new IllegalArgumentException("font");
            }
            da.append('/').append(fontName(dr, pd).getName()).append(' ')
                .append(fmt(font.fontSize)).append(" Tf ");
        }
        long rgb = ((in.flags & 2) != 0 ? in : was).textColor;
        if (((in.flags | was.flags) & 2) != 0) {
            float[] c = Annots.components(rgb);
            da.append(fmt(c[0])).append(' ').append(fmt(c[1])).append(' ').append(fmt(c[2])).append(" rg ");
        }
        Matrix m = ((in.flags & 4) != 0 ? in : was).textMatrix;
        if (m != null) {
            float[] v = new float[9];
            m.getValues(v);
            da.append(String.format(Locale.ROOT, "%s %s %s %s %s %s Tm", fmt(v[0]), fmt(v[3]), fmt(v[1]), fmt(v[4]),
                fmt(v[2]), fmt(v[5])));
        }
        return da.toString().trim();
    }

    /** The name of font in dr, added when missing. */
    public static COSName fontName(PDResources dr, PDFont font) {
        COSDictionary fonts = dr.getCOSObject().getCOSDictionary(COSName.FONT);
        for (COSName n : dr.getFontNames()) {
            if (fonts.getDictionaryObject(n) == font.getCOSObject()) {
                return n;
            }
        }
        return dr.add(font);
    }

    private static String fmt(float f) {
        return f == Math.round(f) ? Integer.toString(Math.round(f)) : String.format(Locale.ROOT, "%.4f", f);
    }
}
