/*
 * Exercises the client list screen and its add and update forms through Robolectric, using the
 * real "db_patients" database and client folders under Screens.root(). Clients are seeded with
 * Screens.insertClient, screens are driven through their menus, row clicks and the long-press
 * context menu, and results come back to the list with Screens.handBack. Database columns are read
 * back directly to check what each screen saved. After each test the default time zone is restored
 * and FileProvider's cached roots are cleared, because every test gets fresh folders.
 */
package com.norvitro.micfibeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitro.micfibeauty.database.DatabaseHelper;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ClientsTest {
    /**
     * Saved so that a test that switches the default zone cannot leak the change into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZoneAndFileProviderRoots() throws Exception {
        TimeZone.setDefault(zone);
        // FileProvider keeps the roots of the first test's folders; each test has new ones.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it needs setAccessible and is read with a null
        // receiver.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static String nameAt(ListView list, int position) {
        // Adapter rows are maps, and the client's name sits under the key "name".
        return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(position)).get("name"));
    }

    private static String column(String column, String name) {
        // Opens a separate helper on the same database name and reads the first row whose name
        // matches. It returns null when there is none and closes the cursor and the database
        // itself.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "db_patients").getReadableDatabase();
        Cursor cursor = db.query("tb_patients", new String[]{column}, "name=?", new String[]{name}, null, null, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        db.close();
        return value;
    }

    private static AddPatientActivity openAddForm(PatientActivity list, String name, String age, String mobile, String email) {
        shadowOf(list).clickMenuItem(R.id.action_addPatient);
        // The list's add menu starts the form, and the four required fields are filled by their
        // ids.
        AddPatientActivity form = Screens.next(list, AddPatientActivity.class);
        ((EditText) form.findViewById(R.id.editTextaddname)).setText(name);
        ((EditText) form.findViewById(R.id.editTextaddage)).setText(age);
        ((EditText) form.findViewById(R.id.editTextmobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.editTextmail)).setText(email);
        return form;
    }

    /** Taps the form's photo and lets the permission through; returns the camera app's intent. */
    private static Intent openCamera(AddPatientActivity form) {
        // With the permission granted up front, PermissionsActivity passes. Its result is handed
        // back before the form fires the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.imgaddPatient).performClick();
        Screens.handBack(form, Screens.next(form, PermissionsActivity.class));
        Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output is a FileProvider content uri under the app's own authority, not a plain file
        // path.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.norvitro.micfibeauty.fileprovider", output.getAuthority());
        return capture;
    }

    /** The camera app writes a picture where the uri points. */
    private static void writeCapture() throws Exception {
        // This is the file that the capture uri points to, so writing it here plays the camera
        // app.
        Screens.writeJpeg(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "images/person.jpg"), 320, 240);
    }

    /** Has the camera app take a picture for the form. */
    private static void takePhoto(AddPatientActivity form) throws Exception {
        Intent capture = openCamera(form);
        writeCapture();
        // RESULT_OK makes the form take the written picture as its photo.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Long-presses the row and picks the context menu item with that title. */
    private static void chooseFromContextMenu(ListView list, int position, String title) {
        // A long click opens the context menu as an AlertDialog. The item whose text equals the
        // title is clicked, and the looper is drained so its action runs.
        list.getChildAt(position).performLongClick();
        ShadowLooper.idleMainLooper();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(items.getItem(i).toString())) {
                menu.getListView().performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Opens the update form for the first client, by long-press, as the list offers it. */
    private static UpdatePatientActivity openUpdateForm(PatientActivity list) {
        chooseFromContextMenu(list.findViewById(R.id.listview), 0, "Update user information");
        return Screens.next(list, UpdatePatientActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startListsClientsNewestFirstWithThumbnailsInClientFoldersOnly() throws Exception {
        Screens.insertClient("Ann", "30", "2026-12-16 11:00:00");
        // Bob's later usertime puts him first. Ann's valid person.jpg gets a thumbnail beside it,
        // while a picture in a dated subfolder gets none. Bob's three-byte file doesn't keep him
        // out of the list.
        Screens.insertClient("Bob", "40", "2026-12-16 13:05:00");
        Screens.writeJpeg(new File(Screens.root() + "Ann30/person.jpg"), 200, 100);
        Screens.writeJpeg(new File(Screens.root() + "Ann30/20261216/1.jpg"), 200, 100);
        Files.write(new File(Screens.root() + "Bob40/person.jpg").toPath(), new byte[]{1, 2, 3});

        PatientActivity activity = Screens.startList();

        ListView list = activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bob", nameAt(list, 0));
        assertEquals("Ann", nameAt(list, 1));
        assertTrue(new File(Screens.root() + "Ann30/thum_person.jpg").exists());
        assertFalse(new File(Screens.root() + "Ann30/20261216/thum_person.jpg").exists());
    }

    @Test
    public void addClientInsertsRowWithAfternoonTimeAndMakesFolder() throws Exception {
        // The hour check below reads characters 11–12 of usertime, as in "2026-12-16 13:05:00"
        // giving 13. With the afternoon zone, that hour must be at least 12, which a 12-hour
        // format would fail.
        TimeZone.setDefault(Screens.afternoon());
        PatientActivity list = Screens.startList();

        AddPatientActivity form = openAddForm(list, "Ann", "30", "5551234", "ann@example.org");
        shadowOf(form).clickMenuItem(R.id.action_addok);
        // The add form finishes with code 101. Handing the result to the list inserts the row,
        // makes the Ann30 folder and shows the toast.
        assertEquals(101, shadowOf(form).getResultCode());
        Screens.handBack(list, form);

        assertEquals("Add successful", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Screens.root() + "Ann30").isDirectory());
        assertEquals(1, ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());
        assertTrue(Integer.parseInt(column("usertime", "Ann").substring(11, 13)) >= 12);
        // Without a photo, userimg stores the default drawable resource uri.
        assertEquals("android.resource://com.norvitro.micfibeauty/drawable/photo", column("userimg", "Ann"));
    }

    @Test
    public void addRefusesABlankRequiredFieldAndAnExistingNameAndAge() throws Exception {
        Screens.insertClient("Ann", "30", "2026-12-16 11:00:00");
        PatientActivity list = Screens.startList();

        // The email " " trims to empty, so the save is refused and the form stays open.
        AddPatientActivity form = openAddForm(list, "Bob", "40", "5551234", " ");
        shadowOf(form).clickMenuItem(R.id.action_addok);
        assertEquals("name, mobile, email is required", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // Ann30 already exists, so the same name and age are refused.
        form = openAddForm(list, "Ann", "30", "5551234", "ann@example.org");
        shadowOf(form).clickMenuItem(R.id.action_addok);
        assertEquals("The name already exists, please change", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void photoGoesThroughPermissionAndCameraIntoTheNewClientFolder() throws Exception {
        PatientActivity list = Screens.startList();
        AddPatientActivity form = openAddForm(list, "Ann", "30", "5551234", "ann@example.org");

        takePhoto(form);
        // Before saving, the add form keeps the photo and its thumbnail directly under the root
        // folder.
        assertTrue(new File(Screens.root() + "thum_person.jpg").exists());

        shadowOf(form).clickMenuItem(R.id.action_addok);
        // Saving moves the photo into the new client's folder, makes its thumbnail there, and
        // leaves no person.jpg at the root.
        assertEquals(Screens.root() + "Ann30/person.jpg", shadowOf(form).getResultIntent().getStringExtra("userimg"));
        assertTrue(new File(Screens.root() + "Ann30/thum_person.jpg").exists());
        assertFalse(new File(Screens.root() + "person.jpg").exists());
    }

    @Test
    public void aStagedPhotoOutlivesARecreatedFormButNotALeftOne() throws Exception {
        PatientActivity list = Screens.startList();
        AddPatientActivity form = openAddForm(list, "Ann", "30", "5551234", "ann@example.org");
        // The form is recreated while the camera app is open.
        openCamera(form);
        // The form's state is saved and a new instance is built from it, as when Android recreates
        // an activity behind the camera app.
        Bundle state = new Bundle();
        form.onSaveInstanceState(state);
        form = Robolectric.buildActivity(AddPatientActivity.class, form.getIntent()).setup(state).get();
        writeCapture();
        // Request code 100 is the one the result is delivered with here, called directly on the
        // recreated form.
        form.onActivityResult(100, Activity.RESULT_OK, null);
        assertTrue(new File(Screens.root() + "person.jpg").exists());

        // Left without saving, the photo is not the next client's.
        Screens.clickBackArrow(form.findViewById(R.id.addpatientbar));
        form = openAddForm(list, "Bob", "40", "5554321", "bob@example.org");
        shadowOf(form).clickMenuItem(R.id.action_addok);
        assertEquals("android.resource://com.norvitro.micfibeauty/drawable/photo", shadowOf(form).getResultIntent().getStringExtra("userimg"));
    }

    @Test
    public void searchListsMatchingNamesAndClearListsEveryoneAgain() throws Exception {
        Screens.insertClient("Ann", "30", "2026-12-16 11:00:00");
        Screens.insertClient("Bob", "40", "2026-12-16 12:00:00");
        Screens.insertClient("Joanna", "50", "2026-12-16 13:00:00");
        PatientActivity activity = Screens.startList();
        ListView list = activity.findViewById(R.id.listview);
        View clear = activity.findViewById(R.id.ivDeleteText);
        assertEquals(View.GONE, clear.getVisibility());

        ((EditText) activity.findViewById(R.id.etSearch)).setText("ann");
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Joanna", nameAt(list, 0));
        assertEquals(View.VISIBLE, clear.getVisibility());

        // Clear empties the field, hides the button again and lists all three clients.
        clear.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", ((EditText) activity.findViewById(R.id.etSearch)).getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void updateFromLongPressFillsTheFormAndRenamesTheFolder() throws Exception {
        Screens.insertClient("Ann", "30", "2026-12-16 11:00:00");
        // Bob is also 30, so renaming Ann to Bob collides with the Bob30 folder.
        Screens.insertClient("Bob", "30", "2026-12-16 10:00:00");
        PatientActivity list = Screens.startList();
        UpdatePatientActivity form = openUpdateForm(list);
        EditText name = form.findViewById(R.id.editTextaddname);
        assertEquals("Ann", name.getText().toString());
        // The email and the female radio come from the row that Screens.insertClient seeded.
        assertEquals("Ann@example.org", ((TextView) form.findViewById(R.id.editTextmail)).getText().toString());
        assertTrue(form.femaleRadio.isChecked());
        name.setText("Bob");
        shadowOf(form).clickMenuItem(R.id.action_addok);
        assertEquals("The name already exists, please change", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        name.setText("Anna");
        shadowOf(form).clickMenuItem(R.id.action_addok);
        // The update form finishes with code 102. The list then renames Ann30 to Anna30, updates
        // the row and keeps the stored sex.
        assertEquals(102, shadowOf(form).getResultCode());
        Screens.handBack(list, form);

        assertEquals("Upgrade successful", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Screens.root() + "Anna30").isDirectory());
        assertFalse(new File(Screens.root() + "Ann30").exists());
        assertEquals("female", column("usersex", "Anna"));
    }

    @Test
    public void updateKeepsTheFolderWhenNameAndAgeStay() throws Exception {
        Screens.insertClient("Ann", "30", "2026-12-16 11:00:00");
        // A dated picture in the folder must survive an update that keeps both the name and the
        // age.
        Screens.writeJpeg(new File(Screens.root() + "Ann30/20261216/1.jpg"), 20, 10);
        PatientActivity list = Screens.startList();
        UpdatePatientActivity form = openUpdateForm(list);
        ((EditText) form.findViewById(R.id.editTextmobile)).setText("5559999");
        shadowOf(form).clickMenuItem(R.id.action_addok);
        Screens.handBack(list, form);

        assertTrue(new File(Screens.root() + "Ann30/20261216/1.jpg").exists());
        assertEquals("5559999", column("mobile", "Ann"));
    }

    @Test
    public void updateRetakesThePhotoIntoTheClientsOwnFolder() throws Exception {
        Screens.insertClient("Ann", "30", "2026-12-16 11:00:00");
        PatientActivity list = Screens.startList();
        UpdatePatientActivity form = openUpdateForm(list);

        // The update form's photo goes straight into Ann30, and the saved userimg points there.
        takePhoto(form);
        shadowOf(form).clickMenuItem(R.id.action_addok);
        Screens.handBack(list, form);

        assertTrue(new File(Screens.root() + "Ann30/thum_person.jpg").exists());
        assertEquals(Screens.root() + "Ann30/person.jpg", column("userimg", "Ann"));
    }

    @Test
    public void aClientWithoutFolderIsNeitherUpdatedNorOpened() throws Exception {
        Screens.insertClient("Ann", "30", "2026-12-16 11:00:00");
        // The client's folder is removed, so both update and tap must refuse with the same toast.
        new File(Screens.root() + "Ann30").delete();
        PatientActivity activity = Screens.startList();
        ListView list = activity.findViewById(R.id.listview);

        chooseFromContextMenu(list, 0, "Update user information");
        assertEquals("Please go to the settings to restore the data", ShadowToast.getTextOfLatestToast());
        // The toasts are reset so the second check sees a toast from the tap, not the one left
        // from the update.
        ShadowToast.reset();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Please go to the settings to restore the data", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deleteAsksFirstCancelKeepsAndOkRemovesFolderAndRow() throws Exception {
        Screens.insertClient("Ann", "30", "2026-12-16 11:00:00");
        PatientActivity activity = Screens.startList();
        ListView list = activity.findViewById(R.id.listview);

        // Delete first asks for confirmation. The negative button keeps both the folder and the
        // row.
        chooseFromContextMenu(list, 0, "Delete user information");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sure to delete?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new File(Screens.root() + "Ann30").exists());
        assertEquals("Ann", column("name", "Ann"));

        chooseFromContextMenu(list, 0, "Delete user information");
        // The positive button removes the folder, the database row and the list entry.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(Screens.root() + "Ann30").exists());
        assertEquals(null, column("name", "Ann"));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void tappingAClientOpensTheLiveViewForThatClient() throws Exception {
        Screens.insertClient("Ann", "30", "2026-12-16 11:00:00");
        PatientActivity activity = Screens.startList();
        ListView list = activity.findViewById(R.id.listview);

        list.performItemClick(list.getChildAt(0), 0, 0);

        // The started intent names MjpegActivity and carries the client's name, age and usermode
        // 1.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MjpegActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Ann", intent.getStringExtra("name"));
        assertEquals("30", intent.getStringExtra("age"));
        assertEquals(1, intent.getIntExtra("usermode", 0));
    }
}
