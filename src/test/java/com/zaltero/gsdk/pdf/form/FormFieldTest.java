/*
 * Tests properties of single fields across a save and reopen. SDK flags are compared with the raw
 * Ff entry that PDFBox reads from the file, and values, names, text layout, choice options and the
 * top index are read back through the SDK. It also covers per-page control lists and control
 * removal. The last test writes its starting file with PDFBox, with the field's widget merged into
 * the field dictionary, and then adds a second control to that field through the SDK.
 */
package com.zaltero.gsdk.pdf.form;

import static com.zaltero.gsdk.pdf.Saved.open;
import static com.zaltero.gsdk.pdf.Saved.save;
import static com.zaltero.gsdk.pdf.form.Forms.add;
import static com.zaltero.gsdk.pdf.form.Forms.field;
import static com.zaltero.gsdk.pdf.form.Forms.form;
import static com.zaltero.gsdk.pdf.form.Forms.reopen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.zaltero.gsdk.pdf.DefaultAppearance;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.form.PDFFormField.ChoiceOption;

import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormFieldTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mapsTheSdkFlagsToAndFromFf() throws Exception {
        PDFForm form = form(1);
        add(form, 0, "t", PDFFormField.TYPE_TEXTFIELD, 10, 10);
        add(form, 0, "c", PDFFormField.TYPE_COMBOBOX, 10, 40);
        add(form, 0, "l", PDFFormField.TYPE_LISTBOX, 10, 70);
        add(form, 0, "r", PDFFormField.TYPE_RADIOBUTTON, 10, 100);
        int text = PDFFormField.FLAG_READONLY | PDFFormField.FLAG_TEXT_MULTILINE | PDFFormField.FLAG_TEXT_COMB;
        assertTrue(field(form, "t").setFlags(text));
        field(form, "c").setFlags(PDFFormField.FLAG_COMBO_EDIT | PDFFormField.FLAG_REQUIRED);
        field(form, "l").setFlags(PDFFormField.FLAG_CHOICE_MULTISELECT);
        field(form, "r").setFlags(PDFFormField.FLAG_NOEXPORT | PDFFormField.FLAG_BUTTON_RADIOSINUNISON);
        // Read with PDFBox rather than the SDK, so the expected numbers are the Ff entries as
        // stored.
        File file = save(form.getDocument(), tmp);
        try (PDDocument pd = Loader.loadPDF(file)) {
            PDAcroForm acro = pd.getDocumentCatalog().getAcroForm(null);
            // In the PDF standard, Ff bit n is 1 << (n - 1): read-only is 1, multiline 1 << 12 and
            // comb 1 << 24.
            assertEquals(1 | 1 << 12 | 1 << 24, acro.getField("t").getFieldFlags());
            // Required is 2 and edit is 1 << 18. The combo bit 1 << 17 is present although no SDK
            // flag asked for it, so it comes from the field type.
            assertEquals(2 | 1 << 17 | 1 << 18, acro.getField("c").getFieldFlags());
            // Multi-select is 1 << 21, and a list box adds no type bit.
            assertEquals(1 << 21, acro.getField("l").getFieldFlags());
            // No-export is 4 and radios-in-unison 1 << 25, plus the radio bit 1 << 15 from the
            // field type.
            assertEquals(4 | 1 << 15 | 1 << 25, acro.getField("r").getFieldFlags());
        }
        PDFForm back = reopen(form, tmp);
        // On reading back, the type bits are not returned as SDK flags, so getFlags equals exactly
        // what was set.
        assertEquals(text, field(back, "t").getFlags());
        assertEquals(PDFFormField.FLAG_COMBO_EDIT | PDFFormField.FLAG_REQUIRED, field(back, "c").getFlags());
        assertEquals(PDFFormField.FLAG_CHOICE_MULTISELECT, field(back, "l").getFlags());
    }

    @Test
    public void keepsValuesNamesAndTextLayout() throws Exception {
        PDFForm form = form(1);
        add(form, 0, "t", PDFFormField.TYPE_TEXTFIELD, 10, 10);
        add(form, 0, "c", PDFFormField.TYPE_CHECKBOX, 10, 40);
        PDFFormField t = field(form, "t");
        PDFFormField c = field(form, "c");
        assertNull(t.getAlternateName());
        // -1 means no MaxLen. A check box also answers -1 for alignment and null for a default
        // appearance, and refuses a MaxLen.
        assertEquals(-1, t.getMaxLen());
        assertEquals(-1, c.getMaxLen());
        assertFalse(c.setMaxLen(3));
        assertEquals(-1, c.getAlignment());
        assertNull(c.getDefaultAppearance());
        t.setValue("hello");
        t.setDefaultValue("start");
        t.setAlternateName("Your name");
        t.setMappingName("name");
        t.setMaxLen(8);
        t.setAlignment(PDFFormField.ALIGNMENT_RIGHT);
        DefaultAppearance da = t.getDefaultAppearance();
        da.fontSize = 9;
        da.flags = 1;
        // The edited appearance object is passed back whole, and after reopening the size reads 9
        // with a font still present.
        assertTrue(t.setDefaultAppearance(da));
        assertTrue(c.setValue("Yes"));

        PDFForm back = reopen(form, tmp);
        PDFFormField t2 = field(back, "t");
        assertEquals("hello", t2.getValue());
        assertEquals("start", t2.getDefaultValue());
        assertEquals("Your name", t2.getAlternateName());
        assertEquals("name", t2.getMappingName());
        assertEquals(8, t2.getMaxLen());
        assertEquals(PDFFormField.ALIGNMENT_RIGHT, t2.getAlignment());
        assertEquals(9, t2.getDefaultAppearance().fontSize, 0);
        assertNotNull(t2.getDefaultAppearance().font);
        assertEquals("Yes", field(back, "c").getValue());
    }

    @Test
    public void keepsChoiceOptionsAndTopIndex() throws Exception {
        PDFForm form = form(1);
        add(form, 0, "l", PDFFormField.TYPE_LISTBOX, 10, 10);
        PDFFormField list = field(form, "l");
        ChoiceOption[] options = new ChoiceOption[3];
        for (int i = 0; i < 3; i++) {
            options[i] = new ChoiceOption();
            options[i].optionValue = "v" + i;
            options[i].optionLabel = "Label " + i;
        }
        // Selected and default-selected sit on different options so value and default value can be
        // told apart: v1 becomes the value, v0 the default.
        options[1].selected = true;
        options[0].defaultSelected = true;
        assertTrue(list.setOption(options));
        assertTrue(list.setTopVisibleIndex(1));

        PDFFormField back = field(reopen(form, tmp), "l");
        ChoiceOption[] read = back.getOptions();
        assertEquals(3, read.length);
        assertEquals("v2", read[2].optionValue);
        assertEquals("Label 2", read[2].optionLabel);
        assertTrue(read[1].selected && !read[0].selected);
        assertTrue(read[0].defaultSelected && !read[1].defaultSelected);
        assertEquals("v1", back.getValue());
        assertEquals("v0", back.getDefaultValue());
        assertEquals(1, back.getTopVisibleIndex());
    }

    @Test
    public void listsAndRemovesControlsPerPage() throws Exception {
        PDFForm form = form(2);
        add(form, 0, "t", PDFFormField.TYPE_TEXTFIELD, 10, 10);
        // Page 1 gets two controls of the same field, so the per-page counts are 1 on page 0 and 2
        // on page 1.
        PDFFormControl second = add(form, 1, "t", PDFFormField.TYPE_TEXTFIELD, 10, 10);
        PDFFormControl third = add(form, 1, "t", PDFFormField.TYPE_TEXTFIELD, 10, 50);
        PDFFormField t = field(form, "t");
        PDFPage page1 = form.getDocument().getPage(1);
        assertEquals(1, t.countControls(form.getDocument().getPage(0)));
        assertEquals(2, t.countControls(page1));
        // getControl indexes within one page: index 1 on page 1 is the third control added, and
        // index 2 is past that page's two.
        assertSame(third, t.getControl(page1, 1));
        assertNull(t.getControl(page1, 2));
        // Leaves the first control on page 0 and the third on page 1.
        t.removeControl(second);

        PDFForm back = reopen(form, tmp);
        PDFFormField t2 = field(back, "t");
        PDFPage page = back.getDocument().getPage(1);
        assertEquals(1, t2.countControls(page));
        // getIndex counts across the whole field, not the page: the remaining control on page 1
        // reports 1 because only the page-0 control precedes it.
        assertEquals(1, t2.getControl(page, 0).getIndex());
        t2.removeControl(t2.getControl(page, 0));
        t2.removeControl(t2.getControl(back.getDocument().getPage(0), 0));
        // Removing a field's last control removes the field itself.
        assertEquals(0, back.countFields(null));
    }

    @Test
    public void addsAControlToAFieldMergedWithItsWidget() throws Exception {
        File file = tmp.newFile();
        // PDFBox creates the text field with one widget merged into it, a 50 x 20 rectangle at 10,
        // 10 like the helper's boxes.
        try (PDDocument pd = new PDDocument()) {
            PDPage page = new PDPage();
            pd.addPage(page);
            PDAcroForm acro = new PDAcroForm(pd);
            pd.getDocumentCatalog().setAcroForm(acro);
            PDTextField text = new PDTextField(acro);
            text.setPartialName("name");
            PDAnnotationWidget merged = text.getWidgets().get(0);
            merged.setRectangle(new PDRectangle(10, 10, 50, 20));
            page.getAnnotations().add(merged);
            acro.getFields().add(text);
            pd.save(file);
        }
        PDFForm form = open(file).loadForm();
        PDFPage page = form.getDocument().getPage(0);
        PDFFormControl first = field(form, "name").getControl(page, 0);
        // The new control at 10, 50 joins the field while the earlier control still reports the
        // field's name.
        add(form, 0, "name", PDFFormField.TYPE_TEXTFIELD, 10, 50);
        assertEquals("name", first.getFieldName());
        // The point 20, 60 lies in the new box, which spans 10 to 60 by 50 to 70, so the hit is
        // the field's second control, index 1.
        assertEquals(1, form.getControlAtPos(page, new PointF(20, 60), 0, 0).getIndex());
        // One value set on the field survives the reopen together with both widgets.
        field(form, "name").setValue("both");

        PDFForm back = reopen(form, tmp);
        assertEquals(2, field(back, "name").countControls(back.getDocument().getPage(0)));
        assertEquals("both", field(back, "name").getValue());
    }
}
