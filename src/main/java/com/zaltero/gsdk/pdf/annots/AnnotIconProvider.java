/*
 * Declares the callbacks an annotation icon source implements, each keyed by annotation type and
 * icon name: whether an icon exists, whether its color can change, its display size, its drawing
 * as a PDFPage, and its shading colors. Every abstract method takes an Object first and may throw
 * PDFException.
 */
package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.utils.SizeF;

public abstract class AnnotIconProvider {

    public Object clientData = null;

    public abstract void release(Object obj) throws PDFException;
    public abstract String getProviderIDName(Object obj) throws PDFException;
    public abstract int getProviderVersion(Object obj) throws PDFException;
    public abstract boolean hasIcon(Object obj, String annotType, String iconName) throws PDFException;
    public abstract boolean canChangeColor(Object obj, String annotType, String iIconName) throws PDFException;
    public abstract PDFPage getIcon(Object obj, String annotType,
                                    String iconName, long crHint) throws PDFException;
    public abstract ShadingColor setShadingColor(Object obj, String annotType,
                                                 String iconName, final long color, int colorType) throws PDFException;
    public abstract SizeF getDisplaySize(Object obj, String annotType, String iconName) throws PDFException;

    /**
     * Inner, non-static class, so creating one needs an enclosing provider, as in provider.new
     * ShadingColor(); both colors start at 0.
     */
    public class ShadingColor {
        public long firstColor = 0;
        public long secondColor = 0;
    }
}
