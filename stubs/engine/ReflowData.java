/*
 * Part of the stand-in for the absent native engine (see README): the record behind a
 * PDFReflowPage handle. PDFBox has no reflow, so the page's text (TextData, reading order) is laid
 * out again word by word in lines of the set width (the set height plays no part), in one
 * sans-serif font (PDFBox's own Liberation Sans) at the size most of the page's text has. Images
 * are not reflowed. Reflow space is like page space: points, y up, (0, 0) at the lower left of the
 * laid-out content. The laid-out text is a text page whose characters are placed in reflow space;
 * a focus string is the index of a character of the page's own text, so it finds the same
 * character after another layout.
 */
package engine;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.font.PDFont;

public class ReflowData {
    static final Font FONT = load();
    static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    public final long pageHandle;
    public float width;
    public float lineSpace;
    /** The page's text once parsed, or null. */
    TextData source;
    /** The laid-out text, or null when a setting changed since. */
    private Layout layout;

    public ReflowData(long pageHandle, Page page) {
        this.pageHandle = pageHandle;
        width = page.page.getCropBox().getWidth();
    }

    public static ReflowData of(long handle) {
        return Handles.get(handle, ReflowData.class);
    }

    private static Font load() {
        try (InputStream in = PDFont.class.getResourceAsStream(
                "/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")) {
            return Font.createFont(Font.TRUETYPE_FONT, in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (FontFormatException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the page's text; false when the page is gone. */
    public boolean parse() throws IOException {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return false;
        }
        source = TextData.read(page, 0);
        layout = null;
        return true;
    }

    /** A setting changed: lay out again when next asked. */
    public void changed() {
        layout = null;
    }

    /** The layout of the parsed text, or null before startParse. */
    public Layout layout() {
        if (layout == null && source != null) {
            layout = new Layout(this);
        }
        return layout;
    }

    /** The page's text laid out in lines: the characters in reflow space and their page indexes. */
    public static class Layout {
        public final TextData text;
        /** For each laid-out character, its index in the page's text. */
        public final List<Integer> sourceIndex = new ArrayList<>();
        public final Font font;
        public final float contentWidth;
        public final float contentHeight;

        Layout(ReflowData r) {
            Map<Integer, Integer> sizes = new HashMap<>();
            List<List<Integer>> words = new ArrayList<>();
            List<Integer> word = new ArrayList<>();
            List<TextData.Ch> chars = r.source.chars;
            for (int i = 0; i <= chars.size(); i++) {
                TextData.Ch ch = i < chars.size() ? chars.get(i) : null;
                if (ch != null && !ch.generated && !Character.isWhitespace(ch.c)) {
                    word.add(i);
                    sizes.merge(Math.round((float) Math.sqrt(Math.abs(ch.matrix.getDeterminant()))), 1, Integer::sum);
                    continue;
                }
                if (!word.isEmpty()) {
                    words.add(word);
                    word = new ArrayList<>();
                }
            }
            int common = sizes.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(12);
            font = FONT.deriveFont((float) Math.max(common, 1));
            LineMetrics lm = font.getLineMetrics("Xg", FRC);
            float lineHeight = Math.max(1, lm.getHeight() + r.lineSpace);
            float space = advance(' ');

            // Place the words in lines; their y is known once the number of lines is.
            List<Spot> spots = new ArrayList<>();
            float x = 0;
            float widest = 0;
            int line = 0;
            for (int w = 0; w < words.size(); w++) {
                float len = 0;
                for (int i : words.get(w)) {
                    len += advance(chars.get(i).c);
                }
                if (w > 0 && x + space + len > r.width) {
                    spots.add(new Spot(-1, "\r\n", 0, line));
                    line++;
                    x = 0;
                } else if (w > 0) {
                    spots.add(new Spot(-1, " ", 0, line));
                    x += space;
                }
                for (int i : words.get(w)) {
                    spots.add(new Spot(i, null, x, line));
                    x += advance(chars.get(i).c);
                }
                widest = Math.max(widest, x);
            }
            contentWidth = Math.max(r.width, widest);
            contentHeight = (line + 1) * lineHeight;

            List<TextData.Ch> laid = new ArrayList<>();
            float size = font.getSize2D();
            for (Spot spot : spots) {
                if (spot.source < 0) {
                    TextData.Ch prev = laid.get(laid.size() - 1);
                    for (char c : spot.generated.toCharArray()) {
                        laid.add(prev.after(c, spot.line));
                        sourceIndex.add(sourceIndex.get(sourceIndex.size() - 1));
                    }
                    continue;
                }
                TextData.Ch from = chars.get(spot.source);
                float baseline = contentHeight - (spot.line * lineHeight + lm.getAscent());
                float adv = advance(from.c);
                Rectangle2D box = new Rectangle2D.Float(spot.x, baseline - lm.getDescent(), adv,
                        lm.getAscent() + lm.getDescent());
                AffineTransform m = new AffineTransform(size, 0, 0, size, spot.x, baseline);
                TextData.Ch ch = new TextData.Ch(from.c, false, box, m, adv / size, from.font, size, 0, spot.line);
                ch.oc = from.oc;
                laid.add(ch);
                sourceIndex.add(spot.source);
            }
            text = new TextData(r.source.doc, laid);
        }

        /** A page character (source) at x, or generated text (source -1) after the one before. */
        private record Spot(int source, String generated, float x, int line) {
        }

        private float advance(char c) {
            return (float) font.getStringBounds(String.valueOf(c), FRC).getWidth();
        }

        /** The laid-out character nearest (x, y) in reflow space, or -1. */
        public int nearest(double x, double y) {
            int best = -1;
            for (int i = 0; i < text.chars.size(); i++) {
                TextData.Ch ch = text.chars.get(i);
                if (!ch.generated && (best < 0 || ch.distance(x, y) < text.chars.get(best).distance(x, y))) {
                    best = i;
                }
            }
            return best;
        }
    }
}
