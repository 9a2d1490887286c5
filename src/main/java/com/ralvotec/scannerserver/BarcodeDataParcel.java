/*
 * Carries one decoded barcode across a Binder as a Parcelable and turns it into a BarcodeDataEx
 * for the SDK's callers.
 */
package com.ralvotec.scannerserver;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvotec.scannersdk.BarcodeDataEx;

/**
 * One decoded barcode as the scanner service hands it over: its text, code id and raw bytes.
 */
public class BarcodeDataParcel implements Parcelable {
	private final String mText;
	private final int mCodeId;
	private final byte[] mRawData;

	public BarcodeDataParcel(String text, int codeid, byte[] rawData) {
		mText = text;
		mCodeId = codeid;
		mRawData = rawData;
	}

	public BarcodeDataEx toBarcodeDataEx() {
		return new BarcodeDataEx(mText, mCodeId, mRawData);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// Fields are written as a string, an int, then a byte array, and createFromParcel must
		// read them back in that same order.
		out.writeString(mText);
		out.writeInt(mCodeId);
		out.writeByteArray(mRawData);
	}

	public static final Parcelable.Creator<BarcodeDataParcel> CREATOR = new Parcelable.Creator<BarcodeDataParcel>() {
		public BarcodeDataParcel createFromParcel(Parcel in) {
			// createByteArray reads back exactly what writeByteArray wrote, so a null array comes
			// back as null.
			return new BarcodeDataParcel(in.readString(), in.readInt(),
					in.createByteArray());
		}

		public BarcodeDataParcel[] newArray(int size) {
			return new BarcodeDataParcel[size];
		}
	};
}
