package com.cyneza.geo;

import static com.cyneza.geo.TestSupport.next;
import static com.cyneza.geo.TestSupport.texts;
import static com.cyneza.geo.TestSupport.waitFor;

import android.app.Activity;
import android.widget.AdapterView;

import learningserver.LearningServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README), not a test: starts the learning server stand-in on a free local
 * port, launches GEOMainActivity under Robolectric pointed at it and prints each screen that shows
 * with its texts. Given -Daccount=.. -Dpassword=.., it logs in on that screen and shows the home
 * menu, the Easy English lessons, the MP3 series and the homework.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // Every run gets its own LearningServer on a free local port, and the finally block stops
        // it even when a step throws or returns early.
        LearningServer server = TestSupport.startServer();
        try {
            GEOMainActivity main = Robolectric.buildActivity(GEOMainActivity.class).setup().get();
            LoginActivity login = next(main, LoginActivity.class);
            show(login);
            String account = System.getProperty("account");
            // Without -Daccount, only the login screen is printed.
            if (account == null) {
                return;
            }
            TestSupport.submitLogin(login, account, System.getProperty("password", ""));
            // An accepted login finishes LoginActivity. If it is still open, the latest toast
            // gives the reason it was refused.
            if (!login.isFinishing()) {
                System.out.println("Login refused: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            main = next(login, GEOMainActivity.class);
            show(main);

            AdapterView<?> menu = main.findViewById(R.id.main_menu);
            // Menu rows 0 and 1 open Easy English and MP3 Zone.
            menu.performItemClick(null, 0, 0);
            EasyEnglishActivity easy = next(main, EasyEnglishActivity.class);
            AdapterView<?> lessons = easy.findViewById(R.id.easy_list);
            // The lists fill from the server's replies. Printing before any row arrives would show
            // an empty screen.
            waitFor(() -> lessons.getCount() > 0);
            show(easy);

            menu.performItemClick(null, 1, 1);
            MP3ZoneActivity mp3 = next(main, MP3ZoneActivity.class);
            AdapterView<?> series = mp3.findViewById(R.id.course_list);
            waitFor(() -> series.getCount() > 0);
            show(mp3);

            // Homework is a page of the main activity's pager, so its list is read from main.
            main.findViewById(R.id.homework_page).performClick();
            AdapterView<?> homework = main.findViewById(R.id.unfinished_list);
            waitFor(() -> homework.getCount() > 0);
            show(main);
        } finally {
            server.stop();
        }
    }

    static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
