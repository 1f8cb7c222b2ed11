/*
 * Part of the stand-in for the absent native engine (see README): pages, on PDFBox's PDPage.
 * Sections below follow the jobs of the page.
 */
package engine;

import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.utils.SizeF;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFPage.class)
public class ShadowPDFPage {

    // ---- geometry, matrices, parsing (issue 3) ----

    /** The size of the crop box, as the page shows. */
    @Implementation
    protected int Na_getSize(long pageHandle, SizeF size) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        PDRectangle box = page.page.getCropBox();
        size.setWidth(box.getWidth());
        size.setHeight(box.getHeight());
        return 0;
    }

    // ---- rendering (issue 3) ----

    // ---- flatten and page actions (issue 3) ----

    // ---- text (issue 4) ----

    // ---- annotations (issue 5) ----

    // ---- page JavaScript (issue 6) ----

    @Implementation
    protected int Na_countActions(long pHandle, int trigger, Integer count) {
        ActionList list = ActionList.ofPage(pHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.count(count);
    }

    @Implementation
    protected int Na_getAction(long pHandle, int trigger, int index, Long action) {
        ActionList list = ActionList.ofPage(pHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.get(index, action);
    }

    @Implementation
    protected int Na_setAction(long pHandle, int trigger, int index, long action) {
        ActionList list = ActionList.ofPage(pHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.set(index, action);
    }

    @Implementation
    protected int Na_insertAction(long pHandle, int trigger, int index, long action) {
        ActionList list = ActionList.ofPage(pHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.insert(index, action);
    }

    @Implementation
    protected int Na_removeAction(long pHandle, int trigger, int index) {
        ActionList list = ActionList.ofPage(pHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.remove(index);
    }

    @Implementation
    protected int Na_removeAllActions(long pHandle, int trigger) {
        ActionList list = ActionList.ofPage(pHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.removeAll();
    }

    @Implementation
    protected int Na_doJavaScriptAction(long pageHandle, int trigger) {
        ActionList list = ActionList.ofPage(pageHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.runJavaScript(null);
    }

    // ---- page objects and watermarks (issue 10) ----

    // ---- signatures (issue 9) ----
}
