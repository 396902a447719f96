/*
 * Robolectric tests, run with native graphics, walk the picture screens the way a user reaches
 * them: client list, live view, records of date folders, a strip preview of one day's pictures,
 * and the report screen. putPictures builds a fresh client, folders and timestamped JPEGs before
 * each test, and restoreZone undoes the time-zone change it makes. The helpers open screens in
 * order, tap strip thumbnails with real touch events, and read back thumbnail names and marks. The
 * tests check ordering and filtering, selection highlighting, scrolling, and export, delete and
 * report modes, and the saving of notes and printed reports.
 */
package com.norvitro.micfibeauty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.TimeZone;

/**
 * The picture screens, for a client with pictures in two date folders: 20261215 holds 1.jpg, and
 * 20261216 holds a.jpg with its note and b.jpg, the newer one. The screens show pictures from
 * file uris, which only the native graphics decode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * The 20261216 folder path, ending in a slash so tests can append file names to it.
     */
    private String day;

    @After
    public void restoreZone() {
        // Puts back the JVM-wide default zone so later tests do not run in the shifted one.
        TimeZone.setDefault(zone);
    }

    @Before
    public void putPictures() throws Exception {
        // The report's date and the print's name are taken in the afternoon.
        TimeZone.setDefault(Screens.afternoon());
        // The live view, passed on the way to the records, streams from this machine.
        RuntimeEnvironment.getApplication().getSharedPreferences("camera", Context.MODE_PRIVATE)
                .edit().putString("address", "127.0.0.2").commit();
        // The client's folder is named from name plus age, giving Ann30 under the app root.
        Screens.insertClient("Ann", "30", "2026-12-16 11:00:00");
        // A picture sitting directly in the client folder; the records list still shows two rows,
        // so only the date folders become rows.
        Screens.writeJpeg(new File(Screens.root() + "Ann30/person.jpg"), 40, 30);
        Screens.writeJpeg(new File(Screens.root() + "Ann30/20261215/1.jpg"), 40, 30);
        day = Screens.root() + "Ann30/20261216/";
        Screens.writeJpeg(new File(day + "a.jpg"), 40, 30);
        // Twice the width of a.jpg, so the 40 or 80 width of the decoded big picture tells which
        // file was shown.
        Screens.writeJpeg(new File(day + "b.jpg"), 80, 60);
        // An upper-case extension; the preview lists only b.jpg and a.jpg, so this file and the
        // .txt note are both left out.
        Screens.writeJpeg(new File(day + "c.JPG"), 40, 30);
        // a.jpg gets an older modification time than b.jpg, so newest-first order puts b.jpg
        // first.
        new File(day + "a.jpg").setLastModified(1_700_000_000_000L);
        new File(day + "b.jpg").setLastModified(1_800_000_000_000L);
        // The note is stored beside its picture as the picture's file name plus ".txt"; the report
        // screen loads it, and deleting the picture removes it too.
        FileWriter note = new FileWriter(day + "a.jpg.txt");
        note.write("Dry skin");
        note.close();
    }

    /** The records, opened from the client's live view. */
    private static ClientRecordActivity openRecords() throws Exception {
        // startList returns only once the list has an adapter, and Ann is the only client, so she
        // is row 0.
        PatientActivity list = Screens.startList();
        ListView rows = list.findViewById(R.id.listview);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        MjpegActivity live = Screens.next(list, MjpegActivity.class);
        // The records are reached from the live view's menu, and the next started intent carries
        // the client on to ClientRecordActivity.
        shadowOf(live).clickMenuItem(R.id.action_records);
        return Screens.next(live, ClientRecordActivity.class);
    }

    /** The preview of the 20261216 pictures, opened from the records. */
    private static PointInfoActivity openPreview() throws Exception {
        ClientRecordActivity records = openRecords();
        ListView rows = records.findViewById(R.id.recordlistview);
        // Row 0 is the newest date folder, 20261216, as
        // recordsListTheDateFoldersNewestFirstAndOpenOne asserts.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        return Screens.next(records, PointInfoActivity.class);
    }

    /** A finger's tap on the strip's thumbnail at that position. */
    private static void tapThumbnail(PointInfoActivity preview, int position) {
        HorizontalListView strip = preview.findViewById(R.id.reportfont_listview);
        View thumbnail = strip.getChildAt(position);
        // Centre of the thumbnail in strip coordinates; y takes the child's top to be the strip's
        // top.
        float x = thumbnail.getLeft() + thumbnail.getWidth() / 2f;
        float y = thumbnail.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart read as a tap rather than a drag.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Delayed tasks are run as well, so any click handling the strip posts has finished before
        // the caller asserts.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    /** Picks the menu item, then lets the strip lay its new thumbnails out. */
    private static void choose(PointInfoActivity preview, int item) {
        shadowOf(preview).clickMenuItem(item);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    private static String[] names(PointInfoActivity preview) {
        HorizontalListView strip = preview.findViewById(R.id.reportfont_listview);
        // Reads the strip's current child views, not its adapter, so it reports what has been laid
        // out.
        String[] names = new String[strip.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) strip.getChildAt(i).findViewById(R.id.thumbname)).getText().toString();
        }
        return names;
    }

    /**
     * The mark image is empty in plain preview and gets a drawable in export or delete mode.
     */
    private static ImageView mark(PointInfoActivity preview, int position) {
        HorizontalListView strip = preview.findViewById(R.id.reportfont_listview);
        return strip.getChildAt(position).findViewById(R.id.thumbmark);
    }

    /**
     * Builds the report screen directly with the extras the preview passes; age and usersex are
     * also supplied here.
     */
    private static DiagnosisActivity openReport(String picture) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiagnosisActivity.class);
        intent.putExtra("name", "Ann");
        intent.putExtra("age", "30");
        intent.putExtra("usersex", "female");
        intent.putExtra("selectFileName", picture);
        return Robolectric.buildActivity(DiagnosisActivity.class, intent).setup().get();
    }

    @Test
    public void recordsListTheDateFoldersNewestFirstAndOpenOne() throws Exception {
        ClientRecordActivity records = openRecords();
        ListView rows = records.findViewById(R.id.recordlistview);
        // Two date folders give two rows; person.jpg in the client folder is not counted.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("20261216", ((TextView) rows.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        // The second row is read from the adapter, since only its item value is checked.
        assertEquals("20261215", rows.getAdapter().getItem(1));

        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent intent = shadowOf(records).getNextStartedActivity();
        assertEquals("20261215", intent.getStringExtra("datefolder"));
        assertEquals("Ann", intent.getStringExtra("name"));

        // Emptying and removing the 20261215 folder does not reload the list, so row 1 still names
        // it and a click now shows a toast instead of starting the preview.
        new File(Screens.root() + "Ann30/20261215/1.jpg").delete();
        new File(Screens.root() + "Ann30/20261215").delete();
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals("no pictures yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewListsOnlyJpgsNewestFirstAndATapShowsOneHighlighted() throws Exception {
        PointInfoActivity preview = openPreview();
        assertArrayEquals(new String[]{"b.jpg", "a.jpg"}, names(preview));
        assertNull(mark(preview, 0).getDrawable());

        tapThumbnail(preview, 1);
        HorizontalListView strip = preview.findViewById(R.id.reportfont_listview);
        // The tapped thumbnail gets a ColorDrawable in the app's "selected" colour, and the other
        // one gets colour 0, fully transparent.
        assertTrue(strip.getChildAt(1).getBackground() instanceof ColorDrawable);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.selected),
                ((ColorDrawable) strip.getChildAt(1).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) strip.getChildAt(0).getBackground()).getColor());
        ImageView picture = preview.findViewById(R.id.CompareImg);
        // 40 wide means a.jpg, the thumbnail at position 1, is the one now shown large.
        assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theStripScrollsToPicturesBeyondTheScreen() throws Exception {
        // Six pictures each a millisecond older than the last and all older than a.jpg, so they
        // follow it as old1 to old6.
        for (int i = 1; i <= 6; i++) {
            Screens.writeJpeg(new File(day + "old" + i + ".jpg"), 40, 30);
            new File(day + "old" + i + ".jpg").setLastModified(1_600_000_000_000L - i);
        }
        // The oldest file is 24 wide, a width no other picture has, and lands last in the strip.
        Screens.writeJpeg(new File(day + "oldest.jpg"), 24, 18);
        new File(day + "oldest.jpg").setLastModified(1_500_000_000_000L);
        PointInfoActivity preview = openPreview();
        HorizontalListView strip = preview.findViewById(R.id.reportfont_listview);
        View last = strip.getChildAt(strip.getChildCount() - 1);
        // The last thumbnail starts at or past the strip's right edge, so it begins off screen.
        assertTrue(last.getLeft() >= strip.getWidth());

        long now = SystemClock.uptimeMillis();
        // A drag from near the right edge far to the left, to x = -2000, which is more than the
        // strip can scroll.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, strip.getWidth() - 10, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, -2000, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, -2000, 10, 0));
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        // The scroll stops at the end, so the last thumbnail's right edge meets the strip's right
        // edge instead of passing it.
        assertEquals(strip.getWidth(), last.getRight());

        tapThumbnail(preview, strip.getChildCount() - 1);
        ImageView picture = preview.findViewById(R.id.CompareImg);
        // A width of 24 proves that tapping the scrolled-in thumbnail loaded oldest.jpg.
        assertEquals(24, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void previewOfADateWithNoFolderShowsAnEmptyStrip() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PointInfoActivity.class);
        intent.putExtra("name", "Ann");
        intent.putExtra("age", "30");
        // No 20261217 folder exists, so the strip has no children at all.
        intent.putExtra("datefolder", "20261217");
        PointInfoActivity preview = Robolectric.buildActivity(PointInfoActivity.class, intent).setup().get();
        assertArrayEquals(new String[0], names(preview));
    }

    @Test
    public void exportCopiesTheTappedPictureIntoTheAlbumAndChoosingItAgainReturnsToPreview() throws Exception {
        PointInfoActivity preview = openPreview();
        // Export mode puts a mark on each thumbnail, and a tap then exports that picture instead
        // of only selecting it.
        choose(preview, R.id.action_export);
        assertNotNull(mark(preview, 0).getDrawable());

        tapThumbnail(preview, 0);
        File exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "b.jpg");
        // The exported file in DCIM keeps the picture's name and is a byte-for-byte copy.
        assertArrayEquals(Files.readAllBytes(new File(day + "b.jpg").toPath()), Files.readAllBytes(exported.toPath()));
        // The export path is passed to the media scanner, so the album picks up the new file.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(exported.getAbsolutePath()));
        assertEquals("Export to album successfully", ShadowToast.getTextOfLatestToast());

        // Choosing export again leaves the mode: the mark goes away and tapping a.jpg no longer
        // copies it.
        choose(preview, R.id.action_export);
        assertNull(mark(preview, 0).getDrawable());
        tapThumbnail(preview, 1);
        assertFalse(new File(exported.getParentFile(), "a.jpg").exists());
    }

    @Test
    public void deleteRemovesTheTappedPictureWithItsNoteAndReloadsTheStrip() throws Exception {
        PointInfoActivity preview = openPreview();
        choose(preview, R.id.action_delete);
        assertNotNull(mark(preview, 1).getDrawable());

        // In delete mode, tapping position 1 removes a.jpg along with a.jpg.txt, and the strip
        // reloads showing b.jpg alone.
        tapThumbnail(preview, 1);
        assertFalse(new File(day + "a.jpg").exists());
        assertFalse(new File(day + "a.jpg.txt").exists());
        assertTrue(new File(day + "b.jpg").exists());
        assertArrayEquals(new String[]{"b.jpg"}, names(preview));
    }

    @Test
    public void reportNeedsASelectedPictureAndThenOpensTheComments() throws Exception {
        PointInfoActivity preview = openPreview();
        // With nothing tapped yet, the report item only shows a toast and starts no screen.
        shadowOf(preview).clickMenuItem(R.id.action_report);
        assertEquals("Please select a image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(preview).getNextStartedActivity());

        tapThumbnail(preview, 1);
        shadowOf(preview).clickMenuItem(R.id.action_report);
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(DiagnosisActivity.class.getName(), intent.getComponent().getClassName());
        // The full path of the selected picture is passed on, not just its name.
        assertEquals(day + "a.jpg", intent.getStringExtra("selectFileName"));
        assertEquals("Ann", intent.getStringExtra("name"));
    }

    @Test
    public void commentsLoadTheNoteSaveItAndRefuseABlankOne() throws Exception {
        DiagnosisActivity report = openReport(day + "a.jpg");
        assertEquals("Ann", ((EditText) report.findViewById(R.id.editTextname)).getText().toString());
        assertEquals("female", ((EditText) report.findViewById(R.id.reportesex)).getText().toString());
        String date = ((EditText) report.findViewById(R.id.reportdate)).getText().toString();
        // For a date shaped like 2026-12-16 15:00, characters 11 to 13 are the hour; in the
        // afternoon zone this is 15 on a 24-hour clock, while a 12-hour clock would give 03 and
        // fail.
        assertTrue(Integer.parseInt(date.substring(11, 13)) >= 12);
        EditText note = report.findViewById(R.id.editTextenote);
        assertEquals("Dry skin", note.getText().toString());

        note.setText("Moisturise daily");
        shadowOf(report).clickMenuItem(R.id.action_save_diagnosis);
        assertEquals("Save successfully", ShadowToast.getTextOfLatestToast());
        // The note file holds exactly the entered text, with nothing added.
        assertEquals("Moisturise daily", new String(Files.readAllBytes(new File(day + "a.jpg.txt").toPath())));

        note.setText("  ");
        // Whitespace alone counts as blank: it is refused with a toast, and the earlier note stays
        // on disk unchanged.
        shadowOf(report).clickMenuItem(R.id.action_save_diagnosis);
        assertEquals("Notes is required", ShadowToast.getTextOfLatestToast());
        assertEquals("Moisturise daily", new String(Files.readAllBytes(new File(day + "a.jpg.txt").toPath())));

        // A note of two-byte letters, longer than one read, loads as it was saved.
        note.setText("x" + "\u00e9".repeat(60));
        // 61 characters make 121 bytes in UTF-8, since each é takes two bytes; a second report
        // screen reads the note back for comparison.
        shadowOf(report).clickMenuItem(R.id.action_save_diagnosis);
        assertEquals(note.getText().toString(), ((EditText) openReport(day + "a.jpg").findViewById(R.id.editTextenote)).getText().toString());

        // The day's folder is gone: the note cannot be written, and the screen says so.
        FileUtils.deleteFolder(new File(day));
        // Saving after the folder is deleted must end in the failure toast instead of an
        // exception.
        shadowOf(report).clickMenuItem(R.id.action_save_diagnosis);
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printSavesTheReportAsAJpegInTheAlbum() throws Exception {
        DiagnosisActivity report = openReport(day + "b.jpg");
        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        shadowOf(report).clickMenuItem(R.id.action_print_diagnosis);

        File[] prints = album.listFiles();
        // The album starts empty in each test, so exactly one file means the print was the only
        // thing written.
        assertEquals(1, prints.length);
        // Fourteen digits look like a timestamp down to the second, which makes characters 8 to 10
        // the hour; a value of 12 or more rules out a 12-hour clock.
        assertTrue(prints[0].getName().matches("\\d{14}\\.jpg"));
        assertTrue(Integer.parseInt(prints[0].getName().substring(8, 10)) >= 12);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(prints[0].getAbsolutePath()));
        assertEquals("Save to album successfully", ShadowToast.getTextOfLatestToast());
    }
}
