/*
 * Shows a landscape preview screen for one person's dated photo folder. onCreate reads the
 * person's details from the launching intent and builds the folder path from them. It then fills a
 * horizontal thumbnail strip with that folder's .jpg files, newest first. A mode field, toggled
 * from the options menu, decides what tapping a thumbnail does: mode 0 shows the photo in the
 * large view, mode 1 copies it into the public DCIM folder, and mode 2 deletes it with its note
 * and rebuilds the strip. The report item passes the selected path and the person details to
 * DiagnosisActivity.
 */
package com.norvitro.micfibeauty;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;

public class PointInfoActivity extends AppCompatActivity {

    /**
     * Person details are copied from the launching intent in onCreate and forwarded unchanged to
     * DiagnosisActivity by the report item.
     */
    int userId = 0;
    String userName = null;
    String userAge = null;
    String userMobile = null;
    String userEmail = null;
    String userImage = null;
    String userTime = null;
    String userSex = null;
    String userNote = null;
    String dateFolder = null;

    /**
     * Holds the path of the last tapped thumbnail in any mode, so after a delete it can name a
     * file that no longer exists.
     */
    String selectedPath = null;

    public PhotoView compareImage = null;

    /**
     * 0 is preview, 1 is export and 2 is delete; only onCreate and onOptionsItemSelected change
     * it.
     */
    private int mode = 0;
    public HorizontalListView listView = null;
    public ThumbnailListAdapter adapter = null;
    /**
     * Parallel lists: index i in filePaths and fileNames refers to the same file, and these
     * positions match the adapter's positions.
     */
    public ArrayList<String> filePaths = new ArrayList<>();
    public ArrayList<String> fileNames = new ArrayList<>();

    int screenHeight = 480;
    /**
     * onCreate replaces these defaults from the screen height before the first reloadGrid.
     */
    int thumbWidth = 113, thumbHeight = 85;

    /**
     * Appends to filePaths and fileNames without clearing them, which reloadGrid does first. If
     * the folder is missing or unreadable, listFiles returns null and nothing is added.
     */
    public void scanJpgFiles(String fileFolderPath){
        File directory = new File(fileFolderPath);
        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matches only a lowercase ".jpg" suffix after a non-leading dot, so "a.jpg"
                // passes while "A.JPG", "x.jpeg" and ".jpg" do not.
                int i = name.lastIndexOf('.');
                return (i > 0 && name.substring(i).equals(".jpg"));
            }
        });
        if (files == null) {
            return;
        }

        // newest first
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                // Comparing the sign of the long difference avoids overflow from casting large
                // millisecond gaps to int, and a later-modified file sorts earlier.
                long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0)
                    return -1;
                else if (diff == 0)
                    return 0;
                else
                    return 1;
            }

            public boolean equals(Object obj){
                return true;
            }
        });

        for (File file : files) {
            filePaths.add(file.getAbsolutePath());
            fileNames.add(file.getName());
        }
    }

    /**
     * Folder of the current person and date, built in onCreate and reused whenever the strip is
     * rebuilt after a delete or a mode change.
     */
    private String folderPath;

    /**
     * Rescans the path, builds a new adapter from the two lists and installs a new click listener.
     * The mod argument only sets the adapter's display mode, while tap behaviour reads the mode
     * field. A null or empty path leaves the previous strip untouched.
     */
    public void reloadGrid(String path, int mod){
        if(path == null || "".equals(path)){
            return;
        }

        filePaths.clear();
        fileNames.clear();
        scanJpgFiles(path);

        listView = findViewById(R.id.reportfont_listview);
        int arraySize = filePaths.size();
        // For example, a 1080-pixel-high screen gives thumbnails 180 pixels high and 239 wide.
        adapter = new ThumbnailListAdapter(getApplicationContext(), fileNames.toArray(new String[arraySize]), filePaths.toArray(new String[arraySize]), thumbWidth, thumbHeight);
        adapter.setDisplayMode(mod);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The tapped position indexes filePaths, which matches the arrays handed to the
                // adapter when it was built.
                selectedPath = filePaths.get(position);
                if(mode == 1){
                    File f = new File(selectedPath);
                    String publicPhotoFolder =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
                    // The target is the DCIM directory plus the source's file name, taken after
                    // its last slash.
                    String newFilePath = publicPhotoFolder +"/" +selectedPath.substring(selectedPath.lastIndexOf('/') + 1 );
                    File t = new File(newFilePath);
                    FileUtils.copyFile(f, t, true);
                    FileUtils.notifyMediaScanner(PointInfoActivity.this,t);
                    Toast.makeText(getApplicationContext(), "Export to album successfully",
                            Toast.LENGTH_SHORT).show();

                }else if(mode == 2) {
                    File f = new File(selectedPath);
                    // A photo may have a sibling note named by appending .txt to its full name,
                    // for example shot.jpg.txt, which is removed along with it.
                    FileUtils.deleteFile(f);
                    File noteFile = new File(selectedPath + ".txt");
                    if(noteFile.exists()){
                        FileUtils.deleteFile(noteFile);
                    }
                    // Rescanning drops the deleted entry from both lists and the adapter; mode
                    // stays 2, so later taps keep deleting.
                    reloadGrid(folderPath, mode);
                    Toast.makeText(getApplicationContext(), "Delete successfully",
                            Toast.LENGTH_SHORT).show();
                }else{
                    // Marks the tapped position so the strip redraws its highlight before the
                    // large view loads the image.
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();

                    if(selectedPath == null || "".equals(selectedPath)) {
                        return;
                    }
                    Uri myUri = Uri.fromFile(new File(selectedPath));
                    compareImage.setImageURI(myUri);
                }

            }
        });
    }

    String getBasePath(){
        // requireNonNull throws if external storage is unavailable, which makes onCreate fail. The
        // trailing slash lets callers append the name and age directly.
        return Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath() +"/MicFiBeauty/";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Window features must be requested before setContentView; otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pointinfo);
        CustomToolBar toolBar = findViewById(R.id.pointinfobar);
        this.setSupportActionBar(toolBar);
        toolBar.setToolBarTitle("PREVIEW");

        toolBar.setToolBarLeftIcon(getResources().getDrawable(R.drawable.back));

        toolBar.setToolBarPopupThem(R.style.ToolBarPopupThem);

        toolBar.setToolBarRightIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info));
        toolBar.setToolBarTitleColor(Color.WHITE);
        toolBar.setToolBarTitleSize(24);

        toolBar.setToolBarLeftIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenHeight = metric.heightPixels;
        // Thumbnails take a sixth of the screen height with a 4:3 width, so a 480-pixel screen
        // gives 80 by 106.
        thumbHeight = screenHeight / 6;
        thumbWidth = (int)((thumbHeight) * (1.333));

        compareImage = findViewById(R.id.CompareImg);

        Intent intent = getIntent();
        userId = intent.getIntExtra("userid", 0);
        userName = intent.getStringExtra("name");
        userAge = intent.getStringExtra("age");
        userMobile = intent.getStringExtra("mobile");
        userEmail = intent.getStringExtra("email");
        userImage = intent.getStringExtra("userimg");
        userTime = intent.getStringExtra("usertime");
        userSex = intent.getStringExtra("usersex");
        userNote = intent.getStringExtra("usernote");
        dateFolder = intent.getStringExtra("datefolder");

        // Name and age are joined without a separator: name "Ann", age "30" and date folder "d1"
        // give .../MicFiBeauty/Ann30/d1. A missing extra turns into the text "null".
        folderPath = getBasePath() + userName + userAge + "/" + dateFolder;
        this.mode = 0;
        reloadGrid(folderPath, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pointinfomenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_export) {
            String publicPhotoFolder = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
            // Each menu item toggles between its own mode and preview, so choosing export while in
            // delete mode switches straight to export.
            if(mode != 1){
            this.mode = 1;
                reloadGrid(folderPath, mode);
            }else{
                this.mode = 0;
                reloadGrid(folderPath, mode);
            }
        }
        else if (id==R.id.action_delete) {
            if(mode != 2){
                this.mode = 2;
                reloadGrid(folderPath, mode);
            }else{
                this.mode = 0;
                reloadGrid(folderPath, mode);
            }
        }
        else if (id==R.id.action_report) {

            // The selection must still be an existing regular file, which also rejects a path
            // deleted in delete mode.
            if (selectedPath == null || "".equals(selectedPath) || !(new File(selectedPath).isFile())) {
                Toast.makeText(PointInfoActivity.this, "Please select a image", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(PointInfoActivity.this, DiagnosisActivity.class);

                intent.putExtra("userid", userId);
                intent.putExtra("name", userName);
                intent.putExtra("age", userAge);
                intent.putExtra("mobile", userMobile);
                intent.putExtra("email", userEmail);
                intent.putExtra("userimg", userImage);
                intent.putExtra("usertime", userTime);
                intent.putExtra("usersex", userSex);
                intent.putExtra("usernote", userNote);

                // DiagnosisActivity receives the full absolute path under this key, not just the
                // file name.
                intent.putExtra("selectFileName", selectedPath);
                startActivity(intent);
            }
        }
        // Every branch, including the toggles and the report launch, falls through to the
        // superclass result.
        return super.onOptionsItemSelected(item);
    }
}
