/*
 * Part of the stand-in for the absent native engine (see README): form fields, found by full
 * name in the PDAcroForm of the form handle (see FormRef). A property that a field's type does not
 * have (max length of a check box ...) answers "not found". The value of a choice field is its
 * first selected item; its default value likewise. A change to what a field shows rebuilds its
 * appearance (PDFBox) and is reported to the app (FormActionHandler).
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.DefaultAppearance;
import com.zaltero.gsdk.pdf.form.PDFFormField;
import com.zaltero.gsdk.pdf.form.PDFFormField.ChoiceOption;
import com.zaltero.gsdk.pdf.form.PDFFormField.KeyStrokeEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDListBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.pdmodel.interactive.form.PDVariableText;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFFormField.class)
public class ShadowPDFFormField {

    /** The body of a field native: its status, IOException and PDFBox's refusals mapped. */
    interface Job {
        int run(FormRef form, PDTerminalField field) throws IOException;
    }

    /** A field property; null is "not found". */
    private interface Getter<T> {
        T get(FormRef form, PDTerminalField field) throws IOException;
    }

    static int with(long formHandle, String fieldName, Job job) {
        FormRef form = FormRef.of(formHandle);
        if (form == null) {
            return Status.BAD_HANDLE;
        }
        PDTerminalField field = form.field(fieldName);
        if (field == null) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        try {
            return job.run(form, field);
        } catch (IOException | RuntimeException e) {
            return Status.of(e);
        }
    }

    /** Runs a getter; its status goes into ret. */
    @SuppressWarnings("unchecked")
    private static <T> T get(long formHandle, String fieldName, Integer ret, Getter<T> getter) {
        Object[] value = {null};
        Out.set(ret, with(formHandle, fieldName, (form, f) -> {
            value[0] = getter.get(form, f);
            return value[0] == null ? PDFException.ERRCODE_NOTFOUND : 0;
        }));
        return (T) value[0];
    }

    /** Runs a setter on a field of kind (else "not found"); restyle rebuilds the appearance. */
    private static <T> int set(long formHandle, String fieldName, Class<T> kind, boolean restyle, Setter<T> setter) {
        return with(formHandle, fieldName, (form, f) -> {
            if (!kind.isInstance(f)) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            setter.set(kind.cast(f));
            if (restyle && f instanceof PDVariableText) {
                form.acro().refreshAppearances(List.of(f));
            }
            form.changed(f);
            return 0;
        });
    }

    private interface Setter<T> {
        void set(T field) throws IOException;
    }

    // ---- type, flags, values, names ----

    @Implementation
    protected int Na_getType(long handle, String fieldName, Integer type) {
        return with(handle, fieldName, (form, f) -> {
            Out.set(type, FormRef.type(f));
            return 0;
        });
    }

    @Implementation
    protected int Na_getFlags(long handle, String fieldName, Integer flags) {
        return with(handle, fieldName, (form, f) -> {
            Out.set(flags, FormRef.sdkFlags(FormRef.type(f), f.getFieldFlags()));
            return 0;
        });
    }

    @Implementation
    protected int Na_setFlags(long handle, String fieldName, int flags) {
        return set(handle, fieldName, PDTerminalField.class, true,
            f -> f.setFieldFlags(FormRef.pdfFlags(FormRef.type(f), flags, f.getFieldFlags())));
    }

    @Implementation
    protected String Na_getValue(long handle, String fieldName, Integer ret) {
        return get(handle, fieldName, ret, (form, f) -> FormRef.value(f));
    }

    @Implementation
    protected int Na_setValue(long handle, String fieldName, String value) {
        return set(handle, fieldName, PDTerminalField.class, false, f -> f.setValue(value));
    }

    @Implementation
    protected String Na_getDefaultValue(long handle, String fieldName, Integer ret) {
        return get(handle, fieldName, ret, (form, f) -> FormRef.defaultValue(f));
    }

    @Implementation
    protected int Na_setDefaultValue(long handle, String fieldName, String value) {
        return set(handle, fieldName, PDTerminalField.class, false, f -> {
            if (f instanceof PDChoice) {
                ((PDChoice) f).setDefaultValue(value);
            } else if (f instanceof PDButton) {
                ((PDButton) f).setDefaultValue(value);
            } else if (f instanceof PDTextField) {
                ((PDTextField) f).setDefaultValue(value);
            } else {
                throw new IllegalArgumentException("no default value");
            }
        });
    }

    @Implementation
    protected String Na_getAlternateName(long handle, String fieldName, Integer ret) {
        return get(handle, fieldName, ret, (form, f) -> f.getAlternateFieldName());
    }

    @Implementation
    protected int Na_setAlternateName(long handle, String fieldName, String alternateName) {
        return set(handle, fieldName, PDTerminalField.class, false, f -> f.setAlternateFieldName(alternateName));
    }

    @Implementation
    protected String Na_getMappingName(long handle, String fieldName, Integer ret) {
        return get(handle, fieldName, ret, (form, f) -> f.getMappingName());
    }

    @Implementation
    protected int Na_setMappingName(long handle, String fieldName, String mappingName) {
        return set(handle, fieldName, PDTerminalField.class, false, f -> f.setMappingName(mappingName));
    }

    // ---- text layout: max length, alignment, default appearance ----

    @Implementation
    protected int Na_getMaxLen(long handle, String fieldName, Integer len) {
        return with(handle, fieldName, (form, f) -> {
            Out.set(len, f instanceof PDTextField ? ((PDTextField) f).getMaxLen() : -1);
            return f instanceof PDTextField ? 0 : PDFException.ERRCODE_NOTFOUND;
        });
    }

    @Implementation
    protected int Na_setMaxLen(long handle, String fieldName, int maxLen) {
        return set(handle, fieldName, PDTextField.class, true, f -> f.setMaxLen(maxLen));
    }

    @Implementation
    protected int Na_getAlignment(long handle, String fieldName, Integer alignment) {
        return with(handle, fieldName, (form, f) -> {
            if (!(f instanceof PDVariableText)) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            Out.set(alignment, ((PDVariableText) f).getQ());
            return 0;
        });
    }

    @Implementation
    protected int Na_setAlignment(long handle, String fieldName, int alignment) {
        return set(handle, fieldName, PDVariableText.class, true, f -> f.setQ(alignment));
    }

    @Implementation
    protected int Na_getDefaultAppearance(long handle, String fieldName, DefaultAppearance appearance) {
        return with(handle, fieldName, (form, f) -> {
            if (!(f instanceof PDVariableText)) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            FormRef.readAppearance(((PDVariableText) f).getDefaultAppearance(), form.acro().getDefaultResources(),
                appearance);
            return 0;
        });
    }

    @Implementation
    protected int Na_setDefaultAppearance(long handle, String fieldName, DefaultAppearance appearance) {
        return set(handle, fieldName, PDVariableText.class, true, f -> {
            f.setDefaultAppearance(FormRef.writeAppearance(appearance, f.getDefaultAppearance(),
                    FormRef.resources(f.getAcroForm())));
        });
    }

    // ---- choice options ----

    @Implementation
    protected ChoiceOption[] Na_getOptions(long handle, String fieldName, Integer ret) {
        return get(handle, fieldName, ret, (form, f) -> {
            if (!(f instanceof PDChoice)) {
                return null;
            }
            PDChoice c = (PDChoice) f;
            List<String> values = c.getOptionsExportValues();
            List<String> labels = c.getOptionsDisplayValues();
            ChoiceOption[] options = new ChoiceOption[values.size()];
            for (int i = 0; i < options.length; i++) {
                options[i] = new ChoiceOption();
                options[i].optionValue = values.get(i);
                options[i].optionLabel = labels.get(i);
                options[i].selected = c.getValue().contains(values.get(i));
                options[i].defaultSelected = c.getDefaultValue().contains(values.get(i));
            }
            return options;
        });
    }

    @Implementation
    protected int Na_setOptions(long handle, String fieldName, ChoiceOption[] options) {
        return set(handle, fieldName, PDChoice.class, true, c -> {
            List<String> values = new ArrayList<>();
            List<String> labels = new ArrayList<>();
            List<String> selected = new ArrayList<>();
            COSArray defaults = new COSArray();
            for (ChoiceOption o : options) {
                values.add(o.optionValue);
                labels.add(o.optionLabel == null ? o.optionValue : o.optionLabel);
                if (o.selected) {
                    selected.add(o.optionValue);
                }
                if (o.defaultSelected) {
                    defaults.add(new COSString(o.optionValue));
                }
            }
            if (values.equals(labels)) {
                c.setOptions(values);
            } else {
                c.setOptions(values, labels);
            }
            FormRef.of(handle).choose(c, selected);
            c.getCOSObject().setItem(COSName.DV, defaults.size() == 1 ? defaults.get(0) : defaults);
        });
    }

    @Implementation
    protected int Na_getTopVisibleIndex(long handle, String fieldName, Integer index) {
        return with(handle, fieldName, (form, f) -> {
            if (!(f instanceof PDListBox)) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            Out.set(index, ((PDListBox) f).getTopIndex());
            return 0;
        });
    }

    @Implementation
    protected int Na_setTopVisibleIndex(long handle, String fieldName, int index) {
        return set(handle, fieldName, PDListBox.class, true, f -> f.setTopIndex(index));
    }

    // ---- controls ----

    /** The field's widgets on the page of pageHandle. */
    private static List<PDAnnotationWidget> controls(PDTerminalField f, Page page) {
        List<PDAnnotationWidget> on = new ArrayList<>();
        COSArray annots = page.page.getCOSObject().getCOSArray(COSName.ANNOTS);
        for (PDAnnotationWidget w : f.getWidgets()) {
            if (annots != null && annots.indexOfObject(w.getCOSObject()) >= 0) {
                on.add(w);
            }
        }
        return on;
    }

    @Implementation
    protected int Na_countControls(long formHandle, long pageHandle, String fieldName, Integer count) {
        Page page = Page.of(pageHandle);
        return with(formHandle, fieldName, (form, f) -> {
            if (page == null || page.doc != form.doc) {
                return Status.BAD_HANDLE;
            }
            Out.set(count, controls(f, page).size());
            return 0;
        });
    }

    @Implementation
    protected int Na_getControl(long formHandle, long pageHandle, String fieldName, int index, Long formControl) {
        Page page = Page.of(pageHandle);
        return with(formHandle, fieldName, (form, f) -> {
            if (page == null || page.doc != form.doc) {
                return Status.BAD_HANDLE;
            }
            List<PDAnnotationWidget> on = controls(f, page);
            if (index >= on.size()) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            Out.set(formControl, AnnotRef.handle(page, on.get(index)));
            return 0;
        });
    }

    /** Takes the control off its page and out of the field; the field goes with its last control. */
    @Implementation
    protected int Na_removeControl(long formHandle, String fieldName, long controlHandle) {
        AnnotRef control = AnnotRef.of(controlHandle);
        return with(formHandle, fieldName, (form, f) -> {
            if (control == null) {
                return Status.BAD_HANDLE;
            }
            List<PDAnnotationWidget> widgets = f.getWidgets();
            if (widgets.stream().noneMatch(w -> w.getCOSObject() == control.annot.getCOSObject())) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            if (form.removeWidget(f, control.annot.getCOSObject())) {
                form.changed(f);
            }
            return 0;
        });
    }

    // ---- trigger actions (the shared action lists) ----

    private interface ListJob {
        int run(ActionList list);
    }

    private static int actions(long handle, String fieldName, int trigger, ListJob job) {
        return with(handle, fieldName, (form, f) -> {
            ActionList list = ActionList.ofField(form.doc, f.getCOSObject(), trigger);
            return list == null ? PDFException.ERRCODE_PARAM : job.run(list);
        });
    }

    @Implementation
    protected int Na_countActions(long handle, String fieldName, int trigger, Integer count) {
        return actions(handle, fieldName, trigger, list -> list.count(count));
    }

    @Implementation
    protected int Na_getAction(long handle, String fieldName, int trigger, int index, Long actionHandle) {
        return actions(handle, fieldName, trigger, list -> list.get(index, actionHandle));
    }

    @Implementation
    protected int Na_setAction(long handle, String fieldName, int trigger, int index, long actionHandle) {
        return actions(handle, fieldName, trigger, list -> list.set(index, actionHandle));
    }

    @Implementation
    protected int Na_insertAction(long handle, String fieldName, int trigger, int index, long actionHandle) {
        return actions(handle, fieldName, trigger, list -> list.insert(index, actionHandle));
    }

    @Implementation
    protected int Na_removeAction(long handle, String fieldName, int trigger, int index) {
        return actions(handle, fieldName, trigger, list -> list.remove(index));
    }

    @Implementation
    protected int Na_removeAllActions(long handle, String fieldName, int trigger) {
        return actions(handle, fieldName, trigger, ActionList::removeAll);
    }

    // ---- field scripts (see FieldScripts); a field without a script passes ----

    private static int ran(int status) {
        return status == PDFException.ERRCODE_NOTFOUND ? 0 : status;
    }

    @Implementation
    protected int Na_validateValue(long handle, String fieldName, String value, Boolean isAvail) {
        return with(handle, fieldName, (form, f) -> {
            ScriptableObject event = FieldScripts.event(form, f, value, true);
            int status = FieldScripts.run(form, f, PDFFormField.TRIGGER_FORMFIELD_WV, event);
            Out.set(isAvail, FieldScripts.rc(event));
            return ran(status);
        });
    }

    /** The new value: the change put over the selection, or the whole value when committing; unchanged if refused. */
    @Implementation
    protected String Na_validateKeyStrokeEvent(long handle, String fieldName, KeyStrokeEvent ks, Boolean rc,
            Integer ret) {
        String[] result = {ks.currentValue};
        Out.set(ret, with(handle, fieldName, (form, f) -> {
            String value = ks.currentValue != null ? ks.currentValue : FormRef.value(f);
            int start = Math.min(ks.start, value.length());
            int end = Math.min(ks.end, value.length());
            ScriptableObject event = FieldScripts.event(form, f, value, ks.willCommit);
            event.put("change", event, ks.inputValue == null ? "" : ks.inputValue);
            event.put("selStart", event, start);
            event.put("selEnd", event, end);
            int status = FieldScripts.run(form, f, PDFFormField.TRIGGER_FORMFIELD_KS, event);
            boolean ok = FieldScripts.rc(event);
            Out.set(rc, ok);
            result[0] = !ok ? value : ks.willCommit ? FieldScripts.get(event, "value")
                : value.substring(0, start) + FieldScripts.get(event, "change") + value.substring(end);
            return ran(status);
        }));
        return result[0];
    }

    /** Runs the calculate script; the value it gives becomes the field's value. */
    @Implementation
    protected int Na_calculate(long handle, String fieldName) {
        return with(handle, fieldName, (form, f) -> {
            String value = FormRef.value(f);
            ScriptableObject event = FieldScripts.event(form, f, value, true);
            int status = FieldScripts.run(form, f, PDFFormField.TRIGGER_FORMFIELD_FC, event);
            String computed = FieldScripts.get(event, "value");
            if (status == 0 && FieldScripts.rc(event) && !computed.equals(value)) {
                f.setValue(computed);
                form.changed(f);
            }
            return ran(status);
        });
    }

    /** Runs the format script; a text field then shows the formatted text while its value stays. */
    @Implementation
    protected int Na_format(long handle, String fieldName, Boolean isFormated) {
        return with(handle, fieldName, (form, f) -> {
            ScriptableObject event = FieldScripts.event(form, f, FormRef.value(f), true);
            int status = FieldScripts.run(form, f, PDFFormField.TRIGGER_FORMFIELD_WF, event);
            if (status == 0 && FieldScripts.rc(event) && f instanceof PDTextField) {
                COSBase value = f.getCOSObject().getItem(COSName.V);
                f.setValue(FieldScripts.get(event, "value"));
                f.getCOSObject().setItem(COSName.V, value);
                form.changed(f);
            }
            Out.set(isFormated, status == 0);
            return ran(status);
        });
    }
}
