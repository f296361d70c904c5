/*
 * Records MP3 audio into the app's audio cache directory through one lazily created Mp3Recorder,
 * and builds, checks and deletes file paths there. startMP3Recorder creates the recorder if needed
 * and sets isRecording, and stopMP3Recorder clears it, so a stop needs an earlier start. format is
 * never changed here, so every suffix is .mp3.
 */
package com.cyneza.geo.mp3;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import com.cyneza.geo.utils.Utils;
import com.ibbhub.mp3recorderlib.IAudioRecorder;
import com.ibbhub.mp3recorderlib.Mp3Recorder;
import com.ibbhub.mp3recorderlib.listener.AudioRecordListener;

import java.io.File;

public class AudioRecorder {
    private final static String TAG = "AudioRecorder";

    private final static int AMR_FORMAT = 0;
    private final static int MP3_FORMAT = 1;

    private static int format = MP3_FORMAT;

    private static MediaRecorder mRecorder = null;
    private static IAudioRecorder mMP3Recorder = null;

    private static boolean isRecording = false;

    public static void initMP3Instance() {
        if (mMP3Recorder == null) {
            Log.d("com.cyneza.geo", "new Recorder!");
            mMP3Recorder = new Mp3Recorder();
        }
    }

    public static void startMP3Recorder(String fileName, Context context) {
        initMP3Instance();
        // Writes to <cache dir>/<fileName>.mp3 with no prefix. For example fileName "fly_sound_7"
        // gives the file that existFile, deleteRecordFile and getMP3FilePath find for id "7".
        mMP3Recorder.start(Utils.getAudioCacheDir(context).getPath() + File.separator + fileName + ".mp3");
        isRecording = true;

        // The listener only logs volume levels.
        mMP3Recorder.setAudioListener(new AudioRecordListener() {
            @Override
            public void onGetVolume(int volume) {
                Log.d(TAG, "onGetVolume: -->" + volume);
            }
        });
    }

    /**
     * mMP3Recorder stays null until startMP3Recorder or initMP3Instance has run, so this must
     * follow one of them.
     */
    public static void stopMP3Recorder() {
        mMP3Recorder.stop();
        isRecording = false;
    }

    public static boolean isRecording() {
        return isRecording;
    }

    public static boolean existFile(Context context, String audioID) {
        String suffix = "";
        if (format == MP3_FORMAT) {
            suffix = ".mp3";
        } else {
            suffix = ".amr";
        }
        Log.d(TAG, "suffix: " + suffix);
        File storageDir = Utils.getAudioCacheDir(context);
        // Looks for fly_sound_<id>.mp3, the same name that getMP3FilePath builds.
        File file = new File(storageDir.getPath() + File.separator + "fly_sound_" + audioID + suffix);
        return file.exists();
    }

    public static void deleteRecordFile(Context context, String audioID) {
        String suffix = "";
        if (format == MP3_FORMAT) {
            suffix = ".mp3";
        } else {
            suffix = ".amr";
        }

        File storageDir = Utils.getAudioCacheDir(context);
        File file = new File(storageDir.getPath() + File.separator + "fly_sound_" + audioID + suffix);
        // A missing file is skipped, and nothing is reported either way.
        if (file.exists()) {
            file.delete();
        }
    }

    public static String getRecordPath(Context context, String audioID) {
        String suffix = "";
        if (format == MP3_FORMAT) {
            suffix = ".mp3";
        } else {
            suffix = ".amr";
        }
        File storageDir = Utils.getAudioCacheDir(context);
        // Unlike the other lookups, this one uses the id without the fly_sound_ prefix, and it
        // returns null when no such file exists.
        File file = new File(storageDir.getPath() + File.separator + audioID + suffix);
        if (file.exists()) {
            return file.getPath();
        } else {
            return null;
        }
    }

    public static String getMP3FilePath(Context context, String audioID) {
        String suffix = "";
        if (format == MP3_FORMAT) {
            suffix = ".mp3";
        } else {
            suffix = ".amr";
        }
        // Builds the path whether or not the file exists, and getAudioIDStr passes the id through
        // unchanged.
        return Utils.getAudioCacheDir(context).getPath() + File.separator + "fly_sound_" + getAudioIDStr(audioID) + suffix;
    }

    public static String getAudioIDStr(String audioID) {
        return audioID;
    }

    public interface OnRecordStateListener {

        void onRecordStop();
    }
}
