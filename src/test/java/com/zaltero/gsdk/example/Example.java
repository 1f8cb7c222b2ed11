/*
 * Shows the usual flow of the library as one test. It initializes the library and opens the PDF
 * named by system properties, then prints each page size. It renders the first page into a bitmap
 * saved as PNG, saves a copy of the document, and then closes the document and destroys the
 * library. -Dpdf and -Dout must be set, because a missing out property reaches new File as null;
 * -Dpassword is optional.
 */
package com.zaltero.gsdk.example;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.zaltero.gsdk.PDFLibrary;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.Renderer;
import com.zaltero.gsdk.utils.FileHandler;
import com.zaltero.gsdk.utils.SizeF;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opens the PDF given with -Dpdf, prints its pages, renders page 1 and saves a copy to -Dout. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        String password = System.getProperty("password");
        File out = new File(System.getProperty("out"));
        out.mkdirs();

        PDFLibrary.getInstance().initialize(8 * 1024 * 1024, true);
        FileHandler file = FileHandler.create(System.getProperty("pdf"), FileHandler.FILEMODE_READONLY);
        // With no password property, open receives null rather than an empty array.
        PDFDocument doc = PDFDocument.open(file, password == null ? null : password.getBytes());
        System.out.println("pages: " + doc.countPages());
        for (int i = 0; i < doc.countPages(); i++) {
            SizeF size = doc.getPage(i).getSize();
            System.out.println("page " + (i + 1) + ": " + size.getWidth() + " x " + size.getHeight());
        }

        PDFPage page = doc.getPage(0);
        SizeF size = page.getSize();
        // The page size is truncated to whole pixels, so a 595.3 x 841.9 page gives a 595 x 841
        // bitmap, which the display matrix below maps the page onto.
        int width = (int) size.getWidth();
        int height = (int) size.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A freshly created ARGB_8888 bitmap is transparent, so it is filled with opaque white
        // before the page is drawn on it.
        bitmap.eraseColor(0xFFFFFFFF);
        Matrix matrix = page.getDisplayMatrix(0, 0, width, height, PDFPage.ROTATION_0);
        RenderContext context = RenderContext.create();
        context.setMatrix(matrix);
        Progress render = page.startRender(context, Renderer.create(bitmap), 0);
        // The render is started, driven by continueProgress and its Progress released before the
        // bitmap is compressed to PNG.
        render.continueProgress(0);
        render.release();
        File png = new File(out, "page1.png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("rendered page 1 to " + png);

        File copy = new File(out, "copy.pdf");
        // FILEMODE_TRUNCATE opens the target for writing from empty, and the save runs under
        // SAVEFLAG_NOORIGINAL.
        Progress save = doc.startSaveToFile(FileHandler.create(copy.getPath(), FileHandler.FILEMODE_TRUNCATE),
                PDFDocument.SAVEFLAG_NOORIGINAL);
        save.continueProgress(0);
        save.release();
        System.out.println("saved " + copy);
        doc.close();
        PDFLibrary.getInstance().destroy();
    }
}
