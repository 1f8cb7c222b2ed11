/*
 * Base holder for encryption settings shared by every encryption type. It also offers a factory, a
 * per-type validator and getters that read the bound document's encryption through native calls.
 * create maps a type constant to the matching subclass bound to a document. checkEncryptionParams
 * reads getType() and casts this to the subclass for that type, which is valid because each
 * subclass constructor sets type. Setters only fill fields. getFilter, getSubFilter and getParam
 * ignore those fields and query the document's current values.
 */
package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

public class EncryptionParams
{
	public static final int CIPHER_NONE = 0;
	public static final int CIPHER_RC4 = 1;
	public static final int CIPHER_AES = 2;

	/**
	 * Null for params built by the public constructors; the getters then return null without
	 * calling native code.
	 */
	protected PDFDocument document = null;
	protected int type = PDFDocument.ENCRYPTTYPE_NOENCRYPT;
	protected String filter = null;
	protected String subFilter = null;
	protected int cipher = CIPHER_NONE;
	/**
	 * -1 fails checkCipher for both RC4 and AES, so a cipher must be set with a valid length.
	 */
	protected int keyLen = -1;
	protected boolean encryptMetadata = false;

	/**
	 * Returns null for a null document, a zero document handle or ENCRYPTTYPE_NOENCRYPT, and also
	 * for any type the switch does not match, since it has no default case.
	 */
	protected static EncryptionParams create(PDFDocument pdfDoc, int type)
	{
		if (pdfDoc == null || 0 == pdfDoc.getHandle() || type == PDFDocument.ENCRYPTTYPE_NOENCRYPT)
		{
			return null;
		}

		EncryptionParams encryptionParams = null;
		switch (type)
		{
			case PDFDocument.ENCRYPTTYPE_PASSWORD: // password
				encryptionParams = new PasswordEncryptionParams(pdfDoc);
				break;
				
			case PDFDocument.ENCRYPTTYPE_CERTIFICATE: // certificate
				encryptionParams = new CertificateEncryptionParams(pdfDoc);
				break;
				
			case PDFDocument.ENCRYPTTYPE_FOXITDRM: // Zaltero DRM
				encryptionParams = new ZalteroDRMEncryptionParams(pdfDoc);
				break;
				
			case PDFDocument.ENCRYPTTYPE_CUSTOM: // custom
				encryptionParams = new CustomEncryptionParams(pdfDoc);
				break;
			case PDFDocument.ENCRYPTTYPE_RMS: // RMS
				encryptionParams = new RMSEncryptionParams(pdfDoc);
				break;
		}

		return encryptionParams;
	}

	/**
	 * Validates a cipher and key length pair: RC4 needs keyLen 5..16, AES exactly 16 or 32, so
	 * (AES, 24) fails, and CIPHER_NONE passes only when checkNone is true.
	 */
	protected boolean checkCipher(int cipher, int keyLen, boolean checkNone)
	{
		boolean valid = true;
		if (EncryptionParams.CIPHER_RC4 == cipher)
		{
			valid = keyLen >= 5 && keyLen <= 16;
		}
		else if (EncryptionParams.CIPHER_AES == cipher)
		{
			valid = keyLen == 16 || keyLen == 32;
		}
		else if (cipher == EncryptionParams.CIPHER_NONE)
		{
			valid = checkNone;
		}
		else
		{
			valid = false;
		}

		return valid;
	}

	/**
	 * Returns 0 or an error code instead of throwing, so callers must test the result.
	 */
	protected int checkEncryptionParams()
	{
		if (this == null)
		{
			return PDFException.ERRCODE_PARAM;
		}

		int error = 0;
		switch (getType())
		{
			case PDFDocument.ENCRYPTTYPE_PASSWORD:
			{
				PasswordEncryptionParams params = (PasswordEncryptionParams)this;
				// checkNone is false, so a password type left at CIPHER_NONE reports
				// ERRCODE_UNSUPPORTED.
				if (false == checkCipher(params.cipher, params.keyLen, false))
				{
					error = PDFException.ERRCODE_UNSUPPORTED;
				}
				break;
			}
			case PDFDocument.ENCRYPTTYPE_CERTIFICATE:
			{
				CertificateEncryptionParams params = (CertificateEncryptionParams)this;
				if (params.certFilePath == null || params.certFilePath.trim().length() == 0)
				{
					error = PDFException.ERRCODE_PARAM;
				}
				break;
			}

			case PDFDocument.ENCRYPTTYPE_FOXITDRM:
			{
				ZalteroDRMEncryptionParams params = (ZalteroDRMEncryptionParams)this;
				if (params.subFilter == null
					|| params.subFilter.trim().length() == 0
					|| params.cryptionParams == null)
				{
					error = PDFException.ERRCODE_PARAM;
				}

				// This runs after the PARAM check and overwrites it, so a blank subfilter together
				// with a bad cipher reports ERRCODE_UNSUPPORTED.
				if (params.cryptionParams != null
					&& false == checkCipher(params.cryptionParams.cipher, params.cryptionParams.keyLen, false))
				{
					error = PDFException.ERRCODE_UNSUPPORTED;
				}
				break;
			}
			case PDFDocument.ENCRYPTTYPE_CUSTOM:
			{
				CustomEncryptionParams params = (CustomEncryptionParams)this;
				if (params.filter == null || params.filter.trim().length() == 0)
				{
					error = PDFException.ERRCODE_PARAM;
				}
				break;
			}

			case PDFDocument.ENCRYPTTYPE_RMS:
			{
				RMSEncryptionParams params = (RMSEncryptionParams)this;
				// The publish license is required; the server list is optional, but when present
				// it must have an even length of at least 2, so 3 entries fail and 4 pass.
				if (params.publishLicense == null
					|| (params.serverEulList != null
						&& (params.serverEulList.length < 2 || params.serverEulList.length % 2 != 0)))
				{
					error = PDFException.ERRCODE_PARAM;
				}
				break;
			}

			// Reached for ENCRYPTTYPE_NOENCRYPT and any unknown type.
			default:
				error = PDFException.ERRCODE_PARAM;
				break;
		}
		return error;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * Reads the filter from the document rather than the filter field; ERRCODE_NOTFOUND is
	 * tolerated and the native result is returned as is.
	 */
	public String getFilter() throws PDFException
	{
		if (document == null || 0 == document.getHandle())
		{
			return null;
		}

		Integer retCode = new Integer(0);
		String filter = Na_getEncryptionFilter(document.getHandle(), retCode);
		if (retCode.intValue() != 0 && retCode.intValue() != PDFException.ERRCODE_NOTFOUND)
		{
			throw new PDFException(retCode);
		}

		return filter;
	}

	public String getSubFilter() throws PDFException
	{
		if (document == null || 0 == document.getHandle())
		{
			return null;
		}

		Integer retCode = new Integer(0);
		String subFilter = Na_getEncryptionSubFilter(document.getHandle(), retCode);
		if (retCode.intValue() != 0 && retCode.intValue() != PDFException.ERRCODE_NOTFOUND)
		{
			throw new PDFException(retCode);
		}

		return subFilter;
	}

	/**
	 * Looks up one named encryption value of the document; a blank key throws ERRCODE_PARAM, and
	 * ERRCODE_NOTFOUND does not throw.
	 */
	public String getParam(String key) throws PDFException
	{
		if (document == null || 0 == document.getHandle())
		{
			return null;
		}

		if (key == null || key.trim().length() < 1)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		Integer retCode = new Integer(0);
		String param = Na_getEncryptionParam(document.getHandle(), key, retCode);
		if (retCode.intValue() != 0 && retCode.intValue() != PDFException.ERRCODE_NOTFOUND)
		{
			throw new PDFException(retCode);
		}

		return param;
	}

	/**
	 * Only stores the flag; no shown validation reads it.
	 */
	public void setEncryptMetadata(boolean isEncrypt)
	{
		encryptMetadata = isEncrypt;
	}

	protected native String Na_getEncryptionFilter(long libHandle, Integer retCode);

	protected native String Na_getEncryptionSubFilter(long libHandle, Integer retCode);

	protected native String Na_getEncryptionParam(long libHandle, String key, Integer retCode);
}
