/*
 * Shows a camera's video settings, parsed from a settings page script passed in the
 * "SettingContent" extra, and sends the user's changes back to the camera. onCreate looks up
 * twelve hidden radio buttons, then parseSettings shows up to six resolutions and as many
 * frame-rate choices, checks the current ones and wires the group listeners. A tap or the restore
 * menu item sets mode, sendControls and the target fields on the UI thread, shows a progress
 * dialog and starts ApplyTask. ApplyTask builds one or two authorized GET requests and queues them
 * with OkHttp; each response or failure posts refreshRunnable, which hides the dialog after
 * refreshDelay milliseconds.
 */
package com.norvitro.micfibeauty;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class SettingActivity extends AppCompatActivity {

    /**
     * Holds only the most recently shown dialog; hiding always dismisses this one, so a second
     * show before a hide leaves the first on screen.
     */
    private ProgressDialog progressDialog;
    /**
     * Entries of the camera list, split on '#'; an entry is used only if it contains ",1,", and
     * its fields 2 and 3 are taken as width and height.
     */
    private String[] cameraList;
    private RadioButton resolutionRadio1 = null;
    private RadioButton resolutionRadio2 = null;
    private RadioButton resolutionRadio3 = null;
    private RadioButton resolutionRadio4 = null;
    private RadioButton resolutionRadio5 = null;
    private RadioButton resolutionRadio6 = null;

    private RadioButton fpsRadio1 = null;
    private RadioButton fpsRadio2 = null;
    private RadioButton fpsRadio3 = null;
    private RadioButton fpsRadio4 = null;
    private RadioButton fpsRadio5 = null;
    private RadioButton fpsRadio6 = null;

    /**
     * Position in cameraList sent as the video index; set from the current size in parseSettings
     * and from the chosen size on a resolution tap.
     */
    private int cameraIndex = 0;
    /**
     * Frames per second: first the saved value read from the page, then the number from a tapped
     * frame-rate label.
     */
    private int frameRate = 0;
    /**
     * Id and value pairs of two camera controls, read from the first two objects of the page's
     * control array and sent back by restore defaults.
     */
    private int ctrlId1 = 0;
    private int ctrlValue1 = 0;
    private int ctrlId2 = 0;
    private int ctrlValue2 = 0;

    /**
     * Selects the request ApplyTask builds: 1 for resolution, 2 for frame rate, 4 for restoring
     * the two control values; any other value builds no settings URL.
     */
    int mode = 0;
    boolean sendControls = false;

    /**
     * Milliseconds (8 seconds) between a request finishing and the progress dialog being hidden.
     */
    int refreshDelay = 8000;
    /**
     * Size of the last applied resolution, handed back to the caller when the back icon is tapped;
     * stays 640 by 480 if the user never taps a resolution.
     */
    public int imageWidth = 640;
    public int imageHeight = 480;

    /**
     * Created with the no-argument constructor while the activity is built, so refreshRunnable
     * runs on the main thread's looper.
     */
    final Handler handler = new Handler();
    /**
     * Posted after each request ends, so the dialog stays up for refreshDelay after the camera
     * answers rather than closing at once.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    showProgress(false);
                }
            });
        }

    };


    private void showProgress(boolean show)
    {
        // Shown as indeterminate and must run on the UI thread; callers wrap it in runOnUiThread.
        if (show) {
            progressDialog = ProgressDialog.show(this, "Processing", "Please wait...", true);
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }
    }

    // Reads the camera list, current resolution, frame rate and control values from the settings page script
    public void parseSettings(String settingContent)
    {
        if(settingContent == null)
        {
            return;
        }

        // Takes the script text from the camera list up to the control list, removes every space
        // and splits it into statements; the first three must be the camera list, the current
        // width and the current height, each quoted.
        int start_index = settingContent.indexOf("var cameraList = ");
        int end_index = settingContent.indexOf("var ctrlList");
        String jsSettings = settingContent.substring(start_index,end_index);
        jsSettings = jsSettings.replace(" ","");
        String[] settingLines = jsSettings.split(";");
        // Keeps only what lies between the first and last quote of each of the three statements,
        // e.g. var w="640" becomes 640.
        for(int i = 0;i < 3;i++) {
            int start_idx = settingLines[i].indexOf("\"");
            int end_idx = settingLines[i].lastIndexOf("\"");
            settingLines[i] = settingLines[i].substring(start_idx+1,end_idx);
        }

        cameraList = settingLines[0].split("#");

        int currWidth = Integer.parseInt(settingLines[1]);
        int currHeight = Integer.parseInt(settingLines[2]);
        int idx = 0;
        // Fills resolution buttons in list order, skipping widths above 1280 or below 320; after
        // six buttons are filled, later entries are ignored, and idx ends as the number of buttons
        // shown.
        for(String camera : cameraList)
        {
            if(camera.contains(",1,"))
            {
                String[] aParam = camera.split(",");
                // The width bounds are inclusive, so 320 and 1280 are both accepted.
                if(Integer.parseInt(aParam[2]) > 1280 || Integer.parseInt(aParam[2]) < 320)
                {
                    continue;
                }
                if(idx == 0)
                {
                    resolutionRadio1.setVisibility(View.VISIBLE);
                    resolutionRadio1.setText(aParam[2] + "X" + aParam[3]);
                    idx++;
                    continue;
                }
                if(idx == 1)
                {
                    resolutionRadio2.setText(aParam[2] + "X" + aParam[3]);
                    resolutionRadio2.setVisibility(View.VISIBLE);
                    idx++;
                    continue;
                }
                if(idx == 2)
                {
                    resolutionRadio3.setText(aParam[2] + "X" + aParam[3]);
                    resolutionRadio3.setVisibility(View.VISIBLE);
                    idx++;
                    continue;
                }
                if(idx == 3)
                {
                    resolutionRadio4.setText(aParam[2] + "X" + aParam[3]);
                    resolutionRadio4.setVisibility(View.VISIBLE);
                    idx++;
                    continue;
                }
                if(idx == 4)
                {
                    resolutionRadio5.setText(aParam[2] + "X" + aParam[3]);
                    resolutionRadio5.setVisibility(View.VISIBLE);
                    idx++;
                    continue;
                }
                if(idx == 5)
                {
                    resolutionRadio6.setText(aParam[2] + "X" + aParam[3]);
                    resolutionRadio6.setVisibility(View.VISIBLE);
                    idx++;
                    continue;
                }
            }
        }
        // Reads the saved frame rate from the quoted value between video_frame_save and
        // only_stream; Integer.parseInt throws if that text is not a number.
        start_index = settingContent.indexOf("var video_frame_save");
        end_index = settingContent.indexOf("var only_stream");
        jsSettings = settingContent.substring(start_index,end_index);
        int start_idx = jsSettings.indexOf("\"");
        int end_idx = jsSettings.lastIndexOf("\"");
        jsSettings = jsSettings.substring(start_idx+1,end_idx);
        frameRate = Integer.parseInt(jsSettings);


        // Shows as many frame-rate buttons as resolution buttons, labelled from 30 down in steps
        // of 5; with three resolutions, 30, 25 and 20 fps appear.
        for(int k = 0;k < idx;k++)
        {
            if(k == 0)
            {
                fpsRadio1.setText("30 fps");
                fpsRadio1.setVisibility(View.VISIBLE);
                continue;
            }
            if(k == 1)
            {
                fpsRadio2.setText("25 fps");
                fpsRadio2.setVisibility(View.VISIBLE);
                continue;
            }
            if(k == 2)
            {
                fpsRadio3.setText("20 fps");
                fpsRadio3.setVisibility(View.VISIBLE);
                continue;
            }
            if(k == 3)
            {
                fpsRadio4.setText("15 fps");
                fpsRadio4.setVisibility(View.VISIBLE);
                continue;
            }
            if(k == 4)
            {
                fpsRadio5.setText("10 fps");
                fpsRadio5.setVisibility(View.VISIBLE);
                continue;
            }
            if(k == 5)
            {
                fpsRadio6.setText("5 fps");
                fpsRadio6.setVisibility(View.VISIBLE);
                continue;
            }
        }

        RadioGroup radioGroup1 = findViewById(R.id.resolutionradiogroup);
        // Registered before the buttons are checked later in this method, so those programmatic
        // checks also reach this listener.
        radioGroup1.setOnCheckedChangeListener((new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rbtn = findViewById(checkedId);
                // Only a button the user is pressing passes, so the programmatic checks below do
                // not send a request.
                if(!rbtn.isPressed())
                {
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        showProgress(true);
                    }
                });
                String size = rbtn.getText().toString();
                // A label such as "1280X720" splits into the width 1280 and the height 720, which
                // are then parsed as integers.
                String[] sizeArray = size.split("X");
                // The first entry containing both numbers of the label is applied, as parseSettings
                // takes the first for the current size.
                for(int i = 0;i < cameraList.length;i++)
                {
                    if(cameraList[i].contains(",1,"))
                    {
                        if(cameraList[i].contains(sizeArray[0]) && cameraList[i].contains((sizeArray[1])))
                        {
                            imageWidth = Integer.parseInt(sizeArray[0]);
                            imageHeight = Integer.parseInt(sizeArray[1]);
                            cameraIndex = i;
                            // Mode and sendControls are set before execute, because doInBackground
                            // reads them on another thread to choose the request.
                            mode = 1;
                            sendControls = false;
                            new ApplyTask().execute("http://10.10.1.1:8899");
                            break;
                        }
                    }
                }
            }
        }));
        RadioGroup radioGroup2 = findViewById(R.id.rateradiogroup);
        radioGroup2.setOnCheckedChangeListener((new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rbtn = findViewById(checkedId);
                if(!rbtn.isPressed())
                {
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        showProgress(true);
                    }
                });
                // A label such as "25 fps" splits on the space, and its first part, 25, becomes
                // the frame rate sent.
                String rate = rbtn.getText().toString();
                String[] rArray = rate.split(" ");
                frameRate = Integer.parseInt(rArray[0]);
                // The resolution index already in cameraIndex is sent along with the new rate.
                mode = 2;
                sendControls = false;
                new ApplyTask().execute("http://10.10.1.1:8899");
            }
        }));

        // The control array is located by the first '[' and ']' anywhere in the page, so no other
        // bracket may come before it.
        start_index = settingContent.indexOf("[");
        end_index = settingContent.indexOf("]");
        jsSettings = settingContent.substring(start_index + 1,end_index);
        start_index = jsSettings.indexOf("{");
        end_index = jsSettings.indexOf("}");
        String sec1 = jsSettings.substring(start_index + 1,end_index);
        // Splits the first control object on commas; field 1 is taken as the id and field 6 as the
        // value, each being the part after ':'.
        String[] sections = sec1.split(",");
        String[] elems = sections[1].split(":");
        // Keeps the characters from index 2 up to but not including the last, so each value text
        // needs exactly two leading and one trailing non-digit characters around the number.
        ctrlId1 = Integer.parseInt(elems[1].substring(2,elems[1].length()-1));
        elems = sections[6].split(":");
        ctrlValue1 = Integer.parseInt(elems[1].substring(2,elems[1].length()-1));
        // Searches for the second control object after the closing brace of the first; the page
        // must hold at least two objects, each with seven or more fields.
        int nStart = end_index;
        start_index = jsSettings.indexOf("{",nStart);
        end_index = jsSettings.indexOf("}",nStart + 1);
        String sec2 = jsSettings.substring(start_index+1,end_index);
        String [] sec2Array = sec2.split(",");
        elems = sec2Array[1].split(":");
        ctrlId2 = Integer.parseInt(elems[1].substring(2,elems[1].length()-1));
        elems = sec2Array[6].split(":");
        ctrlValue2 = Integer.parseInt(elems[1].substring(2,elems[1].length()-1));
        // Checks each resolution button whose label contains both the current width and height as
        // text; the null tests pass once onCreate has looked the buttons up.
        for(idx = 0;idx < 6;idx++)
        {
            if(idx == 0 && resolutionRadio1 != null)
            {
                String resolution1 = resolutionRadio1.getText().toString();
                if(resolution1.contains(String.valueOf(currWidth)) && resolution1.contains(String.valueOf(currHeight)))
                {
                    resolutionRadio1.setChecked(true);
                }
            }
            if(idx == 1 && resolutionRadio2 != null)
            {
                String resolution2 = resolutionRadio2.getText().toString();
                if(resolution2.contains(String.valueOf(currWidth)) && resolution2.contains(String.valueOf(currHeight)))
                {
                    resolutionRadio2.setChecked(true);
                }
            }
            if(idx == 2 && resolutionRadio3 != null)
            {
                String resolution3 = resolutionRadio3.getText().toString();
                if(resolution3.contains(String.valueOf(currWidth)) && resolution3.contains(String.valueOf(currHeight)))
                {
                    resolutionRadio3.setChecked(true);
                }
            }
            if(idx == 3 && resolutionRadio4 != null)
            {
                String resolution4 = resolutionRadio4.getText().toString();
                if(resolution4.contains(String.valueOf(currWidth)) && resolution4.contains(String.valueOf(currHeight)))
                {
                    resolutionRadio4.setChecked(true);
                }
            }
            if(idx == 4 && resolutionRadio5 != null)
            {
                String resolution5 = resolutionRadio5.getText().toString();
                if(resolution5.contains(String.valueOf(currWidth)) && resolution5.contains(String.valueOf(currHeight)))
                {
                    resolutionRadio5.setChecked(true);
                }
            }
            if(idx == 5 && resolutionRadio6 != null)
            {
                String resolution6 = resolutionRadio6.getText().toString();
                if(resolution6.contains(String.valueOf(currWidth)) && resolution6.contains(String.valueOf(currHeight)))
                {
                    resolutionRadio6.setChecked(true);
                }
            }
        }
        // Checks each frame-rate button whose label contains the saved rate as text, e.g. a saved
        // 20 checks "20 fps".
        for(idx = 0;idx < 6;idx++)
        {
            if(idx == 0 && fpsRadio1 != null)
            {
                String frameStr = fpsRadio1.getText().toString();
                if(frameStr.contains(String.valueOf(frameRate)))
                {
                    fpsRadio1.setChecked(true);
                }
            }
            if(idx == 1 && fpsRadio2 != null)
            {
                String frameStr = fpsRadio2.getText().toString();
                if(frameStr.contains(String.valueOf(frameRate)))
                {
                    fpsRadio2.setChecked(true);
                }
            }
            if(idx == 2 && fpsRadio3 != null)
            {
                String frameStr = fpsRadio3.getText().toString();
                if(frameStr.contains(String.valueOf(frameRate)))
                {
                    fpsRadio3.setChecked(true);
                }
            }
            if(idx == 3 && fpsRadio4 != null)
            {
                String frameStr = fpsRadio4.getText().toString();
                if(frameStr.contains(String.valueOf(frameRate)))
                {
                    fpsRadio4.setChecked(true);
                }
            }
            if(idx == 4 && fpsRadio5 != null)
            {
                String frameStr = fpsRadio5.getText().toString();
                if(frameStr.contains(String.valueOf(frameRate)))
                {
                    fpsRadio5.setChecked(true);
                }
            }
            if(idx == 5 && fpsRadio6 != null)
            {
                String frameStr = fpsRadio6.getText().toString();
                if(frameStr.contains(String.valueOf(frameRate)))
                {
                    fpsRadio6.setChecked(true);
                }
            }
        }

        // Points cameraIndex at the first usable entry containing both current dimensions, so a
        // frame-rate change made before any resolution tap sends the current resolution's index.
        for(idx = 0;idx < cameraList.length;idx++)
        {
            if(cameraList[idx].contains(",1,"))
            {
                if (cameraList[idx].contains(String.valueOf(currWidth)) && cameraList[idx].contains((String.valueOf(currHeight)))) {
                    cameraIndex = idx;
                    break;
                }
            }
        }

    }

    /**
     * Sends the two control values read from the page; the dialog hide is posted once here and
     * again by each request callback.
     */
    public void restoreDefaults()
    {
        runOnUiThread(new Runnable() {
            public void run() {
                showProgress(true);
            }
        });
        mode = 4;
        sendControls = true;
        new ApplyTask().execute("http://10.10.1.1:8899");
        handler.postDelayed(refreshRunnable, refreshDelay);
    }

    public void openInternetSettings()
    {
        Intent intent = new Intent(this, InternetActivity.class);
        startActivity(intent);
    }

    /**
     * Runs on a background thread but only queues requests, so doInBackground returns null at once
     * and onPostExecute has nothing to do.
     */
    @SuppressLint("StaticFieldLeak")
    public class ApplyTask extends AsyncTask<String, Void, MjpegInputStream> {
        @Override
        protected MjpegInputStream doInBackground(String... url) {
            String fullUrl = null;
            // The camera host comes from InternetActivity, so the address set there decides where
            // every request goes.
            String camera = InternetActivity.getCameraAddress(SettingActivity.this);
            if(mode == 1)
            {
                // A resolution change always sends a frame rate of 30 along with the chosen index.
                fullUrl = "http://" + camera + "/apply.cgi?submit_button=wizardvideo&"
                        + "video_idx=" + Integer.toString(cameraIndex) + "&video_frame="
                        + "30&action=video_idx&video_idx_sel="
                        + Integer.toString(cameraIndex) + "&video_frame_sel=30";
            }
            else if(mode == 2)
            {
                // A frame-rate change leaves video_idx empty and sends the rate in both the frame
                // fields, with the current index in the selection field.
                fullUrl = "http://" + camera + "/apply.cgi?submit_button=wizardvideo&"
                        + "video_idx=&video_frame=" + Integer.toString(frameRate) + "&action=video_frame&video_idx_sel="
                        + Integer.toString(cameraIndex) + "&video_frame_sel="
                        + Integer.toString(frameRate);
            }else if(mode == 4)
            {
                // Mode 4 only makes sure the control branch below runs; it builds no settings URL.
                sendControls = true;
            }
            else
            {
                fullUrl = null;
            }


            if(sendControls)
            {
                // Queues one command request per control, first ctrlId1 with ctrlValue1 and then
                // ctrlId2 with ctrlValue2; the two requests may finish in either order.
                for(int i = 0; i< 2; i++)
                {
                    if(i == 0)
                    {
                        fullUrl = "http://" + camera + ":8899/?action=command&dest=0&plugin=0&id="
                                + Integer.toString(ctrlId1) + "&group=01&value=" + Integer.toString(ctrlValue1);
                    }else if(i == 1)
                    {
                        fullUrl = "http://" + camera + ":8899/?action=command&dest=0&plugin=0&id="
                                + Integer.toString(ctrlId2) + "&group=01&value=" + Integer.toString(ctrlValue2);
                    }
                    // Every request carries a basic authorization header built by OkHttp's
                    // Credentials helper.
                    String credential = Credentials.basic("admin", "admin");
                    Request.Builder builder1 = new Request.Builder();
                    builder1.header("Authorization", credential);
                    builder1.url(fullUrl).get();
                    Request reqAuthentication = builder1.build();
                    new OkHttpClient().newCall(reqAuthentication).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            handler.postDelayed(refreshRunnable, refreshDelay);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // The body is closed unread so the connection is released; the
                            // camera's answer is not checked and the dialog closes the same way on
                            // success or failure.
                            response.close();
                            handler.postDelayed(refreshRunnable, refreshDelay);
                        }
                    });
                }
                // Reset so that a later resolution or frame-rate request takes the single-request
                // branch.
                sendControls = false;
            }else {
                // Used for modes 1 and 2; any other mode reaches here with no URL.
                String credential = Credentials.basic("admin", "admin");
                Request.Builder builder1 = new Request.Builder();
                builder1.header("Authorization", credential);
                builder1.url(fullUrl).get();
                Request reqAuthentication = builder1.build();
                new OkHttpClient().newCall(reqAuthentication).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.postDelayed(refreshRunnable, refreshDelay);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        response.close();
                        handler.postDelayed(refreshRunnable, refreshDelay);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(MjpegInputStream result) {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features are requested before setContentView, as Android requires; the screen
        // stays on, fullscreen, in landscape.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_setting);
        CustomToolBar myToolBar = findViewById(R.id.settingActivitybar);
        setSupportActionBar(myToolBar);
        myToolBar.setToolBarTitle("SETTINGS");
        myToolBar.setToolBarLeftIcon(getResources().getDrawable(R.drawable.back));
        myToolBar.setToolBarPopupThem(R.style.ToolBarPopupThem);
        myToolBar.setToolBarRightIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info));
        myToolBar.setToolBarTitleColor(Color.WHITE);
        myToolBar.setToolBarTitleSize(24);
        // Returns the last applied image size to the caller as IMG_WIDTH and IMG_HEIGHT with
        // RESULT_OK, then closes this screen.
        myToolBar.setToolBarLeftIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, MjpegActivity.class);
                intent.putExtra("IMG_WIDTH",imageWidth);
                intent.putExtra("IMG_HEIGHT",imageHeight);
                setResult(RESULT_OK, intent);
                finish();
            }

        });

        // Every option starts hidden, and parseSettings shows only those the page provides; these
        // lookups must come before parseSettings, which writes to the buttons.
        resolutionRadio1 = findViewById(R.id.resolutionradio1);
        resolutionRadio1.setVisibility(View.INVISIBLE);
        resolutionRadio2 = findViewById(R.id.resolutionradio2);
        resolutionRadio2.setVisibility(View.INVISIBLE);
        resolutionRadio3 = findViewById(R.id.resolutionradio3);
        resolutionRadio3.setVisibility(View.INVISIBLE);
        resolutionRadio4 = findViewById(R.id.resolutionradio4);
        resolutionRadio4.setVisibility(View.INVISIBLE);
        resolutionRadio5 = findViewById(R.id.resolutionradio5);
        resolutionRadio5.setVisibility(View.INVISIBLE);
        resolutionRadio6 = findViewById(R.id.resolutionradio6);
        resolutionRadio6.setVisibility(View.INVISIBLE);

        fpsRadio1 = findViewById(R.id.fpsradio1);
        fpsRadio1.setVisibility(View.INVISIBLE);
        fpsRadio2 = findViewById(R.id.fpsradio2);
        fpsRadio2.setVisibility(View.INVISIBLE);
        fpsRadio3 = findViewById(R.id.fpsradio3);
        fpsRadio3.setVisibility(View.INVISIBLE);
        fpsRadio4 = findViewById(R.id.fpsradio4);
        fpsRadio4.setVisibility(View.INVISIBLE);
        fpsRadio5 = findViewById(R.id.fpsradio5);
        fpsRadio5.setVisibility(View.INVISIBLE);
        fpsRadio6 = findViewById(R.id.fpsradio6);
        fpsRadio6.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        String settingContent = intent.getStringExtra("SettingContent");
        intent.getIntExtra("usermode",0);
        // Does nothing when the extra is missing, leaving every option hidden and no listener set.
        parseSettings(settingContent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu to use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settingactivitymenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The defaults item restores the two control values; the internet item opens the screen
        // that sets the camera address.
        if (id == R.id.action_defualt) {
            restoreDefaults();
        }
        else if (id == R.id.action_internet) {
            openInternetSettings();
        }
        return super.onOptionsItemSelected(item);
    }

}
