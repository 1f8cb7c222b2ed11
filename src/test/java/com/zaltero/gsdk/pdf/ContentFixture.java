package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.utils.FileHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.RenderDestination;
import org.junit.rules.TemporaryFolder;

/** One-page documents of 200 x 200 points for the page content tests: made, rendered. */
final class ContentFixture {
    interface Drawing {
        void draw(PDDocument pd, PDPage page, PDPageContentStream cs) throws IOException;
    }

    private ContentFixture() {
    }

    /** A page drawn with PDFBox, saved to a file. */
    static File make(TemporaryFolder tmp, Drawing drawing) throws Exception {
        File f = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(200, 200));
            pd.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(pd, page)) {
                drawing.draw(pd, page, cs);
            }
            pd.save(f);
        }
        return f;
    }

    /** A page with nothing on it, opened through the API. */
    static PDFDocument blank(TemporaryFolder tmp) throws Exception {
        return Saved.open(make(tmp, (pd, page, cs) -> { }));
    }

    /** The first page at 72 dpi, as PDFBox renders it for destination. */
    static BufferedImage render(File f, RenderDestination destination) throws IOException {
        try (PDDocument pd = Loader.loadPDF(f)) {
            return new PDFRenderer(pd).renderImage(0, 1, ImageType.RGB, destination);
        }
    }

    /** An Image loaded from a BMP file of size x size pixels of one colour, at dpi. */
    static Image bmp(TemporaryFolder tmp, int size, int rgb, int dpi) throws Exception {
        BufferedImage pixels = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < size * size; i++) {
            pixels.setRGB(i % size, i / size, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(pixels, "bmp", out);
        ByteBuffer data = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        int pixelsPerMeter = (int) Math.round(dpi / 0.0254);
        data.putInt(38, pixelsPerMeter).putInt(42, pixelsPerMeter);
        File f = tmp.newFile();
        Files.write(f.toPath(), data.array());
        return Image.load(FileHandler.create(f.getPath(), FileHandler.FILEMODE_READONLY));
    }

    /** The 0xRRGGBB colour at a point of page space (y up) of a rendered 200-point page. */
    static int rgb(BufferedImage image, float x, float y) {
        return image.getRGB((int) x, image.getHeight() - 1 - (int) y) & 0xFFFFFF;
    }
}
