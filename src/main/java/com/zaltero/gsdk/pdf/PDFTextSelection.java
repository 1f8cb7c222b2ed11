/*
 * Wraps a native text-selection handle and exposes its pieces, bounding box, characters, per-piece
 * character range and rotation, the layers it touches and its layer-visible subset. Every public
 * method first rejects a zero handle with ERRCODE_INVALIDHANDLE, then calls a matching native
 * method and turns a non-zero return code into a PDFException. Results come back either as a
 * return value or through an object handed to the native call. After release() sets the handle to
 * 0, every later call throws. The per-piece queries treat ERRCODE_NOTFOUND as an out-of-range
 * index rather than as an error.
 */
package com.zaltero.gsdk.pdf;

import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.layer.Layer;
import com.zaltero.gsdk.pdf.layer.LayerContext;
import com.zaltero.gsdk.pdf.layer.LayerNode;

import java.lang.reflect.Constructor;

public class PDFTextSelection {
	protected PDFTextSelection() {
		mSelectionHandle = 0;
	}
	
	protected PDFTextSelection(long handle) {
		mSelectionHandle = handle;
	}
	
	/**
	 * Native selection handle; 0 means never set or already released, and that is the state every
	 * public method checks first.
	 */
	private long mSelectionHandle = 0;
	
	protected native int Na_release(long handle);
	protected native int Na_countPieces(long handle, Integer piecesCount);
	protected native int Na_getPieceRect(long handle, int pieceIndex, RectF pieceRect);
	protected native int Na_getBBox(long handle, RectF selRect);
	protected native String Na_getChars(long handle, Integer errorCode);
	protected native int Na_getPieceCharRange(long handle, int pieceIndex, Integer charIndex, Integer charCount);
	protected native int Na_getPieceRotation(long handle, int pieceIndex, Integer rotation);
	protected native long[] Na_getLayerArray(long handle, long layerNodeHandle, Integer errorCode);
	protected native int Na_getVisibleSelection(long selectionHandle, long layerContextHandle, Long visibleSelectionHandle);
	
	public int countPieces() throws PDFException {
		if (mSelectionHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Passed to the native call as the holder for the count, which is read back and
		// auto-unboxed as the return value.
		Integer piecesCount = new Integer(0);
		
		int ret = Na_countPieces(mSelectionHandle, piecesCount);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		return piecesCount;	
	}
	
	public RectF getPieceRect(int pieceIndex) throws PDFException {
		if (mSelectionHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Negative indexes get null without reaching native code; indexes that are too large are
		// caught by the ERRCODE_NOTFOUND check below.
		if (pieceIndex < 0) {
			return null;
		}
		
		RectF pieceRect = new RectF();
		
		int ret = Na_getPieceRect(mSelectionHandle, pieceIndex, pieceRect);
		// ERRCODE_NOTFOUND is let through here so that it can become a null result instead of an
		// exception.
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
		
		// The piece index is out of range.
		if (ret == PDFException.ERRCODE_NOTFOUND) {
			return null;
		}
		
		return pieceRect;
	}
	
	public void release() throws PDFException {
		if (mSelectionHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int ret = Na_release(mSelectionHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		// Cleared only after a successful native release, so a failed release leaves the handle in
		// place, and a second release after success throws ERRCODE_INVALIDHANDLE.
		mSelectionHandle = 0;
	}
	
	public RectF getBBox() throws PDFException {
		if (mSelectionHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		RectF selRect = new RectF();
		
		int ret = Na_getBBox(mSelectionHandle, selRect);
		
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		return selRect;
	}
	
	public String getChars() throws PDFException {
		if (mSelectionHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Receives the native error code; the returned string is used only when this reads 0.
		Integer errorCode = new Integer(0);
		String selChars = Na_getChars(mSelectionHandle, errorCode);
		if (errorCode != 0) {
			throw new PDFException(errorCode);
		}
		
		return selChars;
	}
	
	
	/**
	 * 
	 * @param pieceIndex The zero-based index.
	 * @param charIndex The index of the first character in the piece. The zero-based index.
	 * @return Character count in the piece. If the piece index is out of range of pieces, 
	 * return -1.
	 * @throws PDFException
	 */
	public int getPieceCharRange(int pieceIndex, Integer charIndex) throws PDFException {
		if (mSelectionHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (pieceIndex < 0) {
			return -1;
		}
		
		// Starts at -1, which is what the caller gets when the native call returns
		// ERRCODE_NOTFOUND; for example, with 3 pieces, index 5 yields -1 rather than an
		// exception. charIndex is the caller's own object, passed straight through.
		Integer charCount = new Integer(-1);

		int ret = Na_getPieceCharRange(mSelectionHandle, pieceIndex,
				charIndex, charCount);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
		
		return charCount;
	}
	
	/**
	 * 
	 * @param pieceIndex The zero-based index.
	 * @return (0, 90, 180 and 270 degree).If the piece index is out of range
	 * of pieces, return -1.
	 * @throws PDFException
	 */
	public int getPieceRotation(int pieceIndex) throws PDFException {
		if (mSelectionHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (pieceIndex < 0) {
			return -1;
		}
		
		// As in getPieceCharRange, this -1 start value is what comes back when the native call
		// returns ERRCODE_NOTFOUND, since that code is not thrown.
		Integer rotation = new Integer(-1);
		
		int ret = Na_getPieceRotation(mSelectionHandle, pieceIndex, rotation);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
		
		return rotation;
	}
	
	public Layer[] getLayerArray(LayerNode layerNode) throws PDFException,
			Exception {
		if (mSelectionHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		if (layerNode == null || layerNode.getHandle() == 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		// Starts as ERRCODE_ERROR; any non-zero value read after the native call throws before the
		// handle array is used.
		Integer errorCode = new Integer(PDFException.ERRCODE_ERROR);

		long[] layerHandles = Na_getLayerArray(mSelectionHandle, layerNode.getHandle(), errorCode);

		if (errorCode != 0) {
			throw new PDFException(errorCode);
		}

		int nCount = layerHandles.length;

		Layer[] layers = new Layer[nCount];

		// Each native layer handle is wrapped in a new Layer in the same order, so the result has
		// exactly one entry per returned handle.
		for (int i = 0; i < nCount; i++) {			
			layers[i] = create(layerHandles[i]);
		}
		
		return layers;
	}
	
	// Layer's handle constructor is not public, so it is called through reflection.
	private Layer create(long layerHandle) throws Exception{
	    // Looks up the Layer constructor that takes a single long; getDeclaredConstructor and
	    // newInstance can throw reflection exceptions, which is why this method and getLayerArray
	    // declare Exception.
	    Class<Layer> clazz = Layer.class;   
	    Class[] args = new Class[]{long.class};
	    
	    Constructor<Layer> constructor = clazz.getDeclaredConstructor(args); 
		constructor.setAccessible(true);
		
		Object[] initArgs = new Object[]{layerHandle};
		Layer layer = constructor.newInstance(initArgs);
		// Resets the accessibility flag on this Constructor object after use; the Layer already
		// created is not affected.
		constructor.setAccessible(false);
		
		return layer;
	}

	public PDFTextSelection getVisibleSelection(LayerContext layerContext)
			throws PDFException {
		if (mSelectionHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		if (layerContext == null || layerContext.getHandle() == 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		// Holder for the handle of the new selection produced by the native call.
		Long visibleSelectionHandle = new Long(0);

		int ret = Na_getVisibleSelection(mSelectionHandle, layerContext
				.getHandle(), visibleSelectionHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		// The result is a separate PDFTextSelection with its own handle, so releasing it leaves
		// this selection's handle untouched, and the reverse.
		PDFTextSelection visibleSelection = new PDFTextSelection(visibleSelectionHandle);

		return visibleSelection;
	}
	
}
