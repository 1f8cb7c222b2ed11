/*
 * Builds outlines through PDFBookmarkIterator and checks them after a save and reopen, using the
 * tree helper and, for open counts, PDFBox. The first test covers each insert position, bookmark
 * data and actions. The second covers the error cases, update, saved positions, clones, moves with
 * insertAtPos and removal. The tree helper walks depth first and leaves the iterator where it
 * found it, so several calls can share one iterator.
 */
package com.zaltero.gsdk.pdf;

import static com.zaltero.gsdk.pdf.Saved.code;
import static com.zaltero.gsdk.pdf.Saved.reopen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFBookmarkIterator.BookmarkData;
import com.zaltero.gsdk.pdf.action.PDFAction;
import com.zaltero.gsdk.pdf.action.PDFDestination;
import com.zaltero.gsdk.pdf.action.PDFGotoAction;

import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static BookmarkData data(String title, int color, int status) {
        BookmarkData d = new BookmarkData();
        d.title = title;
        d.color = color;
        d.status = status;
        return d;
    }

    /** The titles under the iterator's bookmark, depth first, children in brackets; the iterator comes back. */
    private static String tree(PDFBookmarkIterator it) throws PDFException {
        StringBuilder s = new StringBuilder();
        // A bookmark with no children gives an empty string, and the iterator does not move.
        if (it.moveToFirstChild()) {
            do {
                s.append(s.length() == 0 ? "" : " ").append(it.getBookmarkData().title);
                if (it.hasChild()) {
                    s.append('[').append(tree(it)).append(']');
                }
            } while (it.moveToNextSibling());
            // After the last sibling, moveToParent returns the iterator to the bookmark it was
            // called on; this lets the recursive call made at hasChild hand back control to the
            // caller's sibling loop.
            it.moveToParent();
        }
        return s.toString();
    }

    private static PDFDocument twoPages() throws PDFException {
        PDFDocument doc = PDFDocument.create();
        doc.createPage(0);
        doc.createPage(1);
        return doc;
    }

    @Test
    public void treeBuiltThroughTheIteratorIsReadBackAfterReopen() throws Exception {
        File f = tmp.newFile();
        PDFDocument doc = twoPages();
        PDFBookmarkIterator it = doc.createBookmarkIterator();
        assertTrue(it.isRoot());
        // From the root, LASTCHILD and then FIRSTCHILD give the children A, B.
        it.insert(PDFBookmarkIterator.POS_LASTCHILD, data("B", 0xFF0000, BookmarkData.STATUS_BOLD));
        it.insert(PDFBookmarkIterator.POS_FIRSTCHILD, data("A", 0, 0));
        it.moveToFirstChild();
        // With the iterator on A, NEXT puts A+ right after it: A, A+, B.
        it.insert(PDFBookmarkIterator.POS_NEXT, data("A+", 0, 0));
        // A1 becomes A's first child and the iterator stays on A, so the LASTSIBLING insert below
        // adds A2 after A1 among A's children.
        it.insert(PDFBookmarkIterator.POS_FIRSTCHILD, data("A1", 0, 0));
        // For the sibling positions the current bookmark is the parent.
        it.insert(PDFBookmarkIterator.POS_LASTSIBLING, data("A2", 0, 0));
        it.moveToFirstChild();
        // On A1, PREVIOUS puts A0 before it, so A's children become A0, A1, A2.
        it.insert(PDFBookmarkIterator.POS_PREVIOUS, data("A0", 0, 0));
        it.moveToParent();
        // Replaces the title, colour and status together; the status joins ITALIC and EXPANDED
        // with a bitwise or.
        it.setBookmarkData(data("A", 0x0000FF, BookmarkData.STATUS_ITALIC | BookmarkData.STATUS_EXPANDED));
        // The destination is page index 1, the second page, which is why twoPages creates two.
        it.insertAction(0, PDFAction.createGotoAction(PDFDestination.create(1, PDFDestination.ZOOM_FITPAGE, null)));
        it.moveToParent();
        // Back on the root, FIRSTSIBLING adds Z at the front of the top level, which gives Z, A,
        // A+, B.
        it.insert(PDFBookmarkIterator.POS_FIRSTSIBLING, data("Z", 0, 0));

        doc = reopen(doc, f);
        it = doc.createBookmarkIterator();
        assertEquals("Z A[A0 A1 A2] A+ B", tree(it));
        it.moveToFirstChild();
        // Stepping past Z lands on A.
        it.moveToNextSibling();
        BookmarkData a = it.getBookmarkData();
        assertEquals(0x0000FF, a.color);
        assertEquals(BookmarkData.STATUS_ITALIC | BookmarkData.STATUS_EXPANDED, a.status);
        assertEquals(1, it.countActions());
        assertEquals(1, ((PDFGotoAction) it.getAction(0)).getDestination().getPageIndex());
        it.moveToNextSibling();
        // Two more steps reach B, the last top-level bookmark.
        it.moveToNextSibling();
        assertTrue(it.isLastChild());
        assertEquals(0xFF0000, it.getBookmarkData().color);
        assertEquals(BookmarkData.STATUS_BOLD, it.getBookmarkData().status);
        doc.close();
    }

    @Test
    public void positionsMovesAndRemovalsKeepTheOutlineWhole() throws Exception {
        File f = tmp.newFile();
        PDFDocument doc = twoPages();
        PDFBookmarkIterator it = doc.createBookmarkIterator();
        // The root has no parent and no place beside it, so inserting NEXT to it fails with
        // ERRCODE_PARAM.
        assertFalse(it.moveToParent());
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> it.insert(PDFBookmarkIterator.POS_NEXT, data("X", 0, 0))));
        for (String t : new String[] {"C", "B", "A"}) {
            // Each FIRSTCHILD insert goes to the front, so inserting C, B, A in turn gives A, B,
            // C.
            it.insert(PDFBookmarkIterator.POS_FIRSTCHILD, data(t, 0, 0));
        }
        it.moveToFirstChild();
        it.insert(PDFBookmarkIterator.POS_FIRSTCHILD, data("A1", 0, BookmarkData.STATUS_EXPANDED));
        // Inserting A1 as a child leaves the iterator on A, so this position is A's.
        BookmarkPos a = it.getPos();
        it.setBookmarkData(data("A", 0, BookmarkData.STATUS_EXPANDED));
        // update returns true once after setBookmarkData and false on the immediate repeat.
        assertTrue(it.update());
        assertFalse(it.update());
        // A is the first child, so it has no previous sibling.
        assertFalse(it.moveToPrevSibling());
        it.moveToNextSibling();
        BookmarkPos b = it.getPos();
        // onB is a separate iterator that stays on B while it moves on to C.
        PDFBookmarkIterator onB = it.cloneBookmark();
        it.moveToNextSibling();
        // Moves the current bookmark, C, under A at index 0, ahead of A1.
        assertTrue(it.insertAtPos(a, 0));
        // C cannot be moved under its own position, so this fails with ERRCODE_PARAM.
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> it.insertAtPos(it.getPos(), 0)));
        // Removing B through the clone sends the clone back to the root, and position b no longer
        // resolves.
        onB.remove();
        assertTrue(onB.isRoot());
        assertFalse(it.moveToPos(b));
        assertTrue(it.moveToPos(a));
        assertEquals("C A1", tree(it));

        doc = reopen(doc, f);
        assertEquals("A[C A1]", tree(doc.createBookmarkIterator()));
        doc.close();
        try (PDDocument pd = Loader.loadPDF(f)) {
            // The outline's open count is 3: the top-level A plus its two children, which count
            // because A is expanded. A's own count is 2.
            assertEquals(3, pd.getDocumentCatalog().getDocumentOutline().getOpenCount());
            PDOutlineItem first = pd.getDocumentCatalog().getDocumentOutline().getFirstChild();
            assertEquals(2, first.getOpenCount());
        }
    }
}
