package com.zaltero.gsdk.pdf.annots;

import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;

/**
 * <p>This class represents Polygon annotation, which is derived from the Markup class.
 * <p>Polygon annotation displays as a closed polygon on the page.
 * All of the geometry properties of a polygon annotation are defined by its Vertices array;
 * the other entries in its dictionary are the same as in the Markup class.
 */
public class Polygon extends Markup {

    /**
     * Constructor, constructs a polygon annotation with handle of polygon annotation.
     *
     * @param handle The handle of polygon annotation.
     */
    protected Polygon(long handle) {
        super(handle);
    }

    /**
     * Get fill color of polygon annotation.
     *
     * @return Any color in the RGB space. The color value will be encoded into an 32-bit integer with 0xRRGGBB style.
     * @throws PDFException If this action fails, the exception will be thrown.
     */
    public long getFillColor() throws PDFException {
        if (0 == mAnnotHandle)
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

        Long color = new Long(0);
        // setFillColor passes the same true flag, so both methods address the same colour entry.
        // On -14 the starting value 0 is returned.
        int ret = Na_getColor(mAnnotHandle, true, color);
        if (0 != ret && ret != PDFException.ERRCODE_NOTFOUND)
            throw new PDFException(ret);

        return color;
    }

    /**
     * Set fill color of polygon annotation.
     *
     * @param color Any color in the RGB space. The color value will be encoded into an 32-bit integer with 0xRRGGBB style.
     *              Negative values are rejected.
     * @throws PDFException If this action fails, the exception will be thrown.
     */
    public void setFillColor(long color) throws PDFException {
        if (0 == mAnnotHandle)
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

        // Only negative values are rejected here. For example, red 0xFF0000 (16711680) is
        // accepted, and values above 0xFFFFFF are passed on unchanged.
        if (0 > color) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        int ret = Na_setColor(mAnnotHandle, true, color);
        if (0 != ret) {
            throw new PDFException(ret);
        }
    }


    /**
     * Get Vertices array of polygon annotation.
     *
     * @return An array of point coordinates which are in page coordinate system.
     * @throws PDFException If this action fails, the exception will be thrown.
     */
    public PointF[] getVertices() throws PDFException {
        if (0 == mAnnotHandle)
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

        Integer ret = new Integer(0);
        float[] coordinates = Na_getVertices(mAnnotHandle, ret);
        if (ret.intValue() != 0 && ret.intValue() != PDFException.ERRCODE_NOTFOUND)
            throw new PDFException(ret);

        // The native array is flat x,y pairs and an even length is expected. For example,
        // {10,20,30,40} gives the points (10,20) and (30,40).
        PointF[] vertices = new PointF[coordinates.length / 2];

        for (int i = 0; i < coordinates.length; i += 2) {
            vertices[i / 2] = new PointF(coordinates[i], coordinates[i + 1]);
        }

        return vertices;
    }

    /**
     * Set the vertices array of polygon annotation.
     *
     * @param vertices An array of point coordinates which are in page coordinate system.
     * @throws PDFException If this action fails, the exception will be thrown.
     */
    public void setVertices(PointF[] vertices) throws PDFException {
        if (0 == mAnnotHandle)
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

        if (vertices == null || vertices.length <= 0)
            throw new PDFException(PDFException.ERRCODE_PARAM);

        // Points are flattened into x,y pairs: even slots take x and odd slots take y, both from
        // point i/2. For example, [(1,2),(3,4)] becomes {1,2,3,4}.
        float[] fVertices = new float[vertices.length * 2];
        for (int i = 0; i < fVertices.length; i++) {
            if (i % 2 == 0)
                fVertices[i] = vertices[i / 2].x;
            else
                fVertices[i] = vertices[i / 2].y;
        }

        int ret = Na_setVertices(mAnnotHandle, fVertices);
        if (ret != 0)
            throw new PDFException(ret);
    }

    /**
     * Reset appearance stream for this polygon annotation. Call this after changing any of the polygon annotation
     * properties to update its appearance.
     *
     * @throws PDFException If this action fails, the exception will be thrown.
     */
    public void resetAppearance() throws PDFException {
        if (0 == mAnnotHandle)
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

        int ret = Na_resetAppearance(mAnnotHandle);
        if (ret != 0)
            throw new PDFException(ret);
    }
}
