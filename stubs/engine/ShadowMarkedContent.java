/*
 * Part of the stand-in for the absent native engine (see README): the marked-content tags of a
 * page object, on the PageContent.Marks record, outermost first. A tag is looked up at its
 * innermost use; addItem nests the new tag innermost. Changes reach the page at generateContents.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.pageobjects.MarkedContent;

import java.util.List;

import org.apache.pdfbox.cos.COSDictionary;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MarkedContent.class)
public class ShadowMarkedContent {
    /** The tags of handle if their object is on the page of pageHandle, else null. */
    private static List<PageContent.Mark> marks(long pageHandle, long handle) {
        PageContent.Marks m = Handles.get(handle, PageContent.Marks.class);
        return m != null && m.obj.page == Page.of(pageHandle) ? m.items : null;
    }

    /** The index of the innermost item with tag, or -1. */
    private static int find(List<PageContent.Mark> items, String tag) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).tag.equals(tag)) {
                return i;
            }
        }
        return -1;
    }

    @Implementation
    protected int Na_getItemParam(long pageHandle, long mcHandle, String tagName, Integer paramType, Long handle) {
        List<PageContent.Mark> items = marks(pageHandle, mcHandle);
        if (items == null) {
            return Status.BAD_HANDLE;
        }
        int i = find(items, tagName);
        if (i < 0) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        PageContent.Mark m = items.get(i);
        Out.set(paramType, m.paramType);
        Out.set(handle, m.dict == null ? 0 : ShadowDictionary.handle(m.dict));
        return 0;
    }

    @Implementation
    protected boolean Na_hasTag(long pageHandle, long mcHandle, String tagName, Integer ret) {
        List<PageContent.Mark> items = marks(pageHandle, mcHandle);
        Out.set(ret, items == null ? Status.BAD_HANDLE : 0);
        return items != null && find(items, tagName) >= 0;
    }

    @Implementation
    protected String Na_getTagName(long pageHandle, long mcHandle, int index, Integer ret) {
        List<PageContent.Mark> items = marks(pageHandle, mcHandle);
        if (items == null || index >= items.size()) {
            Out.set(ret, items == null ? Status.BAD_HANDLE : PDFException.ERRCODE_NOTFOUND);
            return null;
        }
        Out.set(ret, 0);
        return items.get(index).tag;
    }

    @Implementation
    protected int Na_deleteItem(long pageHandle, long mcHandle, String tagName) {
        List<PageContent.Mark> items = marks(pageHandle, mcHandle);
        if (items == null) {
            return Status.BAD_HANDLE;
        }
        int i = find(items, tagName);
        if (i < 0) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        items.remove(i);
        return 0;
    }

    @Implementation
    protected int Na_addItem(long pageHandle, long mcHandle, String tagName, int paramType, long handle) {
        List<PageContent.Mark> items = marks(pageHandle, mcHandle);
        COSDictionary dict = Handles.get(handle, COSDictionary.class);
        if (items == null || (paramType != MarkedContent.PARAMTYPE_NONE && dict == null)) {
            return Status.BAD_HANDLE;
        }
        items.add(new PageContent.Mark(tagName, paramType, dict, null));
        return 0;
    }

    @Implementation
    protected int Na_countItems(long pageHandle, long mcHandle, Integer count) {
        List<PageContent.Mark> items = marks(pageHandle, mcHandle);
        if (items == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(count, items.size());
        return 0;
    }
}
