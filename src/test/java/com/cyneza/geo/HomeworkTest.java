/*
 * Robolectric tests for the homework tab and FlySoundActivity, run against a learning server that
 * TestSupport starts before each test. They check the homework lists and which screen each row
 * opens, the question pages for both kinds of homework, recording a sine tone to MP3 and
 * submitting it, and how playback toggles, ends, and is stopped by recording or by leaving the
 * screen. The shadow media player records every source it plays, and the recorder and player are
 * stopped after each test.
 */
package com.cyneza.geo;

import static com.cyneza.geo.TestSupport.login;
import static com.cyneza.geo.TestSupport.texts;
import static com.cyneza.geo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.cyneza.geo.mp3.AudioRecorder;
import com.cyneza.geo.mp3.MP3Player;
import com.cyneza.geo.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import de.sciss.jump3r.lowlevel.LameDecoder;

import java.io.File;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import learningserver.LearningServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {
    private LearningServer server;
    /**
     * Every data source given to the shadow player, in order; assertPlaying checks the last one.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Each clip reports 60000 ms with no preparation delay, and the 61-second idle in the
        // playback test relies on that duration to reach the end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
    }

    @After
    public void tearDown() {
        // AudioRecorder and MP3Player are driven through static calls, so anything a test leaves
        // running is stopped here before the next test.
        if (AudioRecorder.isRecording()) {
            AudioRecorder.stopMP3Recorder();
        }
        MP3Player.releasePlayer();
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    @Test
    public void homeworkTabListsBothKindsAndOpensHomework() throws Exception {
        login("amy", "amy123");
        GEOMainActivity main = Robolectric.buildActivity(GEOMainActivity.class).setup().get();
        main.findViewById(R.id.homework_page).performClick();
        ListView unfinished = main.findViewById(R.id.unfinished_list);
        ListView finished = main.findViewById(R.id.finished_list);
        // The unfinished list is checked by laid-out rows, while the finished list is only
        // counted, because it stays hidden until its tab is picked.
        waitFor(() -> unfinished.getChildCount() == 2 && finished.getCount() == 2);
        // Each row gives its title, its category and its button text, in list order.
        assertEquals(List.of("Read Aloud Good Morning Song", "Morning Songs", "Do it",
                "Retell The Three Little Pigs", "Fairy Tales", "Do it"), texts(unfinished));
        assertEquals(View.GONE, finished.getVisibility());

        main.findViewById(R.id.right_tab).performClick();
        waitFor(() -> finished.getChildCount() == 2);
        assertEquals(View.GONE, unfinished.getVisibility());
        assertEquals(List.of("Sing Twinkle Twinkle Little Star", "Bedtime Songs", "100",
                "Answer Questions on The Lion and the Mouse", "Animal Fables", "85"), texts(finished));
        // A score of 100 gets its own art, and 85 gets the plain score art.
        assertEquals(R.drawable.score_100, scoreArt(finished.getChildAt(0)));
        assertEquals(R.drawable.score, scoreArt(finished.getChildAt(1)));
        // Tapping a finished row's score must open that homework in finished mode.
        finished.getChildAt(1).findViewById(R.id.score_bg).performClick();
        assertOpens(main, "H104", true);

        main.findViewById(R.id.left_tab).performClick();
        assertEquals(View.VISIBLE, unfinished.getVisibility());
        assertEquals(View.GONE, finished.getVisibility());
        unfinished.getChildAt(1).findViewById(R.id.do_homework).performClick();
        assertOpens(main, "H102", false);

        // After answerAll is given an empty body, reopening the tab must leave both lists at two
        // rows rather than clearing them.
        HttpServer empty = TestSupport.answerAll("");
        main.findViewById(R.id.home_page).performClick();
        main.findViewById(R.id.homework_page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitForResponses();
        assertEquals("empty answers keep the lists", List.of(2, 2), List.of(unfinished.getCount(), finished.getCount()));
        empty.stop(0);
    }

    @Test
    public void listsThatArriveAfterLeavingShowNothing() throws Exception {
        login("amy", "amy123");
        ActivityController<GEOMainActivity> main = Robolectric.buildActivity(GEOMainActivity.class).setup();
        synchronized (server) { // the stand-in answers once this block ends
            main.get().findViewById(R.id.homework_page).performClick();
            main.pause().stop().destroy();
        }
        TestSupport.waitForResponses();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void unfinishedHomeworkIsRecordedAsMp3AndSubmitted() throws Exception {
        login("amy", "amy123");
        FlySoundActivity fly = open("H101", false);
        ViewPager pager = fly.findViewById(R.id.question_pager);
        waitFor(() -> pager.getChildCount() == 2);
        View page = pager.getChildAt(0);
        assertEquals(List.of("Verse One", "Listen and read the first verse aloud.", "Ms Green", "2024-03-04", "Listen"),
                texts(page));
        assertEquals(List.of("Verse Two", "Listen and read the second verse aloud.", "Ms Green", "2024-03-04", "Listen"),
                texts(pager.getChildAt(1)));
        page.findViewById(R.id.play_question).performClick();
        assertPlaying("https://media.learning.example/mp3/good-morning-song.mp3");

        // Submitting before any recording must only show a toast and keep the screen open.
        fly.findViewById(R.id.submit).performClick();
        assertEquals(fly.getString(R.string.tip_record_first), ShadowToast.getTextOfLatestToast());
        assertFalse(fly.isFinishing());

        View record = fly.findViewById(R.id.record);
        // Without the permission, the first tap only requests it and records nothing.
        record.performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(fly).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(AudioRecorder.isRecording());

        AtomicLong samples = new AtomicLong();
        // Feeds a 440 Hz sine of amplitude 12000 at 44100 samples per second. samples carries the
        // phase from one read to the next, and each read sleeps 5 ms to pace the recorder thread.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * (samples.get() + i) / 44100));
                }
                samples.addAndGet(size);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        shadowOf(fly.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        record.performClick();
        assertTrue(record.isSelected());
        // More than 44100 samples means over one second of audio has been recorded before the
        // stop.
        waitFor(() -> samples.get() > 44100);
        record.performClick();
        assertFalse(record.isSelected());

        // The recording must be the only file in the cache folder, and play_record must play
        // exactly that file.
        File[] recordings = Utils.getAudioCacheDir(fly).listFiles();
        assertEquals(1, recordings.length);
        fly.findViewById(R.id.play_record).performClick();
        assertPlaying(recordings[0].getPath());

        // Against an HTML error page the submit must fail without closing the screen; once
        // TestSupport.pointAt is given the server's port, the same submit must succeed.
        HttpServer errorPage = TestSupport.answerAll("<html><body>502 Bad Gateway</body></html>");
        fly.findViewById(R.id.submit).performClick();
        TestSupport.waitForResponses();
        assertFalse(fly.isFinishing());
        errorPage.stop(0);
        TestSupport.pointAt(server.port());
        fly.findViewById(R.id.submit).performClick();
        waitFor(fly::isFinishing);
        assertEquals(fly.getString(R.string.tip_submit_success), ShadowToast.getTextOfLatestToast());
        // Fetches the upload back from the server under the homework's file name.
        byte[] mp3 = new URL("http://127.0.0.1:" + server.port() + "/uploads/H101.mp3").openStream().readAllBytes();
        // An MP3 frame starts with 11 set sync bits: every bit of the first byte and the top three
        // bits of the second.
        assertEquals(0xFF, mp3[0] & 0xFF);
        assertEquals(0xE0, mp3[1] & 0xE0);
        // At 128 kbit/s one second is 16000 bytes, so 44100 samples expect about 16000 bytes; the
        // file must fall between half and double that.
        long expected = samples.get() * 128000 / 8 / 44100;
        assertTrue(mp3.length + " bytes for " + expected, mp3.length > expected / 2 && mp3.length < expected * 2);
        // A decoded peak above 6000, which is half the tone's amplitude, shows that the tone was
        // encoded rather than silence.
        assertTrue(peak(mp3) > 6000);
    }

    @Test
    public void finishedHomeworkShowsAnswersWithoutRecordBar() throws Exception {
        login("amy", "amy123");
        FlySoundActivity fly = open("H104", true);
        ViewPager pager = fly.findViewById(R.id.question_pager);
        waitFor(() -> pager.getChildCount() == 2);
        assertEquals(View.GONE, fly.findViewById(R.id.record_bar).getVisibility());
        View page = pager.getChildAt(0);
        assertEquals(List.of("The Trap", "Who helped the lion out of the trap?", "Mr Brown", "2024-02-27", "Listen", "Answer",
                "Good answer, speak a little louder", "80"), texts(page));
        assertEquals(List.of("The Lesson", "What does the story teach us?", "Mr Brown", "2024-02-27", "Listen", "Answer",
                "Very good thinking", "90"), texts(pager.getChildAt(1)));
        page.findViewById(R.id.play_answer).performClick();
        assertPlaying("https://media.learning.example/answers/h104-q1.mp3");
    }

    @Test
    public void playTogglesAndEndsAndRecordingOrLeavingStopsIt() throws Exception {
        login("ben", "ben123");
        ActivityController<FlySoundActivity> controller = controller("H201", false);
        FlySoundActivity fly = controller.get();
        ViewPager pager = fly.findViewById(R.id.question_pager);
        waitFor(() -> pager.getChildCount() == 2);
        View play = pager.getChildAt(0).findViewById(R.id.play_question);
        play.performClick();
        waitFor(MP3Player::isPlaying);
        assertTrue(play.isSelected());
        // A second tap on the playing button stops playback and clears the button's selection.
        play.performClick();
        assertFalse(MP3Player.isPlaying() || play.isSelected());

        play.performClick();
        // Idling past the 60 s duration the clip reports lets playback complete, and completion
        // must also clear the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(MP3Player.isPlaying() || play.isSelected());

        play.performClick();
        waitFor(MP3Player::isPlaying);
        shadowOf(fly.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Starting a recording must stop the playback first, and destroying the activity must then
        // stop the recording.
        fly.findViewById(R.id.record).performClick();
        assertTrue(AudioRecorder.isRecording());
        assertFalse(MP3Player.isPlaying() || play.isSelected());
        controller.destroy();
        assertFalse(AudioRecorder.isRecording());
    }

    private FlySoundActivity open(String homeworkId, boolean finished) {
        return controller(homeworkId, finished).get();
    }

    /**
     * The extra keys are written out here, so they must equal the constants FlySoundActivity reads
     * for the homework id and the finished flag; setup runs the activity through create, start and
     * resume.
     */
    private static ActivityController<FlySoundActivity> controller(String homeworkId, boolean finished) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlySoundActivity.class)
                .putExtra("homeworkId", homeworkId).putExtra("homework_finished", finished);
        return Robolectric.buildActivity(FlySoundActivity.class, intent).setup();
    }

    private void assertPlaying(String source) throws Exception {
        waitFor(MP3Player::isPlaying);
        // toDataSource turns the path or address into the form the shadow player was given, so the
        // two compare equal.
        assertEquals("playing " + source, DataSource.toDataSource(source), played.get(played.size() - 1));
    }

    private static int scoreArt(View row) {
        // Returns the drawable resource that the row's score image was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.score_bg)).getDrawable()).getCreatedFromResId();
    }

    private static void assertOpens(GEOMainActivity main, String homeworkId, boolean finished) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FlySoundActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(homeworkId, intent.getStringExtra("homeworkId"));
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(finished, intent.getBooleanExtra("homework_finished", !finished));
    }

    private static int peak(byte[] mp3) throws Exception {
        // The decoder reads from a file path, so the bytes are written to a temp file, which is
        // deleted at the end.
        File file = File.createTempFile("answer", ".mp3");
        Files.write(file.toPath(), mp3);
        LameDecoder decoder = new LameDecoder(file.getPath());
        ByteBuffer pcm = ByteBuffer.allocate(4608);
        int peak = 0;
        // Scans the first ten decodes, each written into the 4608-byte buffer and read there as
        // 16-bit samples.
        for (int frame = 0; frame < 10; frame++) {
            decoder.decode(pcm, true);
            for (int i = 0; i < pcm.capacity(); i += 2) {
                // Samples are little-endian: the low byte is masked to 0..255, and the high byte,
                // sign-extended and shifted, supplies the sign. For example, the bytes 0x18 and
                // 0xFC give -1000.
                peak = Math.max(peak, Math.abs((short) ((pcm.get(i) & 0xFF) | (pcm.get(i + 1) << 8))));
            }
        }
        decoder.close();
        file.delete();
        return peak;
    }
}
