/*
 * Part of the stand-in for the absent native engine (see README): image files written by
 * javax.imageio when the ImageFile is released. BMP and JPEG carry no alpha, so their frames are
 * written without it; JPEG is written at the highest quality. TIFF takes several frames. GIF and
 * JPEG 2000 are refused with ERRCODE_UNSUPPORTED (the JDK has no JPEG 2000 writer). A released
 * ImageFile with no frame added leaves the file as create made it.
 */
package engine;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.image.ImageFile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.NodeList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ImageFile.class)
public class ShadowImageFile {
    private static final String[] FORMATS = {null, "bmp", "jpeg", "png", "gif", "tif"};

    /** The record behind an ImageFile handle: where to write, how many frames, the frames so far. */
    static class Target {
        final FileData file;
        final int count;
        final ImageData image;

        Target(FileData file, int type, int count) {
            this.file = file;
            this.count = count;
            this.image = new ImageData(type, new ArrayList<>());
        }
    }

    @Implementation
    protected static int Na_create(long fileHandle, int type, int countFrames, Long result) {
        FileData file = FileData.of(fileHandle);
        if (file == null) {
            return Status.BAD_HANDLE;
        }
        if (file.mode == FileData.READONLY) {
            return PDFException.ERRCODE_PARAM;
        }
        if (type == Image.TYPE_GIF || type == Image.TYPE_JPX) {
            return PDFException.ERRCODE_UNSUPPORTED;
        }
        Out.set(result, Handles.put(new Target(file, type, countFrames)));
        return 0;
    }

    @Implementation
    protected int Na_addFrame(long handle, Bitmap bitmap) {
        Target target = Handles.get(handle, Target.class);
        if (target == null) {
            return Status.BAD_HANDLE;
        }
        if (target.image.frames.size() == target.count) {
            return PDFException.ERRCODE_PARAM;
        }
        BufferedImage frame = Bitmaps.toImage(bitmap);
        int type = target.image.type;
        if (type == Image.TYPE_BMP || type == Image.TYPE_JPG) {
            BufferedImage opaque = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
            opaque.setRGB(0, 0, frame.getWidth(), frame.getHeight(),
                    frame.getRGB(0, 0, frame.getWidth(), frame.getHeight(), null, 0, frame.getWidth()), 0,
                    frame.getWidth());
            frame = opaque;
        }
        target.image.frames.add(frame);
        return 0;
    }

    @Implementation
    protected int Na_setDPI(long handle, int[] dpi) {
        Target target = Handles.get(handle, Target.class);
        if (target == null) {
            return Status.BAD_HANDLE;
        }
        if (dpi[0] <= 0 || dpi[1] <= 0) {
            return PDFException.ERRCODE_PARAM;
        }
        target.image.dpiX = dpi[0];
        target.image.dpiY = dpi[1];
        return 0;
    }

    @Implementation
    protected int Na_release(long handle) {
        Target target = Handles.get(handle, Target.class);
        if (target == null) {
            return Status.BAD_HANDLE;
        }
        try {
            if (!target.image.frames.isEmpty()) {
                target.file.writeAll(write(target.image));
            }
        } catch (IOException e) {
            return Status.of(e);
        }
        Handles.remove(handle);
        return 0;
    }

    private static byte[] write(ImageData image) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName(FORMATS[image.type]).next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            ImageWriteParam param = writer.getDefaultWriteParam();
            if (image.type == Image.TYPE_JPG) {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionQuality(1f);
            }
            if (writer.canWriteSequence()) {
                writer.prepareWriteSequence(null);
                for (int i = 0; i < image.frames.size(); i++) {
                    writer.writeToSequence(frame(writer, image, i, param), param);
                }
                writer.endWriteSequence();
            } else {
                writer.write(null, frame(writer, image, 0, param), param);
            }
        } finally {
            writer.dispose();
        }
        return finish(image, bytes);
    }

    private static IIOImage frame(ImageWriter writer, ImageData image, int index, ImageWriteParam param)
            throws IOException {
        BufferedImage frame = image.frames.get(index);
        IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(frame), param);
        if (image.type == Image.TYPE_JPG) {
            jpeg(meta, image);
        } else if (image.dpiX > 0) {
            setDpi(meta, image);
        }
        return new IIOImage(frame, null, meta);
    }

    private static byte[] finish(ImageData image, ByteArrayOutputStream bytes) {
        byte[] data = bytes.toByteArray();
        if (image.type == Image.TYPE_BMP && image.dpiX > 0) {
            // The BMP writer's metadata is read-only: the pixels per meter go into the header.
            ByteBuffer header = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            header.putInt(38, (int) Math.round(image.dpiX * ShadowImage.INCHES_PER_METER));
            header.putInt(42, (int) Math.round(image.dpiY * ShadowImage.INCHES_PER_METER));
        }
        return data;
    }

    /** Colour at full resolution (no chroma subsampling) and the resolution in the JFIF header. */
    private static void jpeg(IIOMetadata meta, ImageData image) throws IOException {
        String format = meta.getNativeMetadataFormatName();
        IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
        NodeList components = root.getElementsByTagName("componentSpec");
        for (int i = 0; i < components.getLength(); i++) {
            ((IIOMetadataNode) components.item(i)).setAttribute("HsamplingFactor", "1");
            ((IIOMetadataNode) components.item(i)).setAttribute("VsamplingFactor", "1");
        }
        if (image.dpiX > 0) {
            IIOMetadataNode jfif = (IIOMetadataNode) root.getElementsByTagName("app0JFIF").item(0);
            jfif.setAttribute("resUnits", "1");
            jfif.setAttribute("Xdensity", String.valueOf(image.dpiX));
            jfif.setAttribute("Ydensity", String.valueOf(image.dpiY));
        }
        meta.setFromTree(format, root);
    }

    /** The resolution in the terms of PNG and TIFF (the PNG writer misreads the standard tree's sizes). */
    private static void setDpi(IIOMetadata meta, ImageData image) throws IOException {
        String format = meta.getNativeMetadataFormatName();
        if (image.type == Image.TYPE_PNG) {
            IIOMetadataNode physical = new IIOMetadataNode("pHYs");
            physical.setAttribute("pixelsPerUnitXAxis", perMeter(image.dpiX));
            physical.setAttribute("pixelsPerUnitYAxis", perMeter(image.dpiY));
            physical.setAttribute("unitSpecifier", "meter");
            IIOMetadataNode root = new IIOMetadataNode(format);
            root.appendChild(physical);
            meta.mergeTree(format, root);
        } else if (image.type == Image.TYPE_TIF) {
            IIOMetadataNode dimension = new IIOMetadataNode("Dimension");
            dimension.appendChild(pixelSize("HorizontalPixelSize", image.dpiX));
            dimension.appendChild(pixelSize("VerticalPixelSize", image.dpiY));
            IIOMetadataNode root = new IIOMetadataNode(ShadowImage.STANDARD);
            root.appendChild(dimension);
            meta.mergeTree(ShadowImage.STANDARD, root);
        }
    }

    private static String perMeter(int dpi) {
        return String.valueOf(Math.round(dpi * ShadowImage.INCHES_PER_METER));
    }

    private static IIOMetadataNode pixelSize(String name, int dpi) {
        IIOMetadataNode node = new IIOMetadataNode(name);
        node.setAttribute("value", String.valueOf(25.4 / dpi));
        return node;
    }
}
