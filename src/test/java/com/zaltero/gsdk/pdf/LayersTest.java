/*
 * Checks the optional-content layer API on one document built with PDFBox. The areas covered are
 * the layer tree read from the default configuration's Order array, per-layer queries,
 * LayerContext visibility for each usage, and rendering filtered by a context. layered() writes
 * the groups with their intents and print usage, the Order tree and a print auto-state entry, then
 * draws each half of page 0 under one group. enumLayers gives the tree and createLayerContext a
 * visibility state for view, print or design. render() feeds such a context into page rendering
 * and samples one pixel from each half.
 */
package com.zaltero.gsdk.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.layer.Layer;
import com.zaltero.gsdk.pdf.layer.LayerContext;
import com.zaltero.gsdk.pdf.layer.LayerNode;

import java.awt.Color;
import java.io.File;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentGroup;
import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentProperties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Page 0 (100 x 100) holds a red square and the word Rot (layer Red, x 0-50) and a blue square
     * and the word Blau (layer Blue, x 50-100), page 1 is empty. Blue starts hidden; Red is hidden
     * when printing. The tree is Red (child Green), then the label Extras with Blue under it.
     */
    private PDFDocument layered() throws Exception {
        File f = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(100, 100));
            pd.addPage(page);
            pd.addPage(new PDPage());
            PDOptionalContentProperties props = new PDOptionalContentProperties();
            PDOptionalContentGroup red = new PDOptionalContentGroup("Red");
            PDOptionalContentGroup green = new PDOptionalContentGroup("Green");
            PDOptionalContentGroup blue = new PDOptionalContentGroup("Blue");
            // Only Blue gets an Intent array, naming both View and Design; the other groups have
            // none.
            blue.getCOSObject().setItem(COSName.INTENT, COSArray.ofCOSNames(List.of("View", "Design")));
            COSDictionary print = new COSDictionary();
            print.setName("PrintState", "OFF");
            COSDictionary usage = new COSDictionary();
            usage.setItem(COSName.getPDFName("Print"), print);
            // Red's usage sets its print state to OFF. Together with the auto-state entry below,
            // this hides Red in print contexts only.
            red.getCOSObject().setItem(COSName.USAGE, usage);
            for (PDOptionalContentGroup g : new PDOptionalContentGroup[] {red, green, blue}) {
                props.addGroup(g);
            }
            // Blue starts OFF in the default configuration, which contexts and plain rendering
            // start from.
            props.setGroupEnabled(blue, false);
            COSDictionary config = props.getCOSObject().getCOSDictionary(COSName.D);
            // The configuration's name becomes the name of the tree's root node.
            config.setString(COSName.NAME, "Standard");
            COSArray extras = new COSArray();
            extras.add(new COSString("Extras"));
            extras.add(blue);
            COSArray order = new COSArray();
            // An array right after a group nests its contents under that group, which makes Green
            // Red's child. An array that starts with a string is a labelled branch, which is how
            // Extras becomes a node with no layer.
            order.add(red);
            order.add(new COSArray(List.of(green)));
            order.add(extras);
            config.setItem(COSName.ORDER, order);
            COSDictionary auto = new COSDictionary();
            auto.setName("Event", "Print");
            auto.setItem(COSName.OCGS, new COSArray(List.of(red)));
            auto.setItem(COSName.getPDFName("Category"), COSArray.ofCOSNames(List.of("Print")));
            // The AS entry applies Red's print usage on the Print event.
            config.setItem(COSName.AS, new COSArray(List.of(auto)));
            pd.getDocumentCatalog().setOCProperties(props);
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            try (PDPageContentStream cs = new PDPageContentStream(pd, page)) {
                // Each half of the page sits in an /OC marked-content section for its group, so
                // the group's visibility decides whether that square and word are drawn.
                cs.beginMarkedContent(COSName.OC, red);
                cs.setNonStrokingColor(Color.RED);
                cs.addRect(0, 0, 50, 100);
                cs.fill();
                TextTest.show(cs, font, 5, 80, "Rot");
                cs.endMarkedContent();
                cs.beginMarkedContent(COSName.OC, blue);
                cs.setNonStrokingColor(Color.BLUE);
                cs.addRect(50, 0, 50, 100);
                cs.fill();
                TextTest.show(cs, font, 55, 80, "Blau");
                cs.endMarkedContent();
            }
            pd.save(f);
        }
        return Saved.reopen(Saved.open(f), tmp);
    }

    @Test
    public void layerTreeFollowsTheOrder() throws Exception {
        PDFDocument doc = layered();
        LayerNode root = doc.enumLayers();
        // The root takes the configuration's name, and its children follow the top level of Order:
        // Red, then the Extras label. Index 2 is past them and yields null.
        assertEquals("Standard", root.getName());
        assertEquals(2, root.countChildren());
        LayerNode red = root.getChildren(0);
        assertEquals("Red", red.getName());
        assertEquals("Red", red.getLayer().getName());
        assertEquals(1, red.countChildren());
        Layer green = red.getChildren(0).getLayer();
        assertEquals("Green", green.getName());
        LayerNode extras = root.getChildren(1);
        assertEquals("Extras", extras.getName());
        // A label node carries a name but no layer.
        assertNull(extras.getLayer());
        Layer blue = extras.getChildren(0).getLayer();
        assertEquals("Blue", blue.getName());
        assertNull(root.getChildren(2));

        PDFPage page = doc.getPage(0);
        assertTrue(red.getLayer().isInPage(page));
        assertTrue(blue.isInPage(page));
        // isInPage is true only for groups the page's content uses: Red and Blue on page 0, Green
        // nowhere, and nothing on the empty page 1.
        assertFalse(green.isInPage(page));
        assertFalse(blue.isInPage(doc.getPage(1)));
        assertTrue(blue.hasIntent("Design"));
        // Green has no Intent entry yet reports View, the PDF default intent, and not Design.
        assertTrue(green.hasIntent("View"));
        assertFalse(green.hasIntent("Design"));

        // After clear, nodes taken from the tree earlier can no longer be read and give the
        // parameter code.
        root.clear();
        assertEquals(PDFException.ERRCODE_PARAM, Saved.code(() -> extras.getChildren(0)));
        PDFDocument plain = PDFDocument.create();
        // A document without optional-content properties has no tree, so enumLayers yields null.
        assertNull(plain.enumLayers());
    }

    @Test
    public void contextsStartFromTheDocumentsStatesForTheirUsage() throws Exception {
        PDFDocument doc = layered();
        LayerNode root = doc.enumLayers();
        Layer red = root.getChildren(0).getLayer();
        Layer blue = root.getChildren(1).getChildren(0).getLayer();
        LayerContext view = doc.createLayerContext(LayerContext.USAGETYPE_VIEW);
        assertEquals(LayerContext.USAGETYPE_VIEW, view.getUsageType());
        // A view context starts from the default configuration: Red on, Blue off.
        assertTrue(view.isVisible(red));
        assertFalse(view.isVisible(blue));
        view.setVisible(blue, true);
        assertTrue(view.isVisible(blue));
        // reset drops changes made with setVisible and returns to those starting states.
        view.reset();
        assertFalse(view.isVisible(blue));

        LayerContext print = doc.createLayerContext(LayerContext.USAGETYPE_PRINT);
        // In a print context Red's print state OFF applies. A design context ignores it and shows
        // Red.
        assertFalse(print.isVisible(red));
        assertTrue(doc.createLayerContext(LayerContext.USAGETYPE_DESIGN).isVisible(red));
        print.release();
        // A released context gives the invalid-handle code.
        assertEquals(PDFException.ERRCODE_INVALIDHANDLE, Saved.code(() -> print.isVisible(red)));
    }

    /** The colours of page 0 rendered at one pixel a point at the middles of its two halves. */
    private static int[] render(PDFPage page, LayerContext layers) throws Exception {
        // The bitmap matches the page's 100 x 100 points, and the display matrix maps the page
        // onto it at rotation 0. Pixel (25, 50) therefore falls in the left, Red half and (75, 50)
        // in the right, Blue half.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The bitmap is filled with white first so undrawn areas read white. java.awt getRGB gives
        // opaque ARGB ints, the same form Bitmap.getPixel returns.
        bitmap.eraseColor(Color.WHITE.getRGB());
        RenderContext context = RenderContext.create();
        context.setMatrix(page.getDisplayMatrix(0, 0, 100, 100, PDFPage.ROTATION_0));
        // Without a context, the render uses the document's default states.
        if (layers != null) {
            context.setLayerContext(layers);
        }
        Progress progress = page.startRender(context, Renderer.create(bitmap), PDFPage.RENDERFLAG_NORMAL);
        // continueProgress(0) must finish the whole render in one call.
        assertEquals(Progress.FINISHED, progress.continueProgress(0));
        return new int[] {bitmap.getPixel(25, 50), bitmap.getPixel(75, 50)};
    }

    @Test
    public void renderingDrawsOnlyTheLayersTheContextShows() throws Exception {
        PDFDocument doc = layered();
        LayerNode root = doc.enumLayers();
        Layer red = root.getChildren(0).getLayer();
        Layer blue = root.getChildren(1).getChildren(0).getLayer();
        PDFPage page = doc.getPage(0);
        int white = Color.WHITE.getRGB();
        // With default states Red is drawn and Blue hidden, so only the left sample is coloured.
        assertArrayEquals(new int[] {Color.RED.getRGB(), white}, render(page, null));
        LayerContext view = doc.createLayerContext(LayerContext.USAGETYPE_VIEW);
        view.setVisible(red, false);
        view.setVisible(blue, true);
        // Switching both layers in a view context swaps which half is drawn.
        assertArrayEquals(new int[] {white, Color.BLUE.getRGB()}, render(page, view));
        // In print, Red is off by its print usage and Blue by the default configuration, so both
        // samples stay white.
        assertArrayEquals(new int[] {white, white}, render(page, doc.createLayerContext(LayerContext.USAGETYPE_PRINT)));
    }
}
