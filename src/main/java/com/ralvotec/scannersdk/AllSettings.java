/*
 * Reads scanner property settings through a cursor from BarcodeManager and writes them through an
 * AIDL service. The constructor reads each row's Property_ID into a sorted list. If that list is
 * non-empty, the object counts as supported. Every method except getSupportProperty returns -1 or
 * an empty string when the object is unsupported. The type, min, max and default getters scan the
 * cursor row by row for the matching ID. getValue and getStrValue use BarcodeManager's property
 * map when it holds the ID and fall back to the cursor otherwise. The setters refresh that map
 * after each remote write.
 */
package com.ralvotec.scannersdk;

import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.ralvotec.scannerserver.IAIDLService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AllSettings {
    /**
     * Fetched again from BarcodeManager in each setter before use, so the instance taken in the
     * constructor is only a starting value.
     */
    private IAIDLService mAIDLService;
    /**
     * Keyed by property ID. Replaced with BarcodeManager.getMap() on every getValue and
     * getStrValue call, whichever branch runs.
     */
    private Map mMap;
    private List mSupportProperty;
    private boolean misSupported = false;
    public static final Uri CONTENT_URI = Uri.parse("content://com.ralvotec.scannerserver/Property");

    public AllSettings() {
        Cursor cursor = BarcodeManager.getCursor();
        // When the cursor is null, mSupportProperty stays null and misSupported stays false, so
        // getSupportProperty returns null.
        if (cursor != null) {
            mSupportProperty = new ArrayList();
            if (cursor.getCount() > 0) {
                // Duplicate IDs are kept. Sorting afterwards only orders the list; lookups go
                // through contains.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    mSupportProperty.add(cursor.getInt(cursor.getColumnIndex("Property_ID")));
                }
                Collections.sort(mSupportProperty);
            }
            if (mSupportProperty.size() > 0) {
                misSupported = true;
            }
        }
        mAIDLService = BarcodeManager.getIAIDLService();
        mMap = BarcodeManager.getMap();
    }

    public List getSupportProperty() {
        return mSupportProperty;
    }

    public int getPropertyType(int propertyID) {
        if (!misSupported) {
            return -1;
        }
        if (!mSupportProperty.contains(propertyID)) {
            return -1;
        }
        // Stays 0 when the cursor is null or empty. That is distinct from the -1 returned for
        // unsupported or unknown IDs.
        int value_Type = 0;
        Cursor cursor = BarcodeManager.getCursor();
        if (cursor != null && cursor.getCount() > 0) {
            // The loop has an empty body. Its condition alone moves the cursor to the first row
            // whose Property_ID equals propertyID.
            for (cursor.moveToFirst(); !cursor.isAfterLast() && cursor.getInt(cursor.getColumnIndex("Property_ID")) != propertyID; cursor.moveToNext()) {
            }
            value_Type = cursor.getInt(cursor.getColumnIndex("Value_Type"));
        }
        return value_Type;
    }

    public int getPropertyMax(int propertyID) {
        if (!misSupported) {
            return -1;
        }
        if (!mSupportProperty.contains(propertyID)) {
            return -1;
        }
        int value_Max = 0;
        Cursor cursor = BarcodeManager.getCursor();
        if (cursor != null && cursor.getCount() > 0) {
            for (cursor.moveToFirst(); !cursor.isAfterLast() && cursor.getInt(cursor.getColumnIndex("Property_ID")) != propertyID; cursor.moveToNext()) {
            }
            // Reads the Max column of the row the scan stopped on.
            value_Max = cursor.getInt(cursor.getColumnIndex("Max"));
        }
        return value_Max;
    }

    public int getPropertyMin(int propertyID) {
        if (!misSupported) {
            return -1;
        }
        if (!mSupportProperty.contains(propertyID)) {
            return -1;
        }
        int value_Min = 0;
        Cursor cursor = BarcodeManager.getCursor();
        if (cursor != null && cursor.getCount() > 0) {
            for (cursor.moveToFirst(); !cursor.isAfterLast() && cursor.getInt(cursor.getColumnIndex("Property_ID")) != propertyID; cursor.moveToNext()) {
            }
            // Reads the Min column of the row the scan stopped on.
            value_Min = cursor.getInt(cursor.getColumnIndex("Min"));
        }
        return value_Min;
    }

    public int getValue(int propertyID) {
        if (!misSupported) {
            return -1;
        }
        // Unlike the type, min and max getters, this method does not check mSupportProperty, so an
        // unknown ID just yields 0.
        int value = 0;
        // Read from the provider when the cached map does not hold the property
        if (mMap == null || !mMap.containsKey(propertyID)) {
            Cursor cursor = BarcodeManager.getCursor();
            if (cursor != null && cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast() && cursor.getInt(cursor.getColumnIndex("Property_ID")) != propertyID; cursor.moveToNext()) {
                }
                // If no row matched, the cursor ends past the last row and value stays 0. For
                // example, ID 999 with no row returns 0.
                if (!cursor.isAfterLast()) {
                    value = cursor.getInt(cursor.getColumnIndex("Value"));
                }
            }
            // Loads the map so that a later call for an ID the map holds takes the map branch
            // instead of scanning the cursor.
            mMap = BarcodeManager.getMap();
        } else {
            // The map is fetched again even on a hit, so the value comes from BarcodeManager's
            // current map rather than the cached reference.
            mMap = BarcodeManager.getMap();
            if (mMap.containsKey(propertyID)) {
                value = ((Integer) mMap.get(propertyID)).intValue();
            }
        }
        return value;
    }

    public String getStrValue(int propertyID) {
        // An empty string is returned for an unsupported object, an unmatched row, or an ID
        // missing from the refreshed map.
        String value = "";
        if (!misSupported) {
            return value;
        }
        if (mMap == null || !mMap.containsKey(propertyID)) {
            Cursor cursor = BarcodeManager.getCursor();
            if (cursor != null && cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast() && cursor.getInt(cursor.getColumnIndex("Property_ID")) != propertyID; cursor.moveToNext()) {
                }
                if (!cursor.isAfterLast()) {
                    value = cursor.getString(cursor.getColumnIndex("Str_Value"));
                }
            }
            mMap = BarcodeManager.getMap();
        } else {
            mMap = BarcodeManager.getMap();
            if (mMap.containsKey(propertyID)) {
                Object obj = mMap.get(propertyID);
                // String entries are returned as they are. Numeric entries become decimal text, so
                // an entry of 5 returns "5".
                if (obj instanceof String) {
                    value = (String) obj;
                } else if (obj instanceof Number) {
                    value = String.valueOf(((Integer) obj).intValue());
                }
            }
        }
        return value;
    }

    /**
     * Returns 0 after any attempt, even when the service is null or the remote call throws. It
     * returns -1 only when the object is unsupported.
     */
    public int setValue(int propertyID, int propertyValue) {
        if (!misSupported) {
            return -1;
        }
        mAIDLService = BarcodeManager.getIAIDLService();
        if (mAIDLService != null) {
            try {
                mAIDLService.setproperty(propertyID, propertyValue);
                // Runs only after setproperty returns without throwing. It refreshes
                // BarcodeManager's map so later reads pick up the new value.
                BarcodeManager.updateMap();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int setStrValue(int propertyID, String propertyValue) {
        if (!misSupported) {
            return -1;
        }
        mAIDLService = BarcodeManager.getIAIDLService();
        if (mAIDLService != null) {
            try {
                mAIDLService.setpropertyStr(propertyID, propertyValue);
                // Skipped when setpropertyStr throws, because the exception jumps straight to the
                // catch block.
                BarcodeManager.updateMap();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getDefaultValue(int propertyID) {
        if (!misSupported) {
            return -1;
        }
        if (!mSupportProperty.contains(propertyID)) {
            return -1;
        }
        int value_Default = 0;
        Cursor cursor = BarcodeManager.getCursor();
        if (cursor != null && cursor.getCount() > 0) {
            for (cursor.moveToFirst(); !cursor.isAfterLast() && cursor.getInt(cursor.getColumnIndex("Property_ID")) != propertyID; cursor.moveToNext()) {
            }
            // Reads the Default_Value column of the row found by the scan. It stays 0 when the
            // cursor is null or empty.
            value_Default = cursor.getInt(cursor.getColumnIndex("Default_Value"));
        }
        return value_Default;
    }

    public String getDefaultStrValue(int propertyID) {
        if (!misSupported) {
            return "";
        }
        if (!mSupportProperty.contains(propertyID)) {
            return "";
        }
        String value = "";
        Cursor cursor = BarcodeManager.getCursor();
        if (cursor != null && cursor.getCount() > 0) {
            for (cursor.moveToFirst(); !cursor.isAfterLast() && cursor.getInt(cursor.getColumnIndex("Property_ID")) != propertyID; cursor.moveToNext()) {
            }
            // Reads the Default_Str_Value column of the row found by the scan. It stays empty when
            // the cursor is null or empty.
            value = cursor.getString(cursor.getColumnIndex("Default_Str_Value"));
        }
        return value;
    }
}
