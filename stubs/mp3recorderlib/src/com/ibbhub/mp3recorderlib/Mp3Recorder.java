/*
 * Stand-in for com.ibbhub:mp3recorderlib, which no registry serves: records 16-bit mono PCM from
 * android.media.AudioRecord on a thread and encodes it to MP3 with jump3r.
 */
package com.ibbhub.mp3recorderlib;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.ibbhub.mp3recorderlib.listener.AudioRecordListener;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Mp3Recorder implements IAudioRecorder {
    private static final String TAG = "Mp3Recorder";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 128;

    private volatile AudioRecordListener mListener;
    private volatile boolean mRecording;
    private Thread mThread;

    @Override
    public void start(final String path) {
        final LameEncoder encoder = new LameEncoder(
                new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minSize, encoder.getPCMBufferSize()));
        record.startRecording();
        mRecording = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] pcm = new short[encoder.getPCMBufferSize() / 2];
                byte[] pcmBytes = new byte[pcm.length * 2];
                byte[] mp3 = new byte[encoder.getMP3BufferSize()];
                try (OutputStream out = new FileOutputStream(path)) {
                    while (mRecording) {
                        int read = record.read(pcm, 0, pcm.length);
                        if (read <= 0) {
                            continue;
                        }
                        long sum = 0;
                        for (int i = 0; i < read; i++) {
                            sum += pcm[i] * pcm[i];
                            pcmBytes[2 * i] = (byte) pcm[i];
                            pcmBytes[2 * i + 1] = (byte) (pcm[i] >> 8);
                        }
                        AudioRecordListener listener = mListener;
                        if (listener != null) {
                            double mean = (double) sum / read;
                            listener.onGetVolume(mean > 1 ? (int) (10 * Math.log10(mean)) : 0);
                        }
                        out.write(mp3, 0, encoder.encodeBuffer(pcmBytes, 0, read * 2, mp3));
                    }
                    out.write(mp3, 0, encoder.encodeFinish(mp3));
                } catch (IOException e) {
                    Log.e(TAG, "Recording failed", e);
                } finally {
                    encoder.close();
                    record.stop();
                    record.release();
                }
            }
        });
        mThread.start();
    }

    @Override
    public void stop() {
        mRecording = false;
        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
    }

    @Override
    public void setAudioListener(AudioRecordListener listener) {
        mListener = listener;
    }
}
