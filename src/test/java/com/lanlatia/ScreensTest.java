package com.lanlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.lanlatia.stub.CmsServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/**
 * Starts each screen as the host does, against the CMS stand-in from stubs/ on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static final String ABOUT = "<p>About the stand-in</p>";
    private static final String CONTACT = "<p>Contact the stand-in</p>";

    private static Path folder;
    private static int port;
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        folder = Files.createTempDirectory("cms");
        Files.writeString(folder.resolve("aboutus.html"), ABOUT);
        Files.writeString(folder.resolve("contactus.html"), CONTACT);
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = CmsServer.start(port, folder);
        System.setProperty("cms.url", "http://localhost:" + port + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private interface Run {
        void run() throws Exception;
    }

    /** Runs with a server in the stand-in's place that gives every request this answer. */
    private static void withAnswer(int code, String json, Run run) throws Exception {
        server.stop(0);
        HttpServer answer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        answer.createContext("/getcms", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        answer.start();
        try {
            run.run();
        } finally {
            answer.stop(0);
            server = CmsServer.start(port, folder);
        }
    }

    private static void dialogGoes(Class<? extends Activity> screen) throws Exception {
        Robolectric.buildActivity(screen).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
    }

    private static String shownHtml(WebView webView) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    private static WebView showsEntry(Class<? extends Activity> screen, String html) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        WebView webView = activity.findViewById(R.id.myWebView);
        waitFor(() -> shownHtml(webView) != null);
        assertEquals(html, shownHtml(webView));
        return webView;
    }

    @Test
    public void aboutShowsTheAboutusEntry() throws Exception {
        showsEntry(AboutActivity.class, ABOUT);
    }

    @Test
    public void contactShowsTheContactusEntry() throws Exception {
        showsEntry(ContactActivity.class, CONTACT);
    }

    @Test
    public void pageFinishedDismissesTheDialogAndShowsTheWebView() throws Exception {
        WebView webView = showsEntry(AboutActivity.class, ABOUT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.show();
        assertEquals(View.GONE, webView.getVisibility());

        webView.getWebViewClient().onPageFinished(webView, "about:blank");

        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void aLinkLoadsInTheSameWebView() throws Exception {
        WebView webView = showsEntry(ContactActivity.class, CONTACT);
        String url = "http://localhost:" + port + "/page";

        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, url));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void anotherStatusToastsTheServersMessage() throws Exception {
        Files.delete(folder.resolve("contactus.html"));
        try {
            Robolectric.buildActivity(ContactActivity.class).setup();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("No CMS entry for type contactus", ShadowToast.getTextOfLatestToast());
        } finally {
            Files.writeString(folder.resolve("contactus.html"), CONTACT);
        }
    }

    @Test
    public void anAnswerWithNoBodyToastsTheHttpMessage() throws Exception {
        withAnswer(500, "", () -> {
            dialogGoes(AboutActivity.class);
            assertEquals("Internal Server Error", ShadowToast.getTextOfLatestToast());
        });
        withAnswer(204, "", () -> {
            dialogGoes(ContactActivity.class);
            assertEquals("No Content", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void successWithNoEntryShowsNothing() throws Exception {
        withAnswer(200, "{\"status\":\"S\",\"message\":\"\",\"cmscontentdata\":[]}", () -> dialogGoes(AboutActivity.class));
        withAnswer(200, "{\"status\":\"S\",\"message\":\"\"}", () -> dialogGoes(ContactActivity.class));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkToastsAndSendsNothing() throws Exception {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);

        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shownHtml(activity.findViewById(R.id.myWebView)));
    }

    @Test
    public void serverDownDismissesTheDialogAndToasts() throws Exception {
        server.stop(0);
        try {
            dialogGoes(AboutActivity.class);
            assertEquals("Could not reach the server", ShadowToast.getTextOfLatestToast());
        } finally {
            server = CmsServer.start(port, folder);
        }
    }

    @Test
    public void theBackImageClosesTheScreen() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        activity.findViewById(R.id.imgBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
