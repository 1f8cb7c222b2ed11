/*
 * Part of the stand-in for the absent native engine (see README): image files decoded by
 * javax.imageio (BMP, JPEG, PNG, GIF, TIFF with all its pages). The frames of an animated GIF are
 * composed on its logical screen as a viewer shows them. JPEG 2000 has no reader in the JDK: such a
 * file is refused with ERRCODE_UNSUPPORTED. A file without a resolution reports 72 dpi, the PDF
 * default of one pixel per point.
 */
package engine;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.utils.Size;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Image.class)
public class ShadowImage {
    /** Image.TYPE_ of each javax.imageio format name. */
    static final Map<String, Integer> TYPES = Map.of("bmp", Image.TYPE_BMP, "jpeg", Image.TYPE_JPG,
            "png", Image.TYPE_PNG, "gif", Image.TYPE_GIF, "tif", Image.TYPE_TIF);
    static final String STANDARD = "javax_imageio_1.0";
    static final double INCHES_PER_METER = 1 / 0.0254;
    private static final int DEFAULT_DPI = 72;

    @Implementation
    protected static int Na_load(long fileHandle, Long result) {
        FileData file = FileData.of(fileHandle);
        if (file == null) {
            return Status.BAD_HANDLE;
        }
        try {
            byte[] data = file.readAll();
            if (isJpeg2000(data)) {
                return PDFException.ERRCODE_UNSUPPORTED;
            }
            ImageData image = decode(data);
            if (image == null) {
                return PDFException.ERRCODE_FORMAT;
            }
            Out.set(result, Handles.put(image));
            return 0;
        } catch (IOException e) {
            return PDFException.ERRCODE_FORMAT;
        }
    }

    /** A JP2 file (its signature box) or a bare JPEG 2000 code stream (SOC then SIZ marker). */
    private static boolean isJpeg2000(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data);
        return data.length >= 12 && b.getInt(0) == 12 && b.getInt(4) == 0x6A502020
                || data.length >= 4 && b.getInt(0) == 0xFF4FFF51;
    }

    private static ImageData decode(byte[] data) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            while (readers.hasNext()) {
                ImageReader reader = readers.next();
                Integer type = TYPES.get(reader.getFormatName().toLowerCase());
                if (type == null) {
                    continue;
                }
                try {
                    reader.setInput(in);
                    int count = reader.getNumImages(true);
                    List<BufferedImage> frames = type == Image.TYPE_GIF ? gifFrames(reader, count) : new ArrayList<>();
                    for (int i = frames.size(); i < count; i++) {
                        frames.add(reader.read(i));
                    }
                    if (frames.isEmpty()) {
                        return null;
                    }
                    ImageData image = new ImageData(type, frames);
                    setDpi(image, data, reader.getImageMetadata(0));
                    return image;
                } finally {
                    reader.dispose();
                }
            }
            return null;
        }
    }

    /** Each frame drawn over what the previous one left, after that one's disposal method. */
    private static List<BufferedImage> gifFrames(ImageReader reader, int count) throws IOException {
        IIOMetadataNode screen = node(reader.getStreamMetadata(), "javax_imageio_gif_stream_1.0",
                "LogicalScreenDescriptor");
        BufferedImage canvas = new BufferedImage(Integer.parseInt(screen.getAttribute("logicalScreenWidth")),
                Integer.parseInt(screen.getAttribute("logicalScreenHeight")), BufferedImage.TYPE_INT_ARGB);
        List<BufferedImage> frames = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            BufferedImage part = reader.read(i);
            IIOMetadata meta = reader.getImageMetadata(i);
            String format = meta.getNativeMetadataFormatName();
            IIOMetadataNode place = node(meta, format, "ImageDescriptor");
            IIOMetadataNode control = node(meta, format, "GraphicControlExtension");
            String disposal = control == null ? "none" : control.getAttribute("disposalMethod");
            int x = Integer.parseInt(place.getAttribute("imageLeftPosition"));
            int y = Integer.parseInt(place.getAttribute("imageTopPosition"));
            BufferedImage before = copy(canvas);
            Graphics2D g = canvas.createGraphics();
            g.drawImage(part, x, y, null);
            frames.add(copy(canvas));
            if (disposal.equals("restoreToBackgroundColor")) {
                g.setComposite(AlphaComposite.Clear);
                g.fillRect(x, y, part.getWidth(), part.getHeight());
            } else if (disposal.equals("restoreToPrevious")) {
                canvas = before;
            }
            g.dispose();
        }
        return frames;
    }

    private static BufferedImage copy(BufferedImage image) {
        BufferedImage c = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        c.setData(image.getRaster());
        return c;
    }

    /** The first element called name in the metadata tree of format, or null. */
    static IIOMetadataNode node(IIOMetadata meta, String format, String name) {
        if (meta == null) {
            return null;
        }
        IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
        return (IIOMetadataNode) root.getElementsByTagName(name).item(0);
    }

    /** BMP keeps pixels per meter in its header; the other readers give millimetres per pixel. */
    private static void setDpi(ImageData image, byte[] data, IIOMetadata meta) {
        if (image.type == Image.TYPE_BMP) {
            ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            boolean info = data.length >= 46 && b.getInt(14) >= 40;
            image.dpiX = info ? (int) Math.round(b.getInt(38) / INCHES_PER_METER) : 0;
            image.dpiY = info ? (int) Math.round(b.getInt(42) / INCHES_PER_METER) : 0;
        } else {
            image.dpiX = dpi(node(meta, STANDARD, "HorizontalPixelSize"));
            image.dpiY = dpi(node(meta, STANDARD, "VerticalPixelSize"));
        }
        image.dpiX = image.dpiX > 0 ? image.dpiX : DEFAULT_DPI;
        image.dpiY = image.dpiY > 0 ? image.dpiY : DEFAULT_DPI;
    }

    private static int dpi(IIOMetadataNode pixelSize) {
        return pixelSize == null ? 0 : (int) Math.round(25.4 / Float.parseFloat(pixelSize.getAttribute("value")));
    }

    @Implementation
    protected int Na_getType(long handle, Integer type) {
        ImageData image = ImageData.of(handle);
        if (image == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(type, image.type);
        return 0;
    }

    @Implementation
    protected int Na_getSize(long handle, Size size) {
        ImageData image = ImageData.of(handle);
        if (image == null) {
            return Status.BAD_HANDLE;
        }
        size.setWidth(image.frames.get(0).getWidth());
        size.setHeight(image.frames.get(0).getHeight());
        return 0;
    }

    @Implementation
    protected int Na_countFrames(long handle, Integer count) {
        ImageData image = ImageData.of(handle);
        if (image == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(count, image.frames.size());
        return 0;
    }

    @Implementation
    protected int Na_loadFrame(long handle, int frameIndex) {
        ImageData image = ImageData.of(handle);
        if (image == null) {
            return Status.BAD_HANDLE;
        }
        if (frameIndex < 0 || frameIndex >= image.frames.size()) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        image.current = frameIndex;
        return 0;
    }

    @Implementation
    protected int Na_getCurrentFrameSize(long handle, Size size) {
        ImageData image = ImageData.of(handle);
        if (image == null) {
            return Status.BAD_HANDLE;
        }
        size.setWidth(image.frame().getWidth());
        size.setHeight(image.frame().getHeight());
        return 0;
    }

    @Implementation
    protected Bitmap Na_getCurrentFrameBitmap(long handle, Integer result) {
        ImageData image = ImageData.of(handle);
        if (image == null) {
            Out.set(result, Status.BAD_HANDLE);
            return null;
        }
        return Bitmaps.toBitmap(image.frame());
    }

    @Implementation
    protected int Na_getDPI(long handle, int[] dpi) {
        ImageData image = ImageData.of(handle);
        if (image == null) {
            return Status.BAD_HANDLE;
        }
        dpi[0] = image.dpiX;
        dpi[1] = image.dpiY;
        return 0;
    }

    @Implementation
    protected int Na_release(long handle) {
        if (ImageData.of(handle) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(handle);
        return 0;
    }
}
