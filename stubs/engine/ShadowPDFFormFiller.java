/*
 * Part of the stand-in for the absent native engine (see README): the form filler. The filler
 * keeps its highlight colours (by field type, 0 for every type) and whether highlighting shows;
 * a change to them asks the app (FormActionHandler.invalidateRect) to repaint the controls it
 * touches, and rendering form controls draws the highlight (Raster.renderControls).
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.form.FormActionHandler;
import com.zaltero.gsdk.pdf.form.PDFFormField;
import com.zaltero.gsdk.pdf.form.PDFFormFiller;

import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFFormFiller.class)
public class ShadowPDFFormFiller {

    /** The record behind a PDFFormFiller handle. */
    public static class Filler {
        public final long form;
        public final Map<Integer, Long> colors = new HashMap<>();
        public boolean shown;

        public Filler(long form) {
            this.form = form;
        }

        /** The filler of handle while it and its form live, or null. */
        public static Filler of(long handle) {
            Filler f = Handles.get(handle, Filler.class);
            return f != null && FormRef.of(f.form) != null ? f : null;
        }

        /** Asks the app to repaint the controls of the fields of type (0 every type). */
        void repaint(int type) {
            FormRef form = FormRef.of(this.form);
            for (PDTerminalField f : form.fields(null)) {
                if (type == PDFFormField.TYPE_UNKNOWN || FormRef.type(f) == type) {
                    form.invalidate(f.getWidgets());
                }
            }
        }
    }

    /**
     * Keeps the handler of the document for the callbacks of scripts and the form filler; the one
     * it replaces is released (as the document's handler is when the document closes).
     */
    @Implementation
    protected static int Na_setActionHandler(long docHandle, FormActionHandler actionHandler) {
        Doc doc = Doc.of(docHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        FormActionHandler old = doc.actionHandler;
        doc.actionHandler = actionHandler;
        try {
            if (old != null && old != actionHandler) {
                old.release(old.clientData);
            }
            return 0;
        } catch (PDFException e) {
            return e.getLastError();
        }
    }

    @Implementation
    protected int Na_setHighlightColor(long handle, int fieldType, long color) {
        Filler filler = Filler.of(handle);
        if (filler == null) {
            return Status.BAD_HANDLE;
        }
        if (fieldType < PDFFormField.TYPE_UNKNOWN || fieldType > PDFFormField.TYPE_TEXTFIELD) {
            return PDFException.ERRCODE_PARAM;
        }
        filler.colors.put(fieldType, color);
        if (filler.shown) {
            filler.repaint(fieldType);
        }
        return 0;
    }

    @Implementation
    protected int Na_showHighlight(long handle, boolean show) {
        Filler filler = Filler.of(handle);
        if (filler == null) {
            return Status.BAD_HANDLE;
        }
        if (filler.shown != show) {
            filler.shown = show;
            filler.repaint(PDFFormField.TYPE_UNKNOWN);
        }
        return 0;
    }
}
