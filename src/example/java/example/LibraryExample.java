/*
 * Uses the scanner SDK and PagerControl end to end in one Robolectric test, and prints results
 * instead of asserting them. The StandInScannerService is installed before the BarcodeManager
 * exists. Two decode sessions are each ended by a presented barcode. Settings then go through
 * AllSettings and an XML backup and restore, and after deinit() a PagerControl in a live activity
 * gets two fixed pages.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.navigation.PagerControl;
import com.dalvotix.navigation.tabcontrol.ITabControlAdapter;
import com.dalvotix.navigation.tabcontrol.ITabControlAdapter$ItemsChangedListener;
import com.ralvotec.scannersdk.AllSettings;
import com.ralvotec.scannersdk.BarcodeData;
import com.ralvotec.scannersdk.BarcodeManager;
import com.ralvotec.scannersdk.EventListener;
import com.ralvotec.scannersdk.PropertyID;
import com.ralvotec.scannerserver.StandInScannerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Uses the library as an app would, under Robolectric, with the stand-in scanner server of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandInScannerService scanner = StandInScannerService.install(app);

		BarcodeManager manager = new BarcodeManager(app);
		manager.addListener(new EventListener() {
			public void onReadData(BarcodeData data) {
				System.out.println("read " + data.getText() + ", code id " + data.getCodeId());
			}

			public void onTimeout() {
			}

			public void onStart() {
			}

			public void onStop() {
			}

			public void onImgBuffer(byte[] imgBuffer, int format) {
			}

			public void onConnect() {
			}

			public void onDisconnect() {
			}
		});
		manager.init();
		idle();
		// The service answers present() only inside an open session and closes that session when
		// it does, so each barcode needs its own startDecode() first.
		manager.startDecode();
		scanner.present("4006381333931", 1, "4006381333931".getBytes("UTF-8"));
		manager.startDecode();
		scanner.present("HELLO-128", 2, "HELLO-128".getBytes("UTF-8"));
		// Runs whatever is still queued on the main looper before the settings part starts.
		idle();

		AllSettings settings = new AllSettings();
		System.out.println("CODE128_ENABLE " + settings.getValue(PropertyID.CODE128_ENABLE));
		settings.setValue(PropertyID.CODE128_ENABLE, 0);
		System.out.println("CODE128_ENABLE " + settings.getValue(PropertyID.CODE128_ENABLE));

		File xml = File.createTempFile("settings", ".xml");
		xml.deleteOnExit();
		// Both print status codes, which BarcodeManagerTest expects to be 0 on success and -1 on
		// failure.
		System.out.println("backup " + manager.backupCurrentAllSettings(xml.getPath()));
		System.out.println("restore " + manager.restoreCurrentAllSettings(xml.getPath()));
		manager.deinit();

		// setup() takes the activity through create, start and resume, so a content view set on it
		// is attached to a window.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PagerControl pager = new PagerControl(activity);
		activity.setContentView(pager);
		final View[] pages = { label(activity, "first"), label(activity, "second") };
		pager.setAdapter(new ITabControlAdapter() {
			public int getCount() {
				return pages.length;
			}

			public View getContentView(int position) {
				return pages[position];
			}

			// The listener is dropped because these pages never change, so PagerControl is never
			// told of a change.
			public void setItemsChangedListener(ITabControlAdapter$ItemsChangedListener listener) {
			}
		});
		idle();
		// Child 0 is the ViewPager that PagerControl adds to itself, and its children are the
		// pages it has instantiated. With ViewPager's default offscreen limit of one, page 1 is
		// kept beside page 0.
		System.out.println("pages " + ((ViewGroup) pager.getChildAt(0)).getChildCount());
	}

	private static View label(Activity activity, String text) {
		TextView view = new TextView(activity);
		view.setText(text);
		return view;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
