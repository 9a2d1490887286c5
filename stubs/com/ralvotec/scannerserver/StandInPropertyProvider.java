/*
 * Stand-in for the scanner service's property table, which can't be had here: one row per
 * property of the current StandInScannerService, with its current value and its default.
 */
package com.ralvotec.scannerserver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

public class StandInPropertyProvider extends ContentProvider {
	/** Value_Type of an int and of a string property. */
	static final int INT = 1, STRING = 2;
	/** The range of every int property. */
	static final int MAX = 255, MIN = 0;

	public boolean onCreate() {
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		StandInScannerService service = StandInScannerService.current;
		MatrixCursor cursor = new MatrixCursor(new String[] { "Property_ID",
				"Value_Type", "Max", "Min", "Value", "Str_Value", "Default_Value",
				"Default_Str_Value" });
		for (Map.Entry<Integer, Object> row : service.defaults.entrySet()) {
			Object value = service.values.get(row.getKey());
			if (row.getValue() instanceof String)
				cursor.addRow(new Object[] { row.getKey(), STRING, 0, 0, 0, value, 0,
						row.getValue() });
			else
				cursor.addRow(new Object[] { row.getKey(), INT, MAX, MIN, value, "",
						row.getValue(), "" });
		}
		return cursor;
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
