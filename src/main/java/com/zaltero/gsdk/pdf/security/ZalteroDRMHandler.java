package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;

import java.util.HashMap;

/**
 * Zaltero DRM callbacks, set with PDFDocument.setZalteroDRMHandler.
 * Subclass this abstract class to supply the key material of documents encrypted by Zaltero DRM.
 */
public abstract class ZalteroDRMHandler
{
	/**
	 * Free for the implementer; it is passed back to every callback.
	 */
	public Object clientData = null;

	/**
	 * Called when a document is encrypted by Zaltero DRM and again when it is opened, so the same
	 * parameters must give the same key.
	 *
	 * @param clientData [in] The client data.
	 * @param subFilter [in] The sub-filter of the encryption.
	 * @param drmParams [in] The DRM parameters of the document.
	 * @param cryptionParams [in] The cipher and key length of the encryption.
	 * @return The key, {@code cryptionParams.keyLen} bytes long.
	 * @throws PDFException if no key can be supplied.
	 */
	public abstract byte[] getKey(Object clientData, String subFilter, HashMap<String, String> drmParams,
			CryptionParams cryptionParams) throws PDFException;

	/**
	 * The cipher (one of the CIPHER_ values of EncryptionParams) and key length of DRM encryption.
	 */
	public static class CryptionParams
	{
		public int cipher;
		public int keyLen;
	}
}
