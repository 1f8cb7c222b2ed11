/*
 * Part of the stand-in for the absent native engine (see README): maps what PDFBox throws to the
 * status codes of PDFException.
 */
package engine;

import com.zaltero.gsdk.PDFException;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

public final class Status {
    /** The status for a freed, unknown or 0 handle. */
    public static final int BAD_HANDLE = PDFException.ERRCODE_PARAM;

    private Status() {
    }

    public static int of(Exception e) {
        if (e instanceof Failure) {
            return ((Failure) e).status;
        }
        if (e instanceof InvalidPasswordException) {
            return PDFException.ERRCODE_PASSWORD;
        }
        if (e instanceof IOException) {
            return PDFException.ERRCODE_FILE;
        }
        if (e instanceof IllegalArgumentException) {
            return PDFException.ERRCODE_PARAM;
        }
        return PDFException.ERRCODE_ERROR;
    }

    /** A failure with its own status, passed on through PDFBox as an IOException. */
    public static class Failure extends IOException {
        private static final long serialVersionUID = 1L;
        public final int status;

        public Failure(int status) {
            super("status " + status);
            this.status = status;
        }
    }
}
