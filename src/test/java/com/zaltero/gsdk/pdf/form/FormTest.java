/*
 * Tests the form as a whole. It covers creating, loading and releasing the form on a document,
 * adding each field type and dotted names that share a parent, and renaming, removing and
 * validating names. It also hit-tests controls at page and device points and checks form-wide
 * appearance settings, calculation order and resetting chosen fields or the rest. Most tests
 * reopen the saved document at the end, so their checks also cover what was written.
 */
package com.zaltero.gsdk.pdf.form;

import static com.zaltero.gsdk.pdf.Saved.code;
import static com.zaltero.gsdk.pdf.form.Forms.add;
import static com.zaltero.gsdk.pdf.form.Forms.field;
import static com.zaltero.gsdk.pdf.form.Forms.form;
import static com.zaltero.gsdk.pdf.form.Forms.reopen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.DefaultAppearance;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createsLoadsAndReleasesTheForm() throws Exception {
        PDFDocument doc = PDFDocument.create();
        doc.createPage(0);
        assertFalse(doc.hasForm());
        assertNull(doc.loadForm());
        PDFForm form = doc.createForm();
        assertTrue(doc.hasForm());
        // loadForm returns the loaded form object; releaseForm zeroes its handle, and the next
        // loadForm builds a new object over the same empty form.
        assertSame(form, doc.loadForm());
        doc.releaseForm();
        assertEquals(0, form.getHandle());
        PDFForm again = doc.loadForm();
        assertNotSame(form, again);
        assertEquals(0, again.countFields(null));
        assertNotNull(reopen(again, tmp));
    }

    @Test
    public void addsEveryTypeOfFieldAndCountsThemByName() throws Exception {
        PDFForm form = form(1);
        // Because getField(null, type - 1) finds these fields at indexes 0 to 5, the types run
        // from 1 to 6: one field per type, each placed 100 points higher than the last.
        for (int type = PDFFormField.TYPE_PUSHBUTTON; type <= PDFFormField.TYPE_TEXTFIELD; type++) {
            assertEquals("f" + type, add(form, 0, "f" + type, type, 10, 100 * type).getFieldName());
        }
        // The dotted names create a parent "group" with two children. countFields finds them by
        // the exact parent name but not by the shorter prefix "grou".
        add(form, 0, "group.a", PDFFormField.TYPE_TEXTFIELD, 300, 100);
        add(form, 0, "group.b", PDFFormField.TYPE_CHECKBOX, 300, 200);
        // f1 already exists as a push button, f6 is a text field and cannot take a child, and
        // TYPE_UNKNOWN cannot be created, so each add fails with ERRCODE_PARAM.
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> add(form, 0, "f1", PDFFormField.TYPE_TEXTFIELD, 0, 0)));
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> add(form, 0, "f6.x", PDFFormField.TYPE_TEXTFIELD, 0, 0)));
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> add(form, 0, "u", PDFFormField.TYPE_UNKNOWN, 0, 0)));

        PDFForm back = reopen(form, tmp);
        // Six fields come from the loop and two sit under group; the parent itself is not counted.
        assertEquals(8, back.countFields(null));
        assertEquals(2, back.countFields("group"));
        assertEquals(0, back.countFields("grou"));
        for (int type = PDFFormField.TYPE_PUSHBUTTON; type <= PDFFormField.TYPE_TEXTFIELD; type++) {
            PDFFormField f = back.getField(null, type - 1);
            assertEquals("f" + type, f.getName());
            assertEquals(type, f.getType());
            // Asking twice for the same index returns the same object.
            assertSame(f, back.getField(null, type - 1));
        }
        assertEquals(PDFFormField.TYPE_CHECKBOX, back.getField("group", 1).getType());
        assertNull(back.getField(null, 8));
    }

    @Test
    public void renamesRemovesAndValidatesNames() throws Exception {
        PDFForm form = form(1);
        add(form, 0, "old", PDFFormField.TYPE_TEXTFIELD, 10, 10);
        field(form, "old").setValue("kept");
        assertTrue(form.renameField("old", "new.name"));
        // The old name no longer exists, so a second rename from it fails.
        assertFalse(form.renameField("old", "other"));
        PDFFormField renamed = field(form, "new.name");
        assertEquals("new.name", renamed.getName());
        assertEquals("kept", renamed.getValue());
        // A free name is valid for any type and an existing field's name only for that field's
        // type. Neither the parent "new" nor a child of the field "new.name" is valid.
        assertTrue(form.validateFieldName("old", PDFFormField.TYPE_CHECKBOX));
        assertTrue(form.validateFieldName("new.name", PDFFormField.TYPE_TEXTFIELD));
        assertFalse(form.validateFieldName("new.name", PDFFormField.TYPE_CHECKBOX));
        assertFalse(form.validateFieldName("new", PDFFormField.TYPE_TEXTFIELD));
        assertFalse(form.validateFieldName("new.name.sub", PDFFormField.TYPE_TEXTFIELD));

        // Removing the only field leaves none, and its name can then be reused with another type,
        // which also survives the reopen.
        form.removeField(renamed);
        assertEquals(0, form.countFields(null));
        add(form, 0, "new.name", PDFFormField.TYPE_CHECKBOX, 10, 10);
        assertEquals(PDFFormField.TYPE_CHECKBOX, field(form, "new.name").getType());
        PDFForm back = reopen(form, tmp);
        assertEquals(1, back.countFields(null));
        assertEquals(PDFFormField.TYPE_CHECKBOX, field(back, "new.name").getType());
    }

    @Test
    public void findsTheControlAtAPageOrDevicePoint() throws Exception {
        PDFForm form = form(1);
        PDFPage page = form.getDocument().getPage(0);
        PDFFormControl text = add(form, 0, "t", PDFFormField.TYPE_TEXTFIELD, 100, 680);
        PDFFormControl box = add(form, 0, "c", PDFFormField.TYPE_CHECKBOX, 130, 690);
        // Both boxes contain 140, 695. With type 0 the check box, added last, is found; passing
        // TYPE_TEXTFIELD limits the search to text fields.
        assertSame(box, form.getControlAtPos(page, new PointF(140, 695), 0, 0));
        assertSame(text, form.getControlAtPos(page, new PointF(140, 695), 0, PDFFormField.TYPE_TEXTFIELD));
        // The text field's bottom edge is at 680: 670 is 10 below it, outside the tolerance of 5,
        // while 676 is 4 below and inside.
        assertNull(form.getControlAtPos(page, new PointF(110, 670), 5, 0));
        assertSame(text, form.getControlAtPos(page, new PointF(110, 676), 5, 0));
        // Taking the page as 612 x 792 points, this device size doubles it, so device 220, 200
        // maps to page 110, 692, inside the text field, and 220, 250 maps to 110, 667, below it.
        Matrix device = page.getDisplayMatrix(0, 0, 1224, 1584, 0);
        assertSame(text, form.getControlAtDevicePos(page, device, new Point(220, 200), 0, 0));
        assertNull(form.getControlAtDevicePos(page, device, new Point(220, 250), 0, 0));
    }

    @Test
    public void keepsAppearanceSettingsAndCalculationOrder() throws Exception {
        PDFForm form = form(1);
        add(form, 0, "a", PDFFormField.TYPE_TEXTFIELD, 10, 10);
        add(form, 0, "b", PDFFormField.TYPE_TEXTFIELD, 10, 40);
        DefaultAppearance da = form.getDefaultAppearance();
        // A new form's default appearance already carries flags 3 and a font; only the size and
        // colour are changed before it is written back.
        assertEquals(3, da.flags);
        assertNotNull(da.font);
        da.fontSize = 11;
        da.textColor = 0xFF0000;
        form.setDefaultAppearance(da);
        form.setAlignment(PDFForm.ALIGNMENT_CENTER);
        form.setConstructAppearancesFlag(true);
        assertTrue(form.setFieldsInCalculationOrder(new String[] {"b", "a"}));
        // A name the form lacks makes setFieldsInCalculationOrder return false and keep the
        // earlier order, which the reopen reads as b, a.
        assertFalse(form.setFieldsInCalculationOrder(new String[] {"b", "none"}));

        PDFForm back = reopen(form, tmp);
        DefaultAppearance read = back.getDefaultAppearance();
        assertEquals(11, read.fontSize, 0);
        assertEquals(0xFF0000, read.textColor);
        assertEquals(PDFForm.ALIGNMENT_CENTER, back.getAlignment());
        assertTrue(back.needConstructAppearances());
        assertArrayEquals(new String[] {"b", "a"}, back.getFieldsInCalculationOrder());
    }

    @Test
    public void resetsListedOrOtherFieldsToTheirDefaults() throws Exception {
        PDFForm form = form(1);
        add(form, 0, "a", PDFFormField.TYPE_TEXTFIELD, 10, 10);
        add(form, 0, "b", PDFFormField.TYPE_TEXTFIELD, 10, 40);
        PDFFormControl box = add(form, 0, "c", PDFFormField.TYPE_CHECKBOX, 10, 70);
        field(form, "a").setDefaultValue("first");
        field(form, "a").setValue("x");
        field(form, "b").setValue("y");
        box.setChecked(true);
        // With true, only the listed fields are reset: a returns to its default while b keeps y.
        form.reset(new String[] {"a"}, true);
        assertEquals("first", field(form, "a").getValue());
        assertEquals("y", field(form, "b").getValue());
        // With false, the list names the fields to leave alone: a is kept, b resets to an empty
        // string because it has no default, and the check box is cleared.
        form.reset(new String[] {"a"}, false);
        assertEquals("", field(form, "b").getValue());
        assertFalse(box.isChecked());
        field(form, "b").setValue("z");
        // A null list with true resets every field before the save.
        form.reset(null, true);
        PDFForm back = reopen(form, tmp);
        assertEquals("first", field(back, "a").getValue());
        assertEquals("", field(back, "b").getValue());
    }
}
