/*
 * Exercises BarcodeManager against a freshly installed StandInScannerService under Robolectric.
 * The service is bound and initialized before every test, and deinit() runs after each one. A
 * recorder listener turns each callback into a string. expect() idles the main looper, compares
 * the strings recorded since the last expect() and clears them, so each test reads as a script of
 * calls and the events they cause. Property checks read the static map from
 * BarcodeManager.getMap(), which the tests expect to match the service's values after each bulk
 * call.
 */
package com.ralvotec.scannersdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.ImageFormat;
import android.os.Looper;

import com.ralvotec.scannerserver.StandInScannerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BarcodeManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final List<String> events = new ArrayList<String>();
	private final EventListener recorder = new EventListener() {
		public void onReadData(BarcodeData data) {
			events.add("read " + data.getText() + " " + data.getCodeId());
		}

		public void onTimeout() {
			events.add("timeout");
		}

		public void onStart() {
			events.add("start");
		}

		public void onStop() {
			events.add("stop");
		}

		public void onImgBuffer(byte[] image, int format) {
			events.add("image " + image.length + " " + format);
			lastImage = image;
		}

		public void onConnect() {
			// Reads the charset at connect time, so "connect UTF-8" shows the map is already
			// loaded when onConnect runs.
			events.add("connect " + BarcodeManager.getMap().get(PropertyID.OUTPUT_CHARSET));
		}

		public void onDisconnect() {
			events.add("disconnect");
		}
	};
	private byte[] lastImage;
	private Application app;
	private StandInScannerService service;
	private BarcodeManager manager;

	@Before
	public void connect() {
		app = RuntimeEnvironment.getApplication();
		// Installed before the manager is built, so the manager's bindService and property queries
		// reach this instance.
		service = StandInScannerService.install(app);
		manager = new BarcodeManager(app);
		manager.addListener(recorder);
		manager.init();
		// The binding is delivered through the main looper, so no connect has happened until
		// idle() runs.
		idle();
	}

	@After
	public void disconnect() {
		// Several tests call deinit() themselves first, so deinit() has to accept a second call.
		manager.deinit();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Events build up from setup onward, so a test's first expect() also sees the connect event.
	 */
	private void expect(String... expected) {
		idle();
		assertEquals(Arrays.asList(expected), events);
		events.clear();
	}

	@Test
	public void initConnectsWithTheMapLoadedAndDeinitUnbinds() {
		expect("connect UTF-8");
		assertTrue(service.initialized);
		manager.deinit();
		assertFalse(service.initialized);
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void serviceGoingAwayGivesOnDisconnect() {
		// Simulates the service going away by calling the bound connection's callback directly.
		// The connect event is still pending because no expect() has run yet.
		shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
		expect("connect UTF-8", "disconnect");
		assertNull(BarcodeManager.getIAIDLService());
	}

	@Test
	public void scanReadsAPresentedBarcodeWhichGetBarcodeDataExGives() throws Exception {
		expect("connect UTF-8");
		manager.startDecode();
		service.present("4006381333931", 3, new byte[] { 1, 2 });
		// present() closes the session, so stop follows the read without any stopDecode() call.
		expect("start", "read 4006381333931 3", "stop");
		BarcodeDataEx last = manager.getBarcodeDataEx();
		assertEquals("4006381333931", last.getText());
		assertEquals(3, last.getCodeId());
		assertArrayEquals(new byte[] { 1, 2 }, last.getRawData());
		manager.deinit();
		// deinit() makes getBarcodeDataEx() give null, even though the service still holds the
		// last barcode.
		assertNull(manager.getBarcodeDataEx());
	}

	@Test
	public void stopDecodeEndsTheSessionAndAnUnansweredOneTimesOut() throws Exception {
		expect("connect UTF-8");
		manager.startDecode();
		manager.stopDecode();
		service.present("lost", 1, new byte[0]);
		// The session was already closed, so present() is ignored and no read is recorded.
		expect("start", "stop");
		manager.startDecode();
		// Advances the clock by the full timeout, which fires the service's pending timeout task.
		// A timeout ends the session with no stop event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StandInScannerService.TIMEOUT_MS));
		expect("start", "timeout");
	}

	@Test
	public void triggerScanReadsAndStops() throws Exception {
		expect("connect UTF-8");
		manager.startTrigger();
		service.present("ABC-123", 5, new byte[0]);
		manager.startTrigger();
		manager.stopTrigger();
		// present() closed the first session, so the second startTrigger() opens a new one, and
		// stopTrigger() then gives its stop.
		expect("start", "read ABC-123 5", "stop", "start", "stop");
	}

	@Test
	public void snapshotGivesTheImageBytesAndFormat() {
		expect("connect UTF-8");
		manager.takeSnapshot(1, 0, 3, 2);
		// A 3 by 2 image has 6 bytes. Index 1 is x 1, y 0, the focus itself, so it holds 255.
		// Index 5 is x 2, y 1, so it holds 255 - 1 - 1 = 253.
		expect("image 6 " + ImageFormat.Y8);
		assertEquals((byte) 255, lastImage[1]);
		assertEquals((byte) 253, lastImage[5]);
	}

	/**
	 * Every int property in declaration order, leaving out OUTPUT_CHARSET as the string property.
	 * assertInts pairs its arguments with these ids by position.
	 */
	private static final int[] INT_IDS = { PropertyID.GOOD_READ_BEEP_ENABLE,
			PropertyID.CODE128_ENABLE, PropertyID.CODE128_COMPOSITE_LINK_FLAG,
			PropertyID.CODE39_ENABLE, PropertyID.CODE39_EXT_ENABLE,
			PropertyID.CODE39_ENABLE_CHECK_DIGIT, PropertyID.DATAMATRIX_ENABLE,
			PropertyID.POSTAL_ENABLE, PropertyID.OCR_MODE, PropertyID.OCR_TEMPLATE,
			PropertyID.OCR_DIRECTION, PropertyID.OCR_FONT };

	private void assertInts(int... expected) {
		for (int i = 0; i < INT_IDS.length; i++)
			assertEquals("property " + INT_IDS[i], expected[i], BarcodeManager.getMap().get(INT_IDS[i]));
		assertEquals("UTF-8", BarcodeManager.getMap().get(PropertyID.OUTPUT_CHARSET));
	}

	@Test
	public void enableAndDisableAllSymbologiesFollowEachBranchsRule() {
		// 7 is a value neither call writes, so any id a call leaves alone still reads 7.
		for (int id : INT_IDS)
			service.setproperty(id, 7);
		manager.enableAllSymbologies();
		// Enable sets CODE128_ENABLE, CODE39_ENABLE and CODE39_ENABLE_CHECK_DIGIT to 1. It sets
		// CODE128_COMPOSITE_LINK_FLAG, CODE39_EXT_ENABLE, POSTAL_ENABLE and OCR_FONT to 0. It
		// leaves GOOD_READ_BEEP_ENABLE, DATAMATRIX_ENABLE and the other OCR ids at 7.
		assertInts(7, 1, 0, 1, 0, 1, 7, 0, 7, 7, 7, 0);
		for (int id : INT_IDS)
			service.setproperty(id, 7);
		manager.disableAllSymbologies();
		// Disable sets CODE128_ENABLE, CODE39_ENABLE, CODE39_EXT_ENABLE, DATAMATRIX_ENABLE,
		// POSTAL_ENABLE and OCR_FONT to 0, and leaves the composite flag, the check digit and the
		// rest at 7.
		assertInts(7, 0, 7, 0, 0, 7, 0, 0, 7, 7, 7, 0);
	}

	@Test
	public void resetAllSymbologiesRestoresTheDefaults() {
		AllSettings settings = new AllSettings();
		settings.setValue(PropertyID.CODE128_ENABLE, 0);
		settings.setValue(PropertyID.OCR_FONT, 4);
		settings.setStrValue(PropertyID.OUTPUT_CHARSET, "GBK");
		manager.resetAllSymbologies();
		// These are the defaults: every id whose name contains ENABLE is 1, and the composite flag
		// and the OCR ids are 0. assertInts also checks that the charset is back to UTF-8 after
		// the GBK change.
		assertInts(1, 1, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void directPropertiesAndForceOriginalReachTheService() {
		manager.setproperty_directly(300, 9);
		assertEquals(9, manager.getproperty_directly(300));
		manager.force_original(true);
		assertTrue(service.forceOriginal);
		manager.deinit();
		// Without a service the manager answers -1, whereas the service gives 0 for an id that was
		// never set.
		assertEquals(-1, manager.getproperty_directly(300));
	}

	@Test
	public void restoreBringsBackTheBackedUpSettingsInTheMap() throws Exception {
		String path = new File(folder.getRoot(), "settings.xml").getPath();
		assertEquals(0, manager.backupCurrentAllSettings(path));
		AllSettings settings = new AllSettings();
		settings.setValue(PropertyID.CODE128_ENABLE, 0);
		settings.setStrValue(PropertyID.OUTPUT_CHARSET, "GBK");
		// The changes made after the backup are undone, both in the static map and as AllSettings
		// reads them.
		assertEquals(0, manager.restoreCurrentAllSettings(path));
		assertEquals(1, BarcodeManager.getMap().get(PropertyID.CODE128_ENABLE));
		assertEquals(1, settings.getValue(PropertyID.CODE128_ENABLE));
		assertEquals("UTF-8", settings.getStrValue(PropertyID.OUTPUT_CHARSET));
		// entries are written in id order, whatever the declaration order
		String xml = new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
		// The quoted names show that entries are keyed by field name. Id 2 comes before 256, and
		// 257 before 260, even though 260 is declared first.
		assertTrue(xml.indexOf("\"OUTPUT_CHARSET\"") < xml.indexOf("\"CODE128_ENABLE\""));
		assertTrue(xml.indexOf("\"CODE39_ENABLE\"") < xml.indexOf("\"CODE128_COMPOSITE_LINK_FLAG\""));
	}

	@Test
	public void unreadableOrUnwritableSettingsFilesGiveMinusOne() throws Exception {
		// A directory can't be opened as a file for writing.
		assertEquals(-1, manager.backupCurrentAllSettings(folder.getRoot().getPath()));
		assertEquals(-1, manager.restoreCurrentAllSettings(new File(folder.getRoot(), "missing.xml").getPath()));
		File file = folder.newFile("broken.xml");
		// Truncated XML makes the parser throw, and restore reports that as -1.
		Files.write(file.toPath(), "<settings><property name=".getBytes("UTF-8"));
		assertEquals(-1, manager.restoreCurrentAllSettings(file.getPath()));
		// This file is well-formed but has no entries, and restore refuses an empty result as
		// well.
		Files.write(file.toPath(), "<settings/>".getBytes("UTF-8"));
		assertEquals(-1, manager.restoreCurrentAllSettings(file.getPath()));
	}

	@Test
	public void backupAndRestoreWithoutAMapGiveMinusOne() {
		String path = new File(folder.getRoot(), "settings.xml").getPath();
		assertEquals(0, manager.backupCurrentAllSettings(path));
		manager.deinit();
		BarcodeManager.mMap = null;
		assertEquals(-1, manager.backupCurrentAllSettings(path));
		assertEquals(-1, manager.restoreCurrentAllSettings(path));
	}

	@Test
	public void allSettingsReadsTheProviderAndRoundTripsValues() {
		AllSettings settings = new AllSettings();
		List<Integer> ids = new ArrayList<Integer>();
		for (Object id : BarcodeManager.getMap().keySet())
			ids.add((Integer) id);
		Collections.sort(ids);
		// getSupportProperty() is expected to list exactly the map's ids, in ascending order.
		assertEquals(ids, settings.getSupportProperty());
		assertEquals(1, settings.getPropertyType(PropertyID.CODE128_ENABLE));
		assertEquals(2, settings.getPropertyType(PropertyID.OUTPUT_CHARSET));
		// The range and defaults come from the provider's columns, where every int property spans
		// 0 to 255.
		assertEquals(255, settings.getPropertyMax(PropertyID.CODE128_ENABLE));
		assertEquals(0, settings.getPropertyMin(PropertyID.CODE128_ENABLE));
		assertEquals(1, settings.getDefaultValue(PropertyID.CODE128_ENABLE));
		assertEquals("UTF-8", settings.getDefaultStrValue(PropertyID.OUTPUT_CHARSET));
		// An id the provider has no row for gets -1 from the metadata getters, but 0 and empty
		// strings from the value getters.
		int unsupported = 999;
		assertEquals(-1, settings.getPropertyType(unsupported));
		assertEquals(-1, settings.getPropertyMax(unsupported));
		assertEquals(-1, settings.getPropertyMin(unsupported));
		assertEquals(-1, settings.getDefaultValue(unsupported));
		assertEquals("", settings.getDefaultStrValue(unsupported));
		assertEquals(0, settings.getValue(unsupported));
		assertEquals("", settings.getStrValue(unsupported));
		assertEquals(0, settings.setValue(PropertyID.OCR_FONT, 3));
		assertEquals(3, settings.getValue(PropertyID.OCR_FONT));
		assertEquals("3", settings.getStrValue(PropertyID.OCR_FONT));
		assertEquals(0, settings.setStrValue(PropertyID.OUTPUT_CHARSET, "GBK"));
		assertEquals("GBK", settings.getStrValue(PropertyID.OUTPUT_CHARSET));
	}
}
