/*
 * Part of the stand-in for the absent native engine (see README): the record behind a PDFTextPage
 * handle, and the searches, selections and text links made from it. The characters of a page are
 * read by PDFBox's PDFTextStripper: each keeps its box in page space (y up), origin, text
 * rendering matrix, font and size. The spaces and line ends ("\r\n") that the stripper puts between
 * words and lines are generated characters with an empty box where the character before them ends.
 * Without TEXT_PARSEOPTION_OUTPUTHYPHEN a hyphen that ends a line inside a word is dropped with the
 * line end; with TEXT_PARSEOPTION_STREAMORDER the characters keep the content stream's order.
 * Each character knows the optional content (layers) it is drawn in: /OC marked content and forms.
 */
package engine;

import android.graphics.RectF;

import com.zaltero.gsdk.pdf.PDFTextPage;
import com.zaltero.gsdk.pdf.PDFTextSearch;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

public class TextData {
    /** URLs and e-mail addresses written as text. */
    private static final Pattern LINK = Pattern.compile(
            "(?i)\\b(?:(?:https?|ftp)://|www\\.)[^\\s<>\"]*[^\\s<>\".,;:!?)]"
                    + "|[\\w.+-]+@[\\w-]+(?:\\.[\\w-]+)+");

    /** One character of a text page. */
    public static class Ch {
        public final char c;
        public final boolean generated;
        /** The box in page space, y up; empty for a generated character. */
        public final Rectangle2D box;
        /** Text space (1 unit = 1 em) to page space; its origin is the character's origin. */
        public final AffineTransform matrix;
        /** The advance in text space. */
        public final float advance;
        public final PDFont font;
        public final float fontSize;
        /** The text direction in degrees: 0, 90, 180 or 270. */
        public final int dir;
        public final int line;
        /** The optional content (/OC groups or membership dictionaries) the character is drawn in. */
        List<COSDictionary> oc = List.of();

        public Ch(char c, boolean generated, Rectangle2D box, AffineTransform matrix, float advance,
                PDFont font, float fontSize, int dir, int line) {
            this.c = c;
            this.generated = generated;
            this.box = box;
            this.matrix = matrix;
            this.advance = advance;
            this.font = font;
            this.fontSize = fontSize;
            this.dir = dir;
            this.line = line;
        }

        /** A generated character c placed where this one ends. */
        Ch after(char c, int line) {
            AffineTransform m = new AffineTransform(matrix);
            m.translate(advance, 0);
            Point2D p = m.transform(new Point2D.Float(), null);
            Ch g = new Ch(c, true, new Rectangle2D.Double(p.getX(), p.getY(), 0, 0), m, 0, font, fontSize, dir, line);
            g.oc = oc;
            return g;
        }

        double distance(double x, double y) {
            return Math.hypot(x - box.getCenterX(), y - box.getCenterY());
        }
    }

    /** The document of the page, whose layers the characters are in. */
    public final Doc doc;
    public final List<Ch> chars;
    public final String text;
    /** Where the last match found on this page starts, or -1. */
    int lastMatch = -1;

    public TextData(Doc doc, List<Ch> chars) {
        this.doc = doc;
        this.chars = chars;
        StringBuilder sb = new StringBuilder();
        for (Ch ch : chars) {
            sb.append(ch.c);
        }
        text = sb.toString();
    }

    public static TextData of(long handle) {
        return Handles.get(handle, TextData.class);
    }

    /** Reads the characters of page with the PDFTextPage parse options. */
    public static TextData read(Page page, int options) throws IOException {
        Stripper s = new Stripper(page.page.getCropBox());
        s.setSortByPosition((options & PDFTextPage.TEXT_PARSEOPTION_STREAMORDER) == 0);
        s.setStartPage(page.index() + 1);
        s.setEndPage(page.index() + 1);
        s.writeText(page.doc.pd, Writer.nullWriter());
        if ((options & PDFTextPage.TEXT_PARSEOPTION_OUTPUTHYPHEN) == 0) {
            joinHyphens(s.chars);
        }
        return new TextData(page.doc, s.chars);
    }

    /** Drops "-\r\n" between two letters. */
    private static void joinHyphens(List<Ch> chars) {
        for (int i = chars.size() - 4; i > 0; i--) {
            Ch h = chars.get(i);
            if ("-\u00ad\u2010".indexOf(h.c) >= 0 && !h.generated && chars.get(i + 1).c == '\r'
                    && chars.get(i + 1).generated && Character.isLetter(chars.get(i - 1).c)
                    && Character.isLetter(chars.get(i + 3).c)) {
                chars.subList(i, i + 3).clear();
            }
        }
    }

    /** Collects the stripper's characters, and the optional content of each, instead of writing them. */
    private static class Stripper extends PDFTextStripper {
        final List<Ch> chars = new ArrayList<>();
        final AffineTransform crop;
        /** Per open marked-content sequence or form: its /OC dictionary, or null. */
        final List<COSDictionary> marks = new ArrayList<>();
        final Map<TextPosition, List<COSDictionary>> ocOf = new IdentityHashMap<>();
        int line;

        Stripper(PDRectangle cropBox) {
            // The stripper moves the crop box's lower left corner to the origin: undo it.
            crop = AffineTransform.getTranslateInstance(cropBox.getLowerLeftX(), cropBox.getLowerLeftY());
        }

        @Override
        public void beginMarkedContentSequence(COSName tag, COSDictionary properties) {
            super.beginMarkedContentSequence(tag, properties);
            marks.add(COSName.OC.equals(tag) ? properties : null);
        }

        @Override
        public void endMarkedContentSequence() {
            super.endMarkedContentSequence();
            if (!marks.isEmpty()) {
                marks.remove(marks.size() - 1);
            }
        }

        @Override
        public void showForm(PDFormXObject form) throws IOException {
            marks.add(form.getCOSObject().getCOSDictionary(COSName.OC));
            try {
                super.showForm(form);
            } finally {
                marks.remove(marks.size() - 1);
            }
        }

        @Override
        protected void processTextPosition(TextPosition text) {
            ocOf.put(text, marks.stream().filter(Objects::nonNull).collect(Collectors.toList()));
            super.processTextPosition(text);
        }

        @Override
        protected void writeString(String text, List<TextPosition> positions) throws IOException {
            for (TextPosition tp : positions) {
                PDFont font = tp.getFont();
                float advance = font.getDisplacement(tp.getCharacterCodes()[0]).getX();
                PDFontDescriptor fd = font.getFontDescriptor();
                float ascent = fd != null && fd.getAscent() > 0 ? fd.getAscent() / 1000 : 0.8f;
                float descent = fd != null && fd.getAscent() > 0 ? fd.getDescent() / 1000 : -0.2f;
                AffineTransform m = new AffineTransform(crop);
                m.concatenate(tp.getTextMatrix().createAffineTransform());
                Rectangle2D box = m.createTransformedShape(
                        new Rectangle2D.Float(0, descent, advance, ascent - descent)).getBounds2D();
                for (char c : tp.getUnicode().toCharArray()) {
                    Ch ch = new Ch(c, false, box, m, advance, font, tp.getFontSize(), (int) tp.getDir(), line);
                    ch.oc = ocOf.getOrDefault(tp, List.of());
                    chars.add(ch);
                }
            }
        }

        @Override
        protected void writeWordSeparator() {
            generate(' ');
        }

        @Override
        protected void writeLineSeparator() {
            generate('\r');
            generate('\n');
            line++;
        }

        private void generate(char c) {
            if (!chars.isEmpty()) {
                chars.add(chars.get(chars.size() - 1).after(c, line));
            }
        }
    }

    /**
     * The characters whose centre is in a page-space rectangle, with the generated ones between two
     * of them and the line ends between their lines; or null.
     */
    public Selection select(RectF r) {
        List<Integer> picked = new ArrayList<>();
        int prev = -1;
        for (int i = 0; i < chars.size(); i++) {
            Ch ch = chars.get(i);
            double x = ch.box.getCenterX();
            double y = ch.box.getCenterY();
            if (ch.generated || x < Math.min(r.left, r.right) || x > Math.max(r.left, r.right)
                    || y < Math.min(r.top, r.bottom) || y > Math.max(r.top, r.bottom)) {
                continue;
            }
            boolean adjacent = prev >= 0 && chars.subList(prev + 1, i).stream().allMatch(g -> g.generated);
            for (int k = prev + 1; prev >= 0 && k < i; k++) {
                Ch g = chars.get(k);
                if (g.generated && (adjacent
                        || g.line == chars.get(prev).line && g.line != ch.line && (g.c == '\r' || g.c == '\n'))) {
                    picked.add(k);
                }
            }
            picked.add(i);
            prev = i;
        }
        return picked.isEmpty() ? null : new Selection(this, picked);
    }

    /** The index of the character nearest (x, y) within tolerance, or -1. */
    public int charAt(float x, float y, float tolerance) {
        int best = -1;
        for (int i = 0; i < chars.size(); i++) {
            Ch ch = chars.get(i);
            Rectangle2D b = ch.box;
            if (!ch.generated && x >= b.getMinX() - tolerance && x <= b.getMaxX() + tolerance
                    && y >= b.getMinY() - tolerance && y <= b.getMaxY() + tolerance
                    && (best < 0 || ch.distance(x, y) < chars.get(best).distance(x, y))) {
                best = i;
            }
        }
        return best;
    }

    /** The neighbour of character i in a TEXTDIRECTION_*, or -1. */
    public int next(int i, int direction) {
        if (direction == PDFTextPage.TEXTDIRECTION_LEFT || direction == PDFTextPage.TEXTDIRECTION_RIGHT) {
            int k = i + direction;
            return k >= 0 && k < chars.size() ? k : -1;
        }
        Ch from = chars.get(i);
        int line = from.line + (direction == PDFTextPage.TEXTDIRECTION_UP ? -1 : 1);
        int best = -1;
        for (int k = 0; k < chars.size(); k++) {
            Ch ch = chars.get(k);
            double d = ch.distance(from.box.getCenterX(), from.box.getCenterY());
            if (ch.line == line && !ch.generated
                    && (best < 0 || d < chars.get(best).distance(from.box.getCenterX(), from.box.getCenterY()))) {
                best = k;
            }
        }
        return best;
    }

    /** The [start, end) ranges of the matches of what with PDFTextSearch flags, in page order. */
    List<int[]> find(String what, int flags) {
        String gap = (flags & PDFTextSearch.FLAG_CONSECUTIVE) != 0 ? "(?:[ \\t\\u00a0]|\\r\\n)+" : "[ \\t\\u00a0]+";
        StringBuilder re = new StringBuilder();
        boolean space = false;
        for (char c : what.toCharArray()) {
            if (Character.isWhitespace(c)) {
                space = true;
                continue;
            }
            if (space) {
                re.append(gap);
            } else if (re.length() > 0 && (flags & PDFTextSearch.FLAG_CONSECUTIVE) != 0) {
                re.append("(?:\\r\\n)?");
            }
            space = false;
            re.append(Pattern.quote(String.valueOf(c)));
        }
        if (space) {
            re.append(gap);
        }
        if ((flags & PDFTextSearch.FLAG_MATCHWHOLEWORD) != 0) {
            re.insert(0, "(?<![\\p{L}\\p{N}])").append("(?![\\p{L}\\p{N}])");
        }
        int caseFlag = (flags & PDFTextSearch.FLAG_MATCHCASE) != 0 ? 0
                : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        return ranges(Pattern.compile(re.toString(), caseFlag));
    }

    private List<int[]> ranges(Pattern p) {
        List<int[]> found = new ArrayList<>();
        Matcher m = p.matcher(text);
        while (m.find()) {
            found.add(new int[] {m.start(), m.end()});
        }
        return found;
    }

    /** A dump of the characters, one a line: index, code, character, state, box, font size. */
    public String dump() {
        StringBuilder sb = new StringBuilder(chars.size() + " characters\n");
        for (int i = 0; i < chars.size(); i++) {
            Ch ch = chars.get(i);
            sb.append(String.format("%d\t%04X\t%s\t%d\t%.2f %.2f %.2f %.2f\t%.2f%n", i, (int) ch.c,
                    Character.isISOControl(ch.c) ? "" : String.valueOf(ch.c),
                    ch.generated ? PDFTextPage.CHARSTATE_GENERATED : PDFTextPage.CHARSTATE_NORMAL,
                    ch.box.getMinX(), ch.box.getMinY(), ch.box.getMaxX(), ch.box.getMaxY(), ch.fontSize));
        }
        return sb.toString();
    }

    /** Writes b into r, page space (top above bottom). */
    public static void fill(RectF r, Rectangle2D b) {
        r.set((float) b.getMinX(), (float) b.getMaxY(), (float) b.getMaxX(), (float) b.getMinY());
    }

    /**
     * The record behind a PDFTextSelection handle: characters of a text page in pieces, each piece
     * a run of consecutive characters on one line.
     */
    public static class Selection {
        public final TextData page;
        public final List<Integer> indexes;
        /** Each piece: first index, count, rotation. */
        public final List<int[]> pieces = new ArrayList<>();
        public final List<Rectangle2D> rects = new ArrayList<>();

        public Selection(TextData page, List<Integer> indexes) {
            this.page = page;
            this.indexes = indexes;
            Ch prev = null;
            for (int i : indexes) {
                Ch ch = page.chars.get(i);
                int[] last = pieces.isEmpty() ? null : pieces.get(pieces.size() - 1);
                if (last != null && last[0] + last[1] == i && prev.line == ch.line && prev.dir == ch.dir) {
                    last[1]++;
                    rects.get(rects.size() - 1).add(ch.box);
                } else {
                    pieces.add(new int[] {i, 1, ch.dir});
                    rects.add((Rectangle2D) ch.box.clone());
                }
                prev = ch;
            }
        }

        /** The characters [start, end) of page. */
        public static Selection range(TextData page, int start, int end) {
            List<Integer> indexes = new ArrayList<>();
            for (int i = start; i < end; i++) {
                indexes.add(i);
            }
            return new Selection(page, indexes);
        }

        public static Selection of(long handle) {
            return Handles.get(handle, Selection.class);
        }

        public String chars() {
            StringBuilder sb = new StringBuilder();
            for (int i : indexes) {
                sb.append(page.chars.get(i).c);
            }
            return sb.toString();
        }
    }

    /**
     * The record behind a PDFTextSearch handle. Its matches are ordered from the start position
     * round the page; findNext walks them forward, findPrev backward, each match once.
     */
    public static class Search {
        final TextData page;
        final List<int[]> matches = new ArrayList<>();
        /** The current match, or -1 before the first find. */
        int current = -1;

        /** A search of page from start (-1: after the page's last match), or null without a match. */
        public static Search start(TextData page, String what, int flags, int start) {
            Search s = new Search(page);
            List<int[]> all = page.find(what, flags);
            int from = start == -1 ? page.lastMatch + 1 : start;
            int k = 0;
            while (k < all.size() && all.get(k)[0] < from) {
                k++;
            }
            s.matches.addAll(all.subList(k, all.size()));
            s.matches.addAll(all.subList(0, k));
            return s.matches.isEmpty() ? null : s;
        }

        private Search(TextData page) {
            this.page = page;
        }

        public static Search of(long handle) {
            return Handles.get(handle, Search.class);
        }

        /** Moves to the next (down) or previous match; false when there is none. */
        public boolean find(boolean down) {
            int k = current < 0 ? (down ? 0 : matches.size() - 1) : current + (down ? 1 : -1);
            if (k < 0 || k >= matches.size()) {
                return false;
            }
            current = k;
            page.lastMatch = matches.get(k)[0];
            return true;
        }

        /** The current match as a selection, or null before the first find. */
        public Selection selection() {
            return current < 0 ? null
                    : Selection.range(page, matches.get(current)[0], matches.get(current)[1]);
        }
    }

    /** The record behind a PDFTextLink handle: the links written in a page's text. */
    public static class Links {
        public final TextData page;
        public final List<int[]> ranges;

        private Links(TextData page, List<int[]> ranges) {
            this.page = page;
            this.ranges = ranges;
        }

        /** The links of page, or null when it has none. */
        public static Links find(TextData page) {
            List<int[]> ranges = page.ranges(LINK);
            return ranges.isEmpty() ? null : new Links(page, ranges);
        }

        public static Links of(long handle) {
            return Handles.get(handle, Links.class);
        }

        public String link(int i) {
            return page.text.substring(ranges.get(i)[0], ranges.get(i)[1]);
        }
    }
}
