/*
 * Saves and loads a flat name-to-value settings file with Android's XmlSerializer and
 * XmlPullParser, both in UTF-8. createXML turns every key and value into text, so parser always
 * returns Strings: a value written as 1 comes back as "1".
 */
package com.ralvotec.scannersdk;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes a settings map to an XML file, one property element per entry, and reads it back.
 */
public class XmlProvider {
	private static final String ROOT = "settings";
	private static final String PROPERTY = "property";
	private static final String NAME = "name";
	private static final String VALUE = "value";

	/**
	 * Writes the entries in the map's order; returns 0, or -1 when the file can't be written.
	 */
	public static int createXML(Map map, String path) {
		// Try-with-resources closes the stream on every path. A path that can't be opened for
		// writing, such as a directory, throws an IOException here, which becomes -1.
		try (OutputStream out = new FileOutputStream(path)) {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "utf-8");
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, ROOT);
			for (Object o : map.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				serializer.startTag(null, PROPERTY);
				serializer.attribute(null, NAME, String.valueOf(entry.getKey()));
				// String.valueOf writes a null key or value as the text "null".
				serializer.attribute(null, VALUE, String.valueOf(entry.getValue()));
				serializer.endTag(null, PROPERTY);
			}
			serializer.endTag(null, ROOT);
			serializer.endDocument();
			// Only an IOException becomes -1; any other exception from the serializer passes up to
			// the caller.
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Reads a file written by createXML into name -> value; throws on a missing or malformed file.
	 */
	public static HashMap parser(String path) throws IOException,
			XmlPullParserException {
		HashMap map = new HashMap();
		try (InputStream in = new FileInputStream(path)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "utf-8");
			// Elements other than property are skipped at any depth, so a file with no property
			// elements gives an empty map.
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser
					.next()) {
				if (type == XmlPullParser.START_TAG
						&& PROPERTY.equals(parser.getName())) {
					// A missing attribute gives null, and a name that repeats keeps its last
					// value.
					map.put(parser.getAttributeValue(null, NAME),
							parser.getAttributeValue(null, VALUE));
				}
			}
		}
		return map;
	}
}
