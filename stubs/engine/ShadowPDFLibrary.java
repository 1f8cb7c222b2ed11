/*
 * Part of the stand-in for the absent native engine (see README): starting the library. The
 * licence check stays in force: unlock always refuses and the licence type is always invalid.
 */
package engine;

import com.zaltero.gsdk.IApp;
import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.PDFLibrary;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFLibrary.class)
public class ShadowPDFLibrary {
    /** The font files given to addFontFile, for later font look-ups. */
    public static final List<byte[]> fontFiles = new ArrayList<>();
    public static IApp appHandler;

    @Implementation
    protected int Na_initialize(int memorySize, boolean isScaleable) {
        return 0;
    }

    @Implementation
    protected int Na_unlock(String key, String code) {
        return PDFException.ERRCODE_INVALIDLICENSE;
    }

    @Implementation
    protected void Na_destroy() {
        appHandler = null;
        fontFiles.clear();
    }

    @Implementation
    protected int Na_addFontFile(long fileHandle) {
        FileData file = FileData.of(fileHandle);
        if (file == null) {
            return Status.BAD_HANDLE;
        }
        try {
            fontFiles.add(file.readAll());
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected int Na_getLicenseType(Integer result) {
        Out.set(result, PDFLibrary.LICENSETYPE_INVALID);
        return 0;
    }

    @Implementation
    protected static int Na_setAppHandler(IApp handler) {
        appHandler = handler;
        return 0;
    }

    @Implementation
    protected static int Na_oomRecover(PDFDocument document) {
        return Doc.of(document.getHandle()) != null ? 0 : Status.BAD_HANDLE;
    }

    @Implementation
    protected static int Na_triggerRecover(Object object, int objectType) {
        boolean live = object instanceof PDFDocument ? Doc.of(((PDFDocument) object).getHandle()) != null
                : object instanceof PDFPage && Page.of(((PDFPage) object).getHandle()) != null;
        return live ? 0 : Status.BAD_HANDLE;
    }
}
