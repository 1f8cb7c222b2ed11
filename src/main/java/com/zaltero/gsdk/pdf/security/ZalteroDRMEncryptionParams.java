/*
 * Settings for the DRM encryption type: the filter is fixed, and the caller sets a subfilter,
 * cryption params and key/value pairs. checkEncryptionParams requires a nonblank subfilter and
 * cryption params whose cipher passes checkCipher. verifyDRMParams and getDRMParam read the bound
 * document through native calls rather than this object's fields or map.
 */
package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

import java.util.HashMap;

public class ZalteroDRMEncryptionParams extends EncryptionParams
{
	/**
	 * Required by checkEncryptionParams, and its cipher and keyLen must pass checkCipher with
	 * CIPHER_NONE rejected.
	 */
	protected ZalteroDRMHandler.CryptionParams cryptionParams = null;
	/**
	 * Filled only by setDRMParam; a repeated key replaces the earlier value.
	 */
	protected HashMap<String, String> drmParamMap = new HashMap<String, String>();

	public ZalteroDRMEncryptionParams()
	{
		this(null);
	}

	protected ZalteroDRMEncryptionParams(PDFDocument pdfDoc)
	{
		document = pdfDoc;
		type = PDFDocument.ENCRYPTTYPE_FOXITDRM;
		filter = "ZalteroDRM";
	}

	/**
	 * Returns false without a native call when no document is bound; otherwise the native result
	 * decides, and a nonzero code throws.
	 */
	public boolean verifyDRMParams() throws PDFException
	{
		if (document == null || 0 == document.getHandle())
		{
			return false;
		}

		Boolean isValid = new Boolean(false); 
		int errCode = Na_verifyZalteroDRMEncryptionParams(document.getHandle(), isValid);
		if (errCode != 0)
		{
			throw new PDFException(errCode);
		}

		return isValid;
	}

	/**
	 * Unlike the base getParam, ERRCODE_NOTFOUND is not tolerated here, so any nonzero native code
	 * throws.
	 */
	public String getDRMParam(String key) throws PDFException
	{
		if (document == null || 0 == document.getHandle())
		{
			return null;
		}
		
		if (key == null || key.trim().length() == 0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		Integer errCode = new Integer(0);
		String paramValue = Na_getZalteroDRMEncryptionParamValue(document.getHandle(), key, errCode);
		if (errCode.intValue() != 0)
		{
			throw new PDFException(errCode);
		}

		return paramValue;
	}

	/**
	 * The key must be nonblank, but the value may be null and is stored as given.
	 */
	public void setDRMParam(String key, String value) throws PDFException
	{
		if (key == null || key.trim().length() == 0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		drmParamMap.put(key, value);
		return;
	}

	public void setCryptionParams(ZalteroDRMHandler.CryptionParams cryptionParams) throws PDFException
	{
		if (cryptionParams == null)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		this.cryptionParams = cryptionParams;
		return;
	}

	/**
	 * Requires a nonblank value, since checkEncryptionParams rejects a blank subfilter for this
	 * type.
	 */
	public void setSubFilter(String subFilter) throws PDFException
	{
		if (subFilter == null || subFilter.trim().length() == 0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		this.subFilter = subFilter;
		return;
	}
	
	private native int Na_verifyZalteroDRMEncryptionParams(long libHandle, Boolean isValid);
	private native String Na_getZalteroDRMEncryptionParamValue(long libHandle, String key, Integer errCode);
}
