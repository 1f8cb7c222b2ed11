/*
 * Part of the stand-in for the absent native engine (see README): form fields in the document's
 * JavaScript runtime (Js). this.getField(name) gives a field object (name, type, value read and
 * written, defaultValue) or null. Field scripts run the field's /AA actions of a trigger with an
 * `event` object: value, change, selStart, selEnd, willCommit, rc (true unless the script says
 * false), target (the field object) and name (Keystroke, Format, Validate, Calculate, or the
 * control trigger's). A field value that reads as a number reaches scripts as a number, as in
 * viewers, so that sums add.
 */
package engine;

import com.zaltero.gsdk.PDFException;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;

public final class FieldScripts {
    /** event.name of the field triggers (PDFFormField.TRIGGER_FORMFIELD_*). */
    private static final String[] NAMES = {"Keystroke", "Format", "Validate", "Calculate"};
    /** event.name of the control triggers (Annot.TRIGGER_ANNOT_*). */
    private static final String[] CONTROL_NAMES = {"Mouse Enter", "Mouse Exit", "Mouse Down", "Mouse Up", "Focus",
        "Blur", "Open", "Close", "Visible", "Invisible"};
    /** The script types of field.type, by SDK field type. */
    private static final String[] TYPES = {"", "button", "checkbox", "radiobutton", "combobox", "listbox", "text"};

    private FieldScripts() {
    }

    /** Adds this.getField to a runtime. */
    public static void members(Js js) {
        Js.function(js.docObject, "getField", a -> {
            FormRef form = FormRef.of(FormRef.handle(js.doc, false));
            PDTerminalField f = form == null ? null : form.field(Js.str(a, 0, "cName", null));
            return f == null ? null : field(js, form, f.getFullyQualifiedName());
        });
    }

    /** The script object of the field of that name. */
    private static ScriptableObject field(Js js, FormRef form, String name) {
        ScriptableObject o = js.newObject();
        Js.property(o, "name", () -> name, null);
        Js.property(o, "type", () -> TYPES[FormRef.type(form.field(name))], null);
        Js.property(o, "value", () -> number(FormRef.value(form.field(name))), v -> {
            PDTerminalField f = form.field(name);
            try {
                f.setValue(Context.toString(v));
                form.changed(f);
            } catch (IOException | RuntimeException e) {
                throw new WrappedException(new PDFException(Status.of(e)));
            }
        });
        Js.property(o, "defaultValue", () -> number(FormRef.defaultValue(form.field(name))), null);
        return o;
    }

    private static Object number(String value) {
        try {
            return value.trim().isEmpty() ? value : (Object) Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** A new event for a script of field f, with its value and willCommit; rc starts true. */
    public static ScriptableObject event(FormRef form, PDTerminalField f, String value, boolean willCommit) {
        Js js = Js.of(form.doc);
        ScriptableObject e = js.newObject();
        e.put("value", e, value);
        e.put("change", e, "");
        e.put("willCommit", e, willCommit);
        e.put("rc", e, true);
        e.put("target", e, field(js, form, f.getFullyQualifiedName()));
        return e;
    }

    /** Runs field f's scripts of a PDFFormField trigger with event; ERRCODE_NOTFOUND when it has none. */
    public static int run(FormRef form, PDTerminalField f, int trigger, ScriptableObject event) {
        event.put("name", event, NAMES[trigger]);
        return ActionList.ofField(form.doc, f.getCOSObject(), trigger).runJavaScript(event);
    }

    /** Runs a control's scripts of an Annot trigger (0..9) with event; ERRCODE_NOTFOUND when it has none. */
    public static int runControl(long control, int trigger, ScriptableObject event) {
        ActionList list = ActionList.ofAnnot(control, trigger);
        if (list == null) {
            return PDFException.ERRCODE_PARAM;
        }
        event.put("name", event, CONTROL_NAMES[trigger]);
        return list.runJavaScript(event);
    }

    public static boolean rc(ScriptableObject event) {
        return Context.toBoolean(event.get("rc", event));
    }

    public static String get(ScriptableObject event, String member) {
        return Context.toString(event.get(member, event));
    }
}
