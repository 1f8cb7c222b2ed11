/*
 * Encryption settings for a caller-defined handler: the type is fixed to ENCRYPTTYPE_CUSTOM and
 * the caller sets the filter, subfilter and extra info. checkEncryptionParams requires only a
 * nonblank filter.
 */
package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

public class CustomEncryptionParams extends EncryptionParams
{
	/**
	 * Free-form string stored as given; no method shown checks it.
	 */
	protected String encryptInfo = null;
	protected SecurityHandler securityHandler = null;

	public CustomEncryptionParams()
	{
		this(null);
	}

	protected CustomEncryptionParams(PDFDocument pdfDoc)
	{
		document = pdfDoc;
		type = PDFDocument.ENCRYPTTYPE_CUSTOM;
	}

	/**
	 * Null or whitespace-only filters throw, matching the filter check in checkEncryptionParams.
	 */
	public void setFilter(String filter) throws PDFException
	{
		if (filter == null || filter.trim().length() == 0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		this.filter = filter;
		return;
	}

	/**
	 * Unvalidated, so null or empty subfilters are stored as given.
	 */
	public void setSubFilter(String subFilter)
	{
		this.subFilter = subFilter;
	}

	public void setEncryptInfo(String encryptInfo)
	{
		this.encryptInfo = encryptInfo;
	}
}
