/*
 * Part of the stand-in for the absent native engine (see README): a layer, an optional content
 * group (see Layers). A group is in a page when the page's resources (marked-content properties,
 * XObjects and the forms' own resources) or annotations name it, directly or through a
 * membership dictionary.
 */
package engine;

import com.zaltero.gsdk.pdf.layer.Layer;

import java.util.HashSet;
import java.util.Set;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Layer.class)
public class ShadowLayer {
    @Implementation
    protected String Na_getName(long layerHandle, Integer ret) {
        Layers.Group g = Layers.Group.of(layerHandle);
        Out.set(ret, g == null ? Status.BAD_HANDLE : 0);
        return g == null ? null : g.name();
    }

    @Implementation
    protected int Na_isInPage(long layerHandle, long pageHandle, Boolean isInPage) {
        Layers.Group g = Layers.Group.of(layerHandle);
        Page page = Page.of(pageHandle);
        if (g == null || page == null) {
            return Status.BAD_HANDLE;
        }
        boolean in = page.doc == g.doc && inResources(page.page.getCOSObject().getCOSDictionary(COSName.RESOURCES),
                g.ocg, new HashSet<>());
        COSArray annots = page.page.getCOSObject().getCOSArray(COSName.ANNOTS);
        for (int i = 0; !in && page.doc == g.doc && annots != null && i < annots.size(); i++) {
            COSBase annot = annots.getObject(i);
            in = annot instanceof COSDictionary
                    && names(((COSDictionary) annot).getDictionaryObject(COSName.OC), g.ocg);
        }
        Out.set(isInPage, in);
        return 0;
    }

    @Implementation
    protected int Na_hasIntent(long layerHandle, String intent, Boolean hasIntent) {
        Layers.Group g = Layers.Group.of(layerHandle);
        if (g == null) {
            return Status.BAD_HANDLE;
        }
        COSBase value = g.ocg.getDictionaryObject(COSName.INTENT);
        boolean has = value == null ? "View".equals(intent) : value instanceof COSName
                ? ((COSName) value).getName().equals(intent)
                : value instanceof COSArray && ((COSArray) value).toList().contains(COSName.getPDFName(intent));
        Out.set(hasIntent, has);
        return 0;
    }

    private static boolean inResources(COSDictionary res, COSDictionary ocg, Set<COSDictionary> seen) {
        if (res == null || !seen.add(res)) {
            return false;
        }
        COSDictionary props = res.getCOSDictionary(COSName.PROPERTIES);
        if (props != null && props.getValues().stream().anyMatch(v -> names(v, ocg))) {
            return true;
        }
        COSDictionary xobjects = res.getCOSDictionary(COSName.XOBJECT);
        for (COSName key : xobjects == null ? Set.<COSName>of() : xobjects.keySet()) {
            COSBase x = xobjects.getDictionaryObject(key);
            if (x instanceof COSDictionary && (names(((COSDictionary) x).getDictionaryObject(COSName.OC), ocg)
                    || inResources(((COSDictionary) x).getCOSDictionary(COSName.RESOURCES), ocg, seen))) {
                return true;
            }
        }
        return false;
    }

    /** Whether oc is ocg or a membership dictionary or expression naming it. */
    static boolean names(COSBase oc, COSDictionary ocg) {
        oc = oc instanceof COSObject ? ((COSObject) oc).getObject() : oc;
        if (oc == ocg) {
            return true;
        }
        if (oc instanceof COSArray) {
            for (int i = 0; i < ((COSArray) oc).size(); i++) {
                if (names(((COSArray) oc).getObject(i), ocg)) {
                    return true;
                }
            }
            return false;
        }
        return oc instanceof COSDictionary && COSName.OCMD.equals(((COSDictionary) oc).getCOSName(COSName.TYPE))
                && (names(((COSDictionary) oc).getDictionaryObject(COSName.OCGS), ocg)
                        || names(((COSDictionary) oc).getDictionaryObject(COSName.VE), ocg));
    }
}
