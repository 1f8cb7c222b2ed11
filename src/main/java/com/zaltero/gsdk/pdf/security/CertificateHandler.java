package com.zaltero.gsdk.pdf.security;

/**
 * Callbacks for certificate security, set with PDFDocument.setCertificateHandler.
 */
public abstract class CertificateHandler
{
}
