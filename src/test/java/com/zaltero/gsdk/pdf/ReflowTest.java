/*
 * Tests PDFReflowPage, which lays a page's text out again in lines that fit a chosen width. The
 * tests check how the width sets the line count and content height, how focus data ties a screen
 * point to the same character across layouts, and how the laid-out text renders. parsed() builds
 * the page from TextTest's two-line file in the order the code needs: set the size, parse to the
 * end, and only then read sizes, text or matrices. The tests read the new layout straight after
 * changing the size or line spacing, with no second parse call.
 */
package com.zaltero.gsdk.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.SizeF;

import java.util.function.IntPredicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflowTest {
    /**
     * The two source lines joined by one space, which is the text of the page reflowed as one
     * line.
     */
    private static final String TEXT = "The quick brown fox jumps over the lazy dog";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PDFReflowPage parsed(float width) throws Exception {
        PDFReflowPage reflow = PDFReflowPage.create(
                TextTest.lines(tmp, "The quick brown fox", "jumps over the lazy dog"));
        // Before a parse the content size is not available and fails with a not-parsed error.
        assertEquals(PDFException.ERRCODE_NOTPARSED, Saved.code(reflow::getContentSize));
        reflow.setSize(width, 400);
        assertEquals(Progress.FINISHED, reflow.startParse(PDFReflowPage.REFLOWFLAG_NORMAL).continueProgress(0));
        return reflow;
    }

    @Test
    public void laysTextOutInLinesOfTheWidth() throws Exception {
        PDFReflowPage reflow = parsed(400);
        SizeF one = reflow.getContentSize();
        assertEquals(400, one.getWidth(), 0.01);
        // At width 400 all nine words fit on one line, so the text has no breaks; count -1 reads
        // to the end.
        assertEquals(TEXT, reflow.getTextPage().getChars(0, -1));

        reflow.setSize(100, 400);
        SizeF narrow = reflow.getContentSize();
        String text = reflow.getTextPage().getChars(0, -1);
        // Reflowed lines are separated by \r\n in the text page.
        int lines = text.split("\r\n").length;
        assertTrue(text, lines >= 3);
        assertEquals(TEXT, text.replace("\r\n", " "));
        // Each line is as high as the single line at width 400, so the content height is the line
        // count times that height.
        assertEquals(lines * one.getHeight(), narrow.getHeight(), 0.01);
        reflow.setLineSpace(10);
        // A line spacing of 10 adds 10 to the height for each line.
        assertEquals(narrow.getHeight() + lines * 10, reflow.getContentSize().getHeight(), 0.01);
    }

    @Test
    public void focusFollowsTheSameCharacter() throws Exception {
        PDFReflowPage reflow = parsed(400);
        SizeF size = reflow.getContentSize();
        Matrix m = reflow.getMatrix(0, 0, (int) size.getWidth(), (int) size.getHeight(), PDFPage.ROTATION_0);
        // "dog" starts at index 40 of the one-line layout, at 41 of the page text ("\r\n" after "fox").
        PDFTextPage.CharInfo d = reflow.getTextPage().getCharInfo(40);
        // Two units inside the character box's left and bottom edges, so the point lies clearly
        // within the character.
        float[] p = {d.bbox.left + 2, d.bbox.bottom + 2};
        m.mapPoints(p);
        // Focus data is the character's index in the page text, as a string, not its index in the
        // reflowed text.
        assertEquals("41", reflow.getFocusData(m, new Point((int) p[0], (int) p[1])));
        Point at = reflow.getFocusPos(m, "41");
        // The focus position's x is the character's left edge, within a pixel.
        assertEquals(p[0] - 2, at.x, 1);

        reflow.setSize(100, 400);
        SizeF narrow = reflow.getContentSize();
        Matrix m2 = reflow.getMatrix(0, 0, (int) narrow.getWidth(), (int) narrow.getHeight(), PDFPage.ROTATION_0);
        Point moved = reflow.getFocusPos(m2, "41");
        // At width 100 "dog" sits on a later line, so its focus position moves down the screen.
        assertTrue(moved.y > at.y);
        // A point just right of and below the focus position hits the same character again.
        assertEquals("41", reflow.getFocusData(m2, new Point(moved.x + 2, moved.y + 4)));
        // Focus data that is not a number is refused.
        assertEquals(PDFException.ERRCODE_PARAM, Saved.code(() -> reflow.getFocusPos(m2, "x")));
    }

    @Test
    public void rendersTheLaidOutText() throws Exception {
        PDFReflowPage reflow = parsed(400);
        SizeF size = reflow.getContentSize();
        int w = (int) size.getWidth();
        int h = (int) size.getHeight();
        // Twice the content height, so one half can be checked to stay empty.
        Bitmap bitmap = Bitmap.createBitmap(w, 2 * h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        RenderContext context = RenderContext.create();
        // The content in the lower half of the bitmap.
        context.setMatrix(reflow.getMatrix(0, h, w, h, PDFPage.ROTATION_0));
        assertEquals(Progress.FINISHED, reflow.startRender(context, Renderer.create(bitmap)).continueProgress(0));
        IntPredicate dark = p -> Color.red(p) < 128;
        // A red channel below 128 counts as dark: the upper half stays white and the lower half
        // holds the text.
        assertFalse(any(bitmap, 0, h, dark));
        assertTrue(any(bitmap, h, 2 * h, dark));

        // The colour mode applies as in page rendering.
        RenderColorOption red = new RenderColorOption();
        red.colorMode = RenderColorOption.COLORMODE_TWOCOLOR;
        red.foreColor = 0xFF0000;
        red.backColor = 0xFFFFFF;
        // Two-colour mode with a red foreground and a white background draws the text in red
        // instead of dark.
        context.setOption(0, red);
        bitmap.eraseColor(Color.WHITE);
        reflow.startRender(context, Renderer.create(bitmap)).continueProgress(0);
        assertFalse(any(bitmap, 0, 2 * h, dark));
        assertTrue(any(bitmap, h, 2 * h, p -> Color.red(p) > 192 && Color.green(p) < 64));
    }

    /**
     * Scans rows from top up to bottom (exclusive) across the full width and stops at the first
     * pixel that passes.
     */
    private static boolean any(Bitmap b, int top, int bottom, IntPredicate test) {
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (test.test(b.getPixel(x, y))) {
                    return true;
                }
            }
        }
        return false;
    }
}
