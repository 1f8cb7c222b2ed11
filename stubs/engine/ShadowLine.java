/*
 * Part of the stand-in for the absent native engine (see README). Annotations: Line
 * annotations, /L, the leader lines (/LL, /LLE, /LLO) and the caption (/Cap, /CP, /CO). Absent
 * entries read as their PDF defaults (0, false, "Inline", offset 0 0).
 */
package engine;

import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.annots.Line;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Line.class)
public class ShadowLine extends ShadowMarkup {
    private static final COSName CO = COSName.getPDFName("CO");

    @Implementation
    protected int Na_getLinePosition(long handle, PointF start, PointF end) {
        return Annots.read(handle, (a, d) -> {
            COSArray l = d.getCOSArray(COSName.L);
            if (l == null || l.size() != 4) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            float[] v = l.toFloatArray();
            start.set(v[0], v[1]);
            end.set(v[2], v[3]);
            return 0;
        });
    }

    @Implementation
    protected int Na_setLinePosition(long handle, PointF start, PointF end) {
        return Annots.edit(handle, (a, d) -> {
            COSArray l = new COSArray();
            l.setFloatArray(new float[] {start.x, start.y, end.x, end.y});
            d.setItem(COSName.L, l);
            return 0;
        });
    }

    private static int getFloat(long handle, String key, Float value) {
        return Annots.read(handle, (a, d) -> {
            Out.set(value, d.getFloat(key, 0));
            return 0;
        });
    }

    private static int setFloat(long handle, String key, float value) {
        return Annots.edit(handle, (a, d) -> {
            d.setFloat(key, value);
            return 0;
        });
    }

    @Implementation
    protected int Na_getLeaderLineLength(long handle, Float length) {
        return getFloat(handle, "LL", length);
    }

    @Implementation
    protected int Na_setLeaderLineLength(long handle, float length) {
        return setFloat(handle, "LL", length);
    }

    @Implementation
    protected int Na_getLeaderLineExtension(long handle, Float extLength) {
        return getFloat(handle, "LLE", extLength);
    }

    @Implementation
    protected int Na_setLeaderLineExtension(long handle, float extLength) {
        return setFloat(handle, "LLE", extLength);
    }

    @Implementation
    protected int Na_getLeaderLineOffset(long handle, Float offset) {
        return getFloat(handle, "LLO", offset);
    }

    @Implementation
    protected int Na_setLeaderLineOffset(long handle, float offset) {
        return setFloat(handle, "LLO", offset);
    }

    @Implementation
    protected int Na_hasCaptionContents(long handle, Boolean hasCap) {
        return Annots.read(handle, (a, d) -> {
            Out.set(hasCap, d.getBoolean(COSName.getPDFName("Cap"), false));
            return 0;
        });
    }

    @Implementation
    protected int Na_setCaptionVisibility(long handle, boolean isVisible) {
        return Annots.edit(handle, (a, d) -> {
            d.setBoolean(COSName.getPDFName("Cap"), isVisible);
            return 0;
        });
    }

    @Implementation
    protected String Na_getCaptionPosition(long handle, Integer ret) {
        return Annots.value(handle, ret, (a, d) -> d.getNameAsString(COSName.getPDFName("CP"), "Inline"));
    }

    @Implementation
    protected int Na_setCaptionPosition(long handle, String captionPos) {
        return Annots.edit(handle, (a, d) -> {
            d.setName(COSName.getPDFName("CP"), captionPos);
            return 0;
        });
    }

    @Implementation
    protected float[] Na_getCaptionOffset(long handle, Integer ret) {
        return Annots.value(handle, ret, (a, d) -> {
            COSArray co = d.getCOSArray(CO);
            return co == null || co.size() != 2 ? new float[2] : co.toFloatArray();
        });
    }

    @Implementation
    protected int Na_setCaptionOffset(long handle, float offsetX, float offsetY) {
        return Annots.edit(handle, (a, d) -> {
            COSArray co = new COSArray();
            co.setFloatArray(new float[] {offsetX, offsetY});
            d.setItem(CO, co);
            return 0;
        });
    }
}
