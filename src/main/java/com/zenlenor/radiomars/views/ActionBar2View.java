/*
 * Inflates a header holding volume-down and volume-up buttons and a seek bar, and keeps the bar in
 * step with the system music stream. At build time the bar's range is set to the stream's maximum
 * and its position to the current level. Each button touch moves the stream one step and reads the
 * new level back into the bar, while moving the bar writes its value straight to the stream. The
 * currentVolume field is shared by all three listeners, and setProgressLevelSeekBar lets outside
 * code move the bar.
 */
package com.zenlenor.radiomars.views;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zenlenor.radiomars.R;

public class ActionBar2View extends LinearLayout {

    private View mView;
    private Context mContext;
    private ImageView mTurnDownVolumeBtn;
    private ImageView mTurnUpVolumeBtn;
    private SeekBar mSeekBarChangeVolume;

    AudioManager audio;
    int currentVolume,maxVolume;

    public ActionBar2View(Context context) {
        super(context);
        init(context);
    }

    public ActionBar2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_header2, this);
        mTurnDownVolumeBtn = (ImageView)mView.findViewById(R.id.btn_turn_down_volume);
        mTurnUpVolumeBtn = (ImageView)mView.findViewById(R.id.btn_turn_up_volume);
        mSeekBarChangeVolume = (SeekBar)mView.findViewById(R.id.seekBar_change_volume);
        mSeekBarChangeVolume.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));

        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Using the stream maximum as the bar maximum maps progress one to one onto volume steps;
        // with a maximum of 15, the bar runs from 0 to 15.
        maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mSeekBarChangeVolume.setMax(maxVolume);

        currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // No change listener is attached yet at this point, so this first setProgress only moves
        // the bar and writes nothing back to the stream.
        mSeekBarChangeVolume.setProgress(currentVolume);
        mSeekBarChangeVolume.refreshDrawableState();
        Log.i("currentVolume", ""+currentVolume);

        // In the layout editor no listeners are attached, so the preview only shows the starting
        // bar position.
        if(!isInEditMode()){
            mTurnDownVolumeBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // This runs for every touch event the button receives, not only a finished
                    // click, and each call moves the stream one step down, stopping at zero.
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);

                    // The level is read back rather than decremented locally, because the audio
                    // manager clamps it to the stream's range.
                    currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mSeekBarChangeVolume.setProgress(currentVolume);
                    mSeekBarChangeVolume.refreshDrawableState();
                    // Returning false leaves the event unconsumed, so the button's own touch
                    // handling still sees it.
                    return false;
                }
            });

            mTurnUpVolumeBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // This matches the volume-down handler but raises the level, stopping at the
                    // stream maximum.
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mSeekBarChangeVolume.setProgress(currentVolume);
                    mSeekBarChangeVolume.refreshDrawableState();
                    return false;
                }
            });

            mSeekBarChangeVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // The value i is already within 0 to maxVolume because of setMax. The fromUser
                    // flag b is not checked, so progress set from code also writes the stream
                    // volume, with a feedback sound.
                    currentVolume = i;
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    Log.i("SEEKBAR", "onStartTrackingTouch");
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Log.i("SEEKBAR", "onStopTrackingTouch");
                }
            });
        }
    }

    /**
     * Because the change listener writes every progress change to the music stream, calling this
     * after construction also sets the system volume to currentLevel.
     */
    public void setProgressLevelSeekBar(int currentLevel){
        Log.i("Volume","Changed Volume : "+currentLevel);
        mSeekBarChangeVolume.setProgress(currentLevel);
        mSeekBarChangeVolume.refreshDrawableState();
    }

}
