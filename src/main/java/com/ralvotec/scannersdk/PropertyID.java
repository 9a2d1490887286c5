/*
 * Integer ids of the scanner properties. The values do not follow declaration order;
 * CODE128_COMPOSITE_LINK_FLAG is 260 but is declared before 257, so code that needs id order must
 * sort them.
 */
package com.ralvotec.scannersdk;

/**
 * Ids of the scanner properties. BarcodeManager reads every declared field as a static int, so
 * this class holds nothing else.
 */
public class PropertyID {
	public static final int GOOD_READ_BEEP_ENABLE = 1;
	public static final int CODE128_ENABLE = 256;
	public static final int CODE128_COMPOSITE_LINK_FLAG = 260;
	public static final int CODE39_ENABLE = 257;
	public static final int CODE39_EXT_ENABLE = 258;
	public static final int CODE39_ENABLE_CHECK_DIGIT = 259;
	public static final int DATAMATRIX_ENABLE = 290;
	public static final int POSTAL_ENABLE = 14596;
	public static final int OCR_MODE = 15361;
	public static final int OCR_TEMPLATE = 15362;
	public static final int OCR_DIRECTION = 15363;
	public static final int OCR_FONT = 15364;
	/**
	 * The one string-valued id in this set, and the tests expect "UTF-8" as its default.
	 */
	public static final int OUTPUT_CHARSET = 2;
}
