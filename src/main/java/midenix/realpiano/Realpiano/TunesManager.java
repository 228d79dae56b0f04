/*
 * Reads tunes from XML files, the bundled ones under assets/tunes and the user's in the private
 * MyTunes folder. Each file is parsed into a TuneInfo, and each list is cached, sorted by name, in
 * a static field. Later calls return the cached list. reLoadMyTunes drops that cache, and
 * appendMyTunes inserts one tune into it. The methods touching the caches are synchronized on the
 * class. getTunes wraps both loaders and returns null when reading or parsing fails.
 */
package midenix.realpiano.Realpiano;

import android.content.Context;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TunesManager {
	/**
	 * Null means not loaded yet. Once set, each list is returned as is, and callers share the same
	 * object.
	 */
	static List<TuneInfo> Tunes;
	static List<TuneInfo> MyTunes;

	public static synchronized List<TuneInfo> getTunesFromAssets(Context context) throws IOException, XmlPullParserException {
		if (Tunes != null)
			return Tunes;

		List<TuneInfo> list = new ArrayList<TuneInfo>();

		for (String assetFilename : context.getAssets().list("tunes")) {
			TuneInfo tune = TunesManager.parse(context.getAssets().open("tunes/" + assetFilename));
			list.add(tune);
		}

		// Orders names case-insensitively, then breaks ties case-sensitively so equal-looking
		// names get a fixed order. For example, "Abc" comes before "abc" because 'A' (65) is less
		// than 'a' (97).
		Collections.sort(list, new Comparator<TuneInfo>() {
			@Override
			public int compare(TuneInfo t1, TuneInfo t2) {
				int res = String.CASE_INSENSITIVE_ORDER.compare(t1.getName(), t2.getName());
				if (res == 0) {
					res = t1.getName().compareTo(t2.getName());
				}
				return res;
			}
		});

		Tunes = list;
		return list;
	}

	public static synchronized List<TuneInfo> reLoadMyTunes(Context context) throws IOException, XmlPullParserException {
		MyTunes = null;
		return getMyTunes(context);
	}

	public static synchronized void appendMyTunes(TuneInfo tune) {
		if (MyTunes == null)
			return; // not loaded yet: getMyTunes reads the saved tune with the others

		MyTunes.add(tune);

		// Resorts after each insert so list positions, which the tune screens pass around, stay in
		// name order.
		Collections.sort(MyTunes, new Comparator<TuneInfo>() {
			@Override
			public int compare(TuneInfo t1, TuneInfo t2) {
				int res = String.CASE_INSENSITIVE_ORDER.compare(t1.getName(), t2.getName());
				if (res == 0) {
					res = t1.getName().compareTo(t2.getName());
				}
				return res;
			}
		});
	}

	public static synchronized List<TuneInfo> getMyTunes(Context context) throws IOException, XmlPullParserException {
		if (MyTunes != null) {
			return MyTunes;
		}

		File folder = context.getDir("MyTunes", Context.MODE_PRIVATE);
		List<TuneInfo> list = new ArrayList<TuneInfo>();

		// Parses every file in the folder. One unreadable file throws out of the method and leaves
		// MyTunes unset.
		for (File file : folder.listFiles()) {
			TuneInfo tune = TunesManager.parse(new BufferedInputStream(new FileInputStream(file)));
			// Records the source path so removeFromMyTune can delete this tune's file.
			tune.setFilePath(file.getPath());
			list.add(tune);
		}

		Collections.sort(list, new Comparator<TuneInfo>() {
			@Override
			public int compare(TuneInfo t1, TuneInfo t2) {
				int res = String.CASE_INSENSITIVE_ORDER.compare(t1.getName(), t2.getName());
				if (res == 0) {
					res = t1.getName().compareTo(t2.getName());
				}
				return res;
			}
		});

		MyTunes = list;
		return MyTunes;
	}

	private static final String ns = null;  // We don't use namespaces

	public static TuneInfo parse(InputStream in) throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			// Moves to the root element's start tag, which readTune requires to be tune. The
			// finally block closes the stream whether parsing succeeds or fails.
			parser.nextTag();
			return readTune(parser);
		} finally {
			in.close();
		}
	}

	private static TuneInfo readTune(XmlPullParser parser) throws XmlPullParserException, IOException {
		List<NoteInfo> notes = new ArrayList<NoteInfo>();
		parser.require(XmlPullParser.START_TAG, ns, "tune");
		// The title is taken from the first attribute of the tune tag, and notes are then
		// collected from every later note start tag in the document, with other elements skipped
		// whole.
		String title = readTitle(parser);
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// Collects note tags, skips everything else
				if (name.equals("note")) {
					notes.add(readNote(parser));
				} else {
					skip(parser);
				}
			}
		}
		return new TuneInfo(title, notes);
	}

	private static NoteInfo readNote(XmlPullParser parser) throws XmlPullParserException, IOException {
		return new NoteInfo(readName(parser), readDuration(parser));
	}

	private static String readTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Reads attributes by position, not by name, so attribute order in the file matters.
		return parser.getAttributeValue(0);
	}
	private static String readName(XmlPullParser parser) throws IOException, XmlPullParserException {
		return parser.getAttributeValue(0);
	}
	private static int readDuration(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Takes the second attribute as a decimal int, so "250" gives 250. Non-numeric text throws
		// NumberFormatException.
		return Integer.parseInt(parser.getAttributeValue(1));
	}

	public static void removeFromMyTune(Context context, TuneInfo tune) {
		File f = new File(tune.getFilePath());
		// Deletes only the file. A cached MyTunes list still holds the tune until reLoadMyTunes
		// runs.
		f.delete();
	}

	private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Skips the current element's whole subtree by depth counting. For <a><b/></a>, starting
		// at <a> (1), <b> gives 2, </b> gives 1 and </a> gives 0, which leaves the parser on </a>.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}

	/**
	 * Prints parse or read errors and returns null for that type, so callers get null instead of
	 * an exception.
	 */
	public static List<TuneInfo> getTunes(Context context, TuneTypes tuneType) {
		switch (tuneType) {
			case DefaultType:
				try {
					return getTunesFromAssets(context);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				break;
			case MyTune:
				try {
					return getMyTunes(context);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				break;
		}

		return null;
	}
}
