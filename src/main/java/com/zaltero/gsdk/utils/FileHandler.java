package com.zaltero.gsdk.utils;

import com.zaltero.gsdk.PDFException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Zaltero Common SDK.
 *  Provide Common properties.
 * 
 */
public class FileHandler {

	/**
	 * These values form the range 0..2 that create(String, int) checks. fileMode stays
	 * FILEMODE_READONLY until a create method overwrites it.
	 */
	public static final int FILEMODE_WRITE = 0;
	public static final int FILEMODE_READONLY = 1;
	public static final int FILEMODE_TRUNCATE = 2;
	
    protected long handle;
    private int fileMode;
    
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    private static final int EOF = -1;
    /**
     * Static, so one stream and one skipBuffer are shared by all instances. Release on any
     * instance closes the stream.
     */
    private static BufferedInputStream randomStream = null;
    
    private long jniFileHandle;
	public long getHandle() {
		return handle;
	}
	
	protected FileHandler(long handle){
		this.handle = handle;
		fileMode = FILEMODE_READONLY;
		jniFileHandle = 0;
	}
	
	private FileHandler(long handle, long jniFileHandle){
		this.handle = handle;
		fileMode = FILEMODE_READONLY;
		this.jniFileHandle = jniFileHandle;
	}
	
	private int getFileMode() {
		return fileMode;
	}

	/** Create a file handler from a file name.
	 * @param name		The file name.
	 * @param mode		Access mode: FILEMODE_WRITE, FILEMODE_READONLY or FILEMODE_TRUNCATE.
	 * @throws PDFException
	 */
	public static FileHandler create(String name, int mode) throws PDFException{
		// Blank names, such as all spaces, are rejected, and mode must lie in 0..2.
		if(name==null || name.trim().length() == 0 || mode < FILEMODE_WRITE || mode > FILEMODE_TRUNCATE)
            throw new PDFException(PDFException.ERRCODE_PARAM);
		
        // A fresh boxed object lets the native call return the handle. Long.valueOf could hand
        // back a shared cached instance.
        Long fileHandle = new Long(0);
        int ret = Na_createFromFileName(name, mode, fileHandle);
        if(ret != 0)
        {
            throw new PDFException(ret);
        }
 
        FileHandler file = new FileHandler(fileHandle);
        file.fileMode = mode;
		
		return file;
	}
	
	/** Create a file handler from memory.
	 * @param data			Pointer to a buffer containing the file data to be created from.
	 * @param mode			Access mode: FILEMODE_READONLY or FILEMODE_TRUNCATE.
	 * @throws PDFException
	 */
	public static FileHandler create(byte[] data, int mode) throws PDFException{
		// Memory data must be non-empty, and FILEMODE_WRITE is not accepted here.
		if(data==null || data.length < 1 || (mode != FILEMODE_READONLY && mode != FILEMODE_TRUNCATE))
            throw new PDFException(PDFException.ERRCODE_PARAM);
		
        Long fileHandle = new Long(0);
        Long jniFileHandle = new Long(0);
        int ret = Na_createFromMemory(data, mode, fileHandle, jniFileHandle);
        if(ret != 0)
        {
            throw new PDFException(ret);
        }
        
        FileHandler file = new FileHandler(fileHandle, jniFileHandle);
        file.fileMode = mode;
		
		return file;
	}
	
	
	/** Destroy the file object.
	 * @throws PDFException Thrown if the handle is invalid.
	 */
	public void release() throws PDFException {
		if (0 == handle)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
    	
	    if(skipBuffer != null){
	    	skipBuffer = null;
	    }
	    
	    // A failed close is only logged, so the native release below still runs.
	    try {
			if( randomStream != null ) {
				randomStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
		int ret = Na_release(handle, jniFileHandle);
        if(ret != 0)
        {
            throw new PDFException(ret);
        }
		// Both handles are cleared only after the native release succeeds. A failed release keeps
		// them for a retry.
		handle = 0;
		jniFileHandle = 0;
	}
	
	/** Get the file size. 
	 *  @throws PDFException Thrown if the handle is invalid.
	 */
    public int getSize() throws PDFException
    {
        if (0 == handle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Na_getSize returns the status and reports the size through this Integer.
        Integer size = new Integer(0);
        int ret = Na_getSize(handle, size);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return size;
    }
	
	
    /** read the target data within the specified offset and size.
     * @param offset	The offset of file where the block get from.
     * @param size  	The block size which want to get.
     * @return          The data read.
     */
    public byte[] read(int offset, int size) throws PDFException
    {
        if (0 == handle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        
        if (offset < 0 || size <= 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        
        Integer ret = new Integer(0);
        byte[] data = Na_read(handle, offset, size, ret);
        // The native call returns the data and reports its status through ret, which is unboxed
        // here.
        if( ret != 0 ) {
            throw new PDFException(ret);
        }
        
        return data;
    }
	
	private static byte[] readBuffer(int filelength, int offset, int size) {
		// The mark limit covers the skip plus the read for any range inside the file, so reset()
		// can still rewind. Example: filelength 10000, offset 9000, size 1000 consumes 10000 bytes
		// under a limit of 10001.
		randomStream.mark(filelength + 1);
		byte[] temp = new byte[size];
		try {
			skip(randomStream, offset);
			int total = 0;
			int read = 0;
			while( total < size ) {
				read = randomStream.read(temp, total, size - total);
				total += read;
				if( total < 0 ) break;
			}
			if( !randomStream.markSupported() ) return null;
			randomStream.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	
	private static byte[] skipBuffer = null;
	private static final int SKIP_BUFFER_SIZE = 4096;
	private static long skip(InputStream input, long toSkip) throws IOException {
	    // A negative count returns EOF (-1), and zero returns 0 without reading.
	    if (toSkip < 0) {
	        return EOF;
	    }
	    if (toSkip == 0) {
	        return 0;
	    }
	    if( skipBuffer == null ) {
	    	skipBuffer =  new byte[SKIP_BUFFER_SIZE];
	    }

	    long remain = toSkip;
	    while (remain > 0) {
	        // Reads in chunks of at most SKIP_BUFFER_SIZE. Skipping 10000 bytes reads 4096, 4096,
	        // then 1808.
	        long n = input.read(skipBuffer, 0, (int) Math.min(remain, SKIP_BUFFER_SIZE));
	        if (n < 0) { // EOF
	            break;
	        }
	        remain -= n;
	    }
	    // Returns the number of bytes actually skipped, which is less than toSkip when the stream
	    // ends early.
	    return toSkip - remain;
	}
	
	//nativies below
	protected static native int Na_createFromFileName(String fileName, int fileMode, Long handle);	
	protected static native int Na_createFromMemory(byte[] data, int fileMode, Long handle, Long jniFileHandle);	
	protected static native int Na_createFromStream(byte[] data, int fileMode, Long handle, Long jniFileHandle);
	protected native int Na_release(long handle, long jniFileHandle);
	protected static native int Na_getSize(long handle, Integer ret);
	protected static native byte[] Na_read(long handle, int offset, int size, Integer ret);
}
