package com.zaltero.gsdk.pdf.signature;

/**
 * A time-stamp authority client, set with Signature.setTSAClient.
 */
public class TSAClient {
}
