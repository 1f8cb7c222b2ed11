package com.zaltero.gsdk.pdf.form;

import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * FormActionHandler class, override the interfaces and it can build your own form filling application.<br>
 * Subclass this abstract class and implement the unimplemented interface functions.
 */
public abstract class FormActionHandler {

    /**
     * Client data.
     */
    public Object clientData = null;

    /**
     * Notification of releasing the current instance. The implementation codes should perform the releasing operations 
     * @param clientData The passed client data.
     * @throws PDFException if an error occurs, please see {@link PDFException} for the detailed errcode.
     */
    public void release(Object clientData) throws PDFException {
    }

    /**
     * Invalidate a specified document region
     * @param clientData The passed client data.
     * @param document The invalidated document.
     * @param pageIndex The invalidated page.
     * @param rectInPage The invalidated page region
     * @throws PDFException if an error occurs, please see {@link PDFException} for the detailed errcode.
     */
    public abstract void invalidateRect(Object clientData, PDFDocument document, int pageIndex, RectF rectInPage)
            throws PDFException;

    /**
     * Get the index of the current page.
     * @param clientData The passed client data.
     * @param document The document.
     * @return the index of the current page
     * @throws PDFException if an error occurs, please see {@link PDFException} for the detailed errcode.
     */
    public int getCurrentPageIndex(Object clientData, PDFDocument document)
            throws PDFException {
        // Default for handlers that do not track paging: page 0 is always reported as current,
        // whatever setCurrentPageIndex received, because that setter is also an empty default.
        return 0;
    }

    /**
     * Set the index of the current page
     * @param clientData The passed client data.
     * @param document The document.
     * @param pageIndex The index of the current page.
     * @throws PDFException if an error occurs, please see {@link PDFException} for the detailed errcode.
     */
    public void setCurrentPageIndex(Object clientData, PDFDocument document,
                                    int pageIndex) throws PDFException {
    }

    /**
     * Get the rotation of a page of a given document
     * @param clientData The passed client data.
     * @param document The document.
     * @param pageIndex The index of the page.
     * @return the rotation of the page.
     * @throws PDFException if an error occurs, please see {@link PDFException} for the detailed errcode.
     */
    public int getRotation(Object clientData, PDFDocument document, int pageIndex)
            throws PDFException {
        // Default reports a rotation of 0 for every page index, including indexes outside the
        // document. Override it to report the real page rotation.
        return 0;
    }

    /**
     * Executes the named action
     * @param clientData The passed client data.
     * @param document The document.
     * @param namedAction The name of the action.
     * @throws PDFException if an error occurs, please see {@link PDFException} for the detailed errcode.
     */
    public void executeNamedAction(Object clientData, PDFDocument document,
                                   String namedAction) throws PDFException {
    }

    /**
     * Mark or unmark the document as changed.
     * @param clientData The passed client data.
     * @param document The document.
     * @param changeMark The mark flag. <ul>
     * <li><code>true</code> mark the document as changed.</li>
     * <li><code>false</code> unmark the document as changed.</li>
     *           </ul> 
     * @throws PDFException if an error occurs, please see {@link PDFException} for the detailed errcode.
     */
    public void setChangeMark(Object clientData, PDFDocument document,
                              boolean changeMark) throws PDFException {
    }

    /**
     * Check if the document is marked as changed.
     * @param clientData The passed client data.
     * @param document The document.
     * @return <code>true</code> the document has changed. <br> <code>false</code> the document is not changed.
     * @throws PDFException if an error occurs, please see {@link PDFException} for the detailed errcode.
     */
    public boolean getChangeMark(Object clientData, PDFDocument document)
            throws PDFException {
        // Default always reports the document as unchanged. The default setChangeMark keeps no
        // state, so a subclass that overrides one of the pair has to override the other for the
        // mark to be read back.
        return false;
    }

    /**
     * Get the documents that are opened by the viewer.
     * @param clientData The passed client data.
     * @return the array of the opened documents.
     * @throws PDFException if an error occurs, please see {@link PDFException} for the detailed errcode.
     */
    public PDFDocument[] getOpenedDocs(Object clientData) throws PDFException {
        // Default returns null rather than an empty array, so code reading the result has to
        // handle null when this is not overridden.
        return null;
    }

    /**
     * Show an alert dialog.
     * @param clientData The passed client data.
     * @param msg The content of the alert information.
     * @param title The title of the dialog.
     * @param type The button type that show in the dialog.
     * @param icon The icon style that shows in the dialog.
     * @return The result of the dialog.
     * @throws PDFException if an error occurs, please see {@link PDFException} for the detailed errcode.
     */
    public int alert(Object clientData, String msg, String title, int type,
                     int icon) throws PDFException {
        // Default shows no dialog and returns 0 for any message, type and icon; a subclass that
        // shows a dialog returns that dialog's result instead.
        return 0;
    }

    /**
     * Produce a sound.
     * @param clientData The passed client data.
     * @param type The sound type.
     * @throws PDFException if an error occurs, please see {@link PDFException} for the detailed errcode.
     */
    public void beep(Object clientData, int type) throws PDFException {
    }

    /**
     * Show a text response dialog.
     * @param clientData The passed client data.
     * @param question The question content of the dialog.
     * @param title The title of the dialog.
     * @param defaultValue The default response of the dialog.
     * @param label The label of the dialog.
     * @param isPassword Whether to show the dialog as password input dialog
     * @return the text response that the user input
     * @throws PDFException if an error occurs, please see {@link PDFException} for the detailed errcode.
     */
    public String response(Object clientData, String question, String title,
                           String defaultValue, String label, boolean isPassword)
            throws PDFException {
        // Default shows no dialog and returns null, never the passed defaultValue; the label and
        // isPassword arguments are ignored too.
        return null;
    }

    /**
     * Get the file path of the document
     * @param clientData The passed client data.
     * @param document The document.
     * @return the file path of the document
     * @throws PDFException if an error occurs, please see {@link PDFException} for the detailed errcode.
     */
    public String getFilePath(Object clientData, PDFDocument document)
            throws PDFException {
        // Default returns null for every document, so no file path is available unless a subclass
        // supplies one.
        return null;
    }

    /**
     * Mail the document data to a recipient.
     * @param clientData The passed client data.
     * @param document The document.
     * @param bUI Whether to show a compose-new-message window to the user.
     * @param To The recipient of the message
     * @param Subject The subject of the message
     * @param CC The CC recipient of the message.
     * @param BCC The BCC recipient of the message.
     * @param Msg The content of the message.
     * @throws PDFException if an error occurs, please see {@link PDFException} for the detailed errcode.
     */
    public void mail(Object clientData, PDFDocument document, boolean bUI,
                     String To, String Subject, String CC, String BCC, String Msg)
            throws PDFException {
    }

    /**
     * Print pages within a range.
     * @param clientData The passed client data.
     * @param document The document.
     * @param isUI Whether to show a print-setting dialog to the user.
     * @param start The start page number in the range.
     * @param end The end page number in the range.
     * @param isSilent Whether to print silently.
     * @param isShrinkToFit Whether shrink the document to the printer paper size
     * @param isPrintAsImage Whether to print pages as image.
     * @param isReverse Whether reverse the print.
     * @param isAnnotations Whether print the annotations as well.
     * @throws PDFException if an error occurs, please see {@link PDFException} for the detailed errcode.
     */
    public void print(Object clientData, PDFDocument document, boolean isUI,
                      int start, int end, boolean isSilent, boolean isShrinkToFit,
                      boolean isPrintAsImage, boolean isReverse, boolean isAnnotations)
            throws PDFException {
    }

    /**
     * Submit the form data to a specified address.
     * @param clientData The passed client data.
     * @param document The document.
     * @param formData The byte array of the form data
     * @param URL The URL to which the data are to be submitted
     * @throws PDFException if an error occurs, please see {@link PDFException} for the detailed errcode.
     */
    public void submitForm(Object clientData, PDFDocument document,
                           byte[] formData, String URL) throws PDFException {
    }

    /**
     * Launch a URL.
     * @param clientData The passed client data.
     * @param URL The URL to be launched
     * @throws PDFException if an error occurs, please see {@link PDFException} for the detailed errcode.
     */
    public void launchURL(Object clientData, String URL) throws PDFException {
    }

    /**
     * Shows a browse file dialog.
     * @param clientData The passed client data.
     * @return the path of the chosen file.
     * @throws PDFException if an error occurs, please see {@link PDFException} for the detailed errcode.
     */
    public String browseFile(Object clientData) throws PDFException {
        // Default shows no dialog and always returns null, so no file is ever chosen unless a
        // subclass overrides this.
        return null;
    }
}
