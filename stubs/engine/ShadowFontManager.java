/*
 * Part of the stand-in for the absent native engine (see README): fonts. A Font handle is the
 * handle of a PDFBox PDFont. create looks a face name up in the font files given to
 * PDFLibrary.addFontFile (family, PostScript or full name), then among the standard 14 fonts and
 * their usual aliases, then among the machine's TrueType fonts through PDFBox's font mapper, and
 * otherwise substitutes the standard font of the style (fixed pitch: Courier, serif: Times, else
 * Helvetica). The charset is not used. A font made from a TrueType file is loaded, whole, into a
 * document of the stand-in's own, and loaded again as a subset into each document it draws in.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.FontManager;
import com.zaltero.gsdk.pdf.FontManager.FontFace;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.fontbox.ttf.HeaderTable;
import org.apache.fontbox.ttf.OS2WindowsMetricsTable;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.FontMapping;
import org.apache.pdfbox.pdmodel.font.FontMappers;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FontManager.class)
public class ShadowFontManager {
    /** FontManager.STDFONT_ order: families of four (regular, bold, bold italic, italic). */
    private static final FontName[] STANDARD = {FontName.COURIER, FontName.COURIER_BOLD,
        FontName.COURIER_BOLD_OBLIQUE, FontName.COURIER_OBLIQUE, FontName.HELVETICA, FontName.HELVETICA_BOLD,
        FontName.HELVETICA_BOLD_OBLIQUE, FontName.HELVETICA_OBLIQUE, FontName.TIMES_ROMAN, FontName.TIMES_BOLD,
        FontName.TIMES_BOLD_ITALIC, FontName.TIMES_ITALIC, FontName.SYMBOL, FontName.ZAPF_DINGBATS};

    /** The TrueType face of each font made from one. */
    private static final Map<PDFont, TrueTypeFont> sources = Collections.synchronizedMap(new IdentityHashMap<>());
    /** The fonts this manager made, which alone it releases. */
    private static final Map<PDFont, Boolean> created = Collections.synchronizedMap(new IdentityHashMap<>());
    private static final Map<byte[], List<TrueTypeFont>> addedFaces = Collections.synchronizedMap(new IdentityHashMap<>());
    private static PDDocument store;

    @Implementation
    protected static int Na_create(String fontName, int fontStyles, int weight, int charset, Long fontHandle) {
        boolean bold = (fontStyles & FontManager.FONTSTYLE_BOLD) != 0 || weight >= 600;
        boolean italic = (fontStyles & FontManager.FONTSTYLE_ITALIC) != 0;
        try {
            PDFont font = added(fontName, bold, italic);
            if (font == null) {
                font = standard(fontName, bold, italic);
            }
            if (font == null) {
                font = system(fontName, bold, italic);
            }
            if (font == null) {
                int family = (fontStyles & FontManager.FONTSTYLE_FIXEDPITCH) != 0 ? FontManager.STDFONT_COURIER
                        : (fontStyles & FontManager.FONTSTYLE_SERIF) != 0 ? FontManager.STDFONT_TIMES
                        : FontManager.STDFONT_HELVETICA;
                font = new PDType1Font(STANDARD[family + style(bold, italic)]);
            }
            Out.set(fontHandle, register(font));
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected static int Na_createStandard(int fontID, Long fontHandle) {
        Out.set(fontHandle, register(new PDType1Font(STANDARD[fontID])));
        return 0;
    }

    @Implementation
    protected static int Na_createFromFile(long fileHandle, int faceIndex, int charset, Long fontHandle) {
        FileData file = FileData.of(fileHandle);
        if (file == null) {
            return Status.BAD_HANDLE;
        }
        try {
            List<TrueTypeFont> faces = faces(file.readAll());
            if (faces == null) {
                return PDFException.ERRCODE_FORMAT;
            }
            if (faceIndex >= faces.size()) {
                return PDFException.ERRCODE_PARAM;
            }
            Out.set(fontHandle, register(load(faces.get(faceIndex))));
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    /** Releases only fonts that this manager made: 0, freed and page fonts are refused. */
    @Implementation
    protected static int Na_release(long handle) {
        PDFont font = Handles.get(handle, PDFont.class);
        if (font == null || created.remove(font) == null) {
            return Status.BAD_HANDLE;
        }
        sources.remove(font);
        Handles.remove(handle);
        return 0;
    }

    @Implementation
    protected static FontFace[] Na_enumFaces(long fileHandle, Integer ret) {
        FileData file = FileData.of(fileHandle);
        if (file == null) {
            Out.set(ret, Status.BAD_HANDLE);
            return null;
        }
        try {
            List<TrueTypeFont> faces = faces(file.readAll());
            if (faces == null) {
                Out.set(ret, PDFException.ERRCODE_FORMAT);
                return null;
            }
            FontFace[] result = new FontFace[faces.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = new FontFace();
                result[i].setFontFace(faces.get(i).getNaming().getFontFamily());
                result[i].setBold(isBold(faces.get(i)));
                result[i].setItalic(isItalic(faces.get(i)));
            }
            Out.set(ret, 0);
            return result;
        } catch (IOException e) {
            Out.set(ret, Status.of(e));
            return null;
        }
    }

    /** font as it may be used in doc: a font made from a TrueType face is loaded into doc. */
    static PDFont forDocument(PDFont font, PDDocument doc) throws IOException {
        TrueTypeFont ttf = sources.get(font);
        return ttf == null ? font : PDType0Font.load(doc, ttf, true);
    }

    /** The TrueType face font was made from, or null. */
    static TrueTypeFont source(PDFont font) {
        return sources.get(font);
    }

    static boolean isBold(TrueTypeFont ttf) throws IOException {
        OS2WindowsMetricsTable os2 = ttf.getOS2Windows();
        return (ttf.getHeader().getMacStyle() & HeaderTable.MAC_STYLE_BOLD) != 0
                || os2 != null && os2.getWeightClass() >= 600;
    }

    static boolean isItalic(TrueTypeFont ttf) throws IOException {
        OS2WindowsMetricsTable os2 = ttf.getOS2Windows();
        return (ttf.getHeader().getMacStyle() & HeaderTable.MAC_STYLE_ITALIC) != 0
                || os2 != null && (os2.getFsSelection() & 1) != 0;
    }

    private static long register(PDFont font) {
        created.put(font, Boolean.TRUE);
        return Handles.put(font);
    }

    private static synchronized PDFont load(TrueTypeFont ttf) throws IOException {
        if (store == null) {
            store = new PDDocument();
        }
        PDFont font = PDType0Font.load(store, ttf, false);
        sources.put(font, ttf);
        return font;
    }

    /** The faces of a TrueType font or collection, or null when data is neither. */
    private static List<TrueTypeFont> faces(byte[] data) {
        List<TrueTypeFont> faces = new ArrayList<>();
        try {
            if (data.length > 4 && new String(data, 0, 4, StandardCharsets.ISO_8859_1).equals("ttcf")) {
                new TrueTypeCollection(new ByteArrayInputStream(data)).processAllFonts(faces::add);
            } else {
                faces.add(new TTFParser().parse(new RandomAccessReadBuffer(data)));
            }
            return faces;
        } catch (IOException e) {
            return null;
        }
    }

    private static int style(boolean bold, boolean italic) {
        return bold ? (italic ? 2 : 1) : (italic ? 3 : 0);
    }

    private static String key(String name) {
        return name.replaceAll("[\\s_-]", "").toLowerCase(Locale.ROOT);
    }

    /** The best face of that name in the added font files, or null. */
    private static PDFont added(String name, boolean bold, boolean italic) throws IOException {
        TrueTypeFont best = null;
        int bestScore = -1;
        for (byte[] data : new ArrayList<>(ShadowPDFLibrary.fontFiles)) {
            List<TrueTypeFont> faces = addedFaces.computeIfAbsent(data, ShadowFontManager::faces);
            for (TrueTypeFont ttf : faces == null ? Collections.<TrueTypeFont>emptyList() : faces) {
                String k = key(name);
                if (k.equals(key(String.valueOf(ttf.getNaming().getFontFamily())))
                        || k.equals(key(String.valueOf(ttf.getNaming().getPostScriptName())))
                        || k.equals(key(String.valueOf(ttf.getNaming().getName(3, 1, 0x409, 4))))) {
                    int score = (isBold(ttf) == bold ? 1 : 0) + (isItalic(ttf) == italic ? 1 : 0);
                    if (score > bestScore) {
                        best = ttf;
                        bestScore = score;
                    }
                }
            }
        }
        return best == null ? null : load(best);
    }

    /** A standard 14 font named or aliased (Arial, Times New Roman ...) by name, or null. */
    private static PDFont standard(String name, boolean bold, boolean italic) {
        String ps = name.replace(" ", "");
        if (!Standard14Fonts.containsName(ps)) {
            return null;
        }
        int id = Arrays.asList(STANDARD).indexOf(Standard14Fonts.getMappedFontName(ps));
        if (id < FontManager.STDFONT_SYMBOL) {
            int own = id % 4;
            id += style(bold || own == 1 || own == 2, italic || own >= 2) - own;
        }
        return new PDType1Font(STANDARD[id]);
    }

    /** A TrueType font of the machine with that name, or null. */
    private static PDFont system(String name, boolean bold, boolean italic) throws IOException {
        String ps = name.replace(" ", "");
        String suffix = bold ? (italic ? "-BoldItalic" : "-Bold") : (italic ? "-Italic" : "");
        for (String candidate : suffix.isEmpty() ? new String[] {ps} : new String[] {ps + suffix, ps}) {
            FontMapping<TrueTypeFont> mapping = FontMappers.instance().getTrueTypeFont(candidate, null);
            if (mapping != null && mapping.getFont() != null && !mapping.isFallback()) {
                return load(mapping.getFont());
            }
        }
        return null;
    }
}
