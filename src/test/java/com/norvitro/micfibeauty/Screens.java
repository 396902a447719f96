package com.norvitro.micfibeauty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListView;

import com.norvitro.micfibeauty.database.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * What the tests share: the app root, clients and pictures put in place, and the screens started
 * as the app starts them.
 */
final class Screens {

    static String root() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath() + "/MicFiBeauty/";
    }

    /** A zone where it is now 15:00, so a 12-hour clock would show 03. */
    static TimeZone afternoon() {
        int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        offset = offset > 14 ? offset - 24 : (offset < -12 ? offset + 24 : offset);
        return TimeZone.getTimeZone(String.format("GMT%+03d:00", offset));
    }

    /** A client row as PatientActivity writes it, with the client's folder. */
    static void insertClient(String name, String age, String usertime) {
        DatabaseHelper dbHelper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "db_patients");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("age", age);
        values.put("mobile", "555" + age);
        values.put("email", name + "@example.org");
        values.put("userimg", "android.resource://com.norvitro.micfibeauty/drawable/photo");
        values.put("usertime", usertime);
        values.put("usersex", "female");
        values.put("usernote", "");
        db.insert("tb_patients", null, values);
        dbHelper.close();
        new File(root() + name + age).mkdirs();
    }

    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static void writeJpeg(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), jpeg(width, height));
    }

    /** The launcher screen, once its thumbnails are made and its list is filled. */
    static PatientActivity startList() throws InterruptedException {
        PatientActivity activity = Robolectric.buildActivity(PatientActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** Starts the screen that from started last, with the intent it was started with. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result that screen set back to the one that started it for a result. */
    static void handBack(Activity from, Activity screen) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Taps the left icon of a screen's toolbar. */
    static void clickBackArrow(CustomToolBar toolBar) {
        for (int i = 0; i < toolBar.getChildCount(); i++) {
            if (toolBar.getChildAt(i) instanceof ImageButton) {
                toolBar.getChildAt(i).performClick();
            }
        }
    }
}
