/*
 * Holds one tune: its display name, its notes as NoteInfo objects and, for tunes read from the
 * private MyTunes folder, the path of the source file.
 */
package midenix.realpiano.Realpiano;

import java.util.List;

public class TuneInfo {
    public TuneInfo(String name, List<NoteInfo> Notes) {
        this.Name = name;
        this.Notes = Notes;
    }

    public TuneInfo(String name, List<NoteInfo> Notes, String fullFilePath) {
        this.Name = name;
        this.Notes = Notes;
        this.FilePath = fullFilePath;
    }

    private String Name;

    public String getName() {
        // Returns an empty string for a missing name, so the name comparators in TunesManager
        // never receive null.
        return Name == null ? "" : Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    private List<NoteInfo> Notes;

    public List<NoteInfo> getNotes() {
        return Notes;
    }

    public void setNotes(List<NoteInfo> notes) {
        this.Notes = notes;
    }

    private String FilePath;

    public String getFilePath() {
        // Null for bundled asset tunes. It is set only for saved tunes, which removeFromMyTune
        // deletes by this path.
        return FilePath;
    }

    public void setFilePath(String filePath) {
        this.FilePath = filePath;
    }
}
