/*
 * Wraps a remote scanner service reached over AIDL, and keeps the binder, the property map and a
 * cached content-provider cursor in static fields that every instance shares. The constructor
 * stores the context and opens the cursor. init() starts and binds the service. On connect it
 * calls Init, registers an event callback, loads the property map and then notifies the listener.
 * Callback events arrive on binder threads and are posted as numbered messages to a Handler, which
 * calls the EventListener on the Handler's thread. Each remote call is skipped while no service is
 * held and prints any RemoteException, so calls made before connection or after deinit do nothing.
 * The property helpers walk PropertyID's declared fields by reflection to switch symbologies in
 * bulk, to reset defaults from the provider, and to back up or restore settings as XML keyed by
 * field name.
 */
package com.ralvotec.scannersdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.ralvotec.scannerserver.BarcodeDataParcel;
import com.ralvotec.scannerserver.IAIDLService;
import com.ralvotec.scannerserver.IAIDLeventCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BarcodeManager {
	/**
	 * Shared by all instances; getCursor reopens it when it has no rows, and deinit closes it and
	 * sets it to null.
	 */
	private static Cursor mCursor;
	static Context mContext;
	/**
	 * Maps boxed Integer property ids to current values; updateMap replaces the whole map rather
	 * than merging into it.
	 */
	public static Map mMap;
	/**
	 * Set in onServiceConnected and cleared on disconnect or deinit; because it is static, init on
	 * a second instance skips binding while the first instance still holds a service.
	 */
	protected static IAIDLService mAIDLService;

	public static final Uri mCONTENT_URI = Uri
			.parse("content://com.ralvotec.scannerserver/Property");
	/**
	 * Same string as mCONTENT_URI; resetAllSymbologies queries this one, getCursor the other.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.ralvotec.scannerserver/Property");
	ServiceConnection mServiceConnection;
	/**
	 * Holds bindService's result; deinit unbinds only when it is true, and a bind that threw
	 * leaves it false.
	 */
	boolean isBound = false;

	/**
	 * Returns null when no context has been stored; a null query result leaves mCursor null, so
	 * the next call queries again.
	 */
	static public Cursor getCursor() {
		if (mContext == null)
			return null;
		if (mCursor == null) {
			mCursor = mContext.getContentResolver().query(mCONTENT_URI, null,
					null, null, null);
		} else {
			// A cursor with no rows is closed and replaced, so a later call can see rows the
			// provider has gained since.
			if (mCursor.getCount() <= 0) {
				mCursor.close();
				mCursor = mContext.getContentResolver().query(mCONTENT_URI,
						null, null, null, null);
			}
		}
		return mCursor;
	}

	public BarcodeManager(Context context) {
		Log.d("BarcodeManager", "BarcodeManager Constructor");
		// Overwrites the static context, so the most recently constructed instance's context
		// serves all static members.
		mContext = context;
		getCursor();
	}

	public static Context getContext() {
		return mContext;
	}

	public static IAIDLService getIAIDLService() {
		return mAIDLService;
	}

	/**
	 * Barcode Manager initialize
	 */

	protected IAIDLeventCallback mAIDLeventCallback;

	public void init() {

		mServiceConnection = new ServiceConnection() {
			// Clears the service and isBound so later calls become no-ops; calling init again is
			// what rebinds.
			public void onServiceDisconnected(ComponentName name) {
				try {
					if (mAIDLService != null) {
						mAIDLService.unregisterClient(mAIDLeventCallback);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mAIDLService = null;
				isBound = false;
				Log.d("BarcodeManager", "Binding - Service disconnected");
				if (mEventListener != null)
					mEventListener.onDisconnect();
			}

			public void onServiceConnected(ComponentName name, IBinder service) {

				mAIDLService = IAIDLService.Stub.asInterface(service);
				Log.d("BarcodeManager", "Binding is done - Service connected");
				// Order on connect: Init, build the callback, register it, load the map, then
				// onConnect, so a listener that reads getMap in onConnect sees values already
				// fetched.
				try {
					if (mAIDLService != null) {
						mAIDLService.Init();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// These methods run on binder threads and only log and post; message codes 1 to 5
				// must match the cases in mHandler.handleMessage.
				mAIDLeventCallback = new IAIDLeventCallback.Stub() {

					@Override
					public void onReadData(String text, int codeid,
							byte[] imgBuffer) {
						Log.e("BarcodeManager", "onReadData " + text
								+ ", type " + codeid);
						BarcodeData barcodeData = new BarcodeData(text, codeid,
								imgBuffer);
						mHandler.obtainMessage(1, barcodeData).sendToTarget();
					}

					@Override
					public void onTimeout() {
						Log.e("BarcodeManager", "onTimeout");
						mHandler.obtainMessage(2).sendToTarget();
					}

					public void onStart() {
						Log.e("BarcodeManager", "onStart");

						mHandler.sendMessage(mHandler.obtainMessage(3));
					}

					@Override
					public void onStop() {
						Log.e("BarcodeManager", "onStop");

						mHandler.sendMessage(mHandler.obtainMessage(4));
					}

					@Override
					public void onImgBuffer(byte[] imgBuffer, int format) {
						Log.e("BarcodeManager", "onImgBuffer type=" + format);
						// Text and code id are fixed at "0" and 0; case 5 reads only the buffer,
						// and the format travels in arg1.
						BarcodeData barcodeImage = new BarcodeData("0", 0,
								imgBuffer);
						mHandler.obtainMessage(5, format, 0, barcodeImage)
								.sendToTarget();
					}
				};

				try {
					if (mAIDLService != null) {
						mAIDLService.registerClient(mAIDLeventCallback);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				updateMap();
				if (mEventListener != null)
					mEventListener.onConnect();
			}
		};

		// setPackage limits the action to the server package; startService runs before
		// bindService, so the service is started as well as bound.
		if (mAIDLService == null) {
			Intent intent = new Intent();
			intent.setAction("com.remote.service.ADDITION");
			intent.setPackage("com.ralvotec.scannerserver");
			mContext.startService(intent);
			try {
				isBound = mContext.bindService(intent, mServiceConnection,
						Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Barcode Manager deinitialize
	 */
	public void deinit() {
		// Unregisters and deinitialises while the binder is still held, then drops it before
		// unbinding, so no remote call follows the unbind.
		try {
			if (mAIDLService != null)
				mAIDLService.unregisterClient(mAIDLeventCallback);
			if (mAIDLService != null)
				mAIDLService.Deinit();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		mAIDLService = null;
		// The connection is cleared only when the bind succeeded; otherwise the next init replaces
		// it anyway.
		if (mServiceConnection != null && isBound) {
			try {
				mContext.unbindService(mServiceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mServiceConnection = null;
			isBound = false;
		}
		removeListener();
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}

	}

	/**
	 * Scan barcode start
	 */
	public void startDecode() {
		try {
			if (mAIDLService != null)
				mAIDLService.StartDecode();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scan barcode stop
	 */
	public void stopDecode() {
		try {
			if (mAIDLService != null)
				mAIDLService.StopDecode();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scan barcode start. use with stopTrigger().
	 */
	public void startTrigger() {
		try {
			if (mAIDLService != null)
				mAIDLService.StartTriger();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scan barcode stop. use with startTrigger().
	 */
	public void stopTrigger() {
		try {
			if (mAIDLService != null) {
				mAIDLService.StopTriger();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the remote service to take a snapshot with the given parameters.
	 */
	public void takeSnapshot(int focusX, int focusY, int filterX, int filterY) {
		try {
			if (mAIDLService != null) {
				mAIDLService.takeSnapshot(focusX, focusY, filterX, filterY);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when not connected, when the call throws, or when the service returns no
	 * parcel.
	 */
	public BarcodeDataEx getBarcodeDataEx() {
		BarcodeDataParcel barcodeDataParcel = null;
		BarcodeDataEx barcodeData = null;
		try {
			if (mAIDLService != null)
				barcodeDataParcel = mAIDLService.getBarcodeDataEx();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (barcodeDataParcel != null) {
			barcodeData = barcodeDataParcel.toBarcodeDataEx();
		}
		return barcodeData;
	}

	/*
	 * custom interface - start~
	 */

	EventListener mEventListener;

	public void addListener(EventListener listener) {
		// Holds a single listener; a second call replaces the first listener.
		mEventListener = listener;
	}

	public void removeListener() {
		mEventListener = null;
	}

	/**
	 * Dispatches events posted by the remote service callback to the
	 * registered listener.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				BarcodeData barcodeData = (BarcodeData) msg.obj;
				if (mEventListener != null)
					mEventListener.onReadData(barcodeData);
				break;
			case 2:
				if (mEventListener != null)
					mEventListener.onTimeout();
				break;
			case 3:
				if (mEventListener != null)
					mEventListener.onStart();
				break;
			case 4:
				if (mEventListener != null)
					mEventListener.onStop();
				break;
			case 5:
				BarcodeData barcodeImage = (BarcodeData) msg.obj;
				if (mEventListener != null)
					mEventListener.onImgBuffer(barcodeImage.getRawData(),
							msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	/*
	 * custom interface - end~
	 */

	/*
	 * extended for property - start
	 */

	public static void updateMap() {
		// When not connected the old map stays. It is set to null before the call, so a
		// RemoteException leaves null rather than stale values.
		if (mAIDLService != null) {
			try {
				mMap = null;
				mMap = mAIDLService.getMap();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * map = Map<property id (integer), current value of the id>
	 */
	public static Map getMap() {
		// May still return null when no service is connected.
		if (mMap == null)
			updateMap();
		return mMap;
	}

	/**
	 * Reads each field's id with getInt before the name checks, so every field must be a static
	 * int. A read failure ends the loop, but the ids already collected are still enabled. The name
	 * tests run in order, so a name containing EXT_ENABLE never reaches the _ENABLE branch.
	 */
	public void enableAllSymbologies() {
		List<Integer> a_list = new ArrayList<Integer>();
		try {
			Field[] fs = PropertyID.class.getDeclaredFields();
			if (fs != null) {
				for (int i = 0; i < fs.length; i++) {
					int the_id = fs[i].getInt(null);

					if (fs[i].getName().contains("EXT_ENABLE")) {
						try {
							if (mAIDLService != null)
								mAIDLService.setproperty(the_id, 0);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else if (fs[i].getName().contains("_ENABLE")
							&& the_id >= 256) {
						// For example, a field named X_ENABLE with id 300 is collected and later
						// set to 1, id 14596 is set to 0, and id 290 is left untouched. A field
						// with id 200 is never written unless its name contains
						// COMPOSITE_LINK_FLAG, which has no id threshold.
						if (the_id == 14596) {
							try {
								if (mAIDLService != null)
									mAIDLService.setproperty(the_id, 0);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						} else {
							if (the_id != 290)
								a_list.add(the_id);
						}
					} else if (fs[i].getName().contains("OCR") && the_id >= 256) {
						// these OCR properties are left unchanged
						if (the_id == 15361 || the_id == 15362
								|| the_id == 15363) {
						} else {
							try {
								if (mAIDLService != null)
									mAIDLService.setproperty(the_id, 0);
							} catch (RemoteException ex) {
								ex.printStackTrace();
							}
						}
					} else if (fs[i].getName().contains("COMPOSITE_LINK_FLAG")) {
						try {
							if (mAIDLService != null)
								mAIDLService.setproperty(the_id, 0);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				Log.e("BarcodeManager",
						"enableAllSymbologies PropertyID is null.... error..");
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Collected ids are enabled only after every zero write in the loop has been sent.
		for (int pid : a_list) {
			try {
				if (mAIDLService != null)
					mAIDLService.setproperty(pid, 1);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		updateMap();
	}

	public void disableAllSymbologies() {
		List<Integer> a_list = new ArrayList<Integer>();
		try {
			Field[] fs = PropertyID.class.getDeclaredFields();
			if (fs != null) {
				for (int i = 0; i < fs.length; i++) {
					// filter
					if (fs[i].getName().contains("_ENABLE_")) {
						continue;
					}
					int the_id = fs[i].getInt(null);
					if (fs[i].getName().contains("ENABLE") && the_id >= 256) {
						a_list.add(the_id);
					} else if (fs[i].getName().contains("OCR") && the_id >= 256) {
						if (the_id != 15361 && the_id != 15362
								&& the_id != 15363)
							a_list.add(the_id);
					}
				}
			} else {
				Log.e("BarcodeManager",
						"disableAllSymbologies PropertyID is null.... error..");
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		for (int pid : a_list) {
			try {
				if (mAIDLService != null)
					mAIDLService.setproperty(pid, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		updateMap();
	}

	public void resetAllSymbologies() {
		// Uses a fresh cursor closed at the end instead of the shared mCursor, so the cached
		// cursor's position is not disturbed.
		Cursor mcursor = null;
		// Without a context or a provider there is no table to read, so only the map is refreshed.
		if (mContext != null)
			mcursor = mContext.getContentResolver().query(CONTENT_URI, null,
					null, null, null);
		else {
			updateMap();
			return;
		}
		// Rows with Value_Type 1 write the integer default, rows with 2 write the string default,
		// and other types are ignored. A null or empty cursor writes nothing but still refreshes
		// the map.
		if (mcursor != null && mcursor.getCount() > 0) {
			mcursor.moveToFirst();
			while (!mcursor.isAfterLast()) {
				int id = mcursor.getInt(mcursor
						.getColumnIndex("Property_ID"));
				int valueType = mcursor.getInt(mcursor
						.getColumnIndex("Value_Type"));

				if (valueType == 1) {
					int newValue = mcursor.getInt(mcursor
							.getColumnIndex("Default_Value"));
					try {
						if (mAIDLService != null)
							mAIDLService.setproperty(id, newValue);
					} catch (RemoteException e) {

						e.printStackTrace();
					}
				} else if (valueType == 2) {
					String newStr = mcursor.getString(mcursor
							.getColumnIndex("Default_Str_Value"));
					try {
						if (mAIDLService != null)
							mAIDLService.setpropertyStr(id, newStr);
					} catch (RemoteException e) {

						e.printStackTrace();
					}
				}

				mcursor.moveToNext();
			}
		}
		if (mcursor != null)
			mcursor.close();
		updateMap();
	}

	public void setproperty_directly(int propertyId, int value) {
		try {
			if (mAIDLService != null) {
				mAIDLService.setproperty_directly(propertyId, value);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int getproperty_directly(int propertyId) {
		// -1 is returned when not connected or on a remote error, and cannot be told apart from a
		// stored value of -1.
		int readValue = -1;
		try {
			if (mAIDLService != null) {
				readValue = mAIDLService.getproperty_directly(propertyId);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return readValue;
	}

	public void force_original(boolean reson) {
		try {
			if (mAIDLService != null) {
				mAIDLService.force_original(reson);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Persists across backups: a name inserted earlier keeps its position, and later calls only
	 * overwrite its value, so names absent from a newer map are still written out.
	 */
	private LinkedHashMap mCurrentBackupMap = new LinkedHashMap();

	public int backupCurrentAllSettings(String xml) {
		// Refreshes before reading, so the file reflects the service's values at backup time.
		updateMap();
		if (mMap == null) {
			Log.e("BarcodeManager",
					"backupCurrentAllSettings mMap is null....");
			return -1;
		}
		try {
			Field[] fs = PropertyID.class.getDeclaredFields();
			// Sorting by id makes first-time insertions into the LinkedHashMap, and so the XML,
			// follow ascending property id.
			Arrays.sort(fs, new PropertyIdComparator());
			if (fs != null) {
				for (int i = 0; i < fs.length; i++) {
					String name = fs[i].getName();
					int the_id = fs[i].getInt(null);
					// the_id is autoboxed to Integer, which matches the map's keys; ids the
					// service does not report are left out.
					if (!mMap.containsKey(the_id))
						continue;
					String str = "";
					Object value = mMap.get(the_id);
					// String values are stored as is and Integer values as decimal text; any other
					// value type is written as an empty string.
					if (value instanceof String) {
						str = (String) value;
					} else if (value instanceof Number) {
						str = String.valueOf(((Integer) value).intValue());
					}
					mCurrentBackupMap.put(name, str);
				}
			} else {
				Log.e("BarcodeManager",
						"backupCurrentAllSettings PropertyID is null.... error..");
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return XmlProvider.createXML(mCurrentBackupMap, xml);
	}

	// orders PropertyID fields by their id value
	class PropertyIdComparator implements Comparator<Field> {
		/**
		 * A reflection failure makes the pair compare equal; for ids 300 and 256 the result is 1.
		 */
		public int compare(Field obj1, Field obj2) {
			int ret = 0;
			try {
				if (obj1.getInt(null) < obj2.getInt(null))
					ret = -1;
				else if (obj1.getInt(null) > obj2.getInt(null))
					ret = 1;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return ret;
		}
	}

	/**
	 * Returns -1 on a parse failure, an empty file, no map, a reflection failure, or the first
	 * failed remote write or non-numeric value for an int property, with earlier writes left
	 * applied, and 0 otherwise.
	 */
	public int restoreCurrentAllSettings(String xml) {
		HashMap filemap = null;
		try {
			filemap = XmlProvider.parser(xml);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("BarcodeManager",
					"restoreCurrentAllSettings parser error");
			return -1;
		}

		if (filemap.size() == 0) {
			Log.e("BarcodeManager",
					"restoreCurrentAllSettings filemap.size() is 0....");
			return -1;
		}

		// Uses mMap as already loaded, without refreshing it, so the connection or a prior getMap
		// must have filled it.
		if (mMap == null) {
			Log.e("BarcodeManager",
					"restoreCurrentAllSettings mMap is null....");
			return -1;
		}

		try {
			Field[] fs = PropertyID.class.getDeclaredFields();
			if (fs != null) {
				for (int i = 0; i < fs.length; i++) {
					String name = fs[i].getName();
					int the_id = fs[i].getInt(null);
					if (filemap.containsKey(name)) {
						// For example, a file entry FOO="5" against a current value of 3 sends
						// setproperty(id, 5). "3" sends nothing, and "abc" raises
						// NumberFormatException. Writes are silently skipped while no service is
						// held, and 0 is still returned.
						String value_str = (String) filemap.get(name);
						Object currentValue = mMap.get(the_id);
						if (currentValue instanceof String) {
							String s = (String) currentValue;
							if (!value_str.equals(s)) {
								try {
									if (mAIDLService != null)
										mAIDLService.setpropertyStr(the_id,
												value_str);
								} catch (RemoteException e) {
									e.printStackTrace();
									return -1;
								}
							}
						} else if (currentValue instanceof Number) {
							int newValue = Integer.parseInt(value_str);
							int n = ((Integer) currentValue).intValue();
							if (newValue != n) {
								try {
									if (mAIDLService != null)
										mAIDLService.setproperty(the_id,
												newValue);
								} catch (RemoteException e) {
									e.printStackTrace();
									return -1;
								}
							}
						}
					}
				}
			} else {
				Log.e("BarcodeManager",
						"restoreCurrentAllSettings Field is null.... error..");
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			return -1;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return -1;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return -1;
		}
		// Reloads the map so later comparisons see the values just written.
		updateMap();
		return 0;
	}

	/*
	 * extended for property - end
	 */

}
