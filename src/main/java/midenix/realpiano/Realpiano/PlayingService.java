/*
 * Plays the first tune passed to execute on a background thread, publishing each note as progress
 * and then sleeping for its duration plus Settings.speed; a cancel or an interrupted sleep stops
 * playback before the next note.
 */
package midenix.realpiano.Realpiano;

import android.content.Context;
import android.os.AsyncTask;

public class PlayingService extends AsyncTask<TuneInfo, NoteInfo, Object> {
    Context context;

    public PlayingService(Context context)
    {
        this.context = context;
    }

    @Override
    protected Object doInBackground(TuneInfo ... tunes) {
        for (NoteInfo note : tunes[0].getNotes()) {
            if (isCancelled())
                break;
            publishProgress(note);
            try
            {
                Thread.sleep(note.getDuration() + Settings.speed(context));
            }
            catch (InterruptedException e)
            {
                cancel(true);
            }
        }
        return null;
    }
}
