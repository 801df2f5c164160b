/*
 * onPressToSpeakBtnTouch receives the press button's touch events. ACTION_DOWN starts an
 * AudioRecord and a background thread that writes the raw bytes to a cache file. Release and
 * cancel go through stopRecording, which first waits for that thread to finish. The volatile
 * recording flag is the only signal between the UI thread and the writer thread. The output has no
 * header; PcmToWavUtil built with the same rate, channel and encoding constants can wrap it.
 */
package com.zalmero.app.util.voice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmero.app.R;
import com.zalmero.app.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hold-to-talk recorder: records 16 kHz mono 16-bit PCM while the button is pressed, shows itself
 * while recording, and hands the .pcm file and its length in seconds to the callback on release.
 * Sliding above the button cancels.
 */
public class EaseVoiceRecorderView extends LinearLayout {

    /**
     * At 16000 samples per second with mono 16-bit samples, one second of recording takes 32000
     * bytes.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    private TextView hintView;
    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * Written on the UI thread and read by the writer thread in its loop, so it must be volatile
     * for the stop to be seen.
     */
    private volatile boolean recording;
    private File pcmFile;
    private long startTime;

    public EaseVoiceRecorderView(Context context) {
        this(context, null);
    }

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.widget_voice_recorder, this, true);
        hintView = findViewById(R.id.tvVoiceHint);
    }

    /**
     * Returning true for down, move, up and cancel keeps the gesture on this button, so the later
     * events still arrive.
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Y is relative to the pressed view, so a negative value means the finger is above
                // its top edge.
                hintView.setText(event.getY() < 0 ? R.string.dlg_voice_release_cancel : R.string.dlg_voice_up_cancel);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                // Nothing is recording, for example after an earlier cancel, so there is nothing
                // to finish.
                if (!recording) {
                    return true;
                }
                if (event.getY() < 0) {
                    discard();
                    return true;
                }
                // The length is cut down to whole seconds. A 0.8 s press gives 0, and that file is
                // deleted with a toast. A 1.9 s press gives 1 and is delivered.
                int seconds = stopRecording();
                if (seconds < 1) {
                    pcmFile.delete();
                    Toast.makeText(getContext(), R.string.dlg_voice_short, Toast.LENGTH_SHORT).show();
                } else if (callback != null) {
                    callback.onVoiceRecordComplete(pcmFile.getAbsolutePath(), seconds);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                discard();
                return true;
            default:
                return false;
        }
    }

    private void startRecording() {
        // A new press while a recording is still running throws the old recording away first.
        if (recording) {
            discard();
        }
        pcmFile = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".pcm");
        // The buffer uses the device minimum but is never smaller than 2048 bytes; the thread
        // reads in chunks of this size.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING), 2048);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        audioRecord.startRecording();
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        // The thread works on its own copies of the recorder and file, so a later recording that
        // replaces the fields cannot change what this thread writes.
        final AudioRecord record = audioRecord;
        final File file = pcmFile;
        recordThread = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            try (FileOutputStream out = new FileOutputStream(file)) {
                while (recording) {
                    int n = record.read(buffer, 0, buffer.length);
                    if (n > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
                LogUtils.v("EaseVoiceRecorderView", "record failed: " + e);
            }
        });
        recordThread.start();
        hintView.setText(R.string.dlg_voice_up_cancel);
        setVisibility(View.VISIBLE);
    }

    /** Stops the recording, waits for the file to be complete, returns the length in seconds. */
    private int stopRecording() {
        if (!recording) {
            return 0;
        }
        recording = false;
        try {
            // Joining first lets the last read finish and the file close before the recorder is
            // stopped and released.
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
        setVisibility(View.INVISIBLE);
        // Measured from startTime on the elapsed-realtime clock, which does not jump when the wall
        // clock is changed.
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    /**
     * Does nothing when nothing is recording; otherwise it stops the recording and deletes the
     * partial file.
     */
    private void discard() {
        if (recording) {
            stopRecording();
            pcmFile.delete();
        }
    }
}
