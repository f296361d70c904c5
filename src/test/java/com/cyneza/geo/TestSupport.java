package com.cyneza.geo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import learningserver.LearningServer;
import okhttp3.Dispatcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers shared by the tests and the start command: the learning server stand-in, waiting for
 * the app's network callbacks, and reading a screen's texts.
 */
public class TestSupport {

    /**
     * Starts the stand-in on a free port and points the app at it.
     */
    public static LearningServer startServer() throws Exception {
        // Port 0 lets the system pick a free port, so repeated or parallel runs do not collide.
        LearningServer server = LearningServer.start(0, Paths.get("stubs/learning-server/data.json"));
        pointAt(server.port());
        // Drops crashes left over from an earlier test, which would otherwise fail this one at
        // once.
        crashes.clear();
        // Without this, an exception on an OkHttp thread only ends that thread and the test
        // carries on unaware; waitFor and waitForResponses turn it into a failure.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        return server;
    }

    /**
     * What the app threw on OkHttp's threads; on a device each one ends the app.
     */
    static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    /**
     * Points the app at a server that answers every request with body.
     */
    public static HttpServer answerAll(String body) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, while 0 would mean a chunked body
            // of unknown length.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        pointAt(http.getAddress().getPort());
        return http;
    }

    /**
     * Sends the app's requests to the local server on port.
     */
    public static void pointAt(int port) {
        // The property is process-wide, so it stays in force for later tests until pointed
        // elsewhere.
        System.setProperty("geo.server", "http://127.0.0.1:" + port);
    }

    private static void assertNoCrash() {
        if (!crashes.isEmpty()) {
            throw new AssertionError("the app crashed", crashes.get(0));
        }
    }

    /**
     * Idles the main looper until condition holds (OkHttp answers on its own threads).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what the network callbacks posted to the main thread, then checks for crashes,
            // so an exception fails fast instead of ending in a timeout.
            shadowOf(Looper.getMainLooper()).idle();
            assertNoCrash();
            if (condition.call()) {
                return;
            }
            // Checked only after the condition, so a condition met right at the deadline still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the app's requests are answered, leaving what their callbacks post to the main
     * thread unrun, as when the user acts before the screen refreshes.
     */
    public static void waitForResponses() throws Exception {
        Dispatcher dispatcher = GEOApplication.getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 10000;
        // Queued calls count too, so a request enqueued but not yet started is still waited for.
        while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // a callback's exception reaches the handler just after its call is counted as finished
        Thread.sleep(200);
        assertNoCrash();
    }

    /**
     * Logs in through the app's login screen.
     */
    public static void login(String account, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submitLogin(login, account, password);
        // Only a successful login closes the screen; a refusal shows a toast and leaves it open.
        assertTrue("login refused", login.isFinishing());
    }

    /**
     * Fills in the login screen, agrees and logs in; waits until it closes or shows a tip.
     */
    public static void submitLogin(LoginActivity login, String account, String password) throws Exception {
        ((TextView) login.findViewById(R.id.account)).setText(account);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.iv_agreement).performClick();
        login.findViewById(R.id.login_btn).performClick();
        // A toast shown earlier in the same test ends this wait at once.
        waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    /**
     * The next activity that activity started, created and shown.
     */
    public static <T extends Activity> T next(Activity activity, Class<T> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            // Activities started through the application context are recorded on the application,
            // not on the activity.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue("no activity started", intent != null);
        // The message is the class actually started, so a failure shows which one it was.
        assertTrue(intent.getComponent().getClassName(), type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The texts of the shown TextViews under view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // INVISIBLE and GONE views hide their whole subtree, so children are skipped as well.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            // What shows: the text, or the hint of an empty field
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewPager) {
            // Only the page on screen
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Pages sit side by side, and the one on screen starts at the scroll offset. While
                // a scroll is in progress no page matches, and none of the pager's texts are
                // returned.
                if (((ViewGroup) view).getChildAt(i).getLeft() == view.getScrollX()) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
