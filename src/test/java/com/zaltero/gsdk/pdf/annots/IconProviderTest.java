package com.zaltero.gsdk.pdf.annots;

import static com.zaltero.gsdk.pdf.annots.Fixture.rect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.utils.SizeF;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IconProviderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Draws Text "Note" icons from a page, in the colour it is asked to shade with; the calls it gets. */
    static class Provider extends AnnotIconProvider {
        final List<String> calls = new ArrayList<>();
        PDFPage icon;

        @Override
        public void release(Object obj) {
            calls.add("release " + obj);
        }

        @Override
        public String getProviderIDName(Object obj) {
            return "test";
        }

        @Override
        public int getProviderVersion(Object obj) {
            return 1;
        }

        @Override
        public boolean hasIcon(Object obj, String annotType, String iconName) {
            calls.add(annotType + " " + iconName);
            return icon != null && "Note".equals(iconName);
        }

        @Override
        public boolean canChangeColor(Object obj, String annotType, String iconName) {
            return true;
        }

        @Override
        public PDFPage getIcon(Object obj, String annotType, String iconName, long crHint) {
            return icon;
        }

        @Override
        public ShadingColor setShadingColor(Object obj, String annotType, String iconName, long color, int colorType) {
            ShadingColor shading = new ShadingColor();
            shading.firstColor = 0xFF0000;
            return shading;
        }

        @Override
        public SizeF getDisplaySize(Object obj, String annotType, String iconName) {
            SizeF size = new SizeF();
            size.setWidth(30);
            size.setHeight(30);
            return size;
        }
    }

    @Test
    public void providerIconsBecomeTheAppearanceOfIconTypes() throws Exception {
        File iconFile = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage p = new PDPage(new PDRectangle(10, 10));
            pd.addPage(p);
            try (PDPageContentStream cs = new PDPageContentStream(pd, p)) {
                cs.addRect(0, 0, 10, 10);
                cs.fill();
            }
            pd.save(iconFile);
        }
        Provider provider = new Provider();
        provider.clientData = "first";
        provider.icon = Fixture.open(iconFile).getPage(0);
        Annot.setIconProvider(provider);
        PDFPage page = Fixture.newPage();
        Text note = (Text) page.addAnnot(rect(100, 100, 120, 120), Annot.TYPE_TEXT, null, -1);
        assertEquals(rect(100, 90, 130, 120), note.getRect());
        RubberStamp stamp = (RubberStamp) page.addAnnot(rect(200, 100, 300, 150), Annot.TYPE_STAMP, null, -1);
        stamp.setIconName(RubberStamp.ICONNAME_FINAL);
        stamp.resetAppearance();
        assertTrue(provider.calls.contains("Stamp Final"));

        Provider next = new Provider();
        Annot.setIconProvider(next);
        assertTrue(provider.calls.contains("release first"));
        stamp.resetAppearance();
        assertEquals(List.of("Stamp Final"), next.calls);

        try (PDDocument pd = Loader.loadPDF(Fixture.save(page, tmp))) {
            BufferedImage shown = new PDFRenderer(pd).renderImage(0);
            assertEquals(0xFF0000, shown.getRGB(105, 792 - 95) & 0xFFFFFF);
            assertTrue(pd.getPage(0).getAnnotations().get(1).getNormalAppearanceStream().getCOSObject()
                    .toTextString().contains("FINAL"));
        }
    }
}
