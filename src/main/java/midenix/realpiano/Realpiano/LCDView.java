/*
 * Shows a scrolling title and an mm:ss elapsed-time counter, inflating view_lcd into itself and
 * looking up its children once in initMembers. startTimer runs a 15-minute CountDownTimer whose
 * one-second ticks bump elapsedTime and post a message to mHandler, which redraws the counter.
 * stopTimer cancels the timer and shows 00:00. The icon methods show or hide the record and play
 * indicators.
 */
package midenix.realpiano.Realpiano;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import midenix.realpiano.R;

public class LCDView extends FrameLayout {
    TextViewMarquee tvMarquee;
    ViewGroup marqueeView;
    TextView timerText;
    int elapsedTime;
    CountDownTimer countDownTimer;

    public LCDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_lcd, this);
        initMembers();
    }

    private void initMembers() {
        elapsedTime = 0;

        timerText = (TextView) findViewById(R.id.timerText);
        tvMarquee = (TextViewMarquee) findViewById(R.id.tvMarquee);
        setTitle(R.string.app_name);
        tvMarquee.startScroll();
    }

    /**
     * Pads each part to two digits without capping minutes: 125 gives 02:05 and 3600 gives 60:00.
     */
    private String formatIntoMMSS(int secs) {
        int minutes = secs / 60;
        secs = secs % 60;
        return (minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes))
                + ":" + (secs < 10 ? "0" + String.valueOf(secs) : String.valueOf(secs));
    }

    public void setTitle(String title) {
        tvMarquee.setText(title);
    }

    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void clearTitle() {
        setTitle(getContext().getString(R.string.app_name));
    }

    public void startTimer(int elapsedTime) {
        this.elapsedTime = elapsedTime;

        // Cancelling the previous timer keeps two timers from both incrementing elapsedTime.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 900000 ms with a 1000 ms interval; counting resumes from the passed value, so starting
        // at 30 shows 00:31 on the first tick.
        countDownTimer = new CountDownTimer(15 * 60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                LCDView.this.elapsedTime++;
                mHandler.obtainMessage(1).sendToTarget();
            }

            // After the full 15 minutes the counter drops back to 00:00 rather than continuing.
            public void onFinish() {
                timerText.setText(formatIntoMMSS(0));
                LCDView.this.elapsedTime = 0;
            }
        };
        countDownTimer.start();
    }

    public void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        timerText.setText(formatIntoMMSS(0));
        elapsedTime = 0;
    }

    public void clearIcons() {
        findViewById(R.id.icRecord).setVisibility(GONE);
        findViewById(R.id.icPlay).setVisibility(GONE);
    }

    public void setPlayIcon() {
        findViewById(R.id.icPlay).setVisibility(VISIBLE);
    }

    public void setRecordIcon() {
        findViewById(R.id.icRecord).setVisibility(VISIBLE);
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the view; message 1 from onTick is the only one sent to it here.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (timerText != null) {
                timerText.setText(formatIntoMMSS(elapsedTime));
            }
            timerText.setSelected(false);
            // A TextView only runs its marquee while selected.
            tvMarquee.setSelected(true);
        }
    };
}
