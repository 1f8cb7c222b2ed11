package com.zaltero.gsdk.pdf.annots;

import static com.zaltero.gsdk.pdf.annots.Fixture.rect;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.pdf.PDFPage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSound;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IconAnnotsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Image image(int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return Image.load(bitmap);
    }

    private static String look(PDAnnotation a) {
        return a.getNormalAppearanceStream().getCOSObject().toTextString();
    }

    @Test
    public void stampsAttachmentsAndSoundsShowTheirIcons() throws Exception {
        File in = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage p = new PDPage();
            pd.addPage(p);
            PDComplexFileSpecification spec = new PDComplexFileSpecification();
            spec.setFile("hello.txt");
            spec.setEmbeddedFile(new PDEmbeddedFile(pd, new ByteArrayInputStream("hello".getBytes())));
            PDAnnotationFileAttachment file = new PDAnnotationFileAttachment();
            file.setRectangle(new PDRectangle(10, 10, 20, 20));
            file.setFile(spec);
            p.getAnnotations().add(file);
            PDAnnotationSound sound = new PDAnnotationSound();
            sound.setRectangle(new PDRectangle(40, 10, 20, 20));
            sound.getCOSObject().setName("Name", "Mic");
            p.getAnnotations().add(sound);
            pd.save(in);
        }
        PDFPage page = Fixture.open(in).getPage(0);
        page.loadAnnots();
        assertEquals(Sound.ICONNAME_MIC, ((Sound) page.getAnnot(null, 1)).getIconName());
        page.addAnnot(rect(10, 100, 30, 120), Annot.TYPE_FILEATTACHMENT, null, -1);
        FileAttachment clip = (FileAttachment) page.addAnnot(rect(40, 100, 60, 120), Annot.TYPE_FILEATTACHMENT, null, -1);
        assertNull(clip.getAttachment());
        assertEquals(FileAttachment.ICONNAME_PUSHPIN, clip.getIconName());
        clip.setAttachment(((FileAttachment) page.getAnnot(null, 0)).getAttachment());
        clip.setIconName(FileAttachment.ICONNAME_PAPERCLIP);
        clip.resetAppearance();
        RubberStamp approved = (RubberStamp) page.addAnnot(rect(100, 300, 250, 350), Annot.TYPE_STAMP, null, -1);
        assertEquals(RubberStamp.ICONNAME_DRAFT, approved.getIconName());
        approved.setIconName(RubberStamp.ICONNAME_APPROVED);
        approved.resetAppearance();
        RubberStamp picture = (RubberStamp) page.addAnnot(rect(300, 300, 400, 400), Annot.TYPE_STAMP, null, -1);
        picture.setImage(image(4, 4, Color.GREEN), 0);
        picture.move(rect(300, 400, 400, 500));
        picture.resetAppearance();

        File saved = Fixture.save(page, tmp);
        try (PDDocument pd = Loader.loadPDF(saved)) {
            List<PDAnnotation> annots = pd.getPage(0).getAnnotations();
            assertNotEquals(look(annots.get(2)), look(annots.get(3)));
            PDComplexFileSpecification spec = (PDComplexFileSpecification) ((PDAnnotationFileAttachment)
                    annots.get(3)).getFile();
            assertEquals("hello", new String(spec.getEmbeddedFile().toByteArray()));
            assertTrue(look(annots.get(4)).contains("APPROVED"));
            BufferedImage shown = new PDFRenderer(pd).renderImage(0);
            assertEquals(0x00FF00, shown.getRGB(350, 792 - 450) & 0xFFFFFF);
        }
        PDFPage again = Fixture.open(saved).getPage(0);
        again.loadAnnots();
        assertEquals("Paperclip", ((FileAttachment) again.getAnnot(null, 3)).getIconName());
        assertEquals("Approved", ((RubberStamp) again.getAnnot(null, 4)).getIconName());
    }

    @Test
    public void widgetsScreensAndLinksKeepTheirLooks() throws Exception {
        PDFPage page = Fixture.newPage();
        Widget widget = (Widget) page.addAnnot(rect(100, 100, 200, 150), Annot.TYPE_WIDGET, null, -1);
        Screen screen = (Screen) page.addAnnot(rect(300, 100, 400, 150), Annot.TYPE_SCREEN, null, -1);
        Link link = (Link) page.addAnnot(rect(100, 300, 200, 320), Annot.TYPE_LINK, null, -1);
        assertFalse(widget.hasMKEntry(Annot.MKENTRY_BORDERCOLOR));
        assertNull(widget.getIconFit());
        assertNull(widget.getMKCaption(Annot.MKENTRY_NORMALCAPTION));
        assertNull(widget.getMKIconBitmap(Annot.MKENTRY_NORMALICON));
        assertFalse(widget.removeMKEntry(Annot.MKENTRY_ROLLOVERCAPTION));
        widget.setMKColor(Annot.MKENTRY_BORDERCOLOR, 0xFF0000);
        widget.setMKColor(Annot.MKENTRY_BACKGROUNDCOLOR, 0x00FF00);
        widget.setMKRotation(-90);
        widget.setMKCaption(Annot.MKENTRY_NORMALCAPTION, "Go");
        widget.setMKCaption(Annot.MKENTRY_DOWNCAPTION, "Gone");
        assertTrue(widget.removeMKEntry(Annot.MKENTRY_DOWNCAPTION));
        widget.setHighLightingMode(Annot.HIGHLIGHTINGMODE_TOGGLE);
        Widget.AnnotIconFit fit = new Widget.AnnotIconFit();
        fit.flags = Widget.AnnotIconFit.FLAG_SCALEWAY | Widget.AnnotIconFit.FLAG_POSITION;
        fit.scaleWay = Widget.AnnotIconFit.SCALEWAY_BIGGER;
        fit.left = 0.25f;
        fit.bottom = 0.75f;
        widget.setIconFit(fit);
        widget.setMKIconImage(Annot.MKENTRY_NORMALICON, image(3, 2, Color.BLUE));
        Bitmap icon = widget.getMKIconBitmap(Annot.MKENTRY_NORMALICON);
        assertEquals(3, icon.getWidth());
        assertEquals(Color.BLUE, icon.getPixel(1, 1));
        widget.resetAppearance();
        screen.setMKColor(Annot.MKENTRY_BACKGROUNDCOLOR, 0x0000FF);
        screen.setMKRotation(90);
        assertEquals(Annot.HIGHLIGHTINGMODE_INVERT, link.getHighlightingMode());
        assertNull(link.getQuadPoints());
        link.setHighLightingMode(Annot.HIGHLIGHTINGMODE_OUTLINE);
        Annot.QuadpointsF quad = new Annot.QuadpointsF();
        quad.x2 = 5;
        link.setQuadPoints(new Annot.QuadpointsF[] {quad});

        File saved = Fixture.save(page, tmp);
        try (PDDocument pd = Loader.loadPDF(saved)) {
            BufferedImage shown = new PDFRenderer(pd).renderImage(0);
            assertEquals(0x00FF00, shown.getRGB(104, 792 - 125) & 0xFFFFFF);
            assertEquals(0x0000FF, shown.getRGB(120, 792 - 145) & 0xFFFFFF);
        }
        PDFPage again = Fixture.open(saved).getPage(0);
        again.loadAnnots();
        Widget w = (Widget) again.getAnnot(null, 0);
        assertEquals(0xFF0000, w.getMKColor(Annot.MKENTRY_BORDERCOLOR));
        assertEquals(270, w.getMKRotation());
        assertEquals("Go", w.getMKCaption(Annot.MKENTRY_NORMALCAPTION));
        assertFalse(w.hasMKEntry(Annot.MKENTRY_DOWNCAPTION));
        assertEquals(Annot.HIGHLIGHTINGMODE_TOGGLE, w.getHighlightingMode());
        Widget.AnnotIconFit f = w.getIconFit();
        assertEquals(fit.flags, f.flags);
        assertEquals(Widget.AnnotIconFit.SCALEWAY_BIGGER, f.scaleWay);
        assertArrayEquals(new float[] {0.25f, 0.75f}, new float[] {f.left, f.bottom}, 0);
        assertEquals(Color.BLUE, w.getMKIconBitmap(Annot.MKENTRY_NORMALICON).getPixel(2, 0));
        Screen s = (Screen) again.getAnnot(null, 1);
        assertEquals(0x0000FF, s.getMKColor(Annot.MKENTRY_BACKGROUNDCOLOR));
        assertEquals(90, s.getMKRotation());
        Link l = (Link) again.getAnnot(null, 2);
        assertEquals(Annot.HIGHLIGHTINGMODE_OUTLINE, l.getHighlightingMode());
        assertEquals(5, l.getQuadPoints()[0].x2, 0);
    }
}
