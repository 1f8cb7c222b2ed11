package com.zaltero.gsdk;

import android.util.Log;

public class PDFException extends Exception
{
	private static final long serialVersionUID = 1L;
	/**
	 * Positive, unlike the native codes below; the Java wrappers raise it themselves for a zero
	 * handle or a null handler.
	 */
	public static final int ERRCODE_INVALIDHANDLE = 9999;
	public static final int ERRCODE_SUCCESS = 0; 					///<	No error.
	public static final int ERRCODE_ERROR = -1; 						///<	Unknown error.
	public static final int ERRCODE_INVALIDMANAGER = -2; 	///<	Invalid library manager.
	public static final int ERRCODE_INVALIDMODULE = -3;		///<	Invalid module.
	public static final int ERRCODE_UNRECOVERABLE = -4;		///<	Unrecoverable error.
	public static final int ERRCODE_OUTOFMEMORY = -5;			///<	No memory for the operation.
	
	public static final int ERRCODE_PASSWORD = -6;					///<	Missing or wrong password for the protected PDF document.
	public static final int ERRCODE_FORMAT = -7;						///<	Wrong file format.
	public static final int ERRCODE_FILE = -8;							///<	File access error.
	public static final int ERRCODE_PARAM = -9;						///<	Invalid parameter.
	public static final int ERRCODE_INVALIDLICENSE = -10;		///<	Invalid library license.
	public static final int ERRCODE_HANDLER = -11;					///<	Invalid handler.
	public static final int ERRCODE_UNKNOWNSECURITYHANDLER = -12; ///<	Unknown security handler.
	public static final int ERRCODE_INVALIDCERTIFICATE = -13;	///<	Invalid certificate.
	public static final int ERRCODE_NOTFOUND = -14;						///<	Not found.
	public static final int ERRCODE_INVALIDTYPE = -15;				///<	Invalid type.
	public static final int ERRCODE_UNSUPPORTED = -16;				///<	Unsupported operation.
	public static final int ERRCODE_NOTPARSED = -17;					///<	File not parsed.
	public static final int ERRCODE_UNKNOWNSTATE = -18;				///<	Unknown state.
	public static final int ERRCODE_BUFFEROVERFLOW = -19;			///<	Buffer overflow.
	public static final int ERRCODE_CONFLICT = -20;						///<	Conflict state or operation.
	public static final int ERRCODE_DATANOTREADY = -21;
	public static final int ERRCODE_MEMORYREBUILT = -22;
	public static final int ERRCODE_UNKNOWNHANDLER = -23;
	
	/**
	 * Holds the code given to the constructor; it is zero only when that code was ERRCODE_SUCCESS.
	 */
	private int errorCode = 0;
	
    public PDFException(int err)
    {
    	errorCode = err;
    	// Every construction logs the code at warning level, whether or not the exception is then
    	// thrown.
    	Log.w("library err code=", String.valueOf(err));
    }
    
    public int getLastError()
	{
    	return errorCode;
	}
}
