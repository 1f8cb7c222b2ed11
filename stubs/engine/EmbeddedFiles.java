/*
 * Part of the stand-in for the absent native engine (see README): the record behind a
 * PDFAttachments handle, the document's EmbeddedFiles name tree. The collection's order is the
 * tree's order; a change writes the tree back as one node whose /Names keep that order, so an
 * attachment inserted at an index stays there. An inserted file gets its file name as key (made
 * unique); the keys of the files already there are kept.
 */
package engine;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;

public class EmbeddedFiles {
    public final Doc doc;

    public EmbeddedFiles(Doc doc) {
        this.doc = doc;
    }

    public static EmbeddedFiles of(long handle) {
        EmbeddedFiles f = Handles.get(handle, EmbeddedFiles.class);
        return f != null && Doc.of(f.doc.handle) == f.doc ? f : null;
    }

    /** The /Names dictionary of the catalog, made when make is set; else null when absent. */
    private COSDictionary names(boolean make) {
        return ShadowDictionary.child(doc.pd.getDocumentCatalog().getCOSObject(), COSName.NAMES, make);
    }

    /** The tree's entries in order, each a key (COSString) then a file specification. */
    public List<COSBase> entries() {
        List<COSBase> list = new ArrayList<>();
        COSDictionary names = names(false);
        collect(names == null ? null : names.getCOSDictionary(COSName.EMBEDDED_FILES), list, 0);
        return list;
    }

    private static void collect(COSDictionary node, List<COSBase> into, int depth) {
        if (node == null || depth > 32) {
            return;
        }
        COSArray pairs = node.getCOSArray(COSName.NAMES);
        for (int i = 0; pairs != null && i + 1 < pairs.size(); i += 2) {
            if (pairs.getObject(i) instanceof COSString && pairs.getObject(i + 1) instanceof COSDictionary) {
                into.add(pairs.getObject(i));
                into.add(pairs.getObject(i + 1));
            }
        }
        COSArray kids = node.getCOSArray(COSName.KIDS);
        for (int i = 0; kids != null && i < kids.size(); i++) {
            COSBase kid = kids.getObject(i);
            collect(kid instanceof COSDictionary ? (COSDictionary) kid : null, into, depth + 1);
        }
    }

    /** The file specifications in order. */
    public List<COSDictionary> specs() {
        List<COSBase> entries = entries();
        List<COSDictionary> specs = new ArrayList<>();
        for (int i = 1; i < entries.size(); i += 2) {
            specs.add((COSDictionary) entries.get(i));
        }
        return specs;
    }

    /** Puts spec at index (moving it if it is there already); false for an index past the end. */
    public boolean insert(int index, PDComplexFileSpecification spec) {
        List<COSBase> entries = entries();
        remove(entries, spec.getCOSObject());
        if (index > entries.size() / 2) {
            return false;
        }
        String name = spec.getFilename();
        String base = name == null || name.isEmpty() ? "attachment" : name;
        String key = base;
        for (int n = 2; entries.contains(new COSString(key)); n++) {
            key = base + " (" + n + ")";
        }
        entries.add(2 * index, new COSString(key));
        entries.add(2 * index + 1, spec.getCOSObject());
        write(entries);
        return true;
    }

    /** Takes spec out of the tree; false when it is not there. */
    public boolean remove(COSDictionary spec) {
        List<COSBase> entries = entries();
        if (!remove(entries, spec)) {
            return false;
        }
        write(entries);
        return true;
    }

    private static boolean remove(List<COSBase> entries, COSDictionary spec) {
        for (int i = 1; i < entries.size(); i += 2) {
            if (entries.get(i) == spec) {
                entries.subList(i - 1, i + 1).clear();
                return true;
            }
        }
        return false;
    }

    private void write(List<COSBase> entries) {
        COSDictionary node = new COSDictionary();
        COSArray pairs = new COSArray();
        entries.forEach(pairs::add);
        node.setItem(COSName.NAMES, pairs);
        names(true).setItem(COSName.EMBEDDED_FILES, node);
        doc.touch();
    }
}
