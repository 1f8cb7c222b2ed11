package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;

import java.security.KeyStore;

/**
 * Callbacks for certificate security, set with PDFDocument.setCertificateHandler.
 * Subclass this abstract class to supply the key that opens documents encrypted for a certificate.
 */
public abstract class CertificateHandler
{
	/**
	 * Free for the implementer; it is passed back to every callback.
	 */
	public Object clientData = null;

	/**
	 * Called when a document encrypted for certificates is opened.
	 *
	 * @param clientData [in] The client data.
	 * @return The private key of one of the document's recipients, with its certificate chain, or
	 *         null when the caller has none.
	 * @throws PDFException if the key cannot be supplied.
	 */
	public abstract KeyStore.PrivateKeyEntry getPrivateKeyEntry(Object clientData) throws PDFException;
}
