/*
 * Loads one homework's questions from the server, chosen by the intent's homework id and finished
 * flag, and shows each as a page of mQuestionPager. For unfinished homework the record bar drives
 * AudioRecorder: record toggles recording, play_record plays the saved MP3, and submit uploads it
 * through HomeworkDao, closing the screen when the result code is zero. For finished homework the
 * bar is hidden and each page shows its evaluation, its score and a button that plays the recorded
 * answer. All playback goes through playAudio and stopAudio, which keep at most one button
 * selected through mPlayingView; the player's stop and complete callbacks reset that button.
 */
package com.cyneza.geo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.cyneza.geo.adapter.ViewPagerAdapter;
import com.cyneza.geo.dao.HomeworkDao;
import com.cyneza.geo.http.ResponseListener;
import com.cyneza.geo.model.QuestionItem;
import com.cyneza.geo.mp3.AudioRecorder;
import com.cyneza.geo.mp3.MP3Player;
import com.cyneza.geo.utils.Constants;
import com.cyneza.geo.utils.Utils;
import com.cyneza.geo.views.QuestionPageTransformer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;

/**
 * One homework's questions as pages. Unfinished homework is answered by recording, played back
 * and submitted; finished homework shows each recorded answer with its evaluation and score.
 */
public class FlySoundActivity extends BaseActivity implements View.OnClickListener, MP3Player.OnPlayStateListener {
    private final String TAG = "FlySoundActivity";

    ViewPager mQuestionPager;
    View mRecordBtn;
    /**
     * Keys both the questions request and every AudioRecorder call, so each homework has its own
     * recording.
     */
    String mHomeworkId;
    /**
     * Decides which questions request is made and whether pages show answers or the record bar; it
     * is false when the extra is absent.
     */
    boolean isFinished;
    /**
     * Null until the questions response arrives, and showQuestions only runs after it is set.
     */
    List<QuestionItem> mQuestions;
    /**
     * The play button of the audio being played, or null.
     */
    View mPlayingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTBar(R.layout.fly_sound_layout);
        initToolbar();
        setToolbarTitle(getString(R.string.footer_homework));
        setHomeAsUpVisible(true);

        mHomeworkId = getIntent().getStringExtra(Constants.KEY_HOMEWORK_ID);
        isFinished = getIntent().getBooleanExtra(Constants.HOMEWORK_FINISHED, false);
        initViews();
        initData();
    }

    void initViews() {
        mQuestionPager = findViewById(R.id.question_pager);
        mQuestionPager.setPageTransformer(false, new QuestionPageTransformer(this));
        // The record bar is only for unfinished homework; finished pages carry their own answer
        // player instead.
        findViewById(R.id.record_bar).setVisibility(isFinished ? View.GONE : View.VISIBLE);
        mRecordBtn = findViewById(R.id.record);
        mRecordBtn.setOnClickListener(this);
        findViewById(R.id.play_record).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    /**
     * Builds the query as key=value from KEY_HOMEWORK_ID and the id, and one listener serves both
     * requests. A null response, or one without a data array, leaves the pager empty.
     */
    void initData() {
        ResponseListener listener = new ResponseListener(this) {
            @Override
            public void onSuccess(int code, JsonObject response) throws IOException, JSONException {
                super.onSuccess(code, response);
                if (response != null) {
                    JsonArray data = response.getAsJsonArray("data");
                    if (data == null) return;
                    Type type = new TypeToken<List<QuestionItem>>() {}.getType();
                    // Gson turns the data array into the question list, which replaces mQuestions
                    // outright rather than adding to it.
                    mQuestions = new Gson().fromJson(data, type);
                    // The view work is passed to notifyUIUpdate rather than done directly inside
                    // the response callback.
                    notifyUIUpdate(new Runnable() {
                        @Override
                        public void run() {
                            showQuestions();
                        }
                    });
                }
            }
        };
        if (isFinished) {
            HomeworkDao.getFinishedQuestions(Constants.KEY_HOMEWORK_ID + "=" + mHomeworkId, listener);
        } else {
            HomeworkDao.getUnfinishedQuestions(Constants.KEY_HOMEWORK_ID + "=" + mHomeworkId, listener);
        }
    }

    /**
     * Makes one page per question. Each page is inflated fresh from question_item, with
     * convertView ignored, and bound to its QuestionItem.
     */
    void showQuestions() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(mQuestions.size());
        adapter.setOnPagerViewCreator(new ViewPagerAdapter.OnPagerViewCreator() {
            @Override
            public View doCreateView(View convertView, int pos) {
                final QuestionItem item = mQuestions.get(pos);
                View view = LayoutInflater.from(FlySoundActivity.this).inflate(R.layout.question_item, null);
                ((TextView) view.findViewById(R.id.question_title)).setText(item.title);
                ((TextView) view.findViewById(R.id.question)).setText(item.question);
                ((TextView) view.findViewById(R.id.teacher)).setText(item.teacher);
                ((TextView) view.findViewById(R.id.date)).setText(item.date);
                // When the image is null or empty, no load is made and the layout's own image
                // stays.
                if (item.image != null && item.image.length() != 0) {
                    Utils.setImgVDrawable(item.image, view.findViewById(R.id.question_image));
                }
                // Each page's listen button plays that question's audio and stays selected while
                // it plays.
                view.findViewById(R.id.play_question).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudio(item.audio, v);
                    }
                });
                // Only finished homework has an evaluation, a score and a recorded answer;
                // unfinished pages hide the whole answer bar.
                if (isFinished) {
                    ((TextView) view.findViewById(R.id.evaluation)).setText(item.evaluation);
                    ((TextView) view.findViewById(R.id.score)).setText(String.valueOf(item.score));
                    view.findViewById(R.id.play_answer).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playAudio(item.answer, v);
                        }
                    });
                } else {
                    view.findViewById(R.id.answer_bar).setVisibility(View.GONE);
                }
                return view;
            }
        });
        mQuestionPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // One handler serves the record bar's three buttons. play_record plays the recording only
        // when AudioRecorder finds one for this homework; otherwise it shows a toast asking the
        // user to record first.
        if (R.id.record == v.getId()) {
            record();
        } else if (R.id.play_record == v.getId()) {
            if (AudioRecorder.existFile(this, mHomeworkId)) {
                playAudio(AudioRecorder.getMP3FilePath(this, mHomeworkId), v);
            } else {
                Utils.makeToast(this, getString(R.string.tip_record_first));
            }
        } else if (R.id.submit == v.getId()) {
            submit();
        }
    }

    /**
     * Starts recording the answer, or stops it when it is recording. Asks for RECORD_AUDIO first.
     */
    void record() {
        // A tap while recording always stops the recording, whatever the permission state.
        if (AudioRecorder.isRecording()) {
            AudioRecorder.stopMP3Recorder();
            mRecordBtn.setSelected(false);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // This branch only asks for the permission; recording starts on a later tap, once the
            // permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            // Playback is stopped and its button cleared before recording starts.
            stopAudio();
            AudioRecorder.startMP3Recorder(Constants.RECORD_CACHE_FILE + mHomeworkId, this);
            mRecordBtn.setSelected(true);
        }
    }

    /**
     * Stops a running recording first, so the upload takes the finished recording, and refuses
     * with a toast when no recording exists. Success needs a non-null response whose code is 0; it
     * then toasts and finishes, while any other reply leaves the screen open for another try.
     */
    void submit() {
        if (AudioRecorder.isRecording()) {
            record();
        }
        if (!AudioRecorder.existFile(this, mHomeworkId)) {
            Utils.makeToast(this, getString(R.string.tip_record_first));
            return;
        }
        File audio = new File(AudioRecorder.getMP3FilePath(this, mHomeworkId));
        HomeworkDao.submitAudioHomework(mHomeworkId, audio, new ResponseListener(this) {
            @Override
            public void onSuccess(int code, JsonObject response) throws IOException, JSONException {
                super.onSuccess(code, response);
                if (response != null && response.get("code").getAsInt() == 0) {
                    notifyMessage(getString(R.string.tip_submit_success));
                    notifyUIUpdate(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Plays path and marks button as playing; a tap on the button that is playing stops it.
     */
    void playAudio(String path, View button) {
        // Read before stopAudio, because stopAudio clears the playing button's selection. A tap on
        // a different button stops the current sound and starts the new one.
        boolean wasPlaying = button.isSelected();
        stopAudio();
        if (!wasPlaying) {
            try {
                MP3Player.startPlayer(path, this);
                button.setSelected(true);
                mPlayingView = button;
            } catch (IOException e) {
                Log.d(TAG, "Cannot play " + path);
            }
        }
    }

    /**
     * onPlayStop is called directly, so the button is reset whether or not the player reports a
     * stop.
     */
    void stopAudio() {
        MP3Player.releasePlayer();
        onPlayStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AudioRecorder.isRecording()) {
            AudioRecorder.stopMP3Recorder();
        }
        stopAudio();
    }

    @Override
    public void onPlayStop() {
        if (mPlayingView != null) {
            mPlayingView.setSelected(false);
            mPlayingView = null;
        }
    }

    @Override
    public void onPlayComplete() {
        onPlayStop();
    }

    /**
     * The other player events need no change to the buttons.
     */
    @Override
    public void onPlayFirstStart() {
    }

    @Override
    public void onPlayPause() {
    }

    @Override
    public void onPlayResume() {
    }

    @Override
    public void onPlayPrepared(int totalDuration) {
    }

    @Override
    public void onPlayUpdate(int currentDuration) {
    }
}
