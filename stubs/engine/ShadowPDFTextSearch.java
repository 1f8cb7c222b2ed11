/*
 * Part of the stand-in for the absent native engine (see README): searches in text pages (see
 * TextData.Search). A search starts before its first match: findNext gives the first one.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFTextSearch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFTextSearch.class)
public class ShadowPDFTextSearch {

    @Implementation
    protected int Na_startSearch(long textPageHandle, String searchStr, int flags, int startIndex,
            Long searchTextHandle) {
        return ShadowPDFTextPage.startSearch(textPageHandle, searchStr, flags, startIndex, searchTextHandle);
    }

    @Implementation
    protected int Na_release(long textSearchHandle) {
        if (TextData.Search.of(textSearchHandle) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(textSearchHandle);
        return 0;
    }

    @Implementation
    protected int Na_findText(long textSearchHandle, boolean direction, Integer isfound) {
        TextData.Search search = TextData.Search.of(textSearchHandle);
        if (search == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(isfound, search.find(direction) ? 1 : 0);
        return 0;
    }

    /** -14 before the first find. */
    @Implementation
    protected int Na_getSelection(long textSearchHandle, Long textSelectionHandle) {
        TextData.Search search = TextData.Search.of(textSearchHandle);
        if (search == null) {
            return Status.BAD_HANDLE;
        }
        TextData.Selection s = search.selection();
        if (s == null) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        Out.set(textSelectionHandle, Handles.put(s));
        return 0;
    }
}
