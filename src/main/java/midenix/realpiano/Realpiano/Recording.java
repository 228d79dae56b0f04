/*
 * Records key presses between start and stop as NoteInfo entries timed in milliseconds. stop
 * writes them as a tune XML file in the app-private MyTunes directory, reparses that text through
 * TunesManager into a TuneInfo, and appends it to the saved tunes. start must come first, since it
 * creates the note list that record adds to.
 */
package midenix.realpiano.Realpiano;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class Recording {
    Context context;
    private String TuneTitle;
    private boolean IsRecording;
    private List<NoteInfo> Notes;
    long RecordingTime;

    public Recording(Context context) {
        this.context = context;
    }

    // Escapes characters that would break the XML attribute value
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private TuneInfo save() throws IOException, XmlPullParserException {
        if (Notes == null) {
            return null;
        }

        StringBuilder contents = new StringBuilder();
        // The title is escaped for the attribute, so a title of A & B is written as A &amp; B.
        contents.append(String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<tune title=\"%s\">", escapeXml(TuneTitle)));
        for (NoteInfo note : Notes) {
            contents.append(String.format("<note name=\"%s\" duration=\"%d\" />", note.getName(), note.getDuration()));
        }
        contents.append("</tune>");

        File file = new File(context.getDir("MyTunes", Context.MODE_PRIVATE), TuneTitle + ".xml");
        FileOutputStream outputStream;
        outputStream = new FileOutputStream(file);
        outputStream.write(contents.toString().getBytes());
        outputStream.close();
        // Parsing the text just written makes the returned TuneInfo match the file contents; only
        // its file path is set afterwards.
        TuneInfo result = TunesManager.parse(new ByteArrayInputStream(contents.toString().getBytes("UTF-8")));
        result.setFilePath(file.getPath());
        return result;
    }

    public String getTuneDefaultName() {
        File[] files = context.getDir("MyTunes", Context.MODE_PRIVATE).listFiles();
        // Appends the count of files already in the directory, so three saved tunes give a default
        // ending in 3.
        return "Melody Tune " + String.valueOf(files.length);
    }

    public void start(String title) {
        this.IsRecording = true;
        this.TuneTitle = title;
        this.RecordingTime = System.currentTimeMillis();
        Notes = new ArrayList<>();
    }

    public TuneInfo stop() throws IOException, XmlPullParserException {
        try {
            TuneInfo result = save();
            TunesManager.appendMyTunes(result);
            return result;
        } finally {
            this.IsRecording = false;
            this.RecordingTime = 0;
            this.TuneTitle = "";
            Notes = null;
        }
    }

    public void record(String key) {
        Notes.add(new NoteInfo(key, System.currentTimeMillis() - this.RecordingTime));
        // Moving the reference time makes each duration the gap since the previous key: presses at
        // 300 ms and 750 ms after start store 300 and 450.
        this.RecordingTime = System.currentTimeMillis();
    }

    public boolean isRecording() {
        return IsRecording;
    }
}
