/*
 * Part of the stand-in for the absent native engine (see README): the form, on PDFBox's
 * PDAcroForm (see FormRef). New fields get their widget in /Kids; new check boxes and radio
 * buttons get an on ("Yes", radio buttons "Choice<n>") and an Off appearance, drawn as a cross or
 * a dot. validateFieldName is true when addField could take the name for that type: the name is
 * free, or names a field of that type (a new control is added to it). Form data goes out as FDF
 * or XFDF (the XML form) through PDFBox's FDF support.
 */
package engine;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.DefaultAppearance;
import com.zaltero.gsdk.pdf.form.PDFForm;
import com.zaltero.gsdk.pdf.form.PDFFormField;

import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdfparser.FDFParser;
import org.apache.pdfbox.pdmodel.PDAppearanceContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.fdf.FDFDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFForm.class)
public class ShadowPDFForm {

    /** The body of a form native: its status, IOException and PDFBox's refusals mapped. */
    private interface Job {
        int run(FormRef form) throws IOException;
    }

    private static int with(long formHandle, Job job) {
        FormRef form = FormRef.of(formHandle);
        if (form == null) {
            return Status.BAD_HANDLE;
        }
        try {
            return job.run(form);
        } catch (IOException | RuntimeException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected int Na_countFields(long formHandle, String filter, Integer count) {
        return with(formHandle, form -> {
            Out.set(count, form.fields(filter).size());
            return 0;
        });
    }

    @Implementation
    protected String Na_getField(long formHandle, String filter, int index, Integer fieldType, Integer ret) {
        String[] name = {null};
        Out.set(ret, with(formHandle, form -> {
            List<PDTerminalField> fields = form.fields(filter);
            if (index >= fields.size()) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            name[0] = fields.get(index).getFullyQualifiedName();
            Out.set(fieldType, FormRef.type(fields.get(index)));
            return 0;
        }));
        return name[0];
    }

    @Implementation
    protected int Na_addField(long formHandle, long pageHandle, String fieldName, int fieldType, RectF rect,
            Long formControlHandle) {
        Page page = Page.of(pageHandle);
        return with(formHandle, form -> {
            if (page == null || page.doc != form.doc) {
                return Status.BAD_HANDLE;
            }
            PDTerminalField field = form.field(fieldName);
            if (field == null && form.free(fieldName)) {
                field = form.newField(fieldType);
                if (field == null) {
                    return PDFException.ERRCODE_PARAM;
                }
                field.getCOSObject().setItem(COSName.KIDS, new COSArray());
                form.attach(field.getCOSObject(), fieldName);
            } else if (field == null || fieldType == PDFFormField.TYPE_UNKNOWN || FormRef.type(field) != fieldType) {
                return PDFException.ERRCODE_PARAM;
            } else {
                field = form.unmerge(field);
            }
            COSArray kids = field.getCOSObject().getCOSArray(COSName.KIDS);
            PDAnnotationWidget w = new PDAnnotationWidget();
            w.setRectangle(Geometry.rect(rect));
            w.setPage(page.page);
            w.setPrinted(true);
            w.getCOSObject().setItem(COSName.PARENT, field);
            kids.add(w);
            if (fieldType == PDFFormField.TYPE_CHECKBOX || fieldType == PDFFormField.TYPE_RADIOBUTTON) {
                boolean radio = fieldType == PDFFormField.TYPE_RADIOBUTTON;
                onOff(form, w, radio ? "Choice" + kids.size() : "Yes", radio);
            }
            Out.set(formControlHandle, Annots.insert(page, w.getCOSObject(), -1));
            return 0;
        });
    }

    /** Gives a check box or radio button widget an on and an Off appearance, and turns it off. */
    private static void onOff(FormRef form, PDAnnotationWidget w, String on, boolean radio) throws IOException {
        PDRectangle r = w.getRectangle();
        float width = r.getWidth();
        float height = r.getHeight();
        float m = Math.min(width, height) / 4;
        COSDictionary states = new COSDictionary();
        for (String state : new String[] {on, COSName.Off.getName()}) {
            PDAppearanceStream s = new PDAppearanceStream(form.doc.pd);
            s.setBBox(new PDRectangle(width, height));
            try (PDAppearanceContentStream cs = new PDAppearanceContentStream(s)) {
                if (state.equals(on) && radio) {
                    cs.addRect(m, m, width - 2 * m, height - 2 * m);
                    cs.fill();
                } else if (state.equals(on)) {
                    cs.moveTo(m, m);
                    cs.lineTo(width - m, height - m);
                    cs.moveTo(m, height - m);
                    cs.lineTo(width - m, m);
                    cs.stroke();
                }
            }
            states.setItem(state, s);
        }
        PDAppearanceDictionary ap = new PDAppearanceDictionary();
        ap.getCOSObject().setItem(COSName.N, states);
        w.setAppearance(ap);
        w.setAppearanceState(COSName.Off.getName());
    }

    @Implementation
    protected int Na_removeField(long formHandle, String fieldName) {
        return with(formHandle, form -> {
            PDField field = form.acro().getField(fieldName);
            if (field == null) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            form.remove(field);
            return 0;
        });
    }

    @Implementation
    protected int Na_renameField(long formHandle, String fieldName, String newFieldName) {
        return with(formHandle, form -> {
            PDField field = form.acro().getField(fieldName);
            if (field == null) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            if (!form.free(newFieldName) || newFieldName.startsWith(fieldName + ".")) {
                return PDFException.ERRCODE_PARAM;
            }
            form.detach(field.getCOSObject());
            form.attach(field.getCOSObject(), newFieldName);
            form.doc.touch();
            return 0;
        });
    }

    @Implementation
    protected boolean Na_validateFieldName(long formHandle, String fieldName, int fieldType, Integer result) {
        boolean[] valid = {false};
        Out.set(result, with(formHandle, form -> {
            PDTerminalField field = form.field(fieldName);
            valid[0] = form.free(fieldName) || field != null && FormRef.type(field) == fieldType;
            return 0;
        }));
        return valid[0];
    }

    @Implementation
    protected int Na_getControlAtPos(long formHandle, long pageHandle, float x, float y, float tolerance,
            int typeFilter, Long formControlHandle) {
        return controlAt(formHandle, pageHandle, null, x, y, tolerance, typeFilter, formControlHandle);
    }

    @Implementation
    protected int Na_getControlAtDevicePos(long formHandle, long pageHandle, Matrix displayMatrix, int deviceX,
            int deviceY, float tolerance, int typeFilter, Long formControlHandle) {
        return controlAt(formHandle, pageHandle, displayMatrix, deviceX, deviceY, tolerance, typeFilter,
            formControlHandle);
    }

    /** The topmost shown widget of a field of typeFilter (0 any) within tolerance of a page or device point. */
    private static int controlAt(long formHandle, long pageHandle, Matrix device, float x, float y, float tolerance,
            int typeFilter, Long formControlHandle) {
        Page page = Page.of(pageHandle);
        return with(formHandle, form -> {
            if (page == null || page.doc != form.doc) {
                return Status.BAD_HANDLE;
            }
            Point2D p = new Point2D.Float(x, y);
            try {
                p = device == null ? p : Geometry.toAffine(device).inverseTransform(p, null);
            } catch (NoninvertibleTransformException e) {
                return PDFException.ERRCODE_PARAM;
            }
            Map<COSDictionary, PDTerminalField> owners = form.widgetFields();
            List<PDAnnotation> annots = page.page.getAnnotations();
            for (int i = annots.size() - 1; i >= 0; i--) {
                PDAnnotation a = annots.get(i);
                PDTerminalField f = owners.get(a.getCOSObject());
                PDRectangle r = a.getRectangle();
                if (f != null && r != null && !a.isHidden() && (typeFilter == 0 || FormRef.type(f) == typeFilter)
                        && p.getX() >= r.getLowerLeftX() - tolerance && p.getX() <= r.getUpperRightX() + tolerance
                        && p.getY() >= r.getLowerLeftY() - tolerance && p.getY() <= r.getUpperRightY() + tolerance) {
                    Out.set(formControlHandle, AnnotRef.handle(page, a));
                    return 0;
                }
            }
            return PDFException.ERRCODE_NOTFOUND;
        });
    }

    @Implementation
    protected int Na_getDefaultAppearance(long formHandle, DefaultAppearance appearance) {
        return with(formHandle, form -> {
            FormRef.readAppearance(form.acro().getDefaultAppearance(), form.acro().getDefaultResources(), appearance);
            return 0;
        });
    }

    @Implementation
    protected int Na_setDefaultAppearance(long formHandle, DefaultAppearance appearance) {
        return with(formHandle, form -> {
            PDAcroForm acro = form.acro();
            acro.setDefaultAppearance(FormRef.writeAppearance(appearance, acro.getDefaultAppearance(),
                FormRef.resources(acro)));
            form.doc.touch();
            return 0;
        });
    }

    @Implementation
    protected int Na_getAlignment(long formHandle, Integer alignment) {
        return with(formHandle, form -> {
            Out.set(alignment, form.acro().getQ());
            return 0;
        });
    }

    @Implementation
    protected int Na_setAlignment(long formHandle, int alignment) {
        return with(formHandle, form -> {
            form.acro().setQ(alignment);
            form.doc.touch();
            return 0;
        });
    }

    @Implementation
    protected boolean Na_needConstructAppearances(long formHandle, Integer ret) {
        boolean[] need = {false};
        Out.set(ret, with(formHandle, form -> {
            need[0] = form.acro().getNeedAppearances();
            return 0;
        }));
        return need[0];
    }

    @Implementation
    protected int Na_setConstructAppearances(long formHandle, boolean bNCA) {
        return with(formHandle, form -> {
            form.acro().setNeedAppearances(bNCA);
            form.doc.touch();
            return 0;
        });
    }

    @Implementation
    protected String[] Na_getFieldsInCalculationOrder(long formHandle, Integer ret) {
        List<String> names = new ArrayList<>();
        Out.set(ret, with(formHandle, form -> {
            form.acro().getCalcOrder().forEach(f -> names.add(f.getFullyQualifiedName()));
            return 0;
        }));
        return names.toArray(new String[0]);
    }

    @Implementation
    protected int Na_setFieldsInCalculationOrder(long formHandle, String[] fieldNames) {
        return with(formHandle, form -> {
            List<PDField> order = new ArrayList<>();
            for (String name : fieldNames) {
                PDField f = form.field(name);
                if (f == null) {
                    return PDFException.ERRCODE_NOTFOUND;
                }
                order.add(f);
            }
            form.acro().setCalcOrder(order);
            form.doc.touch();
            return 0;
        });
    }

    /** Resets the listed fields (and those below them), or all others; no names means every field. */
    @Implementation
    protected int Na_reset(long formHandle, String[] filters, boolean include) {
        return with(formHandle, form -> {
            for (PDTerminalField f : form.fields(null)) {
                boolean listed = false;
                for (String name : filters == null ? new String[0] : filters) {
                    listed |= FormRef.matches(f.getFullyQualifiedName(), name);
                }
                if (filters == null || filters.length == 0 || listed == include) {
                    form.reset(f);
                }
            }
            return 0;
        });
    }

    @Implementation
    protected int Na_beginFormFiller(long formHandle, Long formFillerHandler) {
        return with(formHandle, form -> {
            form.doc.filler = new ShadowPDFFormFiller.Filler(formHandle);
            Out.set(formFillerHandler, Handles.put(form.doc.filler));
            return 0;
        });
    }

    @Implementation
    protected int Na_endFormFiller(long fillerHandle) {
        ShadowPDFFormFiller.Filler filler = ShadowPDFFormFiller.Filler.of(fillerHandle);
        if (filler == null) {
            return Status.BAD_HANDLE;
        }
        FormRef.of(filler.form).doc.filler = null;
        Handles.remove(fillerHandle);
        return 0;
    }

    @Implementation
    protected int Na_exportToFDF(long formHandle, long fdfFileHandle) {
        return export(formHandle, fdfFileHandle, false);
    }

    @Implementation
    protected int Na_exportToXML(long formHandle, long xmlFileHandle) {
        return export(formHandle, xmlFileHandle, true);
    }

    @Implementation
    protected int Na_importFromFDF(long formHandle, long fdfFileHandle) {
        return load(formHandle, fdfFileHandle, false);
    }

    @Implementation
    protected int Na_importFromXML(long formHandle, long xmlFileHandle) {
        return load(formHandle, xmlFileHandle, true);
    }

    private static int export(long formHandle, long fileHandle, boolean xml) {
        FileData file = FileData.of(fileHandle);
        return with(formHandle, form -> {
            if (file == null) {
                return Status.BAD_HANDLE;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (FDFDocument fdf = form.acro().exportFDF()) {
                if (xml) {
                    try (Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
                        fdf.saveXFDF(w);
                    }
                } else {
                    fdf.save(out);
                }
            }
            file.writeAll(out.toByteArray());
            return 0;
        });
    }

    private static int load(long formHandle, long fileHandle, boolean xml) {
        FileData file = FileData.of(fileHandle);
        return with(formHandle, form -> {
            if (file == null) {
                return Status.BAD_HANDLE;
            }
            byte[] data = file.readAll();
            // Loader.loadFDF(InputStream) closes its buffer before the lazy objects are read.
            try (FDFDocument fdf = xml ? Loader.loadXFDF(new ByteArrayInputStream(data))
                    : new FDFParser(new RandomAccessReadBuffer(data)).parse()) {
                form.acro().importFDF(fdf);
            }
            form.fields(null).forEach(form::changed);
            return 0;
        });
    }
}
