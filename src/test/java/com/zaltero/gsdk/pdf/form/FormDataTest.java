/*
 * Round-trips field values through FDF and XFDF. A blank copy of the form is saved before any
 * value is set, and each format is exported to its own file and checked for its header. That file
 * is then imported into a fresh copy of the blank, which is saved and reopened before the values
 * are read.
 */
package com.zaltero.gsdk.pdf.form;

import static com.zaltero.gsdk.pdf.Saved.open;
import static com.zaltero.gsdk.pdf.Saved.save;
import static com.zaltero.gsdk.pdf.form.Forms.add;
import static com.zaltero.gsdk.pdf.form.Forms.field;
import static com.zaltero.gsdk.pdf.form.Forms.form;
import static com.zaltero.gsdk.pdf.form.Forms.reopen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltero.gsdk.utils.FileHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormDataTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void valuesGoOutAsFdfAndXfdfAndComeBackIntoACopy() throws Exception {
        PDFForm form = form(1);
        add(form, 0, "person.name", PDFFormField.TYPE_TEXTFIELD, 10, 10);
        add(form, 0, "agree", PDFFormField.TYPE_CHECKBOX, 10, 40);
        // Saved before any value is set, so each import starts from empty fields and the later
        // checks can pass only through the import.
        File blank = save(form.getDocument(), tmp);
        field(form, "person.name").setValue("Ada");
        form.getField("agree", 0).getControl(form.getDocument().getPage(0), 0).setChecked(true);

        // FDF runs first, then XFDF, each writing to its own new temporary file.
        for (boolean xml : new boolean[] {false, true}) {
            File data = tmp.newFile();
            FileHandler out = FileHandler.create(data.getPath(), FileHandler.FILEMODE_TRUNCATE);
            if (xml) {
                form.exportToXML(out);
                String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
                assertTrue(text, text.contains("<xfdf") && text.contains("Ada"));
            } else {
                form.exportToFDF(out);
                // ISO-8859-1 maps each byte onto one char, so the check reads the raw start of the
                // file.
                assertTrue(new String(Files.readAllBytes(data.toPath()), StandardCharsets.ISO_8859_1).startsWith("%FDF"));
            }
            PDFForm copy = open(blank).loadForm();
            FileHandler in = FileHandler.create(data.getPath(), FileHandler.FILEMODE_READONLY);
            if (xml) {
                copy.importFromXML(in);
            } else {
                copy.importFromFDF(in);
            }
            PDFForm back = reopen(copy, tmp);
            assertEquals("Ada", field(back, "person.name").getValue());
            // The box comes back as "Yes", its default export value, and its control is checked,
            // so the import sets the widget state as well as the value.
            assertEquals("Yes", field(back, "agree").getValue());
            assertTrue(field(back, "agree").getControl(back.getDocument().getPage(0), 0).isChecked());
        }
    }
}
