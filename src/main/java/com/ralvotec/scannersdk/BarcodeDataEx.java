/*
 * Adds nothing to BarcodeData and only gives the last read barcode its own type.
 */
package com.ralvotec.scannersdk;

/**
 * The last barcode read, as BarcodeManager.getBarcodeDataEx() gives it.
 */
public class BarcodeDataEx extends BarcodeData {
	public BarcodeDataEx(String text, int codeid, byte[] rawData) {
		super(text, codeid, rawData);
	}
}
