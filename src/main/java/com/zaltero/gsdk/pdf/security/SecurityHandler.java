/*
 * Callback contract for a caller-implemented security handler. createContext receives the file
 * buffer, filter, subfilter and password and returns a context object. The permission, owner,
 * cipher, size and encryption methods take that context, and releaseContext receives it at the
 * end. startDecryptor returns a per-object decryptor that decryptData and finishDecryptor take in
 * its place. Every callback also receives a thisObject argument and may throw PDFException.
 */
package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

public abstract class SecurityHandler
{
	public Object clientData = null;

	public abstract Object createContext(Object thisObject, FileHandler buffer, String strFilter, String strSubFilter, String strPassword) throws PDFException;
	public abstract void releaseContext(Object thisObject, Object context) throws PDFException;
	public abstract long getUserPermissions(Object thisObject, Object context, long origPermission) throws PDFException;
	public abstract boolean isOwner(Object thisObject, Object context) throws PDFException;

	public abstract CipherInfo getCipherInfo(Object thisObject, Object context) throws PDFException;
	public abstract long getDecryptedSize(Object thisObject, Object context, long encryptedSize) throws PDFException;
	public abstract Object startDecryptor(Object thisObject, Object context, int objNumber, int objGeneration) throws PDFException;
	public abstract byte[] decryptData(Object thisObject, Object decryptor, byte[] data) throws PDFException;
	public abstract byte[] finishDecryptor(Object thisObject, Object decryptor) throws PDFException;

	public abstract long getEncryptedSize(Object thisObject, Object context, int objNumber, int objGeneration, byte[] srcBuf) throws PDFException;
	public abstract byte[] encryptData(Object thisObject, Object context, int objNumber, int objGeneration, byte[] srcBuf) throws PDFException;

	/**
	 * Cipher code and key bytes returned by getCipherInfo; as a non-static inner class, each
	 * instance needs an enclosing SecurityHandler.
	 */
	public class CipherInfo
	{
		public int cipher;
		public byte[] key;
	}
}
