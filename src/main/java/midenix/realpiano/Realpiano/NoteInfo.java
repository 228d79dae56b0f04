/*
 * Pairs a key name with a millisecond duration: Recording measures it as the gap since the
 * previous key press, and PlayingService sleeps for it.
 */
package midenix.realpiano.Realpiano;

public class NoteInfo {
    private String Name;
    private long Duration;

    public NoteInfo(String name, long duration) {
        this.Name = name;
        this.Duration = duration;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public long getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        this.Duration = duration;
    }
}
