package com.zaltero.gsdk.pdf.annots;

import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;

/**
 * <p>This class represents Polyline annotation, which is derived from the Markup class.
 * <p>  A polyline annotation displays as an open path on the page.
 * <p>  A line may optionally have line ending styles, which indicate the form that will be taken at each end of the line.
 */
public class Polyline extends Markup {

    /**
     * Constructor, constructs a Polyline annotation with handle of Polyline annotation.
     *
     * @param handle The handle of Polyline annotation.
     */
    protected Polyline(long handle) {
        super(handle);
    }

    /**
     * Use this method to get fill color of polyline annotation .
     *
     * @return any color in the RGB space
     *         The color value will be encoded into an 32-bit integer with 0xRRGGBB style
     * @throws PDFException if this action fails, the exception will be thrown
     */
    public long getFillColor() throws PDFException {
        if (0 == mAnnotHandle)
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

        Long color = new Long(0);
        // The same true flag is used by setFillColor. On -14 the starting value 0 is returned.
        int ret = Na_getColor(mAnnotHandle, true, color);
        if (0 != ret && ret != PDFException.ERRCODE_NOTFOUND)
            throw new PDFException(ret);

        return color;
    }

    /**
     * Get Line ending styles which are used for starting point and ending point in this polyline annotation
     *
     * @return Line ending styles of polyline annotation, null if they do not exist. <br />
     * Possible values are:  <br />
     * {@link #LINEENDINGSTYLE_NONE}, means no end point style;  <br />
     * {@link #LINEENDINGSTYLE_SQUARE}, means the end point is drawn as an open rectangle;  <br />
     * {@link #LINEENDINGSTYLE_CIRCLE}, means the end point is drawn as an open circle;   <br />
     * {@link #LINEENDINGSTYLE_DIAMOND}, means the end point is drawn as an open diamond;  <br />
     * {@link #LINEENDINGSTYLE_OPENARROW}, means the end point is drawn as an open arrow; <br />
     * {@link #LINEENDINGSTYLE_CLOSEDARROW}, means the end point is drawn as a closed arrow; <br />
     * {@link #LINEENDINGSTYLE_BUTT}, means the end point is drawn as an open butt;  <br />
     * {@link #LINEENDINGSTYLE_REVERSEOPENARROW}, means the end point is drawn as an reverse open arrow;   <br />
     * {@link #LINEENDINGSTYLE_REVERSECLOSEDARROW}, means the end point is drawn as an reverse closed arrow;   <br />
     * {@link #LINEENDINGSTYLE_SLASH}, means the end point is drawn as an open slash. <br />
     * @throws PDFException if this action fails, the exception will be thrown
     */
    public String[] getLineEndingStyles() throws PDFException {
        if (0 == mAnnotHandle)
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

        Integer ret = new Integer(0);
        String[] style = Na_getLineEndingStyles(mAnnotHandle, ret);
        if (ret.intValue() != 0 && ret.intValue() != PDFException.ERRCODE_NOTFOUND)
            throw new PDFException(ret);

        // -14 means no ending styles are set and yields null instead of the native result.
        return (ret == PDFException.ERRCODE_NOTFOUND) ? null : style;
    }


    /**
     * <p>Set style mode for line ending point in this polyline annotation .
     *
     * @param startingStyle Starting point style of polyline annotation. Refer to the LINEENDINGSTYLE_ constants.
     * @param endingStyle   Ending point style of polyline annotation. Refer to the LINEENDINGSTYLE_ constants.
     * @throws PDFException if this action fails, the exception will be thrown
     */
    public void setLineEndingStyle(String startingStyle, String endingStyle) throws PDFException {
        if (0 == mAnnotHandle)
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

        // Both styles must be non-null and non-blank, or the call fails with -9 before the native
        // call. They are passed untrimmed and are not matched against the LINEENDINGSTYLE_
        // constants here.
        if (startingStyle == null || startingStyle.trim().length() == 0 || endingStyle == null || endingStyle.trim().length() == 0)
            throw new PDFException(PDFException.ERRCODE_PARAM);

        int ret = Na_setLineEndingStyles(mAnnotHandle, startingStyle, endingStyle);
        if (ret != 0)
            throw new PDFException(ret);
    }


    /**
     * Get Vertices array of Polyline annotation .
     *
     * @return An array of point coordinates which are in page coordinate system.
     * @throws PDFException if this action fails, the exception will be thrown
     */
    public PointF[] getVertices() throws PDFException {
        if (0 == mAnnotHandle)
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

        Integer ret = new Integer(0);
        float[] coordinates = Na_getVertices(mAnnotHandle, ret);
        if (ret.intValue() != 0 && ret.intValue() != PDFException.ERRCODE_NOTFOUND)
            throw new PDFException(ret);

        // The array holds flat x,y pairs and an even length is expected. For example,
        // {0,0,5,5,10,0} gives three points.
        PointF[] vertices = new PointF[coordinates.length / 2];

        for (int i = 0; i < coordinates.length; i += 2) {
            vertices[i / 2] = new PointF(coordinates[i], coordinates[i + 1]);
        }

        return vertices;
    }

    /**
     * Set the vertices array of polyline annotation.
     *
     * @param vertices An array of point coordinates which are in page coordinate system.
     * @throws PDFException If the action fails, throw the exception.
     */
    public void setVertices(PointF[] vertices) throws PDFException {
        if (0 == mAnnotHandle)
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

        if (vertices == null || vertices.length <= 0)
            throw new PDFException(PDFException.ERRCODE_PARAM);

        // Even indexes take x and odd indexes take y, both from point i/2. For example,
        // [(1,2),(3,4)] becomes {1,2,3,4}.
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
     * Set fill color of polyline annotation.
     *
     * @param color Any color in the RGB space. The color value will be encoded into an 32-bit integer with 0xRRGGBB style.
     *              Negative values are rejected.
     * @throws PDFException if this action fails, the exception will be thrown
     */
    public void setFillColor(long color) throws PDFException {
        if (0 == mAnnotHandle)
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

        // Only negative colors are rejected here, so 0 (black) and 0xFFFFFF (white) both pass.
        // Larger values go to the native call unchanged.
        if (0 > color) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        int ret = Na_setColor(mAnnotHandle, true, color);
        if (0 != ret) {
            throw new PDFException(ret);
        }
    }

    /**
     * Reset appearance stream for this polyline annotation.
     * <p>  Call this after changing properties of the polyline annotation to update its appearance stream.
     *
     * @throws PDFException if this action fails, the exception will be thrown
     */
    public void resetAppearance() throws PDFException {
        if (0 == mAnnotHandle)
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

        // This rebuilds the appearance from the current properties, so it has to run after
        // setVertices, setFillColor or setLineEndingStyle for those changes to show.
        int ret = Na_resetAppearance(mAnnotHandle);
        if (ret != 0)
            throw new PDFException(ret);
    }

}
