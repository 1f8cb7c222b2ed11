/*
 * Part of the stand-in for the absent native engine (see README): a document's viewer and print
 * settings (the catalog's /PageMode and /ViewerPreferences) and its page labels. Absent entries
 * read as the PDF defaults: UseNone, L2R, AppDefault, one copy, no print ranges, false, CropBox.
 * Display modes are the DISPLAYMODE_* values, area types the boxes MediaBox, CropBox, BleedBox,
 * TrimBox and ArtBox as 0 to 4. Print ranges are pairs of zero-based first and last page
 * indices, kept one-based in /PrintPageRange as PDF has them.
 */
package engine;

import com.zaltero.gsdk.PDFException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.common.PDPageLabels;

public final class DocProps {
    public static final List<String> MODES = List.of("UseNone", "UseOutlines", "UseThumbs", "FullScreen", "UseOC",
            "UseAttachments");
    /** The page modes allowed on leaving full-screen mode. */
    public static final List<String> NON_FULL_SCREEN = List.of("UseNone", "UseOutlines", "UseThumbs", "UseOC");
    public static final List<String> BOXES = List.of("MediaBox", "CropBox", "BleedBox", "TrimBox", "ArtBox");
    public static final List<String> AREAS = List.of("ViewArea", "ViewClip", "PrintArea", "PrintClip");
    public static final List<String> FLAGS = List.of("HideToolbar", "HideMenubar", "HideWindowUI", "FitWindow",
            "CenterWindow", "DisplayDocTitle", "PickTrayByPDFSize");
    public static final List<String> DIRECTIONS = List.of("L2R", "R2L");
    public static final List<String> SCALINGS = List.of("AppDefault", "None");

    private DocProps() {
    }

    public interface Job {
        int run(Doc doc) throws Exception;
    }

    /** Runs job on the open document of handle; its status. */
    public static int with(long handle, Job job) {
        Doc doc = Doc.of(handle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        try {
            return job.run(doc);
        } catch (Exception e) {
            return Status.of(e);
        }
    }

    public static COSDictionary catalog(Doc doc) {
        return doc.pd.getDocumentCatalog().getCOSObject();
    }

    /** The /ViewerPreferences, made when make is set (else an empty stand-in when absent). */
    public static COSDictionary prefs(Doc doc, boolean make) {
        COSDictionary prefs = ShadowDictionary.child(catalog(doc), COSName.VIEWER_PREFERENCES, make);
        return prefs != null ? prefs : new COSDictionary();
    }

    /** The index in names of the name under key in dict, or 0 (the default) when absent. */
    public static int index(COSDictionary dict, String key, List<String> names) {
        return index(dict, key, names, 0);
    }

    /** The index in names of the name under key in dict, or fallback when absent. */
    public static int index(COSDictionary dict, String key, List<String> names, int fallback) {
        String name = dict.getNameAsString(key);
        return name != null && names.contains(name) ? names.indexOf(name) : fallback;
    }

    /** Sets the name under key in the viewer preferences; -9 when it is not one of names. */
    public static int setName(Doc doc, String key, String name, List<String> names) {
        if (!names.contains(name)) {
            return PDFException.ERRCODE_PARAM;
        }
        prefs(doc, true).setName(key, name);
        doc.touch();
        return 0;
    }

    public static int[] printRanges(Doc doc) {
        COSArray pages = prefs(doc, false).getCOSArray(COSName.getPDFName("PrintPageRange"));
        int[] ranges = new int[pages == null ? 0 : pages.size()];
        for (int i = 0; i < ranges.length; i++) {
            ranges[i] = pages.getInt(i) - 1;
        }
        return ranges;
    }

    public static int setPrintRanges(Doc doc, int[] ranges) {
        if (ranges.length % 2 != 0) {
            return PDFException.ERRCODE_PARAM;
        }
        List<Integer> oneBased = new ArrayList<>();
        for (int i = 0; i < ranges.length; i += 2) {
            if (ranges[i] < 0 || ranges[i + 1] < ranges[i]) {
                return PDFException.ERRCODE_PARAM;
            }
            oneBased.add(ranges[i] + 1);
            oneBased.add(ranges[i + 1] + 1);
        }
        prefs(doc, true).setItem(COSName.getPDFName("PrintPageRange"), COSArray.ofCOSIntegers(oneBased));
        doc.touch();
        return 0;
    }

    /** The label of each page, or null when the document has no page labels. */
    public static String[] labels(Doc doc) throws IOException {
        PDPageLabels labels = doc.pd.getDocumentCatalog().getPageLabels();
        return labels == null ? null : labels.getLabelsByPageIndices();
    }
}
