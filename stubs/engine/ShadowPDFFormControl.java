/*
 * Part of the stand-in for the absent native engine (see README): form controls. A control is
 * the widget annotation of a field: its handle is the annotation handle (AnnotRef), so the Widget
 * and Annot natives it inherits work on it too. The export value of a check box or radio button
 * control is its entry in the field's /Opt, or else the name of its on appearance state.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.form.PDFFormControl;

import java.io.IOException;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFFormControl.class)
public class ShadowPDFFormControl extends ShadowWidget {

    /** The body of a control native: the control's form, field and widget. */
    private interface Job {
        int run(FormRef form, PDTerminalField field, PDAnnotationWidget widget) throws IOException;
    }

    private static int with(long controlHandle, Job job) {
        AnnotRef control = AnnotRef.of(controlHandle);
        FormRef form = control == null ? null : FormRef.of(FormRef.handle(control.page.doc, false));
        PDTerminalField field = form == null ? null : form.widgetFields().get(control.annot.getCOSObject());
        if (field == null) {
            return Status.BAD_HANDLE;
        }
        try {
            return job.run(form, field, new PDAnnotationWidget(control.annot.getCOSObject()));
        } catch (IOException | RuntimeException e) {
            return Status.of(e);
        }
    }

    /** The name of the widget's on appearance state, or null. */
    private static String onState(PDAnnotationWidget w) {
        COSDictionary ap = w.getCOSObject().getCOSDictionary(COSName.AP);
        COSDictionary normal = ap == null ? null : ap.getCOSDictionary(COSName.N);
        for (COSName state : normal == null ? java.util.Set.<COSName>of() : normal.keySet()) {
            if (!state.equals(COSName.Off)) {
                return state.getName();
            }
        }
        return null;
    }

    /** The export value of a button's widget, or null. */
    private static String exportValue(PDTerminalField f, PDAnnotationWidget w) {
        COSArray opt = f.getCOSObject().getCOSArray(COSName.OPT);
        int index = f.getWidgets().indexOf(w);
        return !(f instanceof PDButton) ? null
            : opt != null && index < opt.size() && opt.getObject(index) instanceof COSString
                ? ((COSString) opt.getObject(index)).getString() : onState(w);
    }

    @Implementation
    protected String Na_getFieldName(long formControlHandle, Integer ret) {
        String[] name = {null};
        Out.set(ret, with(formControlHandle, (form, f, w) -> {
            name[0] = f.getFullyQualifiedName();
            return 0;
        }));
        return name[0];
    }

    @Implementation
    protected String Na_getExportValue(long formControlHandle, Integer ret) {
        String[] value = {null};
        Out.set(ret, with(formControlHandle, (form, f, w) -> {
            value[0] = exportValue(f, w);
            return value[0] == null ? PDFException.ERRCODE_NOTFOUND : 0;
        }));
        return value[0];
    }

    @Implementation
    protected int Na_setExportValue(long formControlHandle, String exportValue) {
        return with(formControlHandle, (form, f, w) -> {
            String old = onState(w);
            COSArray opt = f.getCOSObject().getCOSArray(COSName.OPT);
            if (old == null) {
                return PDFException.ERRCODE_INVALIDTYPE;
            } else if (opt != null) {
                opt.set(f.getWidgets().indexOf(w), new COSString(exportValue));
            } else {
                COSName from = COSName.getPDFName(old);
                COSName to = COSName.getPDFName(exportValue);
                COSDictionary ap = w.getCOSObject().getCOSDictionary(COSName.AP);
                for (COSName mode : new COSName[] {COSName.N, COSName.D}) {
                    COSDictionary states = ap.getCOSDictionary(mode);
                    if (states != null && states.containsKey(from)) {
                        states.setItem(to, states.getItem(from));
                        states.removeItem(from);
                    }
                }
                for (COSDictionary d : new COSDictionary[] {w.getCOSObject(), f.getCOSObject()}) {
                    for (COSName key : new COSName[] {COSName.AS, COSName.V, COSName.DV}) {
                        if (from.equals(d.getCOSName(key))) {
                            d.setItem(key, to);
                        }
                    }
                }
            }
            form.doc.touch();
            return 0;
        });
    }

    @Implementation
    protected boolean Na_isChecked(long formControlHandle, Integer ret) {
        boolean[] checked = {false};
        Out.set(ret, with(formControlHandle, (form, f, w) -> {
            String on = onState(w);
            checked[0] = on != null && w.getAppearanceState() != null && on.equals(w.getAppearanceState().getName());
            return 0;
        }));
        return checked[0];
    }

    @Implementation
    protected int Na_setChecked(long formControlHandle, boolean bChecked) {
        return with(formControlHandle, (form, f, w) -> {
            String on = onState(w);
            if (!(f instanceof PDCheckBox || f instanceof PDRadioButton) || on == null) {
                return PDFException.ERRCODE_INVALIDTYPE;
            }
            if (bChecked || on.equals(w.getAppearanceState().getName())) {
                ((PDButton) f).setValue(bChecked ? exportValue(f, w) : COSName.Off.getName());
                form.changed(f);
            }
            return 0;
        });
    }

    @Implementation
    protected boolean Na_isDefaultChecked(long formControlHandle, Integer ret) {
        boolean[] checked = {false};
        Out.set(ret, with(formControlHandle, (form, f, w) -> {
            String on = onState(w);
            checked[0] = on != null && f instanceof PDButton && on.equals(((PDButton) f).getDefaultValue());
            return 0;
        }));
        return checked[0];
    }

    @Implementation
    protected int Na_setDefaultChecked(long formControlHandle, boolean bDefaultChecked) {
        return with(formControlHandle, (form, f, w) -> {
            String on = onState(w);
            if (!(f instanceof PDCheckBox || f instanceof PDRadioButton) || on == null) {
                return PDFException.ERRCODE_INVALIDTYPE;
            }
            if (bDefaultChecked || on.equals(((PDButton) f).getDefaultValue())) {
                f.getCOSObject().setName(COSName.DV, bDefaultChecked ? on : COSName.Off.getName());
                form.doc.touch();
            }
            return 0;
        });
    }

    @Implementation
    protected int Na_getIndex(long formHandle, long formControlHandle, Integer index) {
        FormRef owner = FormRef.of(formHandle);
        return with(formControlHandle, (form, f, w) -> {
            if (owner == null || owner.doc != form.doc) {
                return Status.BAD_HANDLE;
            }
            Out.set(index, f.getWidgets().indexOf(w));
            return 0;
        });
    }

    /** Runs the control's scripts of a trigger, with the field as event.target. */
    @Implementation
    protected int Na_doJavaScriptAction(long formControlHandle, int triggerID) {
        return with(formControlHandle, (form, f, w) ->
            FieldScripts.runControl(formControlHandle, triggerID, FieldScripts.event(form, f, FormRef.value(f), false)));
    }
}
