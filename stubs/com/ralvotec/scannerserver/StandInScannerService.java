/*
 * Stand-in for the scanner service and its device, which can't be had here. It keeps the property
 * values, the registered clients and one decode session in memory; a test or the example presents
 * the barcodes that the device would read.
 */
package com.ralvotec.scannerserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.ralvotec.scannersdk.PropertyID;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInScannerService extends IAIDLService.Stub {
	public static final String AUTHORITY = "com.ralvotec.scannerserver";
	/** How long a decode session waits for a barcode before it times out. */
	public static final long TIMEOUT_MS = 5000;
	static StandInScannerService current;

	final Map<Integer, Object> defaults = new LinkedHashMap<Integer, Object>();
	final Map<Integer, Object> values = new LinkedHashMap<Integer, Object>();
	private final Map<Integer, Integer> direct = new HashMap<Integer, Integer>();
	private final List<IAIDLeventCallback> clients = new ArrayList<IAIDLeventCallback>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeout = new Runnable() {
		public void run() {
			decoding = false;
			try {
				for (IAIDLeventCallback c : clients)
					c.onTimeout();
			} catch (RemoteException e) {
				throw new IllegalStateException(e);
			}
		}
	};
	private boolean decoding;
	private BarcodeDataParcel last;
	public boolean initialized;
	public boolean forceOriginal;

	/**
	 * Serves a new stand-in, with every property at its default, to the application's
	 * bindService() and content resolver.
	 */
	public static StandInScannerService install(Application application) {
		current = new StandInScannerService();
		Robolectric.setupContentProvider(StandInPropertyProvider.class, AUTHORITY);
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName(AUTHORITY, StandInScannerService.class.getName()), current);
		return current;
	}

	/** The device's defaults: the charset is a string, ENABLE settings are on, the rest 0. */
	StandInScannerService() {
		for (Field f : PropertyID.class.getDeclaredFields()) {
			try {
				int id = f.getInt(null);
				defaults.put(id, id == PropertyID.OUTPUT_CHARSET ? "UTF-8"
						: Integer.valueOf(f.getName().contains("ENABLE") ? 1 : 0));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		values.putAll(defaults);
	}

	/** The device reads a barcode; it is answered only while a decode session is open. */
	public void present(String text, int codeid, byte[] rawData) throws RemoteException {
		if (!close())
			return;
		last = new BarcodeDataParcel(text, codeid, rawData);
		for (IAIDLeventCallback c : clients)
			c.onReadData(text, codeid, rawData);
		for (IAIDLeventCallback c : clients)
			c.onStop();
	}

	private boolean close() {
		handler.removeCallbacks(timeout);
		boolean wasOpen = decoding;
		decoding = false;
		return wasOpen;
	}

	public void Init() {
		initialized = true;
	}

	public void Deinit() {
		initialized = false;
		close();
	}

	public void registerClient(IAIDLeventCallback callback) {
		clients.add(callback);
	}

	public void unregisterClient(IAIDLeventCallback callback) {
		clients.remove(callback);
	}

	public void StartDecode() throws RemoteException {
		if (decoding)
			return;
		decoding = true;
		handler.postDelayed(timeout, TIMEOUT_MS);
		for (IAIDLeventCallback c : clients)
			c.onStart();
	}

	public void StopDecode() throws RemoteException {
		if (close())
			for (IAIDLeventCallback c : clients)
				c.onStop();
	}

	public void StartTriger() throws RemoteException {
		StartDecode();
	}

	public void StopTriger() throws RemoteException {
		StopDecode();
	}

	/** An 8-bit grey image of filterX by filterY pixels, brightest at (focusX, focusY). */
	public void takeSnapshot(int focusX, int focusY, int filterX, int filterY)
			throws RemoteException {
		byte[] image = new byte[filterX * filterY];
		for (int y = 0; y < filterY; y++)
			for (int x = 0; x < filterX; x++)
				image[y * filterX + x] = (byte) Math.max(0,
						255 - Math.abs(x - focusX) - Math.abs(y - focusY));
		for (IAIDLeventCallback c : clients)
			c.onImgBuffer(image, ImageFormat.Y8);
	}

	public BarcodeDataParcel getBarcodeDataEx() {
		return last;
	}

	public void setproperty(int propertyId, int value) {
		values.put(propertyId, value);
	}

	public void setpropertyStr(int propertyId, String value) {
		values.put(propertyId, value);
	}

	public Map getMap() {
		return new HashMap<Integer, Object>(values);
	}

	public void setproperty_directly(int propertyId, int value) {
		direct.put(propertyId, value);
	}

	public int getproperty_directly(int propertyId) {
		Integer value = direct.get(propertyId);
		return value == null ? 0 : value;
	}

	public void force_original(boolean reason) {
		forceOriginal = reason;
	}
}
