/*
 * Checks reading and editing the marked-content tags that enclose page objects. marked() draws two
 * path objects inside the same two nested sections. The tests read the tags through
 * PageObject.getMarkedContent, change them for one path, regenerate the page contents and save. A
 * reopened copy is then inspected to show the edits land only around the edited object. Tag values
 * come back as Dictionary objects, whose lookups and release are checked as well.
 */
package com.zaltero.gsdk.pdf;

import static com.zaltero.gsdk.pdf.Saved.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.objects.Dictionary;
import com.zaltero.gsdk.pdf.pageobjects.MarkedContent;
import com.zaltero.gsdk.pdf.pageobjects.PageObject;
import com.zaltero.gsdk.pdf.pageobjects.PageObjects;

import java.io.File;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.documentinterchange.markedcontent.PDPropertyList;
import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentGroup;
import org.apache.pdfbox.rendering.RenderDestination;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarkedContentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Two blue squares inside /Span <</MCID 7>> and an optional content group. */
    private File marked() throws Exception {
        // Span is the outer section and OC the inner one around both squares, at x 10-60 and
        // 100-150, both 50 high.
        return ContentFixture.make(tmp, (pd, page, cs) -> {
            COSDictionary mcid = new COSDictionary();
            mcid.setInt("MCID", 7);
            cs.beginMarkedContent(COSName.getPDFName("Span"), PDPropertyList.create(mcid));
            cs.beginMarkedContent(COSName.OC, new PDOptionalContentGroup("layer"));
            cs.setNonStrokingColor(0f, 0f, 1f);
            cs.addRect(10, 10, 50, 50);
            cs.fill();
            cs.addRect(100, 10, 50, 50);
            cs.fill();
            cs.endMarkedContent();
            cs.endMarkedContent();
        });
    }

    @Test
    public void readsTheTagsAroundAnObject() throws Exception {
        PDFDocument doc = Saved.open(marked());
        MarkedContent mc = doc.getPage(0).getPageObjects().getObject(PageObject.TYPE_PATH, 0).getMarkedContent();
        // Items run from outermost to innermost tag, so index 0 is Span and 1 is OC; index 2 is
        // past the end and yields null.
        assertEquals(2, mc.countItems());
        assertEquals("Span", mc.getTagName(0));
        assertEquals("OC", mc.getTagName(1));
        assertNull(mc.getTagName(2));
        assertTrue(mc.hasTag("Span"));
        assertFalse(mc.hasTag("P"));
        assertEquals(MarkedContent.PARAMTYPE_DIRECTDICT, mc.getItemType("Span"));
        assertEquals(MarkedContent.PARAMTYPE_PROPERTIESDICT, mc.getItemType("OC"));
        // For an absent tag the type is -1, while a value lookup fails with the not-found code.
        assertEquals(-1, mc.getItemType("P"));
        assertEquals(PDFException.ERRCODE_NOTFOUND, code(() -> mc.getItemValue("P")));

        Dictionary span = (Dictionary) mc.getItemValue("Span");
        assertEquals(7, span.getInteger("MCID"));
        assertEquals(PDFException.ERRCODE_NOTFOUND, code(() -> span.getInteger("Missing")));
        span.release();
        // After release, a second release and any setter give the parameter code.
        assertEquals(PDFException.ERRCODE_PARAM, code(span::release));
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> span.setAtInteger("MCID", 1)));
    }

    @Test
    public void changedTagsAreWrittenAroundTheirObjectOnly() throws Exception {
        PDFDocument doc = Saved.open(marked());
        PageObjects objects = doc.getPage(0).getPageObjects();
        // Only the second path, index 1, is changed. The first path shares the same sections in
        // the file, so the saved copy has to give the two paths different tags.
        MarkedContent mc = objects.getObject(PageObject.TYPE_PATH, 1).getMarkedContent();
        Dictionary p = Dictionary.create(doc);
        p.setAtInteger("MCID", 3);
        // Deleting Span and adding P and Artifact leaves OC in front, with the new items after it.
        mc.deleteItem("Span");
        mc.addItem("P", MarkedContent.PARAMTYPE_DIRECTDICT, p);
        mc.addItem("Artifact", MarkedContent.PARAMTYPE_NONE, null);
        // Span is already gone from this object, so a second delete finds nothing.
        assertEquals(PDFException.ERRCODE_NOTFOUND, code(() -> mc.deleteItem("Span")));
        // Contents are regenerated before saving so the edited tags reach the file.
        objects.generateContents();
        File saved = Saved.save(doc, tmp);

        objects = Saved.open(saved).getPage(0).getPageObjects();
        MarkedContent first = objects.getObject(PageObject.TYPE_PATH, 0).getMarkedContent();
        // The first path keeps both original tags and MCID 7.
        assertEquals(2, first.countItems());
        assertEquals(7, ((Dictionary) first.getItemValue("Span")).getInteger("MCID"));
        MarkedContent second = objects.getObject(PageObject.TYPE_PATH, 1).getMarkedContent();
        assertEquals(3, second.countItems());
        assertEquals("OC", second.getTagName(0));
        assertEquals(3, ((Dictionary) second.getItemValue("P")).getInteger("MCID"));
        assertEquals(MarkedContent.PARAMTYPE_NONE, second.getItemType("Artifact"));
        // An item added with PARAMTYPE_NONE has no value, so the lookup yields null rather than an
        // error.
        assertNull(second.getItemValue("Artifact"));
        // The pixel at (120, 30) is still pure blue, so rewriting the tags did not change how the
        // second square is drawn.
        assertEquals(0x0000FF, ContentFixture.rgb(ContentFixture.render(saved, RenderDestination.VIEW), 120, 30));
    }
}
