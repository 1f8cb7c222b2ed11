/*
 * Part of the stand-in for the absent native engine (see README). Annotations: Caret
 * annotations, their symbol (/Sy, "None" when absent).
 */
package engine;

import com.zaltero.gsdk.pdf.annots.Caret;

import org.apache.pdfbox.cos.COSName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Caret.class)
public class ShadowCaret extends ShadowMarkup {
    private static final COSName SY = COSName.getPDFName("Sy");

    @Implementation
    protected String Na_getSymbol(long base, Integer pRet) {
        return Annots.value(base, pRet, (a, d) -> d.getNameAsString(SY, "None"));
    }

    @Implementation
    protected int Na_setSymbol(long base, String cs) {
        return Annots.edit(base, (a, d) -> {
            d.setName(SY, cs);
            return 0;
        });
    }
}
