/*
 * Part of the stand-in for the absent native engine (see README): text selections (see
 * TextData.Selection). Rectangles are in the text page's space, top above bottom. A character is
 * in a layer when it is drawn in optional content naming the group, and shown in a layer context
 * when every optional content it is drawn in is shown (see Layers).
 */
package engine;

import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFTextSelection;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFTextSelection.class)
public class ShadowPDFTextSelection {

    @Implementation
    protected int Na_release(long handle) {
        if (TextData.Selection.of(handle) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(handle);
        return 0;
    }

    @Implementation
    protected int Na_countPieces(long handle, Integer piecesCount) {
        TextData.Selection s = TextData.Selection.of(handle);
        if (s == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(piecesCount, s.pieces.size());
        return 0;
    }

    @Implementation
    protected int Na_getPieceRect(long handle, int pieceIndex, RectF pieceRect) {
        TextData.Selection s = TextData.Selection.of(handle);
        int ret = check(s, pieceIndex);
        if (ret == 0) {
            TextData.fill(pieceRect, s.rects.get(pieceIndex));
        }
        return ret;
    }

    @Implementation
    protected int Na_getBBox(long handle, RectF selRect) {
        TextData.Selection s = TextData.Selection.of(handle);
        if (s == null) {
            return Status.BAD_HANDLE;
        }
        Rectangle2D box = (Rectangle2D) s.rects.get(0).clone();
        for (Rectangle2D r : s.rects) {
            box.add(r);
        }
        TextData.fill(selRect, box);
        return 0;
    }

    @Implementation
    protected String Na_getChars(long handle, Integer errorCode) {
        TextData.Selection s = TextData.Selection.of(handle);
        if (s == null) {
            Out.set(errorCode, Status.BAD_HANDLE);
            return null;
        }
        return s.chars();
    }

    @Implementation
    protected int Na_getPieceCharRange(long handle, int pieceIndex, Integer charIndex, Integer charCount) {
        TextData.Selection s = TextData.Selection.of(handle);
        int ret = check(s, pieceIndex);
        if (ret == 0) {
            Out.set(charIndex, s.pieces.get(pieceIndex)[0]);
            Out.set(charCount, s.pieces.get(pieceIndex)[1]);
        }
        return ret;
    }

    @Implementation
    protected int Na_getPieceRotation(long handle, int pieceIndex, Integer rotation) {
        TextData.Selection s = TextData.Selection.of(handle);
        int ret = check(s, pieceIndex);
        if (ret == 0) {
            Out.set(rotation, s.pieces.get(pieceIndex)[2]);
        }
        return ret;
    }

    /** The layers under the node (its own included) that hold a selected character. */
    @Implementation
    protected long[] Na_getLayerArray(long handle, long layerNodeHandle, Integer errorCode) {
        TextData.Selection s = TextData.Selection.of(handle);
        Layers.Node node = Layers.Node.of(layerNodeHandle);
        if (s == null || node == null || node.doc != s.page.doc) {
            Out.set(errorCode, Status.BAD_HANDLE);
            return null;
        }
        Out.set(errorCode, 0);
        return node.groups(new ArrayList<>()).stream()
                .filter(g -> s.indexes.stream().anyMatch(i -> s.page.chars.get(i).oc.stream()
                        .anyMatch(oc -> Layers.names(oc, g))))
                .mapToLong(g -> Layers.Group.handle(s.page.doc, g)).toArray();
    }

    /** A new selection of the selected characters that the layer context shows; -14 for none. */
    @Implementation
    protected int Na_getVisibleSelection(long selectionHandle, long layerContextHandle, Long visibleSelectionHandle) {
        TextData.Selection s = TextData.Selection.of(selectionHandle);
        Layers.Context context = Layers.Context.of(layerContextHandle);
        if (s == null || context == null || context.doc != s.page.doc) {
            return Status.BAD_HANDLE;
        }
        List<Integer> shown = s.indexes.stream()
                .filter(i -> s.page.chars.get(i).oc.stream().allMatch(context::shows)).collect(Collectors.toList());
        if (shown.isEmpty()) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        Out.set(visibleSelectionHandle, Handles.put(new TextData.Selection(s.page, shown)));
        return 0;
    }

    private static int check(TextData.Selection s, int pieceIndex) {
        if (s == null) {
            return Status.BAD_HANDLE;
        }
        return pieceIndex < s.pieces.size() ? 0 : PDFException.ERRCODE_NOTFOUND;
    }
}
