/*
 * Lists one client's session folders and opens a chosen one. Client fields come from the launching
 * Intent, and the client folder is the app root plus name plus age. loadRecords lists that
 * folder's subdirectories, whose names must parse as integers, sorts them largest first and feeds
 * them to a RecordAdapter. A tap forwards every client field, plus the chosen folder name as
 * "datefolder", to PointInfoActivity, or shows a toast if that folder is gone.
 */
package com.norvitro.micfibeauty;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ClientRecordActivity extends AppCompatActivity {

    /**
     * Has no trailing "/"; it is set in onCreate just before loadRecords, which depends on it.
     */
    String patientFolder;
    int userId = 0;
    String patientName = null;
    String patientAge = null;
    String patientMobile = null;
    String patientEmail = null;
    String patientImage = null;
    String patientTime = null; //创建时间
    String patientSex = null;
    String patientNote = null;

    /**
     * Read by the click listener by position, so its order must match the adapter's rows; it is
     * replaced on each loadRecords.
     */
    List<String> dateFolders;
    ListView recordList;

    private RecordAdapter adapter;

    /**
     * The adapter gets the count and the list together; the list's order is the order shown.
     */
    private void loadRecords() {
        dateFolders = listDateFolders();
        int size = dateFolders.size();
        adapter = new RecordAdapter(size, this, dateFolders);
        recordList.setAdapter(adapter);
    }


    String getAppRootDir() {
        // Same layout as the folder AddPatientActivity creates: app external files dir plus
        // "/MicFiBeauty/".
        return Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath() + "/MicFiBeauty/";
    }

    /**
     * patientFolder must be an existing directory, because listFiles returns null otherwise. Plain
     * files are skipped. Every subdirectory name must be digits, as Integer.valueOf throws on
     * anything else. Names round-trip through Integer, so "007" comes back as "7".
     */
    public List<String> listDateFolders() {
        List<String> result = new ArrayList<>();
        List<Integer> dates = new ArrayList<>();

        File f = new File(patientFolder);
        File[] flist = f.listFiles();

        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                dates.add(Integer.valueOf(flist[i].getName()));
            }
        }
        // Sorts numerically, not as text: folders 3, 105 and 12 are listed as 105, 12, 3.
        Collections.sort(dates, Collections.<Integer>reverseOrder());
        for (int i = 0; i < dates.size(); i++) {
            result.add(dates.get(i).toString());
        }
        return result;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_client_record);
        CustomToolBar mytoolbar = findViewById(R.id.Recordbar);
        setSupportActionBar(mytoolbar);
        mytoolbar.setToolBarTitle("CLIENT RECORD");
        mytoolbar.setToolBarLeftIcon(getResources().getDrawable(R.drawable.back));
        mytoolbar.setToolBarPopupThem(R.style.ToolBarPopupThem);
        mytoolbar.setToolBarRightIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info));
        mytoolbar.setToolBarTitleColor(Color.WHITE);
        mytoolbar.setToolBarTitleSize(24);
        mytoolbar.setToolBarLeftIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recordList = findViewById(R.id.recordlistview);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String folderName = Objects.requireNonNull(dateFolders.get(position));
                // Rebuilds the same path as patientFolder + "/" + folder name. The existence check
                // below covers a folder removed after the list was built.
                String selectFolder = getAppRootDir() + patientName + patientAge + "/" + folderName;
                File f = new File(selectFolder);
                if(f.exists())
                {
                    Intent intent = new Intent(ClientRecordActivity.this, PointInfoActivity.class);
                    intent.putExtra("userid", userId);
                    intent.putExtra("name", patientName);
                    intent.putExtra("age", patientAge);
                    intent.putExtra("mobile", patientMobile);
                    intent.putExtra("email", patientEmail);
                    intent.putExtra("userimg", patientImage);
                    intent.putExtra("usertime", patientTime);
                    intent.putExtra("usersex", patientSex);
                    intent.putExtra("usernote", patientNote);
                    intent.putExtra("datefolder", folderName);
                    ClientRecordActivity.this.startActivity(intent);
                } else {
                    Toast.makeText(ClientRecordActivity.this.getApplicationContext(), "no pictures yet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // userid falls back to 0 when the launcher did not send one.
        userId = getIntent().getIntExtra("userid",0);
        patientName = getIntent().getStringExtra("name");
        patientAge = getIntent().getStringExtra("age");
        patientMobile = getIntent().getStringExtra("mobile");
        patientEmail = getIntent().getStringExtra("email");
        patientImage = getIntent().getStringExtra("userimg");
        patientTime = getIntent().getStringExtra("usertime");
        patientSex = getIntent().getStringExtra("usersex");
        patientNote = getIntent().getStringExtra("usernote");
        patientFolder = getAppRootDir() + patientName + patientAge;
        loadRecords();
    }

}
