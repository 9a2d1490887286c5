/*
 * Callbacks for a BarcodeManager's connection, decode sessions, read barcodes, timeouts and
 * snapshot images.
 */
package com.ralvotec.scannersdk;

/**
 * Receives BarcodeManager's events on the thread that built the BarcodeManager.
 */
public interface EventListener {
	void onReadData(BarcodeData barcodeData);

	void onTimeout();

	void onStart();

	void onStop();

	void onImgBuffer(byte[] imgBuffer, int format);

	void onConnect();

	void onDisconnect();
}
