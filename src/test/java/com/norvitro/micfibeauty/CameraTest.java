/*
 * Drives the live view, settings and address screens against two MockWebServer instances that
 * stand in for the camera on one loopback address. Before each test both servers start on fixed
 * ports and the address goes into the "camera" preferences the screens read, and after each test
 * both shut down. Helpers reach MjpegActivity by tapping a seeded client in the list, open
 * SettingActivity from its menu, and collect request paths while checking every request's
 * Authorization header. Work done off the main thread is awaited by polling settle, which sleeps
 * briefly and then drains the main looper.
 */
package com.norvitro.micfibeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The camera's screens, with two mock web servers playing the camera on a loopback address: its web
 * page and apply.cgi on port 80, its stream and control commands on port 8899.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * A loopback address other than 127.0.0.1. Both servers bind here, and the same value is saved
     * as the camera address, so every URL the app builds reaches the mocks.
     */
    private static final String CAMERA = "127.0.0.2";
    /**
     * The header every request must carry; takePaths and the stream test compare against it
     * verbatim.
     */
    private static final String AUTH = "Basic YWRtaW46YWRtaW4=";
    /**
     * Entries are separated by '#'. The tests below show that entry 0 (160 wide) and entry 3 (flag
     * 0) get no radio, so the six radios hold entries 1, 2, 4 and 5 in order.
     */
    private static final String CAMERA_LIST = "0,1,160,120#1,1,320,240#2,1,640,480#3,0,800,600#4,1,1280,720#5,1,1920,1080";
    /**
     * web answers the page fetch and apply.cgi on port 80, and stream answers the MJPEG stream and
     * control commands on port 8899.
     */
    private final MockWebServer web = new MockWebServer();
    private final MockWebServer stream = new MockWebServer();

    @Before
    public void startCamera() throws Exception {
        // With fail-fast, a request that finds the queue empty gets an immediate error response
        // instead of waiting. Tests that queue nothing, such as the records test, therefore don't
        // hang.
        for (MockWebServer server : new MockWebServer[]{web, stream}) {
            QueueDispatcher dispatcher = new QueueDispatcher();
            dispatcher.setFailFast(true);
            server.setDispatcher(dispatcher);
        }
        web.start(InetAddress.getByName(CAMERA), 80);
        stream.start(InetAddress.getByName(CAMERA), 8899);
        // commit writes synchronously, so the address is stored before any activity started later
        // in the test reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("camera", Context.MODE_PRIVATE)
                .edit().putString("address", CAMERA).commit();
    }

    @After
    public void stopCamera() throws Exception {
        // Shutting down frees the fixed ports so the next test's start can bind them again.
        web.shutdown();
        stream.shutdown();
    }

    /**
     * Builds a page holding the script variables the settings screen parses. For example,
     * settingsPage(CAMERA_LIST, 640, 480, 25) makes resolutionradio2 (640X480) and fpsradio2
     * checked. ctrlList gives two controls, each with a default (128 and 32) and a current value
     * (140 and 40).
     */
    static String settingsPage(String cameraList, int width, int height, int frameRate) {
        return "<html><head><script>\nvar cameraList = \"" + cameraList + "\";\n"
                + "var video_width = \"" + width + "\";\nvar video_height = \"" + height + "\";\n"
                + "var ctrlList = [{\"name\": \"Brightness\", \"id\": \"9963776\", \"type\": \"1\", \"min\": \"0\", \"max\": \"255\", \"step\": \"1\", \"default\": \"128\", \"value\": \"140\"}, "
                + "{\"name\": \"Contrast\", \"id\": \"9963777\", \"type\": \"1\", \"min\": \"0\", \"max\": \"255\", \"step\": \"1\", \"default\": \"32\", \"value\": \"40\"}];\n"
                + "var video_frame_save = \"" + frameRate + "\";\nvar only_stream = \"0\";\n</script></head><body></body></html>";
    }

    /** Waits for work on other threads that hands its result to the main looper. */
    static void settle() throws InterruptedException {
        // The sleep gives the worker thread time to post its result, and idle then runs whatever
        // was posted. Callers repeat this at most 500 times, which bounds each wait.
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A client's live view, opened by tapping the client in the list. */
    private static MjpegActivity openLiveView() throws Exception {
        // Only one client exists, so its row is position 0 and its folder name is Ann30.
        Screens.insertClient("Ann", "30", "2026-12-16 11:00:00");
        PatientActivity list = Screens.startList();
        ListView rows = list.findViewById(R.id.listview);
        // Screens.next returns the MjpegActivity that the row tap started.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        return Screens.next(list, MjpegActivity.class);
    }

    /**
     * Wraps each frame as a multipart part with boundary "frame" and a Content-Length. All parts
     * go into one response body, so the stream ends after the last frame.
     */
    private void serveStream(byte[]... frames) {
        Buffer body = new Buffer();
        for (byte[] frame : frames) {
            body.writeUtf8("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n").write(frame).writeUtf8("\r\n");
        }
        stream.enqueue(new MockResponse().setHeader("Content-Type", "multipart/x-mixed-replace;boundary=frame").setBody(body));
    }

    /**
     * Polls until the view has a drawable, because frames are decoded off the main thread.
     */
    private static Bitmap shownFrame(MjpegActivity activity) throws InterruptedException {
        ImageView view = activity.findViewById(R.id.mjpegview);
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            settle();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Opens the settings from the live view's menu, as MjpegActivity hands them the camera's page. */
    private static SettingActivity openSettings(MjpegActivity live) throws InterruptedException {
        // The settings start only after the camera page fetch finishes, so this polls for it. With
        // the web server down, the start still comes, just without the page.
        shadowOf(live).clickMenuItem(R.id.action_settings);
        for (int i = 0; i < 500 && shadowOf(live).peekNextStartedActivity() == null; i++) {
            settle();
        }
        return Screens.next(live, SettingActivity.class);
    }

    private static void tap(SettingActivity settings, int radioId) {
        RadioButton radio = settings.findViewById(radioId);
        // The pressed state is set before the click, as during a real touch. performClick then
        // checks the radio and runs its listener.
        radio.setPressed(true);
        radio.performClick();
    }

    /**
     * Returns a set because the order of concurrent requests isn't fixed (restore defaults sends
     * two). Each take waits up to ten seconds.
     */
    private Set<String> takePaths(MockWebServer server, int count) throws InterruptedException {
        Set<String> paths = new HashSet<>();
        for (int i = 0; i < count; i++) {
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals(AUTH, request.getHeader("Authorization"));
            paths.add(request.getPath());
        }
        return paths;
    }

    @Test
    public void liveViewShowsTheCamerasStreamAndCaptureSavesItUnderToday() throws Exception {
        // A small frame comes first, then a 320-wide one, so the test can see that later frames
        // replace earlier ones.
        serveStream(Screens.jpeg(32, 24), Screens.jpeg(320, 240));
        MjpegActivity live = openLiveView();

        RecordedRequest request = stream.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/?action=stream", request.getPath());
        assertEquals(AUTH, request.getHeader("Authorization"));
        Bitmap frame = shownFrame(live);
        // The first frame may still be showing, so this keeps polling until the second one
        // replaces it.
        for (int i = 0; i < 500 && frame.getWidth() != 320; i++) {
            settle();
            frame = shownFrame(live);
        }
        assertEquals(320, frame.getWidth());

        // Capture writes the shown frame as one .jpg into the client's folder, inside a subfolder
        // named with today's date as yyyyMMdd.
        shadowOf(live).clickMenuItem(R.id.action_capture);
        File today = new File(Screens.root() + "Ann30/" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));
        assertEquals(1, today.listFiles().length);
        assertTrue(today.listFiles()[0].getName().endsWith(".jpg"));
        assertEquals("Capture successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordsOpenWithTheClientsExtras() throws Exception {
        // No stream is queued here, so the stream request fails fast while the activity stays open
        // for its menu.
        MjpegActivity live = openLiveView();
        shadowOf(live).clickMenuItem(R.id.action_records);
        Intent intent = shadowOf(live).getNextStartedActivity();
        assertEquals(ClientRecordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Ann", intent.getStringExtra("name"));
        assertEquals("30", intent.getStringExtra("age"));
    }

    @Test
    public void settingsAreFilledFromTheCamerasPageAndTapsApplyThem() throws Exception {
        web.enqueue(new MockResponse().setBody(settingsPage(CAMERA_LIST, 640, 480, 25)));
        MjpegActivity live = openLiveView();
        SettingActivity settings = openSettings(live);
        // Opening the settings fetches exactly this one page from the web server.
        assertEquals("/wizardvideo.htm", takePaths(web, 1).iterator().next());

        RadioButton resolution = settings.findViewById(R.id.resolutionradio2);
        assertEquals("640X480", resolution.getText().toString());
        assertTrue(resolution.isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.fpsradio2)).isChecked());
        // Merely opening the screen sets no result, so the code stays at the default
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());

        // resolutionradio3 holds entry 4 (1280x720), so the apply request carries video_idx=4
        // together with a frame value.
        tap(settings, R.id.resolutionradio3);
        // The progress dialog stays up while the camera applies the change and closes once
        // refreshDelay has passed.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(takePaths(web, 1).contains("/apply.cgi?submit_button=wizardvideo&video_idx=4&video_frame=30"
                + "&action=video_idx&video_idx_sel=4&video_frame_sel=30"));
        settle();
        // At 100 ms short of refreshDelay the dialog must still show. Another 200 ms crosses the
        // delay and the dialog closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(settings.refreshDelay - 100));
        assertTrue(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(progress.isShowing());

        // A rate tap sends an empty video_idx, action video_frame, and video_idx_sel=4, which is
        // the resolution just tapped, not the page's original 640x480.
        tap(settings, R.id.fpsradio3);
        assertTrue(takePaths(web, 1).contains("/apply.cgi?submit_button=wizardvideo&video_idx=&video_frame=20"
                + "&action=video_frame&video_idx_sel=4&video_frame_sel=20"));
    }

    @Test
    public void withoutACameraTheSettingsOpenWithEveryRadioHidden() throws Exception {
        // With the web server gone, the page fetch fails.
        web.shutdown();
        MjpegActivity live = openLiveView();
        SettingActivity settings = openSettings(live);
        // The settings still open, without any page content but with usermode 1, and no radio is
        // shown.
        assertNull(settings.getIntent().getStringExtra("SettingContent"));
        assertEquals(1, settings.getIntent().getIntExtra("usermode", 0));
        for (int id : new int[]{R.id.resolutionradio1, R.id.resolutionradio2, R.id.resolutionradio3, R.id.resolutionradio4,
                R.id.resolutionradio5, R.id.resolutionradio6, R.id.fpsradio1, R.id.fpsradio2, R.id.fpsradio3,
                R.id.fpsradio4, R.id.fpsradio5, R.id.fpsradio6}) {
            assertEquals(android.view.View.INVISIBLE, settings.findViewById(id).getVisibility());
        }
    }

    @Test
    public void restoreDefaultsSendsBothControlsTheirDefaultValues() throws Exception {
        // Started directly with the page as its extra, with no live view involved.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
        intent.putExtra("SettingContent", settingsPage(CAMERA_LIST, 640, 480, 30));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();

        // Restore defaults sends each control's id with its default value (128 and 32), not the
        // current 140 and 40, as commands to the stream port.
        shadowOf(settings).clickMenuItem(R.id.action_defualt);

        Set<String> paths = takePaths(stream, 2);
        assertTrue(paths.contains("/?action=command&dest=0&plugin=0&id=9963776&group=01&value=128"));
        assertTrue(paths.contains("/?action=command&dest=0&plugin=0&id=9963777&group=01&value=32"));
    }

    @Test
    public void theBackArrowHandsTheChosenSizeToTheLiveView() throws Exception {
        web.enqueue(new MockResponse().setBody(settingsPage(CAMERA_LIST, 640, 480, 30)));
        MjpegActivity live = openLiveView();
        SettingActivity settings = openSettings(live);
        // This picks 1280x720 (entry 4).
        tap(settings, R.id.resolutionradio3);

        // The back arrow finishes with RESULT_OK and the chosen size. handBack delivers that
        // result to the live view, which resizes its image view.
        Screens.clickBackArrow(settings.findViewById(R.id.settingActivitybar));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Screens.handBack(live, settings);

        ImageView view = live.findViewById(R.id.mjpegview);
        assertEquals(1280, view.getLayoutParams().width);
        assertEquals(720, view.getLayoutParams().height);
        // A canceled result from the settings leaves the size as it is.
        shadowOf(live).receiveResult(new Intent(live, SettingActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals(1280, view.getLayoutParams().width);
    }

    @Test
    public void internetSavesTheAddressThatTheCameraUrlsUse() throws Exception {
        // Cleared preferences make InternetActivity show its built-in default address.
        RuntimeEnvironment.getApplication().getSharedPreferences("camera", Context.MODE_PRIVATE).edit().clear().commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        shadowOf(settings).clickMenuItem(R.id.action_internet);
        InternetActivity internet = Screens.next(settings, InternetActivity.class);
        EditText address = internet.findViewById(R.id.editTextaddress);
        assertEquals("10.10.1.1", address.getText().toString());

        // A single space counts as blank, so the save is refused and the screen stays open.
        address.setText(" ");
        shadowOf(internet).clickMenuItem(R.id.action_save_address);
        assertEquals("Address is required", ShadowToast.getTextOfLatestToast());
        address.setText(CAMERA);
        shadowOf(internet).clickMenuItem(R.id.action_save_address);
        assertEquals("Save successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(internet.isFinishing());

        // A fresh live view now requests its stream from the saved address, and the mock receives
        // the request.
        MjpegActivity live = openLiveView();
        assertEquals("/?action=stream", stream.takeRequest(10, TimeUnit.SECONDS).getPath());
    }

    @Test
    public void parseSettingsSkipsWidthsOutOfRangeKeepsSixAndCountsSkippedEntries() throws Exception {
        // Nine entries. Widths 160 and 1920 are dropped, so the radios hold entries 1, 2, 3, 4, 5
        // and 7, and entry 8 (1024x600) is left out as a seventh.
        String cameras = "0,1,160,120#1,1,320,240#2,1,640,480#3,1,800,600#4,1,1024,768#5,1,1280,720#6,1,1920,1080#7,1,1280,960"
                + "#8,1,1024,600";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
        // The current 1024x768 is entry 4 and lands on resolutionradio4. A rate of 20 lands on
        // fpsradio3.
        intent.putExtra("SettingContent", settingsPage(cameras, 1024, 768, 20));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();

        assertEquals("320X240", ((RadioButton) settings.findViewById(R.id.resolutionradio1)).getText().toString());
        assertEquals("1280X960", ((RadioButton) settings.findViewById(R.id.resolutionradio6)).getText().toString());
        assertTrue(((RadioButton) settings.findViewById(R.id.resolutionradio4)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.fpsradio3)).isChecked());

        // The rate request names the current entry by its place in the whole list, skipped ones counted.
        tap(settings, R.id.fpsradio4);
        // fpsradio4 stands for 15, and video_idx_sel stays 4 here even though entry 0 was dropped.
        assertTrue(takePaths(web, 1).contains("/apply.cgi?submit_button=wizardvideo&video_idx=&video_frame=15"
                + "&action=video_frame&video_idx_sel=4&video_frame_sel=15"));
    }

    @Test
    public void mjpegInputStreamReadsEachFrameWithOrWithoutALengthThenEnds() throws Exception {
        // A comment segment holding the end marker's bytes: only the part's length reads past it.
        ByteArrayOutputStream commented = new ByteArrayOutputStream();
        byte[] plain = Screens.jpeg(32, 24);
        commented.write(plain, 0, 2);
        // FF FE opens a comment segment. Its length bytes 0,4 count themselves plus the two FF D9
        // bytes, so the segment is well formed while holding an end marker inside the image.
        commented.write(new byte[]{(byte) 0xFF, (byte) 0xFE, 0, 4, (byte) 0xFF, (byte) 0xD9});
        commented.write(plain, 2, plain.length - 2);
        byte[] first = commented.toByteArray();
        byte[] second = Screens.jpeg(64, 48);
        Buffer body = new Buffer();
        body.writeUtf8("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + first.length + "\r\n\r\n").write(first);
        // The second part has no Content-Length, so it must be read by its markers. The trailing
        // boundary with no part after it makes the third read return null.
        body.writeUtf8("\r\n--frame\r\nContent-Type: image/jpeg\r\n\r\n").write(second).writeUtf8("\r\n--frame\r\n");
        MjpegInputStream in = new MjpegInputStream(body.inputStream());

        assertEquals(32, in.readMjpegFrame().getWidth());
        assertEquals(64, in.readMjpegFrame().getWidth());
        assertNull(in.readMjpegFrame());
    }
}
