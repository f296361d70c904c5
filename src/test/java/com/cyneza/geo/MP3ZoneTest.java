/*
 * Exercises the MP3 zone: a two-page pager holding the series list and the track list, a looping
 * banner, a player bar with a seek bar, and a popup that filters a series' tracks by book. setUp
 * registers fake media durations with ShadowMediaPlayer, logs in, builds the activity and waits
 * for the two series rows; tearDown destroys the activity and stops the server. Time-driven
 * behaviour such as page scrolls, the player bar sliding in and a track playing to its end is
 * advanced with idleFor on the main looper's clock. Player state is read through
 * activity.isPlaying(), the selected state of the play buttons and MP3PlayerManager's playing
 * track.
 */
package com.cyneza.geo;

import static android.os.Looper.getMainLooper;
import static com.cyneza.geo.TestSupport.texts;
import static com.cyneza.geo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.ASSERT;

import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyneza.geo.mp3.MP3Player;
import com.cyneza.geo.mp3.MP3PlayerManager;
import com.cyneza.geo.views.LoopViewPager;
import com.cyneza.geo.views.ShadowDrawable;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import learningserver.LearningServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MP3ZoneTest {
    /**
     * Base URL of the series tracks; each track registered below is matched by its full URL.
     */
    private static final String MEDIA = "https://media.learning.example/mp3/";

    private LearningServer server;
    private ActivityController<MP3ZoneActivity> controller;
    private MP3ZoneActivity activity;
    private ListView series;
    private ListView tracks;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The durations give the shown end times: 200,000 ms is 03:20, 83,000 ms is 01:23 and
        // 125,000 ms is 02:05.
        addMedia("https://cdn.example/mp3/traveling_light.mp3", 200_000);
        addMedia(MEDIA + "good-morning-song.mp3", 83_000);
        addMedia(MEDIA + "wake-up-and-stretch.mp3", 125_000);
        TestSupport.login("amy", "amy123");
        controller = Robolectric.buildActivity(MP3ZoneActivity.class).setup();
        activity = controller.get();
        series = activity.findViewById(R.id.course_list);
        tracks = activity.findViewById(R.id.chapter_list);
        pager = activity.findViewById(R.id.mp3_viewpager);
        // The series come from the server, so tests wait until both rows are laid out.
        waitFor(() -> series.getChildCount() == 2);
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    @Test
    public void playerShadowPageSwitchAndBannerOutline() throws Exception {
        // The shadow's vertical offset and blur both derive from this dimension.
        int radius = px(R.dimen.x20);
        ShadowDrawable shadow = (ShadowDrawable) activity.findViewById(R.id.shadow_view).getBackground();
        shadow.setBounds(0, 0, 200, 100);
        Canvas canvas = new Canvas();
        shadow.draw(canvas);
        ShadowCanvas.RoundRectPaintHistoryEvent shape = shadowOf(canvas).getDrawnRoundRect(0);
        // With bounds 0,0,200,100 the round rect starts at y = radius, so it spans from radius
        // down to the bottom edge.
        assertEquals(new RectF(0, radius, 200, 100), shape.rect);
        assertEquals(0x99000000, shadowOf(shape.paint).getShadowColor());
        assertEquals(3f, shadowOf(shape.paint).getShadowDy(), 0);
        assertEquals(radius, shadowOf(shape.paint).getShadowRadius(), 0);

        openSeries(0, "Good Morning Song", "Wake Up and Stretch");
        // 400 ms of looper time ends the page scroll; computeScroll applies the scroller's
        // position to scrollX.
        idleFor(400);
        pager.computeScroll();
        assertEquals(pager.getWidth(), pager.getScrollX());
        activity.onBackPressed();
        // The back scroll is still under way after 200 ms and has reached page 0 after 350 ms in
        // total.
        idleFor(200);
        pager.computeScroll();
        assertTrue("ViewPager's own scroll ends at 200 ms", pager.getScrollX() > 0);
        idleFor(150);
        pager.computeScroll();
        assertEquals(0, pager.getScrollX());

        // The on-screen banner image is clipped to a rounded outline of x540 by x347 with corner
        // radius x4.
        View image = onScreen(banner()).findViewById(R.id.item_view);
        Outline outline = new Outline();
        image.getOutlineProvider().getOutline(image, outline);
        Rect rect = new Rect();
        assertTrue(outline.getRect(rect));
        assertEquals(new Rect(0, 0, px(R.dimen.x540), px(R.dimen.x347)), rect);
        assertEquals(px(R.dimen.x4), outline.getRadius(), 0);
        assertTrue(image.getClipToOutline());
    }

    @Test
    public void bannerPagesLoopFromRealItemOne() {
        ViewPager banner = banner();
        // Pages sit one step apart, so a page's distance from scrollX divided by step is its
        // offset from the current item.
        int step = banner.getWidth() + banner.getPageMargin();
        assertEquals(5, banner.getChildCount());
        for (int i = 0; i < banner.getChildCount(); i++) {
            View page = banner.getChildAt(i);
            int position = banner.getCurrentItem() + (page.getLeft() - banner.getScrollX()) / step;
            // Tags hold the real item index and positions wrap modulo 3; for example, current item
            // 4 plus offset 1 gives position 5, tag 2.
            assertEquals(Integer.valueOf(position % 3), page.getTag());
            assertTrue(page.findViewById(R.id.banner_play).hasOnClickListeners());
        }
        // The page on screen carries tag 1, so the loop starts on real item one.
        assertEquals(Integer.valueOf(1), onScreen(banner).getTag());
    }

    @Test
    public void bannerPlaysAndItsButtonFollowsThePlayer() throws Exception {
        ViewPager banner = banner();
        View play = onScreen(banner).findViewById(R.id.banner_play);
        View barPlay = activity.findViewById(R.id.play);
        play.performClick();
        // Idling runs the player's preparation, after which the bar shows and the end time reads
        // 03:20.
        idleFor(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mp3_player).getVisibility());
        assertEquals("03:20", text(R.id.end_time));
        assertTrue(play.isSelected() && barPlay.isSelected() && activity.isPlaying());
        // Only the tapped banner's button is selected; the other banner pages stay off.
        for (int i = 0; i < banner.getChildCount(); i++) {
            View other = banner.getChildAt(i).findViewById(R.id.banner_play);
            assertEquals(other == play, other.isSelected());
        }

        // The bar button and the banner button mirror each other in both directions while playing
        // and pausing.
        barPlay.performClick();
        assertFalse(play.isSelected() || activity.isPlaying());
        barPlay.performClick();
        assertTrue(play.isSelected() && activity.isPlaying());
        play.performClick();
        assertFalse(barPlay.isSelected() || activity.isPlaying());
        play.performClick();
        idleFor(0);
        assertTrue("tapping the paused banner plays it on", barPlay.isSelected() && activity.isPlaying());

        // Running 200,000 ms plays the banner track to its end: both buttons turn off and the
        // next-track tip shows.
        idleFor(200_000);
        assertFalse(play.isSelected() || barPlay.isSelected());
        assertEquals(activity.getString(R.string.play_next_tip), ShadowToast.getTextOfLatestToast());

        openSeries(0, "Good Morning Song", "Wake Up and Stretch");
        // Playing a track from the list turns the banner's button off.
        tracks.performItemClick(tracks.getChildAt(0), 0, 0);
        idleFor(0);
        assertEquals("Good Morning Song", text(R.id.track_name));
        assertEquals("01:23", text(R.id.end_time));
        assertTrue(barPlay.isSelected() && tracks.getChildAt(0).findViewById(R.id.item_play).isSelected());
        assertFalse(play.isSelected());
    }

    @Test
    public void seriesOpenTracksOfTheirChosenBook() throws Exception {
        openSeries(0, "Good Morning Song", "Wake Up and Stretch");
        assertEquals(1, pager.getCurrentItem());
        TextView title = ((View) tracks.getParent()).findViewById(R.id.toolbar_title);
        assertEquals("Sing Along Songs", title.getText().toString());
        // Tapping the series title opens a popup grid listing that series' books.
        GridView books = openBookFilter(title);
        assertEquals(List.of("Morning Songs", "Bedtime Songs"), texts(books));
        // Picking a book closes the popup and requests that book's tracks.
        books.performItemClick(books.getChildAt(1), 1, 1);
        assertFalse(popup().isShowing());
        TestSupport.waitForResponses();
        tracks.performItemClick(tracks.getChildAt(0), 0, 0);
        // The tracks have been answered but the looper is not idled, so the tap must play the row
        // still on screen.
        assertEquals("a tap before the list refreshes plays the track shown", "Good Morning Song",
                MP3PlayerManager.getInstance().getPlayingTrack().trackName);
        waitFor(() -> trackNames().equals(List.of("Twinkle Twinkle Little Star", "Sleepy Moon Lullaby")));

        // a track that can't be opened, then another: players in a wrong state throw, as on a device
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ASSERT));
        // Opening the first track fails with an IOException, while the second is registered at
        // 95,000 ms.
        ShadowMediaPlayer.addException(DataSource.toDataSource(MEDIA + "twinkle-twinkle-little-star.mp3"),
                new IOException("unreachable"));
        addMedia(MEDIA + "sleepy-moon-lullaby.mp3", 95_000);
        tracks.performItemClick(tracks.getChildAt(0), 0, 0);
        tracks.performItemClick(tracks.getChildAt(1), 1, 1);
        // Tapping the failing track and then the working one leaves the second one playing.
        idleFor(0);
        assertEquals("Sleepy Moon Lullaby", text(R.id.track_name));
        assertTrue(activity.isPlaying());

        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        openSeries(1, "The Three Little Pigs", "Jack and the Beanstalk");
        assertEquals("Listen and Read Stories", title.getText().toString());
        assertEquals(List.of("Fairy Tales", "Animal Fables"), texts(openBookFilter(title)));
        popup().dismiss();

        activity.onBackPressed();
        // Back on series 0 the tracks are still the Bedtime Songs ones, so each series keeps the
        // book chosen for it.
        openSeries(0, "Twinkle Twinkle Little Star", "Sleepy Moon Lullaby");
    }

    @Test
    public void tracksPlayPauseSeekAndMoveOn() throws Exception {
        openSeries(0, "Good Morning Song", "Wake Up and Stretch");
        View bar = activity.findViewById(R.id.mp3_player);
        View barPlay = activity.findViewById(R.id.play);
        View row = tracks.getChildAt(0);
        tracks.performItemClick(row, 0, 0);
        // The player bar starts x296 below its place and slides to 0 within 500 ms.
        assertEquals(px(R.dimen.x296), bar.getTranslationY(), 0);
        idleFor(0);
        assertEquals(List.of("Good Morning Song", "Sing Along Songs", "Morning Songs", "00:00", "01:23"),
                List.of(text(R.id.track_name), text(R.id.series_name), text(R.id.book_name),
                        text(R.id.curr_time), text(R.id.end_time)));
        SeekBar seekBar = activity.findViewById(R.id.player_skbar);
        // The seek bar's maximum is the track's duration in ms.
        assertEquals(83_000, seekBar.getMax());
        idleFor(500);
        assertEquals(0, bar.getTranslationY(), 0);
        assertTrue(barPlay.isSelected() && row.findViewById(R.id.item_play).isSelected());

        tracks.performItemClick(row, 0, 0);
        // Tapping the playing row pauses, and tapping it again resumes below.
        assertFalse(barPlay.isSelected() || row.findViewById(R.id.item_play).isSelected() || activity.isPlaying());
        tracks.performItemClick(row, 0, 0);
        assertTrue(barPlay.isSelected() && row.findViewById(R.id.item_play).isSelected() && activity.isPlaying());
        barPlay.performClick();
        assertFalse(activity.isPlaying());
        barPlay.performClick();
        assertTrue(activity.isPlaying());

        // Touches run along the bar's vertical middle, from x = 10 to half its width.
        float y = seekBar.getHeight() / 2f;
        touch(seekBar, MotionEvent.ACTION_DOWN, 10, y);
        touch(seekBar, MotionEvent.ACTION_MOVE, seekBar.getWidth() / 2f, y);
        int dragged = seekBar.getProgress();
        // Half of 83,000 is 41,500, so progress is above 30,000 while dragging, and playback
        // pauses during the drag.
        assertTrue(dragged > 30_000 && !activity.isPlaying());
        assertEquals(MP3Player.getTimeFormat(dragged), text(R.id.curr_time));
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f, y);
        // Releasing resumes playback; after 300 ms the progress lies within 1,000 ms of the
        // dragged time.
        idleFor(300);
        assertTrue(activity.isPlaying());
        assertTrue("plays on from the dragged time", seekBar.getProgress() >= dragged && seekBar.getProgress() < dragged + 1000);

        activity.findViewById(R.id.previous).performClick();
        // On the first track "previous" only shows its tip and keeps the current track.
        assertEquals(activity.getString(R.string.play_previous_tip), ShadowToast.getTextOfLatestToast());
        // Running 83,000 ms ends the track, and playback moves on to the next one, with end time
        // 02:05.
        idleFor(83_000);
        assertEquals(List.of("Wake Up and Stretch", "02:05"), List.of(text(R.id.track_name), text(R.id.end_time)));
        assertTrue(activity.isPlaying() && barPlay.isSelected());
        activity.findViewById(R.id.next).performClick();
        // On the last track "next" only shows its tip.
        assertEquals(activity.getString(R.string.play_next_tip), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.previous).performClick();
        idleFor(0);
        assertEquals(List.of("Good Morning Song", "01:23"), List.of(text(R.id.track_name), text(R.id.end_time)));
        activity.findViewById(R.id.next).performClick();
        idleFor(0);
        assertEquals("Wake Up and Stretch", text(R.id.track_name));
        assertTrue(activity.isPlaying() && tracks.getChildAt(1).findViewById(R.id.item_play).isSelected());

        activity.onBackPressed();
        // Opening the other series and pressing play before its books arrive leaves the player
        // paused.
        series.performItemClick(series.getChildAt(1), 1, 1);
        barPlay.performClick();
        assertFalse("paused before the other series' books arrive", activity.isPlaying());
        waitFor(() -> trackNames().equals(List.of("The Three Little Pigs", "Jack and the Beanstalk")));
    }

    private void openSeries(int position, String... trackNames) throws Exception {
        series.performItemClick(series.getChildAt(position), position, position);
        // Waits until the laid-out rows show exactly these names in this order.
        waitFor(() -> trackNames().equals(List.of(trackNames)));
    }

    private List<String> trackNames() {
        List<String> names = new ArrayList<>();
        // Reads only child views, that is, the rows laid out on screen.
        for (int i = 0; i < tracks.getChildCount(); i++) {
            names.add(((TextView) tracks.getChildAt(i).findViewById(R.id.chapter_name)).getText().toString());
        }
        return names;
    }

    private GridView openBookFilter(TextView title) {
        title.performClick();
        idleFor(0);
        assertTrue(popup().isShowing());
        return popup().getContentView().findViewById(R.id.filters);
    }

    private static PopupWindow popup() {
        // The popup is taken from the application shadow's most recent PopupWindow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private ViewPager banner() {
        // The loop view wraps an inner ViewPager, and the banner checks work on that.
        return ((LoopViewPager) activity.findViewById(R.id.banner_pager)).getViewPager();
    }

    private static View onScreen(ViewPager viewPager) {
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            // The page whose left edge equals scrollX is the one on screen.
            if (viewPager.getChildAt(i).getLeft() == viewPager.getScrollX()) {
                return viewPager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state; the event is recycled after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void addMedia(String url, int durationMs) {
        // The second MediaInfo argument is the preparation delay, so prepared media is ready as
        // soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due; 0 runs only
        // tasks already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        // Looks the id up inside the player bar, so ids also used in list rows cannot be matched
        // there.
        return ((TextView) activity.findViewById(R.id.mp3_player).findViewById(id)).getText().toString();
    }

    private int px(int dimen) {
        // getDimensionPixelOffset truncates the dimension to whole pixels, matching the int view
        // values compared.
        return activity.getResources().getDimensionPixelOffset(dimen);
    }
}
