package com.zaltero.gsdk.pdf.security;

/**
 * Zaltero DRM callbacks, set with PDFDocument.setZalteroDRMHandler.
 */
public abstract class ZalteroDRMHandler
{
	/**
	 * The cipher (one of the CIPHER_ values of EncryptionParams) and key length of DRM encryption.
	 */
	public static class CryptionParams
	{
		public int cipher;
		public int keyLen;
	}
}
