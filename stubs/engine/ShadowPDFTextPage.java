/*
 * Part of the stand-in for the absent native engine (see README): text pages on PDFBox's
 * PDFTextStripper (see TextData). exportToFile writes a plain text dump, a line per character.
 */
package engine;

import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFTextPage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFTextPage.class)
public class ShadowPDFTextPage {

    @Implementation
    protected static int Na_create(long page, Long textpage) {
        return Na_create(page, 0, textpage);
    }

    @Implementation
    protected static int Na_create(long pageHandle, int flags, Long textpage) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        try {
            Out.set(textpage, Handles.put(TextData.read(page, flags)));
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected int Na_release(long textPageHandle) {
        if (TextData.of(textPageHandle) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(textPageHandle);
        return 0;
    }

    @Implementation
    protected int Na_countChars(long textPageHandle, Integer count) {
        TextData t = TextData.of(textPageHandle);
        if (t == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(count, t.chars.size());
        return 0;
    }

    /** A range past the end gives what there is, with -14. */
    @Implementation
    protected String Na_getChars(long textPageHandle, int start, int count, Integer ret) {
        TextData t = TextData.of(textPageHandle);
        if (t == null) {
            Out.set(ret, Status.BAD_HANDLE);
            return null;
        }
        int n = t.text.length();
        long end = count == -1 ? n : (long) start + count;
        Out.set(ret, start < n && end <= n ? 0 : PDFException.ERRCODE_NOTFOUND);
        return t.text.substring(Math.min(start, n), (int) Math.min(end, n));
    }

    @Implementation
    protected int Na_getCharIndexAtPos(long textPageHandle, float x, float y, float toleranceX, Integer charIndex) {
        TextData t = TextData.of(textPageHandle);
        if (t == null) {
            return Status.BAD_HANDLE;
        }
        int i = t.charAt(x, y, toleranceX);
        if (i < 0) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        Out.set(charIndex, i);
        return 0;
    }

    @Implementation
    protected int Na_getNextCharIndexByDirection(long textPageHandle, int currIndex, int direction, Integer nextIndex) {
        TextData t = TextData.of(textPageHandle);
        if (t == null) {
            return Status.BAD_HANDLE;
        }
        int i = currIndex < t.chars.size() ? t.next(currIndex, direction) : -1;
        if (i < 0) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        Out.set(nextIndex, i);
        return 0;
    }

    @Implementation
    protected int Na_extractLinks(long textPageHandle, Long textLink) {
        TextData t = TextData.of(textPageHandle);
        if (t == null) {
            return Status.BAD_HANDLE;
        }
        TextData.Links links = TextData.Links.find(t);
        if (links == null) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        Out.set(textLink, Handles.put(links));
        return 0;
    }

    @Implementation
    protected int Na_startSearch(long textPageHandle, String searchStr, int flags, int startIndex,
            Long searchTextHandle) {
        return startSearch(textPageHandle, searchStr, flags, startIndex, searchTextHandle);
    }

    /** A new search, or -14 when the page has no match. */
    static int startSearch(long textPageHandle, String what, int flags, int startIndex, Long out) {
        TextData t = TextData.of(textPageHandle);
        if (t == null) {
            return Status.BAD_HANDLE;
        }
        TextData.Search search = TextData.Search.start(t, what, flags, startIndex);
        if (search == null) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        Out.set(out, Handles.put(search));
        return 0;
    }

    @Implementation
    protected int Na_exportToFile(long textPageHandle, long fileHandle) {
        TextData t = TextData.of(textPageHandle);
        FileData file = FileData.of(fileHandle);
        if (t == null || file == null) {
            return Status.BAD_HANDLE;
        }
        try {
            file.writeAll(t.dump().getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected int Na_selectByRange(long textPageHandle, int startIndex, int count, Long selectionHandle) {
        TextData t = TextData.of(textPageHandle);
        if (t == null) {
            return Status.BAD_HANDLE;
        }
        long end = count == -1 ? t.chars.size() : (long) startIndex + count;
        if (startIndex >= end || end > t.chars.size()) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        Out.set(selectionHandle, Handles.put(TextData.Selection.range(t, startIndex, (int) end)));
        return 0;
    }

    /** -14 when no character has its centre in the rectangle. */
    @Implementation
    protected int Na_selectByRectangle(long textPageHandle, RectF rect, Long selectionHandle) {
        TextData t = TextData.of(textPageHandle);
        if (t == null) {
            return Status.BAD_HANDLE;
        }
        TextData.Selection s = t.select(rect);
        if (s == null) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        Out.set(selectionHandle, Handles.put(s));
        return 0;
    }

    @Implementation
    protected int Na_getCharInfo(long textPageHandle, int charIndex, PDFTextPage.CharInfo charInfo) {
        TextData t = TextData.of(textPageHandle);
        if (t == null) {
            return Status.BAD_HANDLE;
        }
        if (charIndex >= t.chars.size()) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        TextData.Ch ch = t.chars.get(charIndex);
        charInfo.state = ch.generated ? PDFTextPage.CHARSTATE_GENERATED : PDFTextPage.CHARSTATE_NORMAL;
        charInfo.fontSize = ch.fontSize;
        charInfo.originX = (float) ch.matrix.getTranslateX();
        charInfo.originY = (float) ch.matrix.getTranslateY();
        TextData.fill(charInfo.bbox, ch.box);
        Geometry.fill(charInfo.matrix, ch.matrix);
        Out.field(charInfo, "fontHandle", ch.font == null ? 0L : Handles.put(ch.font));
        return 0;
    }
}
