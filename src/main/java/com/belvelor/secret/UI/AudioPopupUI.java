/*
 * Runs a record, review and send popup for a short voice clip. show checks the microphone and
 * storage permissions, inflates the popup and routes its buttons to onClick, which steps state
 * from 1 (ready) to 2 (recording) to 3 (completed). While recording, a Handler tick every 100 ms
 * drives updateTimer, which refreshes the clock, samples amplitude and stops the recorder at the
 * limit. stopRecording ends the recorder and the ticks and either keeps the file or deletes it and
 * closes the popup. Closing after send hands the file's Uri to the owning activity through
 * AudioPopupListener.
 */
package com.belvelor.secret.UI;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belvelor.secret.MenuActivity;
import com.belvelor.secret.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AudioPopupUI implements View.OnClickListener {
    private PopupWindow popupWindow;
    private View popupView;
    private Button cancelButton;
    private TextView timerView;
    private Button actionButton;
    private File outputFile;
    private MediaRecorder recorder;
    private Activity activity;
    private int state = 0;  // 1. ready, 2. recording, 3. completed
    private AudioPopupUI selfRef;
    private long startTime = 0;
    /**
     * Set by the send button; each popup starts with it false.
     */
    private static boolean shouldSend = false;
    private AudioPopupListener listener;

    /**
     * Ring buffer of the last 100 amplitude samples; at one sample per 100 ms tick it spans about
     * ten seconds.
     */
    private int[] amplitudes = new int[100];
    private int amplitudeIndex = 0;
    private ImageButton playButton;
    private FrameLayout playerContainer;
    /**
     * Set when the limit stop runs; while it is true, later ticks past the limit do nothing.
     */
    boolean timeLimitReached = false;

    public AudioPopupUI(Activity activity) {
        state = 1;
        this.activity = activity;
        this.selfRef = this;
        // The activity must be a MenuActivity; any other Activity makes this cast throw
        // ClassCastException.
        this.listener = (MenuActivity) activity;
    }

    /**
     * Returns true only if both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are granted; otherwise it
     * requests both under code 500 and returns false, so show does nothing and has to be called
     * again after the user answers.
     */
    private boolean checkPermissions() {

        if( ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
            return true;
        } else {
            ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 500);
        }

        return false;
    }

    private File createOutputFile() {
        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US);
        // The millisecond timestamp in the name keeps recordings made in quick succession apart,
        // all inside a VoiceRecorder folder on external storage.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceRecorder/RECORDING_" + df.format(new Date()) + ".m4a");
    }

    private void startRecording() {

        // MediaRecorder needs the source, then the output format, then the encoder, in that order;
        // this sets an MPEG-4 container with HE-AAC at 48 kbit/s and 16 kHz sampling.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
        recorder.setAudioEncodingBitRate(48000);
        recorder.setAudioSamplingRate(16000);

        outputFile = createOutputFile();
        // The folder is created before prepare so the recorder can open its output file there.
        outputFile.getParentFile().mkdirs();

        recorder.setOutputFile(outputFile.getAbsolutePath());

        try {
            recorder.prepare();
            recorder.start();
            // updateTimer measures elapsed time from this mark on the same monotonic clock, which
            // ignores wall-clock changes.
            startTime = SystemClock.elapsedRealtime();
            handler.postDelayed(tickRunnable, 100);
        } catch (IOException e) {
            // A recorder that cannot prepare is discarded as on cancel, so no stop reaches it.
            stopRecording(false);
        }
    }

    /**
     * Bound to the Looper of the thread that constructs the popup; posting ticks and removing them
     * in stopRecording must go through this same Handler.
     */
    private Handler handler = new Handler();
    private Runnable tickRunnable = new Runnable() {
        @Override public void run() {
            // Reposted before the update, so a stop inside the update removes this repost.
            handler.postDelayed(tickRunnable, 100);
            updateTimer();
        }
    };

    private synchronized void updateTimer() {

        // Elapsed ms split into minutes, seconds and tenths; e.g. 65432 ms gives m = 1, s = 65 %
        // 60 = 5, ms = 654 % 10 = 4, shown as 1:05.4.
        long time = startTime < 0 ? 0 : (SystemClock.elapsedRealtime() - startTime);
        int m = (int)(time / 60000);
        int s = (int)(time / 1000) % 60;
        int ms = (int)(time/100) % 10;
        // recordings are limited to about ten seconds
        if( time > 10100 && timeLimitReached == false ) {
            // Does on the UI thread what the stop button does: keep the file, move to state 3 and
            // relabel the button for sending.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeLimitReached = true;
                    stopRecording(true);
                    state = 3;
                    actionButton.setText("전송");
                }
            });
        } else if( time <= 10100 ){

            timerView.setText(m + ":" + (s < 10 ? "0" + s : s) + "." + ms);

            // Samples only while a recorder exists; the index wraps from 99 back to 0, overwriting
            // the oldest value.
            if( recorder != null ) {
                amplitudes[amplitudeIndex] = recorder.getMaxAmplitude();
                if( amplitudeIndex >= amplitudes.length - 1 ) {
                    amplitudeIndex = 0;
                } else {
                    amplitudeIndex++;
                }
            }
        }
    }

    public void show() {

        if( checkPermissions() ) {
            shouldSend = false;
            RelativeLayout mainLayout = (RelativeLayout) activity.findViewById(R.id.audio_popup);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupView = inflater.inflate(R.layout.audio_popup, mainLayout);
            popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 50);
            // Runs on any dismissal, whether from cancel or send; only a dismissal after the send
            // button has set shouldSend passes the file on.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if( shouldSend ) {
                        listener.onAudioReady(Uri.fromFile(outputFile));
                    }
                }
            });

            createOutputFile();

            timerView = (TextView) popupView.findViewById(R.id.timer);
            cancelButton = (Button) popupView.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(this);
            actionButton = (Button) popupView.findViewById(R.id.multi_button);
            actionButton.setOnClickListener(this);
            playButton = (ImageButton) popupView.findViewById(R.id.playButton);
            playButton.setOnClickListener(this);

            playerContainer = (FrameLayout) popupView.findViewById(R.id.playerContainer);
        }
    }

    /**
     * With shouldSave the recorder is stopped so the file is finalised and the popup stays open
     * for playback and send; without it the recorder is released, the file deleted and the popup
     * dismissed. With no recorder it still clears the timer and, when not saving, dismisses.
     */
    protected void stopRecording(boolean shouldSave) {
        if( recorder != null ) {
            // A cancelled recording is released unstopped: its file is deleted below.
            if( shouldSave ) {
                recorder.stop();
            }
            recorder.release();
            recorder = null;
        }
        // Clearing startTime and removing pending ticks freezes the timer display at its last
        // value.
        startTime = 0;

        handler.removeCallbacks(tickRunnable);

        if( !shouldSave && outputFile != null ) {
            outputFile.delete();
        }

        if( !shouldSave ) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() ) {
            case R.id.cancel_button:
                stopRecording(false);
                break;
            case R.id.multi_button:
                // One button advances the state: 1 starts recording, 2 stops and keeps the file, 3
                // marks the clip for sending and closes the popup, which fires the dismiss
                // listener.
                if( state == 1 ) {
                    startRecording();
                    state = 2;
                    actionButton.setText("중지");
                } else if( state == 2 ) {
                    stopRecording(true);
                    state = 3;
                    actionButton.setText("전송");
                } else if( state == 3 ) {
                    shouldSend = true;
                    popupWindow.dismiss();
                }
                break;

            case R.id.playButton:
                // A new MediaPlayer plays the saved file on each press; any failure, such as no
                // file having been recorded yet, is printed and ignored.
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(outputFile.getPath());
                    mp.prepare();
                    mp.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
