/*
 * An immutable holder of one barcode's text, code id and raw bytes.
 */
package com.ralvotec.scannersdk;

/**
 * A decoded barcode, or an image when BarcodeManager wraps a snapshot: its text, code id and raw
 * bytes.
 */
public class BarcodeData {
	private final String mText;
	private final int mCodeId;
	private final byte[] mRawData;

	public BarcodeData(String text, int codeid, byte[] rawData) {
		mText = text;
		mCodeId = codeid;
		mRawData = rawData;
	}

	public String getText() {
		return mText;
	}

	public int getCodeId() {
		return mCodeId;
	}

	/**
	 * The array is kept and handed out as given, not copied, so any change to it shows through
	 * here.
	 */
	public byte[] getRawData() {
		return mRawData;
	}
}
