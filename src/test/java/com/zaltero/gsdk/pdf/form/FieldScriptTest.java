/*
 * Checks the JavaScript actions attached to form-field and control triggers: editing the action
 * lists, then running calculate, format, validate, keystroke and mouse-up scripts. Fields come
 * from the shared Forms helpers. Script output is read back from field values, from the alerts a
 * FormFillerTest.Recorder collects, and from the saved widget appearance read with PDFBox. Action
 * lists and calculated values must survive a save and reload.
 */
package com.zaltero.gsdk.pdf.form;

import static com.zaltero.gsdk.pdf.Saved.save;
import static com.zaltero.gsdk.pdf.form.Forms.add;
import static com.zaltero.gsdk.pdf.form.Forms.field;
import static com.zaltero.gsdk.pdf.form.Forms.form;
import static com.zaltero.gsdk.pdf.form.Forms.reopen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltero.gsdk.pdf.action.PDFAction;
import com.zaltero.gsdk.pdf.action.PDFJavascriptAction;
import com.zaltero.gsdk.pdf.annots.Annot;
import com.zaltero.gsdk.pdf.form.PDFFormField.KeyStrokeEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FieldScriptTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Wraps a script in a JavaScript action ready to insert into a trigger's list.
     */
    private static PDFAction js(String script) throws Exception {
        return PDFAction.createJavascriptAction(script);
    }

    @Test
    public void editsTheActionListsOfFieldTriggers() throws Exception {
        PDFForm form = form(1);
        add(form, 0, "a", PDFFormField.TYPE_TEXTFIELD, 10, 10);
        PDFFormField a = field(form, "a");
        int calc = PDFFormField.TRIGGER_FORMFIELD_FC;
        assertEquals(0, a.countActions(calc));
        assertTrue(a.insertAction(calc, 0, js("event.value = 1;")));
        // Inserting at 1 appends after the first action. setAction then replaces action 0 in
        // place.
        assertTrue(a.insertAction(calc, 1, js("event.value += 1;")));
        assertTrue(a.setAction(calc, 0, js("event.value = 2;")));
        assertTrue(a.removeAction(calc, 1));
        // An index past the end is refused with false, not an error.
        assertFalse(a.removeAction(calc, 5));
        // Each trigger keeps its own list, so the keystroke list is still empty.
        assertEquals(0, a.countActions(PDFFormField.TRIGGER_FORMFIELD_KS));

        PDFFormField back = field(reopen(form, tmp), "a");
        assertEquals(1, back.countActions(calc));
        assertEquals("event.value = 2;", ((PDFJavascriptAction) back.getAction(calc, 0)).getJavascript());
        assertTrue(back.removeAllActions(calc));
        assertEquals(0, back.countActions(calc));
        // Clearing an empty list returns false.
        assertFalse(back.removeAllActions(calc));
    }

    @Test
    public void runsKeystrokeValidateCalculateAndFormatScripts() throws Exception {
        PDFForm form = form(1);
        for (String name : new String[] {"a", "b", "sum", "code"}) {
            // Each field's y comes from its name length: "a" and "b" at 40, "sum" at 100, "code"
            // at 130.
            add(form, 0, name, PDFFormField.TYPE_TEXTFIELD, 10, 10 + 30 * name.length());
        }
        FormFillerTest.Recorder app = new FormFillerTest.Recorder();
        // Registers the recorder for this document, so app.alert calls from scripts end up in
        // app.calls.
        PDFFormFiller.setActionHandler(form.getDocument().getHandle(), app);
        field(form, "a").setValue("2");
        field(form, "b").setValue("3");
        PDFFormField sum = field(form, "sum");
        PDFFormField code = field(form, "code");
        sum.insertAction(PDFFormField.TRIGGER_FORMFIELD_FC, 0,
            js("event.value = this.getField('a').value + getField('b').value;"));
        sum.insertAction(PDFFormField.TRIGGER_FORMFIELD_WF, 0, js("event.value = 'USD ' + event.value;"));
        code.insertAction(PDFFormField.TRIGGER_FORMFIELD_WV, 0,
            js("if (event.value.length != 3) { app.alert('3 letters'); event.rc = false; }"));
        code.insertAction(PDFFormField.TRIGGER_FORMFIELD_KS, 0, js("event.rc = /^[0-9]*$/.test(event.change);"));

        sum.calculate();
        // The calculate script gives "5" from the values "2" and "3", so they are added as
        // numbers, not joined as text.
        assertEquals("5", sum.getValue());
        assertTrue(sum.format());
        // Formatting leaves the value unchanged. The "USD " prefix goes only into the shown
        // appearance, checked after saving.
        assertEquals("5", sum.getValue());
        assertTrue(code.validateValue("abc"));
        assertFalse(code.validateValue("ab"));
        // The failed validation has recorded the alert text as its last call.
        assertEquals("alert 3 letters", app.calls.get(app.calls.size() - 1));
        KeyStrokeEvent key = new KeyStrokeEvent();
        key.currentValue = "12";
        key.inputValue = "3";
        key.start = 1;
        key.end = 2;
        assertTrue(code.validateKeyStrokeEvent(key));
        // The keystroke replaces the characters from 1 up to 2 in "12" with "3": "1" + "3" gives
        // "13".
        assertEquals("13", key.currentValue);
        key.inputValue = "x";
        assertFalse(code.validateKeyStrokeEvent(key));
        // A rejected keystroke leaves the current value as it was.
        assertEquals("13", key.currentValue);

        PDFFormField plain = field(form, "a");
        assertTrue(plain.validateValue("anything"));
        // With no actions, validation passes, format reports false, and calculate keeps the value.
        assertFalse(plain.format());
        plain.calculate();
        assertEquals("2", plain.getValue());
        File file = save(form.getDocument(), tmp);
        try (PDDocument pd = Loader.loadPDF(file)) {
            PDAnnotationWidget w = pd.getDocumentCatalog().getAcroForm(null).getField("sum").getWidgets().get(0);
            byte[] shown = w.getNormalAppearanceStream().getContentStream().toByteArray();
            assertTrue(new String(shown, StandardCharsets.ISO_8859_1).contains("USD 5"));
        }
        // The stored value stays the calculated "5" without the format prefix.
        assertEquals("5", field(reopen(form, tmp), "sum").getValue());
    }

    @Test
    public void runsTheScriptsOfAControlTrigger() throws Exception {
        PDFForm form = form(1);
        PDFFormControl button = add(form, 0, "go", PDFFormField.TYPE_PUSHBUTTON, 10, 10);
        add(form, 0, "out", PDFFormField.TYPE_TEXTFIELD, 10, 40);
        button.insertAction(Annot.TRIGGER_ANNOT_MU, 0,
            js("getField('out').value = event.target.name + ' ' + event.name;"));
        assertTrue(button.doJavaScriptAction(Annot.TRIGGER_ANNOT_MU));
        // event.target.name is the control's field name and event.name is the trigger's event
        // name, giving "go Mouse Up".
        assertEquals("go Mouse Up", field(form, "out").getValue());
        // No script is attached to the focus trigger, so nothing runs and the call returns false.
        assertFalse(button.doJavaScriptAction(Annot.TRIGGER_ANNOT_FO));
    }
}
