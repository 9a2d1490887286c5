package com.ralvotec.scannerserver;

import com.ralvotec.scannerserver.BarcodeDataParcel;
import com.ralvotec.scannerserver.IAIDLeventCallback;

/** The scanner service that BarcodeManager binds to. */
interface IAIDLService {
    void Init();
    void Deinit();
    void registerClient(IAIDLeventCallback callback);
    void unregisterClient(IAIDLeventCallback callback);
    void StartDecode();
    void StopDecode();
    void StartTriger();
    void StopTriger();
    void takeSnapshot(int focusX, int focusY, int filterX, int filterY);
    BarcodeDataParcel getBarcodeDataEx();
    void setproperty(int propertyId, int value);
    void setpropertyStr(int propertyId, String value);
    Map getMap();
    void setproperty_directly(int propertyId, int value);
    int getproperty_directly(int propertyId);
    void force_original(boolean reason);
}
