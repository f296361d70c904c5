package com.cyneza.geo;

import static com.cyneza.geo.TestSupport.texts;
import static com.cyneza.geo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyneza.geo.model.LessonItem;
import com.cyneza.geo.utils.PrefUtils;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import learningserver.LearningServer;
import okhttp3.Dispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LessonAreasTest {

    /**
     * Started in setUp and stopped in tearDown; count() builds its URL from this server's port.
     */
    LearningServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login("amy", "amy123");
        // Lets every request set off by logging in finish before a test starts counting or reading
        // lists.
        settle();
    }

    @After
    public void tearDown() throws Exception {
        // Drains the app's calls before the server stops, so none is still running against a
        // stopped server.
        settle();
        server.stop();
    }

    @Test
    public void homeMenuOpensEachAreaAndSendsItsCount() throws Exception {
        GEOMainActivity main = Robolectric.buildActivity(GEOMainActivity.class).setup().get();
        AdapterView<?> menu = main.findViewById(R.id.main_menu);
        // The row order here is the order the areas array below must follow, since row i is
        // expected to start areas[i].
        assertEquals(List.of("Easy English", "MP3 Zone", "Parent and Child", "Winter and Summer", "Awesome Games",
                "Question Survey"), texts(menu));
        Class<?>[] areas = {EasyEnglishActivity.class, MP3ZoneActivity.class, ParentChildActivity.class,
                WinSumZoneActivity.class, AwesomeGameActivity.class, WebViewActivity.class};
        // The clicked view is null and the id equals the position; only the position decides which
        // area starts.
        for (int i = 0; i < areas.length; i++) {
            menu.performItemClick(null, i, i);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(areas[i].getName(), started.getComponent().getClassName());
            // Only the last row, the survey, opens the generic web page, so only it carries a
            // title and URL extra.
            if (i == 5) {
                assertEquals("Question Survey", started.getStringExtra("web_view_title"));
                assertTrue(started.getStringExtra("web_view_url").endsWith("/se/questionnaire001.htm"));
            }
        }
        // The count requests the app sent on opening each area must reach the server before the
        // totals are read.
        settle();
        // each area's count, plus the one this check adds
        assertEquals(3, count("M60"));
        assertEquals(2, count("M40"));
        assertEquals(2, count("M50"));
        assertEquals(2, count("M20"));
    }

    @Test
    public void parentChildPickerFiltersKeepsTheSavedChoiceAndResets() throws Exception {
        ParentChildActivity first = Robolectric.buildActivity(ParentChildActivity.class).setup().get();
        // lessons() settles first, so this is the full list once the lesson request has been
        // answered.
        assertEquals(List.of("K01", "K02", "K03", "K04"), lessons(first, R.id.easy_list));
        assertEquals("Parent and Child", texts(first.findViewById(R.id.toolbar_title)).get(0));

        ListView picker = openPicker(first);
        assertEquals(List.of("All", "Phonics Fun", "Story Time"), texts(picker));
        // Row 0 is "All", so row 2 picks "Story Time", which narrows the list from four lessons to
        // K03 and K04.
        pick(picker, 2);
        assertEquals(List.of("K03", "K04"), lessons(first, R.id.easy_list));
        assertEquals(List.of(2), checked(picker));
        // Save closes the dialog; the new instance below showing the filtered list proves the
        // choice was stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A fresh instance reads the saved channel: it loads filtered and its picker marks row 2
        // as checked.
        ParentChildActivity second = Robolectric.buildActivity(ParentChildActivity.class).setup().get();
        assertEquals(List.of("K03", "K04"), lessons(second, R.id.easy_list));
        assertEquals(List.of(2), checked(openPicker(second)));
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();

        AdapterView<?> list = second.findViewById(R.id.easy_list);
        // The list holds K03 and K04 here, so position 1 is K04 and its title and URL go into the
        // web page intent.
        list.performItemClick(null, 1, 1);
        Intent web = shadowOf(second).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Goldilocks and the Three Bears", web.getStringExtra("web_view_title"));
        assertEquals("https://lessons.learning.example/k/goldilocks-and-the-three-bears",
                web.getStringExtra("web_view_url"));
        settle();
        // The server is fresh for this test and count() adds one, so a total of 2 means the app's
        // actions so far sent exactly one D50 count.
        assertEquals(2, count("D50"));

        picker = openPicker(second);
        // Reset shows all lessons and checks row 0, and the third instance below also loads
        // unfiltered, so reset clears the saved choice as well.
        ShadowDialog.getLatestDialog().findViewById(R.id.reset).performClick();
        assertEquals(List.of("K01", "K02", "K03", "K04"), lessons(second, R.id.easy_list));
        assertEquals(List.of(0), checked(picker));
        ParentChildActivity third = Robolectric.buildActivity(ParentChildActivity.class).setup().get();
        assertEquals(List.of("K01", "K02", "K03", "K04"), lessons(third, R.id.easy_list));
    }

    @Test
    public void easyEnglishListsItsChannelWhateverParentChildSaved() throws Exception {
        ParentChildActivity parentChild = Robolectric.buildActivity(ParentChildActivity.class).setup().get();
        lessons(parentChild, R.id.easy_list);
        pick(openPicker(parentChild), 1);
        // Saves a Parent and Child channel so the Easy English check below can show that it does
        // not apply there.
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();

        EasyEnglishActivity easy = Robolectric.buildActivity(EasyEnglishActivity.class).setup().get();
        assertEquals(List.of("C01", "C02", "C03", "C04", "C05"), lessons(easy, R.id.easy_list));
        // Easy English keeps its own channel list and its full five lessons regardless of the
        // choice saved above.
        assertEquals(List.of("All", "Animal Friends", "Colours and Shapes"), texts(openPicker(easy)));
    }

    @Test
    public void winSumZonePickerChoiceIsKeptAndItsLessonsOpen() throws Exception {
        WinSumZoneActivity first = Robolectric.buildActivity(WinSumZoneActivity.class).setup().get();
        assertEquals(List.of("S01", "S02", "S03", "S04"), lessons(first, R.id.win_sum_list));
        ListView picker = openPicker(first);
        assertEquals(List.of("All", "Science Explorers", "World Cultures"), texts(picker));
        // Row 1 is "Science Explorers", which keeps S01 and S02.
        pick(picker, 1);
        assertEquals(List.of("S01", "S02"), lessons(first, R.id.win_sum_list));
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();

        WinSumZoneActivity second = Robolectric.buildActivity(WinSumZoneActivity.class).setup().get();
        assertEquals(List.of("S01", "S02"), lessons(second, R.id.win_sum_list));
        ((AdapterView<?>) second.findViewById(R.id.win_sum_list)).performItemClick(null, 1, 1);
        // Position 1 of the saved filtered list S01, S02 is S02, which opens "The Water Cycle".
        Intent web = shadowOf(second).getNextStartedActivity();
        assertEquals("The Water Cycle", web.getStringExtra("web_view_title"));
        assertEquals("https://lessons.learning.example/s/the-water-cycle", web.getStringExtra("web_view_url"));
    }

    @Test
    public void awesomeGamePickerOffersTwoChannelsAndAll() throws Exception {
        AwesomeGameActivity first = Robolectric.buildActivity(AwesomeGameActivity.class).setup().get();
        assertEquals(List.of("G01", "G02", "G03", "G04", "G05"), lessons(first, R.id.awesome_game_list));
        // Titles with embedded quote marks are shown unchanged in the list.
        assertTrue(texts(first.findViewById(R.id.awesome_game_list)).contains("All Aboard the \"Word Train\""));
        ListView picker = openPicker(first);
        // Picker labels pass through as received, including non-ASCII text.
        assertEquals(List.of("All", "Easy English", "亲子共读"), texts(picker));
        pick(picker, 2);
        assertEquals(List.of("G03", "G04", "G05"), lessons(first, R.id.awesome_game_list));
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();

        AwesomeGameActivity second = Robolectric.buildActivity(AwesomeGameActivity.class).setup().get();
        assertEquals(List.of("G03", "G04", "G05"), lessons(second, R.id.awesome_game_list));
        picker = openPicker(second);
        // Clicking the "All" row's view directly, rather than through performItemClick, also
        // clears the filter.
        picker.getChildAt(0).performClick();
        assertEquals(List.of("G01", "G02", "G03", "G04", "G05"), lessons(second, R.id.awesome_game_list));
    }

    @Test
    public void aLessonTappedBeforeTheListRefreshesIsTheOneShown() throws Exception {
        EasyEnglishActivity easy = Robolectric.buildActivity(EasyEnglishActivity.class).setup().get();
        lessons(easy, R.id.easy_list);
        // The picker's new channel is requested, but the tap in assertTapOpens happens before the
        // looper applies the answer.
        pick(openPicker(easy), 2);
        assertTapOpens(easy, R.id.easy_list, 4, "https://lessons.learning.example/c/circles-and-squares");

        AwesomeGameActivity games = Robolectric.buildActivity(AwesomeGameActivity.class).setup().get();
        lessons(games, R.id.awesome_game_list);
        pick(openPicker(games), 1);
        assertTapOpens(games, R.id.awesome_game_list, 4, "https://lessons.learning.example/games/spelling-bee-garden");

        WinSumZoneActivity winSum = Robolectric.buildActivity(WinSumZoneActivity.class).setup().get();
        lessons(winSum, R.id.win_sum_list);
        ListView picker = openPicker(winSum);
        pick(picker, 2);
        // Position 3 exists in the four-row list still on screen, and the check after it shows the
        // filter's S03 and S04 arriving only later.
        assertTapOpens(winSum, R.id.win_sum_list, 3, "https://lessons.learning.example/s/greetings-in-many-countries");
        assertEquals(List.of("S03", "S04"), lessons(winSum, R.id.win_sum_list));
        picker.getChildAt(0).performClick();
        // The "All" row is tapped while the filtered list is still shown, so position 0 must open
        // the row displayed then.
        assertTapOpens(winSum, R.id.win_sum_list, 0, "https://lessons.learning.example/s/festivals-around-the-world");
    }

    static void assertTapOpens(Activity activity, int listId, int position, String url) throws Exception {
        // Unlike settle(), this does not idle the main looper, so the answer's main-thread work
        // has not run when the tap lands.
        TestSupport.waitForResponses();
        ((AdapterView<?>) activity.findViewById(listId)).performItemClick(null, position, position);
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getStringExtra("web_view_url"));
    }

    /** Waits until no request of the app is in flight. */
    static void settle() throws Exception {
        Dispatcher dispatcher = GEOApplication.getOkHttpClient().dispatcher();
        // Counts both running and queued calls, since a call may wait in the queue while none is
        // running.
        waitFor(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        // Responses post their list updates to the main thread; idling runs them after the network
        // work is done.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The classIDs the list shows once the app's requests have been answered. */
    static List<String> lessons(Activity activity, int listId) throws Exception {
        settle();
        AdapterView<?> list = activity.findViewById(listId);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each adapter item is a LessonItem, and its classID is what the assertions compare.
            ids.add(((LessonItem) list.getItemAtPosition(i)).classID);
        }
        return ids;
    }

    static ListView openPicker(Activity activity) throws Exception {
        settle();
        // The right-hand toolbar button opens the channel picker dialog.
        activity.findViewById(R.id.toolbar_right2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.series_list);
        // pick() and checked() use getChildAt, which only reaches every row once each adapter row
        // has a child view.
        waitFor(() -> dialog.isShowing() && list.getChildCount() == list.getCount());
        return list;
    }

    static List<Integer> checked(ListView picker) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i).findViewById(R.id.series_check).isSelected()) {
                // Adding the first visible position turns a child index into an adapter position;
                // with no scrolling they are equal.
                rows.add(picker.getFirstVisiblePosition() + i);
            }
        }
        return rows;
    }

    static void pick(ListView picker, int position) {
        // The view passed is the child at the same index, and the id is position - 1, so row 0
        // ("All") goes with id -1.
        picker.performItemClick(picker.getChildAt(position), position, position - 1);
    }

    /** Sends one more count of code to the stand-in and returns its total. */
    int count(String code) throws Exception {
        // A GET to the CountGEO endpoint records one more count for the channel code and answers
        // with the total.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/api/Common/CountGEO?channel=" + code).openConnection();
        // Uses the token the login stored, so the request is made under the same session as the
        // app.
        http.setRequestProperty("Authorization", "Bearer " + PrefUtils.getToken());
        try (InputStreamReader body = new InputStreamReader(http.getInputStream(), "UTF-8")) {
            // The total is read from the data.count field of the JSON response.
            return JsonParser.parseReader(body).getAsJsonObject().getAsJsonObject("data").get("count").getAsInt();
        }
    }
}
