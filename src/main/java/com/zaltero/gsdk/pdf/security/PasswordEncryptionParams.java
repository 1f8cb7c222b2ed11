/*
 * Settings for password-based encryption: the filter is fixed, and owner and user passwords,
 * permissions and a cipher are set by the caller. setCipher applies the same checkCipher rule that
 * checkEncryptionParams uses later. checkPassword instead asks native code to classify a password
 * against the bound document.
 */
package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

public class PasswordEncryptionParams extends EncryptionParams
{
	/**
	 * Permission bits stored unchanged from setUserPermissions.
	 */
	protected long userPermissions = 0;
	protected byte[] userPassword = null;
	protected byte[] ownerPassword = null;

	public PasswordEncryptionParams()
	{
		this(null);
	}

	protected PasswordEncryptionParams(PDFDocument pdfDoc)
	{
		document = pdfDoc;
		type = PDFDocument.ENCRYPTTYPE_PASSWORD;
		filter = "Standard";
	}

	/**
	 * Returns PASSWORDTYPE_INVALID without a native call when no document is bound; an empty or
	 * null password throws ERRCODE_PARAM.
	 */
	public int checkPassword(byte[] password) throws PDFException
	{
		if (document == null || 0 == document.getHandle())
		{
			return PDFDocument.PASSWORDTYPE_INVALID;
		}

		if (password == null || password.length == 0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		Integer passwordType = new Integer(0);
		int errCode = Na_checkPassword(document.getHandle(), password, passwordType);
		if (errCode != 0)
		{
			throw new PDFException(errCode);
		}

		return passwordType;
	}

	public void setUserPermissions(long permissions)
	{
		this.userPermissions = permissions;
	}

	/**
	 * Stores a private copy, so later changes to the caller's array have no effect; null or empty
	 * input is ignored and keeps any earlier password.
	 */
	public void setUserPassword(byte[] password)
	{
		if (password != null && password.length > 0)
		{
			userPassword = new byte[password.length];
			System.arraycopy(password, 0, userPassword, 0, password.length);
		}
	}

	public void setOwnerPassword(byte[] password)
	{
		if (password != null && password.length > 0)
		{
			ownerPassword = new byte[password.length];
			System.arraycopy(password, 0, ownerPassword, 0, password.length);
		}
	}

	/**
	 * checkNone is false, so CIPHER_NONE is rejected; (RC4, 8) is stored, while (AES, 24) throws
	 * ERRCODE_UNSUPPORTED and leaves both fields unchanged.
	 */
	public void setCipher(int cipher, int keyLen) throws PDFException
	{
		if (false == checkCipher(cipher, keyLen, false))
		{
			throw new PDFException(PDFException.ERRCODE_UNSUPPORTED);
		}

		this.cipher = cipher;
		this.keyLen = keyLen;
	}

	/**
	 * native methods
	 */
	private native int Na_checkPassword(long libHandle, byte[] password, Integer passwordType);
}
