package com.cyneza.geo;

import static com.cyneza.geo.TestSupport.login;
import static com.cyneza.geo.TestSupport.next;
import static com.cyneza.geo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.cyneza.geo.utils.Constants;
import com.cyneza.geo.utils.PrefUtils;
import com.sun.net.httpserver.HttpServer;

import learningserver.LearningServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    LearningServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    String string(int id) {
        // Assertions compare against the app's own string resources rather than literal text.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void withoutSessionTheAppOpensLogin() {
        GEOMainActivity main = Robolectric.buildActivity(GEOMainActivity.class).setup().get();
        LoginActivity login = next(main, LoginActivity.class);
        // The main activity finishes itself when it hands over to login.
        assertTrue(main.isFinishing());
        assertNotNull(login.findViewById(R.id.login_btn));
    }

    @Test
    public void withSessionTheTabsSwitchPages() throws Exception {
        login("amy", "amy123");
        GEOMainActivity main = Robolectric.buildActivity(GEOMainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        // Three pages: home at 0, homework at 1 and my space at 2, matching the tab clicks below.
        assertEquals(3, pager.getAdapter().getCount());
        main.findViewById(R.id.homework_page).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.myspace_page).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.myspace_page).isSelected());
        assertFalse(main.findViewById(R.id.homework_page).isSelected());
        main.findViewById(R.id.home_page).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void loginNeedsTheAgreementAndTheRightPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.account)).setText("amy");
        ((TextView) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login_btn).performClick();
        // With the agreement unticked, the press ends in a toast asking for it to be ticked.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("勾选同意"));

        // Two clicks toggle the agreement on and off again, so the press below is refused the same
        // way.
        login.findViewById(R.id.iv_agreement).performClick();
        login.findViewById(R.id.iv_agreement).performClick();
        ShadowToast.reset();
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("勾选同意"));

        // A third click leaves it ticked, so the wrong password now reaches the server.
        login.findViewById(R.id.iv_agreement).performClick();
        ShadowToast.reset();
        login.findViewById(R.id.login_btn).performClick();
        // The password answer arrives asynchronously, so the toast is awaited.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(string(R.string.tip_psw_error), ShadowToast.getTextOfLatestToast());
        assertFalse(PrefUtils.hasLogin());

        ((TextView) login.findViewById(R.id.password)).setText("amy123");
        // While requests get an HTML error page instead of JSON, login must neither finish nor
        // save a session.
        HttpServer errorPage = TestSupport.answerAll("<html><body>502 Bad Gateway</body></html>");
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.waitForResponses();
        assertFalse(login.isFinishing() || PrefUtils.hasLogin());
        errorPage.stop(0);
        TestSupport.pointAt(server.port());
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        assertTrue(PrefUtils.hasLogin());
        assertNotNull(PrefUtils.getToken());
        // The saved English name comes from the profile ("Amy"), not from the typed account
        // ("amy").
        assertEquals("Amy", PrefUtils.getEnglishName());
        next(login, GEOMainActivity.class);

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new login screen starts with the last account filled in.
        assertEquals("amy", ((TextView) again.findViewById(R.id.account)).getText().toString());
        again.findViewById(R.id.lin_agreement).performClick();
        WebViewActivity web = next(again, WebViewActivity.class);
        // The agreement row opens a web page, and some URL has been loaded into it.
        assertNotNull(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void webViewShowsTitleAndPageAndGoesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(Constants.WEB_VIEW_URL, "https://lessons.learning.example/a.html")
                .putExtra(Constants.WEB_VIEW_TITLE, "Lesson A");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Lesson A", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("https://lessons.learning.example/a.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The toolbar's up button finishes the page.
        web.findViewById(R.id.home_as_up).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void mySpaceShowsTheUserAndLogsOut() throws Exception {
        login("ben", "ben123");
        GEOMainActivity main = Robolectric.buildActivity(GEOMainActivity.class).setup().get();
        main.findViewById(R.id.myspace_page).performClick();
        assertEquals("Ben", ((TextView) main.findViewById(R.id.kid_name)).getText().toString());
        // My space shows the profile's name and school for the logged-in user.
        assertEquals("River Primary School", ((TextView) main.findViewById(R.id.description)).getText().toString());

        main.findViewById(R.id.agreement).performClick();
        next(main, WebViewActivity.class);

        main.findViewById(R.id.logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog; the session stays.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertTrue(PrefUtils.hasLogin());
        main.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming clears the session and the token, then hands over to login.
        waitFor(() -> !PrefUtils.hasLogin());
        assertNull(PrefUtils.getToken());
        next(main, LoginActivity.class);
    }

    @Test
    public void lostSessionAsksToLogInAgainAndNoServerShowsATip() throws Exception {
        login("amy", "amy123");
        // Swaps in a token the server does not know, so the first request of the next screen is
        // refused.
        PrefUtils.setLogin("a-token-the-server-forgot");
        EasyEnglishActivity easy = Robolectric.buildActivity(EasyEnglishActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("LostToken", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The "LostToken" dialog cannot be cancelled, so the user can only confirm, which logs
        // out.
        assertFalse(shadowOf(dialog).isCancelable());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !PrefUtils.hasLogin());
        next(easy, LoginActivity.class);

        server.stop();
        PrefUtils.setLogin("any");
        // Clearing recorded dialogs lets the null check below see only dialogs from this launch.
        ShadowDialog.reset();
        Robolectric.buildActivity(EasyEnglishActivity.class).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // With the server stopped, a connection-error toast is shown and no lost-session dialog
        // appears.
        assertEquals(string(R.string.tip_connected_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSessionOlderThanAWeekIsLoggedOut() {
        PrefUtils.setLogin("token");
        // One day is 24 × 3600 × 1000 = 86,400,000 ms; the long factor keeps the later
        // multiplications in long.
        long day = 24 * 3600 * 1000L;
        GEOApplication.getDSharedPreferences().edit()
                .putLong(PrefUtils.FIRST_LOGIN_TIME, System.currentTimeMillis() - 6 * day).commit();
        // Six days after the first login the session still counts as logged in.
        assertTrue(PrefUtils.hasLogin());
        GEOApplication.getDSharedPreferences().edit()
                .putLong(PrefUtils.FIRST_LOGIN_TIME, System.currentTimeMillis() - 8 * day).commit();
        // At eight days the session is over, so the limit lies between six and eight days, and the
        // token is gone too.
        assertFalse(PrefUtils.hasLogin());
        assertNull(PrefUtils.getToken());
    }
}
