package com.zaltero.gsdk.pdf.annots;

import static com.zaltero.gsdk.pdf.annots.Fixture.code;
import static com.zaltero.gsdk.pdf.annots.Fixture.rect;
import static org.junit.Assert.assertEquals;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.utils.FileHandler;

import java.io.File;
import java.nio.file.Files;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.fdf.FDFDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FdfTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void markupAnnotsTravelThroughFdfToTheSamePages() throws Exception {
        PDFDocument source = PDFDocument.create();
        PDFPage first = source.createPage(0);
        PDFPage second = source.createPage(1);
        first.loadAnnots();
        second.loadAnnots();
        Text note = (Text) first.addAnnot(rect(10, 10, 30, 30), Annot.TYPE_TEXT, null, -1);
        note.insertReply(0).setContents("reply");
        first.addAnnot(rect(50, 50, 90, 60), Annot.TYPE_LINK, null, -1);
        second.addAnnot(rect(100, 100, 200, 200), Annot.TYPE_SQUARE, null, -1).setContents("square");
        File fdf = tmp.newFile();
        source.exportAnnotsToFDF("source.pdf", FileHandler.create(fdf.getPath(), FileHandler.FILEMODE_TRUNCATE));
        try (FDFDocument read = Loader.loadFDF(fdf)) {
            assertEquals("source.pdf", read.getCatalog().getFDF().getFile().getFile());
            assertEquals(3, read.getCatalog().getFDF().getAnnotations().size());
        }

        PDFDocument target = PDFDocument.create();
        target.createPage(0);
        PDFPage page = target.createPage(1);
        target.importAnnotsFromFDF(FileHandler.create(fdf.getPath(), FileHandler.FILEMODE_READONLY));
        FileHandler junk = FileHandler.create(Files.write(tmp.newFile().toPath(), "junk".getBytes()).toString(),
                FileHandler.FILEMODE_READONLY);
        assertEquals(PDFException.ERRCODE_FORMAT, code(() -> target.importAnnotsFromFDF(junk)));

        PDFPage again = Fixture.reopen(page, 1, tmp);
        assertEquals(1, again.countAnnots(null));
        assertEquals("square", again.getAnnot(null, 0).getContents());
        PDFPage front = again.getDocument().getPage(0);
        front.loadAnnots();
        assertEquals(2, front.countAnnots(null));
        assertEquals("reply", ((Text) front.getAnnot(null, 0)).getReply(0).getContents());
    }
}
