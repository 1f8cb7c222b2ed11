/*
 * Part of the stand-in for the absent native engine (see README): bookmark iterators on the
 * document outline. An iterator, and a position from getPos, is a cursor on an outline dictionary;
 * the root is the document's /Outlines, made (empty) when the document has none. Bookmark data is
 * the item's /Title, /C (as 0xRRGGBB), /F (bold, italic) and open state; an open state applies to a
 * bookmark with children, as in PDF. For POS_FIRSTSIBLING and POS_LASTSIBLING the current bookmark
 * is the parent, as for the child positions; the iterator stays where it is after an insert.
 * Changes are written at once; update() tells whether setBookmarkData or insert wrote since the
 * last update. A position is gone (-14) once its bookmark is out of the tree.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFBookmarkIterator;
import com.zaltero.gsdk.pdf.PDFBookmarkIterator.BookmarkData;

import java.awt.Color;
import java.util.function.Predicate;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFBookmarkIterator.class)
public class ShadowPDFBookmarkIterator {

    /** The record behind an iterator or position handle. */
    private static final class Cursor {
        final Doc doc;
        COSDictionary node;
        boolean dirty;

        Cursor(Doc doc, COSDictionary node) {
            this.doc = doc;
            this.node = node;
        }

        static Cursor of(long handle) {
            Cursor c = Handles.get(handle, Cursor.class);
            return c != null && Doc.of(c.doc.handle) == c.doc ? c : null;
        }

        boolean isRoot() {
            return node == root(doc);
        }
    }

    /** A new iterator of doc, on the outline root. */
    static long create(Doc doc) {
        return Handles.put(new Cursor(doc, root(doc)));
    }

    private static COSDictionary root(Doc doc) {
        PDDocumentCatalog catalog = doc.pd.getDocumentCatalog();
        if (catalog.getDocumentOutline() == null) {
            catalog.setDocumentOutline(new PDDocumentOutline());
        }
        return catalog.getDocumentOutline().getCOSObject();
    }

    private static PDOutlineNode node(Cursor c, COSDictionary d) {
        return d == root(c.doc) ? new PDDocumentOutline(d) : new PDOutlineItem(d);
    }

    private static boolean inTree(Cursor c) {
        COSDictionary d = c.node;
        while (d.getCOSDictionary(COSName.PARENT) != null) {
            d = d.getCOSDictionary(COSName.PARENT);
        }
        return d == root(c.doc);
    }

    /** Takes item out of its parent's children. */
    private static void unlink(COSDictionary item) {
        COSDictionary parent = item.getCOSDictionary(COSName.PARENT);
        COSDictionary prev = item.getCOSDictionary(COSName.PREV);
        COSDictionary next = item.getCOSDictionary(COSName.NEXT);
        (prev != null ? prev : parent).setItem(prev != null ? COSName.NEXT : COSName.FIRST, next);
        (next != null ? next : parent).setItem(next != null ? COSName.PREV : COSName.LAST, prev);
        item.removeItem(COSName.PARENT);
        item.removeItem(COSName.PREV);
        item.removeItem(COSName.NEXT);
    }

    /** Sets /Count under node from the open states; the number of items visible under node when open. */
    private static int recount(COSDictionary node, boolean root) {
        boolean open = root || node.getInt(COSName.COUNT, 0) > 0;
        int n = 0;
        for (COSDictionary k = node.getCOSDictionary(COSName.FIRST); k != null; k = k.getCOSDictionary(COSName.NEXT)) {
            int under = recount(k, false);
            n += 1 + (k.getInt(COSName.COUNT, 0) > 0 ? under : 0);
        }
        node.removeItem(COSName.COUNT);
        if (n > 0) {
            node.setInt(COSName.COUNT, open ? n : -n);
        }
        return n;
    }

    private static int move(long handle, COSName key) {
        Cursor c = Cursor.of(handle);
        if (c == null) {
            return Status.BAD_HANDLE;
        }
        COSDictionary to = c.node.getCOSDictionary(key);
        if (to == null) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        c.node = to;
        return 0;
    }

    private static int is(long handle, Boolean out, Predicate<Cursor> test) {
        Cursor c = Cursor.of(handle);
        if (c == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(out, test.test(c));
        return 0;
    }

    private static ActionList actions(long handle) {
        Cursor c = Cursor.of(handle);
        return c == null ? null : ActionList.ofBookmark(c.doc, c.node);
    }

    /** Writes data to item; false for data without a title. */
    private static boolean write(PDOutlineItem item, BookmarkData data) {
        if (data.title == null) {
            return false;
        }
        item.setTitle(data.title);
        item.setTextColor(new Color(data.color & 0xFFFFFF));
        item.setBold((data.status & BookmarkData.STATUS_BOLD) != 0);
        item.setItalic((data.status & BookmarkData.STATUS_ITALIC) != 0);
        if (item.isNodeOpen() != ((data.status & BookmarkData.STATUS_EXPANDED) != 0)) {
            if (item.isNodeOpen()) {
                item.closeNode();
            } else {
                item.openNode();
            }
        }
        return true;
    }

    @Implementation
    protected int Na_release(long handle) {
        if (Cursor.of(handle) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(handle);
        return 0;
    }

    @Implementation
    protected int Na_moveToRoot(long handle) {
        Cursor c = Cursor.of(handle);
        if (c == null) {
            return Status.BAD_HANDLE;
        }
        c.node = root(c.doc);
        return 0;
    }

    @Implementation
    protected int Na_moveToFirstChild(long handle) {
        return move(handle, COSName.FIRST);
    }

    @Implementation
    protected int Na_moveToNextSibling(long handle) {
        return move(handle, COSName.NEXT);
    }

    @Implementation
    protected int Na_moveToPrevSibling(long handle) {
        return move(handle, COSName.PREV);
    }

    @Implementation
    protected int Na_moveToParent(long handle) {
        return move(handle, COSName.PARENT);
    }

    @Implementation
    protected int Na_moveToPos(long handle, long handleBookmarkPos) {
        Cursor c = Cursor.of(handle);
        Cursor pos = Cursor.of(handleBookmarkPos);
        if (c == null || pos == null || pos.doc != c.doc) {
            return Status.BAD_HANDLE;
        }
        if (!inTree(pos)) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        c.node = pos.node;
        return 0;
    }

    @Implementation
    protected int Na_getPos(long handle, Long posHandle) {
        Cursor c = Cursor.of(handle);
        if (c == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(posHandle, Handles.put(new Cursor(c.doc, c.node)));
        return 0;
    }

    @Implementation
    protected int Na_cloneBookmark(long handle, Long clonedHandle) {
        return Na_getPos(handle, clonedHandle);
    }

    @Implementation
    protected int Na_isRoot(long handle, Boolean isRoot) {
        return is(handle, isRoot, Cursor::isRoot);
    }

    @Implementation
    protected int Na_isFirstChild(long handle, Boolean isFirstChild) {
        return is(handle, isFirstChild, c -> !c.isRoot() && c.node.getCOSDictionary(COSName.PREV) == null);
    }

    @Implementation
    protected int Na_isLastChild(long handle, Boolean isLastChild) {
        return is(handle, isLastChild, c -> !c.isRoot() && c.node.getCOSDictionary(COSName.NEXT) == null);
    }

    @Implementation
    protected int Na_hasChild(long handle, Boolean hasChild) {
        return is(handle, hasChild, c -> c.node.getCOSDictionary(COSName.FIRST) != null);
    }

    @Implementation
    protected int Na_getBookmarkData(long handle, BookmarkData data) {
        Cursor c = Cursor.of(handle);
        if (c == null) {
            return Status.BAD_HANDLE;
        }
        if (c.isRoot()) {
            data.title = "";
            data.status = BookmarkData.STATUS_EXPANDED;
            return 0;
        }
        PDOutlineItem item = new PDOutlineItem(c.node);
        PDColor color = item.getTextColor();
        float[] rgb = color.getComponents().length == 3 ? color.getComponents() : new float[3];
        data.title = item.getTitle() == null ? "" : item.getTitle();
        data.color = (int) Annots.rgb(rgb);
        data.status = (item.isBold() ? BookmarkData.STATUS_BOLD : 0)
            | (item.isItalic() ? BookmarkData.STATUS_ITALIC : 0)
            | (item.isNodeOpen() ? BookmarkData.STATUS_EXPANDED : 0);
        return 0;
    }

    @Implementation
    protected int Na_setBookmarkData(long handle, BookmarkData data) {
        Cursor c = Cursor.of(handle);
        if (c == null || c.isRoot() || !write(new PDOutlineItem(c.node), data)) {
            return PDFException.ERRCODE_PARAM;
        }
        c.dirty = true;
        c.doc.touch();
        return 0;
    }

    @Implementation
    protected int Na_insert(long handle, int position, BookmarkData data) {
        Cursor c = Cursor.of(handle);
        PDOutlineItem item = new PDOutlineItem();
        boolean sibling = position == PDFBookmarkIterator.POS_PREVIOUS || position == PDFBookmarkIterator.POS_NEXT;
        if (c == null || !inTree(c) || sibling && c.isRoot() || !write(item, data)) {
            return PDFException.ERRCODE_PARAM;
        }
        PDOutlineNode parent = node(c, sibling ? c.node.getCOSDictionary(COSName.PARENT) : c.node);
        switch (position) {
            case PDFBookmarkIterator.POS_FIRSTCHILD:
            case PDFBookmarkIterator.POS_FIRSTSIBLING:
                parent.addFirst(item);
                break;
            case PDFBookmarkIterator.POS_PREVIOUS:
                new PDOutlineItem(c.node).insertSiblingBefore(item);
                break;
            case PDFBookmarkIterator.POS_NEXT:
                new PDOutlineItem(c.node).insertSiblingAfter(item);
                break;
            default:
                parent.addLast(item);
        }
        c.dirty = true;
        c.doc.touch();
        return 0;
    }

    @Implementation
    protected int Na_remove(long handle) {
        Cursor c = Cursor.of(handle);
        if (c == null || c.isRoot()) {
            return PDFException.ERRCODE_PARAM;
        }
        COSDictionary parent = c.node.getCOSDictionary(COSName.PARENT);
        unlink(c.node);
        recount(root(c.doc), true);
        c.node = parent;
        c.doc.touch();
        return 0;
    }

    @Implementation
    protected int Na_insertAtPos(long handle, long newParentHandle, int index) {
        Cursor c = Cursor.of(handle);
        Cursor parent = Cursor.of(newParentHandle);
        if (c == null || parent == null || parent.doc != c.doc || c.isRoot()) {
            return PDFException.ERRCODE_PARAM;
        }
        if (!inTree(parent)) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        for (COSDictionary d = parent.node; d != null; d = d.getCOSDictionary(COSName.PARENT)) {
            if (d == c.node) {
                return PDFException.ERRCODE_PARAM;
            }
        }
        unlink(c.node);
        COSDictionary at = parent.node.getCOSDictionary(COSName.FIRST);
        for (int i = 0; i < index && at != null; i++) {
            at = at.getCOSDictionary(COSName.NEXT);
        }
        if (at != null && index >= 0) {
            new PDOutlineItem(at).insertSiblingBefore(new PDOutlineItem(c.node));
        } else {
            node(c, parent.node).addLast(new PDOutlineItem(c.node));
        }
        recount(root(c.doc), true);
        c.doc.touch();
        return 0;
    }

    @Implementation
    protected int Na_update(long handle) {
        Cursor c = Cursor.of(handle);
        if (c == null) {
            return Status.BAD_HANDLE;
        }
        boolean dirty = c.dirty;
        c.dirty = false;
        return dirty ? 0 : PDFException.ERRCODE_NOTFOUND;
    }

    @Implementation
    protected int Na_countActions(long handle, Integer count) {
        ActionList list = actions(handle);
        return list == null ? Status.BAD_HANDLE : list.count(count);
    }

    @Implementation
    protected int Na_getAction(long handle, int index, Long actionHandle) {
        ActionList list = actions(handle);
        return list == null ? Status.BAD_HANDLE : list.get(index, actionHandle);
    }

    @Implementation
    protected int Na_setAction(long handle, int index, long actionHandle) {
        ActionList list = actions(handle);
        return list == null ? Status.BAD_HANDLE : list.set(index, actionHandle);
    }

    @Implementation
    protected int Na_insertAction(long handle, int index, long actionHandle) {
        ActionList list = actions(handle);
        return list == null || Cursor.of(handle).isRoot() ? Status.BAD_HANDLE : list.insert(index, actionHandle);
    }

    @Implementation
    protected int Na_removeAction(long handle, int index) {
        ActionList list = actions(handle);
        return list == null ? Status.BAD_HANDLE : list.remove(index);
    }

    @Implementation
    protected int Na_removeAllActions(long handle) {
        ActionList list = actions(handle);
        return list == null ? Status.BAD_HANDLE : list.removeAll();
    }
}
