/*
 * Encryption settings for certificate-based encryption. The constructor fixes the type, filter and
 * subfilter. The caller supplies the certificate file path, which checkEncryptionParams requires,
 * and a cipher.
 */
package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

public class CertificateEncryptionParams extends EncryptionParams
{
	protected String certFilePath = null;

	/**
	 * Leaves the document null, so the document-bound getters inherited from EncryptionParams
	 * return null.
	 */
	public CertificateEncryptionParams()
	{
		this(null);
	}

	protected CertificateEncryptionParams(PDFDocument pdfDoc)
	{
		document = pdfDoc;
		type = PDFDocument.ENCRYPTTYPE_CERTIFICATE;
		filter = "Adobe.PubSec";
		subFilter = "adbe.pkcs7.s5";
	}

	/**
	 * Null, empty or whitespace-only paths throw ERRCODE_PARAM.
	 */
	public void setFilePath(String filePath) throws PDFException
	{
		if (filePath == null || filePath.trim().length() == 0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		certFilePath = filePath;
		return;
	}

	/**
	 * Accepts only CIPHER_AES or CIPHER_RC4; CIPHER_NONE is rejected, and no key length is set
	 * here.
	 */
	public void setCipher(int cipher) throws PDFException
	{
		if (EncryptionParams.CIPHER_AES != cipher && EncryptionParams.CIPHER_RC4 != cipher)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		this.cipher = cipher;
	}
}
