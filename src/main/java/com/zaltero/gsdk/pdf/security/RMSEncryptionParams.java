/*
 * Settings for RMS encryption: the type and filter are fixed, and the caller supplies a publish
 * license, an optional server list and a version. The setters apply the same license and list
 * rules that checkEncryptionParams enforces.
 */
package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

public class RMSEncryptionParams extends EncryptionParams
{
	protected String publishLicense = null;
	protected String[] serverEulList = null;
	/**
	 * Defaults to 1; setIrmVersion stores any value unchecked.
	 */
	protected int irmVersion = 1;

	public RMSEncryptionParams()
	{
		this(null);
	}

	protected RMSEncryptionParams(PDFDocument document)
	{
		this.document = document;

		this.type = PDFDocument.ENCRYPTTYPE_RMS;
		this.filter = "MicrosoftIRMServices";
	}

	/**
	 * Blank or null licenses throw; checkEncryptionParams still fails if this is never called.
	 */
	public void setPublishLicense(String publishLicense) throws PDFException
	{
		if (publishLicense == null || publishLicense.trim().length() == 0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		this.publishLicense = publishLicense;
		return;
	}

	/**
	 * Null is accepted and clears the list; otherwise lengths 2, 4, 6 and so on pass, and 1 or 3
	 * throw ERRCODE_PARAM.
	 */
	public void setServerEulList(String[] serverEulList) throws PDFException
	{
		if (serverEulList != null && (serverEulList.length < 2 || serverEulList.length % 2 != 0))
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		this.serverEulList = serverEulList;
	}

	public void setIrmVersion(int irmVersion)
	{
		this.irmVersion = irmVersion;
	}
}
