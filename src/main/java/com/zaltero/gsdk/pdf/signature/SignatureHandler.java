package com.zaltero.gsdk.pdf.signature;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

/**
 * Callbacks registered through Signature.registerHandler for a filter and sub-filter pair. Per the
 * doc comments below, the object returned by startCalcDigest is the context later passed to
 * finishCalcDigest, sign and verify. continueCalcDigest receives no context, only the client data,
 * so any state it needs must be reachable from the client data.
 */
public abstract class SignatureHandler {
    /**
     * The client data.
     */
    public Object clientData;
    
    /**
     * This method initializes the context to calculate the digest of the specified signature.
     * 
     * @param clientData [in]    The client data.
     * @param signature [in]     The signature to sign or verify.
     * @param file [in]          The file where the document is saved.
     * @param protectRange [in]  The protected byte ranges of the document.
     * @return The context to calculate the digest.
     */
    public abstract Object startCalcDigest(Object clientData, Signature signature, FileHandler file, int[] protectRange) throws PDFException;
    
    /**
     * This method continues partial calculating the digest of specified signature.
     * 
     * @param clientData [in]       The client data.
     * @param content [in]          The content which the digest is calculated for.
     * @param contentLen [in]       The length of content to be calculated for.
     * @return The progress of the calculation.
     */
    public abstract int continueCalcDigest(Object clientData, Object content, int contentLen) throws PDFException;
    
    /**
     * This method finalizes the calculated digest.
     * 
     * @param clientData [in]      The client data.
     * @param context [in]         The context returned by startCalcDigest.
     * @return The calculated digest.
     */
    public abstract String finishCalcDigest(Object clientData, Object context) throws PDFException;
    
    /**
     * This method signs the digest.
     * 
     * @param clientData [in]      The client data.
     * @param context [in]         The context returned by startCalcDigest.
     * @param signature [in]       The signature to sign.
     * @param password [in]        The password used to sign.
     * @return The signature value.
     */
    public abstract String sign(Object clientData, Object context, Signature signature, String password) throws PDFException;
    
    /**
     * This method verifies the signature field.
     * 
     * @param clientData [in]               The client data.
     * @param context [in]                  The context of digest.
     * @param signature [in]                The signature to verify.
     * @param signatureValue [in]           The value of signature.
     * @param data [in]                     Additional data for the verification.
     */
    public abstract void verify(Object clientData, Object context, Signature signature, String signatureValue, String data) throws PDFException;


}
