/*
 * Tests form controls, the per-widget side of a field. Each test builds a one-page form through
 * the Forms helpers and edits controls. It then saves, reopens and reads the same controls back
 * through their field, so each check covers both the live objects and what was written to the
 * file.
 */
package com.zaltero.gsdk.pdf.form;

import static com.zaltero.gsdk.pdf.Saved.code;
import static com.zaltero.gsdk.pdf.form.Forms.add;
import static com.zaltero.gsdk.pdf.form.Forms.field;
import static com.zaltero.gsdk.pdf.form.Forms.form;
import static com.zaltero.gsdk.pdf.form.Forms.reopen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.annots.Annot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormControlTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void checksABoxAndRenamesItsExportValue() throws Exception {
        PDFForm form = form(1);
        PDFFormControl box = add(form, 0, "agree", PDFFormField.TYPE_CHECKBOX, 10, 10);
        PDFFormControl text = add(form, 0, "t", PDFFormField.TYPE_TEXTFIELD, 10, 40);
        assertFalse(box.isChecked());
        // A new check box's on state is named "Yes", and checking it copies that name into the
        // field value.
        assertEquals("Yes", box.getExportValue());
        box.setChecked(true);
        assertEquals("Yes", field(form, "agree").getValue());
        // The export value is renamed after the box is already checked, and after reopening both
        // the export value and the field value read "Agreed", so the rename carries the current
        // value with it.
        box.setExportValue("Agreed");
        box.setDefaultChecked(true);
        // A text field's control has no on state: it reports no export value and rejects
        // setChecked with ERRCODE_INVALIDTYPE.
        assertNull(text.getExportValue());
        assertEquals(PDFException.ERRCODE_INVALIDTYPE, code(() -> text.setChecked(true)));

        PDFForm back = reopen(form, tmp);
        PDFFormControl read = field(back, "agree").getControl(back.getDocument().getPage(0), 0);
        assertEquals("agree", read.getFieldName());
        assertTrue(read.isChecked());
        assertTrue(read.isDefaultChecked());
        assertEquals("Agreed", read.getExportValue());
        assertEquals("Agreed", field(back, "agree").getValue());
        // Unchecking writes "Off" as the field value.
        read.setChecked(false);
        assertEquals("Off", field(back, "agree").getValue());
    }

    @Test
    public void radioButtonsOfAGroupExcludeEachOther() throws Exception {
        PDFForm form = form(1);
        PDFFormControl first = add(form, 0, "size", PDFFormField.TYPE_RADIOBUTTON, 10, 10);
        PDFFormControl second = add(form, 0, "size", PDFFormField.TYPE_RADIOBUTTON, 70, 10);
        // A second radio button with the same name joins the existing field rather than starting a
        // new one, and controls are numbered in the order they were added.
        assertEquals(0, first.getIndex());
        assertEquals(1, second.getIndex());
        first.setDefaultChecked(true);
        first.setChecked(true);
        // Checking the second button clears the first, but unchecking the first afterwards leaves
        // the second on, so exclusion acts only when a button turns on.
        second.setChecked(true);
        assertFalse(first.isChecked());
        first.setChecked(false);
        assertTrue(second.isChecked());
        String on = second.getExportValue();

        PDFForm back = reopen(form, tmp);
        PDFPage page = back.getDocument().getPage(0);
        PDFFormField size = field(back, "size");
        assertEquals(on, size.getValue());
        assertTrue(size.getControl(page, 1).isChecked());
        // A null list with true resets every field, which turns the default-checked first button
        // back on and clears the second.
        back.reset(null, true);
        assertTrue(size.getControl(page, 0).isChecked());
        assertFalse(size.getControl(page, 1).isChecked());
    }

    @Test
    public void controlsTakeTheWidgetEditsOfTheirAnnotation() throws Exception {
        PDFForm form = form(1);
        PDFFormControl box = add(form, 0, "c", PDFFormField.TYPE_CHECKBOX, 10, 10);
        box.setHighLightingMode(Annot.HIGHLIGHTINGMODE_PUSH);
        box.setMKColor(Annot.MKENTRY_BORDERCOLOR, 0xFF0000);
        box.setMKCaption(Annot.MKENTRY_NORMALCAPTION, "4");

        PDFForm back = reopen(form, tmp);
        PDFPage page = back.getDocument().getPage(0);
        PDFFormControl read = field(back, "c").getControl(page, 0);
        page.loadAnnots();
        // The control and the page's first annotation share one handle, so the highlighting mode
        // and the MK colour and caption set through the control are read back from the widget
        // itself.
        assertEquals(read.getHandle(), page.getAnnot(null, 0).getHandle());
        assertEquals(Annot.HIGHLIGHTINGMODE_PUSH, read.getHighlightingMode());
        assertEquals(0xFF0000, read.getMKColor(Annot.MKENTRY_BORDERCOLOR));
        assertEquals("4", read.getMKCaption(Annot.MKENTRY_NORMALCAPTION));
    }
}
