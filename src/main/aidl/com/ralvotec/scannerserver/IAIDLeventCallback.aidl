package com.ralvotec.scannerserver;

/** Events that the scanner service sends to a registered client. */
interface IAIDLeventCallback {
    void onReadData(String text, int codeid, in byte[] imgBuffer);
    void onTimeout();
    void onStart();
    void onStop();
    void onImgBuffer(in byte[] imgBuffer, int format);
}
