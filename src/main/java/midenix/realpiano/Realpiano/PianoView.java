/*
 * A piano keyboard widget that turns touches on its key area into pressed keys, played sounds,
 * optional vibration and an OnPlayListener callback. The white keys come from the inflated layout,
 * and the black keys are frames built at runtime and layered over them. A custom scroll strip
 * (mSeekBar with a mThumb child) pans the key container horizontally, with proportion linking
 * thumb pixels to keyboard pixels. Key sizes come from the screen width times the keySize factor,
 * and they are applied through posted runnables and global layout listeners, so sizes and
 * positions settle over layout passes. Touches flow from onTouch into mActivePointers, then
 * refreshKeysPressed hit-tests every pointer, and setPressKeys compares that set with the current
 * selection so only newly pressed keys sound.
 */
package midenix.realpiano.Realpiano;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;

import midenix.realpiano.R;

/**
 * Only an (Context, AttributeSet) constructor exists, so the view is meant to be inflated from
 * XML, and all setup happens inside that constructor.
 */
public class PianoView extends FrameLayout {

    //region Members
    HashMap<String, ViewGroup> keys;

    /**
     * Looked up with the same id as flKeys, so both fields refer to the one container that takes
     * touches and is translated to pan.
     */
    ViewGroup mKeysViewGroup;
    ViewGroup mSeekBar;
    ViewGroup mThumb;
    ViewGroup flKeys;
    /**
     * Holds the black key frames created in createBlackKey; its height is the line that splits
     * black-key hits from white-key hits.
     */
    ViewGroup flBlackKeys;
    /**
     * Holds the inflated white keys; its height sets the height of every white key and 60% of it
     * sets each black key's height.
     */
    ViewGroup flWhiteKeys;
    /**
     * Size popup, built on first use by getPopupWindowsSizeView.
     */
    PopupWindow mSizeView;

    private OnPlayListener onPlayListener;

    DisplayMetrics display;
    /**
     * Screen width in pixels from the display metrics, not this view's width; it seeds the default
     * key width and is the visible span in the scroll math.
     */
    float windowWidth;
    /**
     * Ratio of full keyboard width to strip width, set in initSeekBar. With a 30 px white default,
     * keySize 2 and 36 keys the keyboard is 2160 px; on a 540 px strip proportion is 4, so 10 px
     * of thumb moves the keys 40 px.
     */
    float proportion;

    SoundUtil soundUtil;

    /**
     * -1 means not captured yet; getBlackKeyDefaultSize stores the first argument it sees and
     * returns that value ever after.
     */
    float blackKeyDefaultSize = -1;
    /**
     * Scale factor on the default key widths; the constructor replaces this 2.0 with the stored
     * setting, and the popup keeps it between keySizeMin and keySizeMax.
     */
    float keySize = 2.0f;
    float keySizeMax = 3.0f;
    float keySizeMin = 1.0f;

    /**
     * Thumb translation taken from saved state; -1 means nothing was restored, and initMembers
     * applies it only when it differs from -1.
     */
    float mThumbX = -1;
    float whiteKeyDefaultSize = -1;

    /**
     * Pointer id to last known position in the key container's coordinates; entries are added on
     * down, refreshed on every refreshKeysPressed and all dropped on up or cancel.
     */
    private SparseArray<PointF> mActivePointers;
    /**
     * When true, each key that becomes newly pressed in setPressKeys triggers a 5 ms vibration.
     */
    boolean isVibrate;
    Vibrator vibrator;

    View mResize;
    //endregion

	public PianoView(Context context, AttributeSet attrs){
		// The layout must be inflated before initMembers, whose findViewById calls need these
		// children.
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_piano,  this);

        // Loaded before initMembers so the first key sizing and the popup's starting progress use
        // the stored size.
        keySize = Settings.sizeOfPiano(getContext());

		initMembers();
	}

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        initWhiteKeys();
    }

    private void initMembers(){
        // Obtained with the application context rather than this view's context.
        soundUtil = SoundUtil.getInstance(getContext().getApplicationContext());


        // Assign values
        display = getContext().getResources().getDisplayMetrics();
        windowWidth = display.widthPixels;

        mActivePointers = new SparseArray<>();
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        // Order matters: this first call seeds the white default at screen width / 36, so the 36
        // white keys span one screen at keySize 1. The -1 passed next is ignored, because the
        // value is already set. On a 1080 px screen this gives 30 px white and 24 px black.
        getWhiteKeyDefaultSize(windowWidth / 36);
        getBlackKeyDefaultSize(getWhiteKeyDefaultSize(-1) * 0.8f);

        flKeys = (ViewGroup) findViewById(R.id.flKeys);
        flBlackKeys = (ViewGroup) findViewById(R.id.flBlackKeys);
        flWhiteKeys = (ViewGroup) findViewById(R.id.flWhiteKeys);

        // Runs after every layout of the white row, so proportion and thumb width follow any key
        // resize.
        flWhiteKeys.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initSeekBar();
            }
        });

        mResize = findViewById(R.id.resize);
        // Toggles the size popup, dropping it below the resize button when it is hidden.
        mResize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getPopupWindowsSizeView().isShowing()){
                    getPopupWindowsSizeView().dismiss();
                } else {
                    getPopupWindowsSizeView().showAsDropDown(view);
                }
            }
        });

        keys = new HashMap<String, ViewGroup>();

        // White and black keys
        initWhiteKeys();
        initBlackKeys();

        mKeysViewGroup = (ViewGroup) findViewById(R.id.flKeys);
        // Returns true for every event so the container keeps receiving the whole gesture,
        // including later pointers and moves.
        mKeysViewGroup.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int pointerIndex = event.getActionIndex();
                int pointerId = event.getPointerId(pointerIndex);
                int maskedAction = event.getActionMasked();

                switch (maskedAction) {

                    case MotionEvent.ACTION_DOWN:
                    // The new pointer is recorded at its index, then every tracked pointer is
                    // re-tested, so other held keys stay pressed.
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        PointF f = new PointF();
                        f.x = event.getX(pointerIndex);
                        f.y = event.getY(pointerIndex);
                        mActivePointers.put(pointerId, f);
                        refreshKeysPressed(event);
                        break;
                    }
                    // A move event carries all pointers; refreshKeysPressed copies their new
                    // positions into mActivePointers before hit-testing.
                    case MotionEvent.ACTION_MOVE: { // a pointer was moved
                        refreshKeysPressed(event);
                        break;
                    }
                    // Only the final up or a cancel clears pointers and selection; keys then stay
                    // silent until the next down.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        mActivePointers.clear();
                        clearKeysPressed();
                        break;
                    }
                }
                return true;
            }
        });


        // Seek Bar
        mSeekBar = new FrameLayout(getContext());
        mSeekBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mSeekBar.setBackgroundResource(R.drawable.piano_seekbar);

        mThumb = new FrameLayout(getContext());
        mThumb.setBackgroundResource(R.drawable.thumb);

        if (mThumbX != -1){
            ViewHelper.setTranslationX(mThumb, mThumbX);
        }
        mSeekBar.addView(mThumb);
        mSeekBar.setTag(0f);

        mSeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float moveX = event.getX();
                // Distance from the last applied touch x held in the tag; the cast relies on the
                // tag always holding a Float.
                float deltaX = moveX - (float) mSeekBar.getTag();

                float thumbX = ViewHelper.getX(mThumb);
                float thumbWidth = mThumb.getWidth();

                float seekBarX = ViewHelper.getX(mSeekBar);
                float seekBarWidth = mSeekBar.getWidth();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Resets the reference point so a new drag does not jump by the distance
                        // from the previous drag.
                        mSeekBar.setTag(moveX);
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // The thumb moves only while the finger is over it, and only when it is
                        // not already at the edge it is being pushed toward. The keys move the
                        // opposite way, scaled by proportion: with delta 10 and proportion 4 the
                        // thumb moves +10 and flKeys −40.
                        if (moveX > thumbX && moveX < thumbX + thumbWidth && (thumbX + thumbWidth < seekBarX + seekBarWidth || deltaX < 0) && (thumbX > seekBarX || deltaX > 0)){
                            ViewHelper.setTranslationX(mThumb, thumbX + deltaX);
                            ViewHelper.setTranslationX(flKeys, ViewHelper.getX(flKeys) - proportion * deltaX);
                            // The reference advances only when a move was applied, so the next
                            // delta is measured from the last point actually used.
                            mSeekBar.setTag(moveX);
                        }

                        // Pins the thumb to the strip's right end and shifts the keys so their
                        // right edge meets the screen's right edge; with 2160 px of keys on a 1080
                        // px screen that is −1080.
                        if (thumbX + thumbWidth > seekBarX + seekBarWidth) {
                            ViewHelper.setTranslationX(mThumb, seekBarX + seekBarWidth - thumbWidth);
                            ViewHelper.setTranslationX(flKeys, -(flWhiteKeys.getWidth() - windowWidth));
                        }
                        // Pins the thumb to the strip's start and returns the keyboard to its
                        // unshifted position.
                        if (thumbX < seekBarX){
                            ViewHelper.setTranslationX(mThumb, seekBarX);
                            ViewHelper.setTranslationX(flKeys, 0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }

                return true;
            }
        });

        // The strip lives in the layout's container, so its width and height come from that
        // container's layout.
        ViewGroup contain = (ViewGroup) findViewById(R.id.seekBarContainer);
        contain.addView(mSeekBar);
    }

    /**
     * Looks up all 36 white keys and registers each one; it is called again on visibility and size
     * changes to apply the new keySize.
     */
    private void initWhiteKeys() {
        // White keys
        mc0_1 = (ViewGroup) findViewById(R.id.c0_1);
        md0_2 = (ViewGroup) findViewById(R.id.d0_2);
        me0_3 = (ViewGroup) findViewById(R.id.e0_3);
        mf0_4 = (ViewGroup) findViewById(R.id.f0_4);
        mg0_5 = (ViewGroup) findViewById(R.id.g0_5);
        ma0_6 = (ViewGroup) findViewById(R.id.a0_6);
        mb0_7 = (ViewGroup) findViewById(R.id.b0_7);

        mc1_8 = (ViewGroup) findViewById(R.id.c1_8);
        md1_9 = (ViewGroup) findViewById(R.id.d1_9);
        me1_10 = (ViewGroup) findViewById(R.id.e1_10);
        mf1_11 = (ViewGroup) findViewById(R.id.f1_11);
        mg1_12 = (ViewGroup) findViewById(R.id.g1_12);
        ma1_13 = (ViewGroup) findViewById(R.id.a1_13);
        mb1_14 = (ViewGroup) findViewById(R.id.b1_14);

        mc2_15 = (ViewGroup) findViewById(R.id.c2_15);
        md2_16 = (ViewGroup) findViewById(R.id.d2_16);
        me2_17 = (ViewGroup) findViewById(R.id.e2_17);
        mf2_18 = (ViewGroup) findViewById(R.id.f2_18);
        mg2_19 = (ViewGroup) findViewById(R.id.g2_19);
        ma2_20 = (ViewGroup) findViewById(R.id.a2_20);
        mb2_21 = (ViewGroup) findViewById(R.id.b2_21);

        mc3_22 = (ViewGroup) findViewById(R.id.c3_22);
        md3_23 = (ViewGroup) findViewById(R.id.d3_23);
        me3_24 = (ViewGroup) findViewById(R.id.e3_24);
        mf3_25 = (ViewGroup) findViewById(R.id.f3_25);
        mg3_26 = (ViewGroup) findViewById(R.id.g3_26);
        ma3_27 = (ViewGroup) findViewById(R.id.a3_27);
        mb3_28 = (ViewGroup) findViewById(R.id.b3_28);

        mc4_29 = (ViewGroup) findViewById(R.id.c4_29);
        md4_30 = (ViewGroup) findViewById(R.id.d4_30);
        me4_31 = (ViewGroup) findViewById(R.id.e4_31);
        mf4_32 = (ViewGroup) findViewById(R.id.f4_32);
        mg4_33 = (ViewGroup) findViewById(R.id.g4_33);
        ma4_34 = (ViewGroup) findViewById(R.id.a4_34);
        mb4_35 = (ViewGroup) findViewById(R.id.b4_35);

        mc5_36 = (ViewGroup) findViewById(R.id.c5_36);


        initWhiteKey(mc0_1, "C0");
        initWhiteKey(md0_2, "D0");
        initWhiteKey(me0_3, "E0");
        initWhiteKey(mf0_4, "F0");
        initWhiteKey(mg0_5, "G0");
        initWhiteKey(ma0_6, "A0");
        initWhiteKey(mb0_7, "B0");

        initWhiteKey(mc1_8, "C1");
        initWhiteKey(md1_9, "D1");
        initWhiteKey(me1_10, "E1");
        initWhiteKey(mf1_11, "F1");
        initWhiteKey(mg1_12, "G1");
        initWhiteKey(ma1_13, "A1");
        initWhiteKey(mb1_14, "B1");

        initWhiteKey(mc2_15, "C2");
        initWhiteKey(md2_16, "D2");
        initWhiteKey(me2_17, "E2");
        initWhiteKey(mf2_18, "F2");
        initWhiteKey(mg2_19, "G2");
        initWhiteKey(ma2_20, "A2");
        initWhiteKey(mb2_21, "B2");

        initWhiteKey(mc3_22, "C3");
        initWhiteKey(md3_23, "D3");
        initWhiteKey(me3_24, "E3");
        initWhiteKey(mf3_25, "F3");
        initWhiteKey(mg3_26, "G3");
        initWhiteKey(ma3_27, "A3");
        initWhiteKey(mb3_28, "B3");

        initWhiteKey(mc4_29, "C4");
        initWhiteKey(md4_30, "D4");
        initWhiteKey(me4_31, "E4");
        initWhiteKey(mf4_32, "F4");
        initWhiteKey(mg4_33, "G4");
        initWhiteKey(ma4_34, "A4");
        initWhiteKey(mb4_35, "B4");

        initWhiteKey(mc5_36, "C5");
    }

    /**
     * Creates 25 black keys, each anchored to the white key on its left; E and B keys get none.
     * The ids 1–25 become their keys in the touch hit set.
     */
    private void initBlackKeys() {
        // Black keys
        mC0_1 = createBlackKey(mc0_1, "C#0", 1);
        mD0_2 = createBlackKey(md0_2, "D#0", 2);
        mF0_3 = createBlackKey(mf0_4, "F#0", 3);
        mG0_4 = createBlackKey(mg0_5, "G#0", 4);
        mA0_5 = createBlackKey(ma0_6, "A#0", 5);

        mC1_6 = createBlackKey(mc1_8, "C#1", 6);
        mD1_7 = createBlackKey(md1_9, "D#1", 7);
        mF1_8 = createBlackKey(mf1_11, "F#1", 8);
        mG1_9 = createBlackKey(mg1_12, "G#1", 9);
        mA1_10 = createBlackKey(ma1_13, "A#1", 10);

        mC2_11 = createBlackKey(mc2_15, "C#2", 11);
        mD2_12 = createBlackKey(md2_16, "D#2", 12);
        mF2_13 = createBlackKey(mf2_18, "F#2", 13);
        mG2_14 = createBlackKey(mg2_19, "G#2", 14);
        mA2_15 = createBlackKey(ma2_20, "A#2", 15);

        mC3_16 = createBlackKey(mc3_22, "C#3", 16);
        mD3_17 = createBlackKey(md3_23, "D#3", 17);
        mF3_18 = createBlackKey(mf3_25, "F#3", 18);
        mG3_19 = createBlackKey(mg3_26, "G#3", 19);
        mA3_20 = createBlackKey(ma3_27, "A#3", 20);

        mC4_21 = createBlackKey(mc4_29, "C#4", 21);
        mD4_22 = createBlackKey(md4_30, "D#4", 22);
        mF4_23 = createBlackKey(mf4_32, "F#4", 23);
        mG4_24 = createBlackKey(mg4_33, "G#4", 24);
        mA4_25 = createBlackKey(ma4_34, "A#4", 25);
    }

    //region Method
    private void initWhiteKey(final ViewGroup key, String name){

        // Posted so it runs once the key is attached and the row has a height. key.getWidth() is
        // ignored because initMembers already seeded the default, so the width is default ×
        // keySize (30 × 2 = 60 px).
        key.post(new Runnable() {
            @Override
            public void run() {
                key.setLayoutParams(new LinearLayout.LayoutParams((int) (getWhiteKeyDefaultSize(key.getWidth()) * keySize), flWhiteKeys.getHeight()));
            }
        });

        // setPressKeys and playKey read this tag back to choose the sound.
        key.setTag(name);

        keys.put(name, key);
    }

    private ViewGroup createBlackKey(final ViewGroup whiteKey, String name, int id){
        // The id passed in becomes the key in the SparseArray that refreshKeysPressed and
        // setPressKeys share.
        final FrameLayout blackKey = new FrameLayout(getContext());
        blackKey.setId(id);
        // Re-applies the black key size after each layout, so keySize changes reach black keys
        // with no explicit call.
        blackKey.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setSizeBlackKey(blackKey);
            }
        });
        // Re-centres the black key after each layout of its white key, so it follows white key
        // resizes.
        whiteKey.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                orderBlackKeys(blackKey, whiteKey);
            }
        });
        blackKey.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        blackKey.setBackgroundResource(R.drawable.key_black);

        blackKey.setTag(name);

        flBlackKeys.addView(blackKey);
        keys.put(name, blackKey);

        // text view
        float scale = getResources().getDisplayMetrics().density;
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER));
        textView.setTextSize((int) getResources().getDimension(R.dimen.key_black_text_font_size) / scale);
        textView.setTextColor(Color.parseColor("#efefef"));
        textView.setText(name.replace("#", ""));
        textView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        blackKey.addView(textView);

        return blackKey;
    }

    private void orderBlackKeys(ViewGroup blackKeys, ViewGroup whiteKeys) {
        // Centres the black key on the white key's right edge: with white left 60, width 60 and
        // black width 48, x = 60 + 60 − 24 = 96, straddling the boundary at 120.
        ViewHelper.setX(blackKeys, whiteKeys.getLeft() + whiteKeys.getWidth() - blackKeys.getWidth()/2f);
    }

    private void setSizeBlackKey(ViewGroup key){
        // Width is black default × keySize (24 × 2 = 48 px); height is 60% of the white row.
        setSize(key, (int)(getBlackKeyDefaultSize(key.getWidth()) * keySize), (int)(flWhiteKeys.getHeight() * 0.6f));
    }

    // the layout listeners run after every layout: setting an unchanged size would relayout again, frame after frame
    private void setSize(View view, int width, int height){
        if (view.getLayoutParams().width != width || view.getLayoutParams().height != height)
            view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

   private void initSeekBar(){
       // Full keyboard width over strip width. It needs mSeekBar already laid out, because a zero
       // strip width would make this infinite.
       proportion = (getWhiteKeyDefaultSize(-1) * 36 * keySize) / mSeekBar.getWidth();


       // The thumb width is the visible share of the strip: windowWidth / proportion, so 1080 / 4
       // = 270 px, half of a 540 px strip when half the keyboard is on screen.
       setSize(mThumb, (int) (windowWidth / proportion), mSeekBar.getHeight());

       float thumbX = ViewHelper.getX(mThumb);
       float thumbWidth = mThumb.getWidth();

       float seekBarX = ViewHelper.getX(mSeekBar);
       float seekBarWidth = mSeekBar.getWidth();

       // Same edge clamps as the drag handler, applied after layout so a resize cannot leave the
       // thumb outside the strip.
       if (thumbX + thumbWidth > seekBarX + seekBarWidth) {
           ViewHelper.setTranslationX(mThumb, seekBarX + seekBarWidth - thumbWidth);
           ViewHelper.setTranslationX(flKeys, -(flWhiteKeys.getWidth() - windowWidth));
       }

       if (thumbX < seekBarX){
           ViewHelper.setTranslationX(mThumb, seekBarX);
           ViewHelper.setTranslationX(flKeys, 0);
       }
   }

    /**
     * Deselects every key in both rows; it shares this view's lock with setPressKeys and
     * refreshKeysPressed.
     */
    synchronized private void clearKeysPressed(){
        if (flWhiteKeys != null) {
            for (int j = 0; j < flWhiteKeys.getChildCount(); j++) {
                View child = flWhiteKeys.getChildAt(j);
                if (child != null) child.setSelected(false);
            }
        }

        if (flBlackKeys != null) {
            for (int j = 0; j < flBlackKeys.getChildCount(); j++) {
                View child = flBlackKeys.getChildAt(j);
                if (child != null) child.setSelected(false);
            }
        }
    }

    /**
     * Compares the hit set with the current selection: keys missing from the set are deselected,
     * and keys newly in it are selected, vibrated and sounded. A key already selected stays
     * silent, so a held finger sounds once. A null set leaves every key as it is.
     */
    synchronized private void setPressKeys(SparseArray<View> keys){
        if (keys == null) return;

        if (flWhiteKeys != null) {
            for (int j = 0; j < flWhiteKeys.getChildCount(); j++) {
                View child = flWhiteKeys.getChildAt(j);
                if (child != null)
                    if (keys.get(child.getId()) == null) {
                        child.setSelected(false);
                    } else {
                        if (!child.isSelected()){
                            child.setSelected(true);

                            if (isVibrate) vibrator.vibrate(5);
                            playSound((String) child.getTag());
                        }
                    }
            }
        }

        if (flBlackKeys != null) {
            for (int j = 0; j < flBlackKeys.getChildCount(); j++) {
                View child = flBlackKeys.getChildAt(j);
                if (child != null)
                    if (keys.get(child.getId()) == null) {
                        child.setSelected(false);
                    } else {
                        if (!child.isSelected()){
                            child.setSelected(true);

                            if (isVibrate) vibrator.vibrate(5);
                            playSound((String)child.getTag());
                        }
                    }
            }
        }
    }

    /**
     * Builds the set of keys under every tracked pointer. A pointer above the black row's height
     * can hit a black key, and one below it can hit a white key; a y exactly equal to that height
     * hits neither. Pointers missing from mActivePointers are skipped.
     */
    synchronized private void refreshKeysPressed(MotionEvent event){

        try {
            SparseArray<View> listKey = null;

            int pointerCount = event.getPointerCount();
            for (int actionIndex = 0; actionIndex < pointerCount; actionIndex++) {
                // Created lazily inside the loop, so an event with no pointers passes null and
                // setPressKeys changes nothing.
                if (listKey == null) listKey = new SparseArray<View>();

                int pointerId = event.getPointerId(actionIndex);
                PointF f = mActivePointers.get(pointerId);
                if (f != null){
                    f.x = event.getX(actionIndex);
                    f.y = event.getY(actionIndex);
                }

                if (f != null){
                    float x = f.x;
                    float y = f.y;

                    // Black key
                    if (flBlackKeys != null){
                        for (int j = 0; j < flBlackKeys.getChildCount(); j++) {
                            View child = flBlackKeys.getChildAt(j);
                            if (child != null)
                                if (ViewHelper.getX(child) < x && ViewHelper.getX(child) + child.getWidth() > x && y < flBlackKeys.getHeight() && listKey.get(child.getId()) == null) {
                                        listKey.append(child.getId(), child);
                                }
                        }
                    }

                    // White key
                    if (flWhiteKeys != null){
                        for (int j = 0; j < flWhiteKeys.getChildCount(); j++) {
                            View child = flWhiteKeys.getChildAt(j);
                            if (child != null) {
                                // White keys are tested only below the black row's height, so a
                                // touch over a black key's area never also presses the white key
                                // beneath.
                                if (ViewHelper.getX(child) < x && ViewHelper.getX(child) + child.getWidth() > x && y > flBlackKeys.getHeight() && listKey.get(child.getId()) == null) {
                                    listKey.append(child.getId(), child);
                                }
                            }
                        }
                    }
                }
            }

            // Any failure during hit-testing is printed and swallowed, which leaves the previous
            // selection in place.
            setPressKeys(listKey);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a key's name to its SoundUtil.Sounds constant through one chain of comparisons; a name
     * that matches nothing leaves sound null.
     */
    private void playSound(String key){
        SoundUtil.Sounds sound = null;

        if (key.equals("C0")){sound = SoundUtil.Sounds.a1;}
        else if (key.equals("D0")){sound = SoundUtil.Sounds.a2;}
        else if (key.equals("E0")){sound = SoundUtil.Sounds.a3;}
        else if (key.equals("F0")){sound = SoundUtil.Sounds.a4;}
        else if (key.equals("G0")){sound = SoundUtil.Sounds.a5;}
        else if (key.equals("A0")){sound = SoundUtil.Sounds.a6;}
        else if (key.equals("B0")){sound = SoundUtil.Sounds.a7;}

        else if (key.equals("C1")){sound = SoundUtil.Sounds.a8;}
        else if (key.equals("D1")){sound = SoundUtil.Sounds.a9;}
        else if (key.equals("E1")){sound = SoundUtil.Sounds.a10;}
        else if (key.equals("F1")){sound = SoundUtil.Sounds.a11;}
        else if (key.equals("G1")){sound = SoundUtil.Sounds.a12;}
        else if (key.equals("A1")){sound = SoundUtil.Sounds.a13;}
        else if (key.equals("B1")){sound = SoundUtil.Sounds.a14;}

        else if (key.equals("C2")){sound = SoundUtil.Sounds.a15;}
        else if (key.equals("D2")){sound = SoundUtil.Sounds.a16;}
        else if (key.equals("E2")){sound = SoundUtil.Sounds.a17;}
        else if (key.equals("F2")){sound = SoundUtil.Sounds.a18;}
        else if (key.equals("G2")){sound = SoundUtil.Sounds.a19;}
        else if (key.equals("A2")){sound = SoundUtil.Sounds.a20;}
        else if (key.equals("B2")){sound = SoundUtil.Sounds.a21;}

        else if (key.equals("C3")){sound = SoundUtil.Sounds.a22;}
        else if (key.equals("D3")){sound = SoundUtil.Sounds.a23;}
        else if (key.equals("E3")){sound = SoundUtil.Sounds.a24;}
        else if (key.equals("F3")){sound = SoundUtil.Sounds.a25;}
        else if (key.equals("G3")){sound = SoundUtil.Sounds.a26;}
        else if (key.equals("A3")){sound = SoundUtil.Sounds.a27;}
        else if (key.equals("B3")){sound = SoundUtil.Sounds.a28;}

        else if (key.equals("C4")){sound = SoundUtil.Sounds.a29;}
        else if (key.equals("D4")){sound = SoundUtil.Sounds.a30;}
        else if (key.equals("E4")){sound = SoundUtil.Sounds.a31;}
        else if (key.equals("F4")){sound = SoundUtil.Sounds.a32;}
        else if (key.equals("G4")){sound = SoundUtil.Sounds.a33;}
        else if (key.equals("A4")){sound = SoundUtil.Sounds.a34;}
        else if (key.equals("B4")){sound = SoundUtil.Sounds.a35;}

        else if (key.equals("C5")){sound = SoundUtil.Sounds.a36;}
        
        // Black key
        else if (key.equals("C#0")){sound = SoundUtil.Sounds.b1;}
        else if (key.equals("D#0")){sound = SoundUtil.Sounds.b2;}
        else if (key.equals("F#0")){sound = SoundUtil.Sounds.b3;}
        else if (key.equals("G#0")){sound = SoundUtil.Sounds.b4;}
        else if (key.equals("A#0")){sound = SoundUtil.Sounds.b5;}

        else if (key.equals("C#1")){sound = SoundUtil.Sounds.b6;}
        else if (key.equals("D#1")){sound = SoundUtil.Sounds.b7;}
        else if (key.equals("F#1")){sound = SoundUtil.Sounds.b8;}
        else if (key.equals("G#1")){sound = SoundUtil.Sounds.b9;}
        else if (key.equals("A#1")){sound = SoundUtil.Sounds.b10;}

        else if (key.equals("C#2")){sound = SoundUtil.Sounds.b11;}
        else if (key.equals("D#2")){sound = SoundUtil.Sounds.b12;}
        else if (key.equals("F#2")){sound = SoundUtil.Sounds.b13;}
        else if (key.equals("G#2")){sound = SoundUtil.Sounds.b14;}
        else if (key.equals("A#2")){sound = SoundUtil.Sounds.b15;}

        else if (key.equals("C#3")){sound = SoundUtil.Sounds.b16;}
        else if (key.equals("D#3")){sound = SoundUtil.Sounds.b17;}
        else if (key.equals("F#3")){sound = SoundUtil.Sounds.b18;}
        else if (key.equals("G#3")){sound = SoundUtil.Sounds.b19;}
        else if (key.equals("A#3")){sound = SoundUtil.Sounds.b20;}

        else if (key.equals("C#4")){sound = SoundUtil.Sounds.b21;}
        else if (key.equals("D#4")){sound = SoundUtil.Sounds.b22;}
        else if (key.equals("F#4")){sound = SoundUtil.Sounds.b23;}
        else if (key.equals("G#4")){sound = SoundUtil.Sounds.b24;}
        else if (key.equals("A#4")){sound = SoundUtil.Sounds.b25;}

        // The listener hears every name, even one with no matching sound, and it is told before
        // playback starts.
        if (onPlayListener != null) onPlayListener.onPlay(key);
        if (sound != null) soundUtil.playSound(sound);
    }

    /**
     * Built once, then reused. Progress counts tenths above keySizeMin, so the range is 0–20 for
     * 1.0–3.0, and keySize 2.0 starts at progress 10.
     */
    private PopupWindow getPopupWindowsSizeView(){
        if (mSizeView == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popup_view = inflater.inflate(R.layout.view_resize_size, null);

            SeekBar sizeView = (SeekBar) popup_view.findViewById(R.id.seekBar);
            sizeView.setThumbOffset(5);
            sizeView.setMax((int)((keySizeMax - keySizeMin) * 10));
            sizeView.setProgress((int)(keySize * 10 - keySizeMin * 10));

            sizeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Inverse of the progress mapping: progress 15 gives (15 + 10) / 10 = 2.5.
                    // White keys resize at once, black keys follow through their layout listeners,
                    // and the value is saved.
                    keySize = (progress + keySizeMin * 10) / 10;

                    initWhiteKeys();

                    Settings.setSizeOfPiano(getContext(), keySize);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // A background drawable is set alongside outside-touchable, so a touch outside the
            // popup can dismiss it.
            mSizeView = new PopupWindow(popup_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mSizeView.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            mSizeView.setOutsideTouchable(true);
            mSizeView.setTouchable(true);
        }

        return mSizeView;
    }

    /**
     * First call wins; later arguments are ignored, so passing -1 just reads the stored value.
     */
    private float getBlackKeyDefaultSize(float size){
        if (blackKeyDefaultSize == -1) blackKeyDefaultSize = size;

        return blackKeyDefaultSize;
    }

    private float getWhiteKeyDefaultSize(float size){
        if (whiteKeyDefaultSize == -1) whiteKeyDefaultSize = size;

        return whiteKeyDefaultSize;
    }
    //endregion

    //region Public methods
    public void setShowPianoOptions(boolean show){
        // INVISIBLE rather than GONE keeps their space, so the keys do not move when the options
        // toggle.
        if (show){
            mResize.setVisibility(View.VISIBLE);
            mSeekBar.setVisibility(View.VISIBLE);
        } else {
            mResize.setVisibility(View.INVISIBLE);
            mSeekBar.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isVibrate() {
        return isVibrate;
    }

    public void setVibrate(boolean isVibrate) {
        this.isVibrate = isVibrate;
    }

    /**
     * Selects and sounds a key by name without vibration and without clearing other keys; callers
     * clear with clearKeySelected or clearAllKeysSelected. An unknown name does nothing.
     */
    public void playKey(String key){
        ViewGroup k = keys.get(key);

        if (k != null){
            k.setSelected(true);
            playSound((String)k.getTag());

            float keyPostion = ViewHelper.getX(k);
            float thumbPostion = ViewHelper.getX(mThumb);
            float thumbWidth = mThumb.getWidth();
            float seekBarPostion = ViewHelper.getX(mSeekBar);
            float seekBarWidth = mSeekBar.getWidth();

            // The key counts as visible when its x lies within the thumb's span scaled by
            // proportion. With the thumb at 0–270 and proportion 4, keys from 0 to 1080 are
            // visible; a key at 1500 gives delta 375, so the thumb moves +375 and flKeys −1500.
            if (keyPostion < proportion * thumbPostion || keyPostion > proportion * (thumbPostion + thumbWidth)) {
                float delta = keyPostion / proportion - thumbPostion;

                ViewHelper.setTranslationX(mThumb, thumbPostion + delta);
                ViewHelper.setTranslationX(flKeys, ViewHelper.getX(flKeys) - proportion * delta);

                mSeekBar.setTag(keyPostion);
            }

            // Edge clamps matching the drag handler, tested with the thumb values read before this
            // call's move.
            if (thumbPostion + thumbWidth > seekBarPostion + seekBarWidth) {
                ViewHelper.setTranslationX(mThumb, seekBarPostion + seekBarWidth - thumbWidth);
                ViewHelper.setTranslationX(flKeys, -(flWhiteKeys.getWidth() - windowWidth));
            }

            if (thumbPostion < seekBarPostion){
                ViewHelper.setTranslationX(mThumb, seekBarPostion);
                ViewHelper.setTranslationX(flKeys, 0);
            }
        }
    }

    /**
     * Deselects each listed key that is found; a null array is ignored.
     */
    public void clearKeySelected(String[] keyArray){
        if (keyArray != null){
            ViewGroup k = null;
            for (int i = 0; i < keyArray.length; i++) {
                if (keyArray[i] != null) k = keys.get(keyArray[i]);
                if (k != null) k.setSelected(false);
            }
        }
    }

    /**
     * Public entry to the same reset as a touch release, except mActivePointers is kept.
     */
    public void clearAllKeysSelected(){
        clearKeysPressed();
    }

    public void setOnPlayListener(OnPlayListener listener){
        onPlayListener = listener;
    }

    public void setKeySize(float size){
        keySize = size;
        initWhiteKeys();
    }

    /**
     * The key is prefixed with className so several screens can store their pianos in one Bundle;
     * restore uses -1 to mean no saved value.
     */
    public void onSaveInstanceState(String className, Bundle outState){
        outState.putFloat(className + "thumb_x", ViewHelper.getX(mThumb));
    }

    public void onRestoreInstanceState(String className, Bundle savedInstanceState){
        mThumbX = savedInstanceState.getFloat(className + "thumb_x", -1);
    }
    //endregion

    // White keys
    ViewGroup mc0_1, md0_2, me0_3, mf0_4, mg0_5, ma0_6, mb0_7; // White keys 1
    /**
     * Filled by initWhiteKeys from the layout; touch handling reaches keys through the row
     * children and the keys map, not through these fields.
     */
    ViewGroup mc1_8, md1_9, me1_10, mf1_11, mg1_12, ma1_13, mb1_14; // White keys 2
    ViewGroup mc2_15, md2_16, me2_17, mf2_18, mg2_19, ma2_20, mb2_21; // White keys 3
    ViewGroup mc3_22, md3_23, me3_24, mf3_25, mg3_26, ma3_27, mb3_28; // White keys 4
    ViewGroup mc4_29, md4_30, me4_31, mf4_32, mg4_33, ma4_34, mb4_35; // White keys 5
    ViewGroup mc5_36; // White keys 6

    // Black keys
    ViewGroup mC0_1, mD0_2, mF0_3, mG0_4, mA0_5;
    /**
     * Assigned from createBlackKey; key lookups go through the keys map and flBlackKeys children
     * rather than these fields.
     */
    ViewGroup mC1_6, mD1_7, mF1_8, mG1_9, mA1_10;
    ViewGroup mC2_11, mD2_12, mF2_13, mG2_14, mA2_15;
    ViewGroup mC3_16, mD3_17, mF3_18, mG3_19, mA3_20;
    ViewGroup mC4_21, mD4_22, mF4_23, mG4_24, mA4_25;

    // Interface
    public interface OnPlayListener{
        /**
         * Receives the note name, such as "C4" or "C#4", of every key played by touch or by
         * playKey.
         */
        void onPlay(String key);
    }
}
