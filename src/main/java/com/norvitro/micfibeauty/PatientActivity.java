/*
 * Lists the client records stored in the tb_patients table of db_patients, filters them by name as
 * the user types, opens a chosen client in the video screen, and adds, edits or deletes records
 * while keeping each client's folder under the app's external files directory in step. Every
 * refresh re-queries the table into the patients list of row maps and builds a new adapter over
 * it, so list positions and row indices match. A click or context-menu choice copies the chosen
 * row into the patient* fields, and the edit result handler and the delete dialog later read those
 * fields, so a selection must come before either. On creation it writes a 60x60 thumbnail next to
 * each stored jpg on a background thread, then fills the list.
 */
package com.norvitro.micfibeauty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvitro.micfibeauty.database.DatabaseHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * 功能：用户操作显示界面（增删改查）
 */
public class PatientActivity extends AppCompatActivity {
    /*
     * "userid" 用户ID
     * "name" 用户名字
     * "age" 用户年龄
     * "mobile" 用户电话
     * "email" 用户邮箱
     * "userimg" 用户头像路径
     * "usertime" 用户存入时间
     * "usersex" 用户性别
     * "usernote" 用户备注信息
     */
    List<Map<String, Object>> patients;//存放数据库所查出语句的结果
    ListView listView;//存放查出表的Item，使其数据展示在ListView的Item中
    EditText searchInput;//搜索textView
    ImageView clearButton;//清除字符

    /**
     * Rebuilt on every query; the first constructor argument is the row count of the list it
     * wraps.
     */
    private PatientListAdapter adapter; // 定义范型将List的数据与ListViewItem关联
    /**
     * These selection fields outlive the click that sets them: the edit result in onActivityResult
     * and the delete dialog read them after the other screen or dialog returns, so they still
     * describe the row that was chosen.
     */
    int userId = 0;    //在点击列表项或上下文菜单时获取
    String patientName = null;    //在点击列表项或上下文菜单时获取
    String patientAge = null;     //在点击列表项或上下文菜单时获取
    String patientMobile = null;    //在点击列表项或上下文菜单时获取
    String patientEmail = null;   //在点击列表项或上下文菜单时获取
    String patientImage = null;    //在点击列表项或上下文菜单时获取
    String patientTime = null;   //只在listView.OnItemClickListener获取

    String patientSex = null;    //在点击列表项或上下文菜单时获取
    String patientNote = null;    //在点击列表项或上下文菜单时获取
    /**
     * Built once in onCreate and reused; its listener reads the selection fields at click time,
     * not when the dialog is built.
     */
    Dialog deleteDialog;

    /**
     * Handler() binds to the looper of the thread that constructs the activity, the main thread,
     * so posted searches run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * The keyword is read when the runnable runs, not when it is posted, so several posts queued
     * by quick typing all search with the latest text.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            String keywords = searchInput.getText().toString();
            patients.clear();
            showSearchResults(keywords);
        }
    };

    private ProgressDialog progressDialog;
    /**
     * Keeps a second show(true) from stacking another dialog over one already on screen.
     */
    private boolean progressShowing = false;

    /**
     * Posts to the UI thread so it can be called from the background thread; show(false) closes
     * the dialog created by the last show(true), so it relies on that call having run first.
     */
    private void showProgress(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (!progressShowing) {
                        progressDialog = ProgressDialog.show(PatientActivity.this, "Loading", "Please wait...", true);
                        progressShowing = true;
                    }
                } else {
                    progressShowing = false;
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Replaces patients with the rows whose name contains kw and swaps in a new adapter, so click
     * positions index the filtered rows.
     */
    private void showSearchResults(String kw) {
        patients = queryPatients(kw);
        adapter = new PatientListAdapter(patients.size(), PatientActivity.this, patients);
        listView.setAdapter(adapter);
    }

    /**
     * Shows every row regardless of the text in the search box; it runs after each add, edit and
     * delete and after the thumbnails are written.
     */
    private void refreshList() {
        patients = queryAllPatients();
        adapter = new PatientListAdapter(patients.size(), PatientActivity.this, patients);
        listView.setAdapter(adapter);
    }

    private void loadThumbnails() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(true);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs off the main thread because every jpg is decoded at full size. Each
                // one that decodes gets a 60x60 copy named thum_person.jpg in its own folder.
                ArrayList<String> files = FileUtils.getFilesWithExtension(getDataFolder(), "jpg");
                int c = files.size();
                for (int i = 0; i < c; i++) {
                    String path = files.get(i);
                    // For ".../MicFiBeauty/Ann30/person.jpg" this gives ".../MicFiBeauty/Ann30/",
                    // the folder the thumbnail is saved into.
                    String patientDir = FileUtils.getParentPath(path) + "/";
                    Bitmap thumb = BitmapFactory.decodeFile(path);
                    // decodeFile returns null for a file it cannot read as an image, and such a
                    // file gets no thumbnail.
                    if (thumb == null) {
                        continue;
                    }
                    // The size is fixed rather than proportional, so a 640x480 photo is squeezed
                    // to 60x60; earlier thum_person.jpg files also end in jpg and are decoded and
                    // rewritten the same way.
                    thumb = Bitmap.createScaledBitmap(thumb, 60, 60, true);
                    BitmapSaver.saveBitmap(thumb, patientDir, "thum_person.jpg");
                }

                // The list is built only after every thumbnail has been written.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                        refreshList();
                    }
                });
            }
        }).start();

    }

    /**
     * Each edit shows the clear button only while there is text and queues a search; an empty box
     * searches with "", which becomes "%%" and matches every non-null name.
     */
    private void setupSearch() {
        searchInput = findViewById(R.id.etSearch);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int len = editable.length();
                clearButton.setVisibility(len == 0 ? View.GONE : View.VISIBLE);
                // post, not postDelayed, so every keystroke queues its own search on the main
                // thread.
                handler.post(searchRunnable);
            }
        });
    }

    /**
     * Setting the text to "" fires afterTextChanged, which hides this button and re-runs the
     * search with an empty keyword, bringing back the full list.
     */
    private void setupClearButton() {
        clearButton = findViewById(R.id.ivDeleteText);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
            }
        });
    }


    /**
     * 查询用户表中的用户数据 by usename
     */
    public List<Map<String, Object>> queryPatients(String kw) {
        // The keyword goes in as a bound argument wrapped in %, so "an" becomes "%an%" and matches
        // "Ann" and "Dana"; a % or _ typed by the user still acts as a LIKE wildcard.
        List<Map<String, Object>> patients = new ArrayList<>();
		/*
		每次新建一个帮助类对象，在对应的包明类中，传入Context（上下文，即当前窗口的Activity）和要使用的数据库名
		 */
        DatabaseHelper dbHelper = new DatabaseHelper(PatientActivity.this, "db_patients");
		/*
		使用SQLiteOpenHelper提供的getReadableDatabase()得到创建的数据库的对象，相当于打开该数据库
		得到的db对象是一个SQLiteDatabase对象，他提供了很多操作数据库的方法，其中就包括query查询方法
		 */
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // usertime is stored as "yyyy-MM-dd HH:mm:ss" text, which sorts as text in time order, so
        // the newest clients come first.
        Cursor cursor = db.query("tb_patients",
                new String[]{"userid", "name", "age", "mobile", "email", "userimg", "usertime", "usersex", "usernote"},
                "name like ?",
                new String[]{"%" + kw + "%"},
                null,
                null,
                "usertime desc");
        // Column indices follow the order of the projection array; only userid is read as an int,
        // so age stays text.
        while (cursor.moveToNext()) {
            Map<String, Object> patient = new HashMap<>();
            patient.put("userid", cursor.getInt(0));
            patient.put("name", cursor.getString(1));
            patient.put("age", cursor.getString(2));
            patient.put("mobile", cursor.getString(3));
            patient.put("email", cursor.getString(4));
            patient.put("userimg", cursor.getString(5));
            patient.put("usertime", cursor.getString(6));
            patient.put("usersex", cursor.getString(7));
            patient.put("usernote", cursor.getString(8));
            patients.add(patient);
        }
        // The cursor is closed before the helper that opened its database.
        cursor.close();
        dbHelper.close();
        return patients;
    }

    /**
     * Ends in "/" so callers append name and age directly, as in ".../MicFiBeauty/Ann30";
     * getExternalFilesDir returns null when shared storage is unavailable, and requireNonNull then
     * throws.
     */
    String getDataFolder() {
        return Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath() + "/MicFiBeauty/";
    }

    /**
     * 查询用户表中的所有用户
     */
    public List<Map<String, Object>> queryAllPatients() {
        // Same column-to-key mapping as queryPatients, without a filter.
        List<Map<String, Object>> patients = new ArrayList<>();
		/*
		每次新建一个帮助类对象，在对应的包明类中，传入Context（上下文，即当前窗口的Activity）和要使用的数据库名
		 */
        SQLiteOpenHelper dbHelper = new DatabaseHelper(PatientActivity.this, "db_patients");
		/*
		使用SQLiteOpenHelper提供的getReadableDatabase()得到创建的数据库的对象，相当于打开该数据库
		得到的db对象是一个SQLiteDatabase对象，他提供了很多操作数据库的方法，其中就包括query查询方法
		 */
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query("tb_patients",
                new String[]{"userid", "name", "age", "mobile", "email", "userimg", "usertime", "usersex", "usernote"},
                null,
                null,
                null,
                null,
                "usertime desc");

		/*
		moveToNext()方法，如果查询到的这个表不为空，则移动到下一项，
		当然，在移动第一下时，他就会移动到第一项的位置，这样，就可以每一项都读取到了为空时候，结束循环。从表头开始
		 */
        while (cursor.moveToNext()) {
            Map<String, Object> patient = new HashMap<>();//new一个HashMap就相当于新建了一行数据
            patient.put("userid", cursor.getInt(0));
            patient.put("name", cursor.getString(1));
            patient.put("age", cursor.getString(2));
            patient.put("mobile", cursor.getString(3));
            patient.put("email", cursor.getString(4));
            patient.put("userimg", cursor.getString(5));
            patient.put("usertime", cursor.getString(6));
            patient.put("usersex", cursor.getString(7));
            patient.put("usernote", cursor.getString(8));
            patients.add(patient);
        }
        cursor.close();
        dbHelper.close();
        return patients;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);    //保持现有功能
        // requestCode是启动活动时传递的第一个参数，用于确定数据来源
        switch (requestCode){
            // Request code 1 is the one onOptionsItemSelected uses for the add screen; only result
            // code 101 writes a row, so any other return leaves the table untouched.
            case 1:     //which data from 添加Button
                if (resultCode == 101){         //添加返回标志
                    // requireNonNull throws if the returned intent lacks any of these extras, so
                    // the add screen must send all seven.
                    String patientName = Objects.requireNonNull(intent.getStringExtra("name")).trim();
                    String patientAge = Objects.requireNonNull(intent.getStringExtra("age")).trim();
                    String patientMobile = Objects.requireNonNull(intent.getStringExtra("mobile")).trim();
                    String patientEmail = Objects.requireNonNull(intent.getStringExtra("email")).trim();
                    String patientImage = Objects.requireNonNull(intent.getStringExtra("userimg")).trim();
                    String patientSex = Objects.requireNonNull(intent.getStringExtra("usersex")).trim();
                    String patientNote = Objects.requireNonNull(intent.getStringExtra("usernote")).trim();

                    DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext(), "db_patients");
                    SQLiteDatabase db = dbHelper.getWritableDatabase();

                    ContentValues values = new ContentValues();//实例化ContentValues对象
                    values.put("name", patientName);
                    values.put("age", patientAge);
                    values.put("mobile", patientMobile);
                    values.put("email", patientEmail);
                    values.put("userimg", patientImage);
                    // usertime is written only here, on insert; updates do not touch it, so
                    // editing a client does not move it in the newest-first order.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String currentTime = sdf.format(new Date());
                    values.put("usertime", currentTime);
                    values.put("usersex", patientSex);
                    values.put("usernote", patientNote);

                    db.insert("tb_patients", null, values);//通过SQLiteDatabase对象的insert方法插入将要插入的值返回该行的id
                    dbHelper.close();//断开数据库连接

                    Toast.makeText(getApplicationContext(), "Add successful", Toast.LENGTH_SHORT).show();
                    refreshList();
                }
                break;
            // Request code 2 comes from the context menu's edit item; only result code 102 changes
            // the row.
            case 2:     //which data from 修改Button
                if (resultCode == 102) {//修改返回标志
                    String patientName = Objects.requireNonNull(intent.getStringExtra("name")).trim();
                    String patientAge = Objects.requireNonNull(intent.getStringExtra("age")).trim();
                    String patientMobile = Objects.requireNonNull(intent.getStringExtra("mobile")).trim();
                    String patientEmail = Objects.requireNonNull(intent.getStringExtra("email")).trim();

                    String patientImage = Objects.requireNonNull(intent.getStringExtra("userimg")).trim();
                    String patientSex = Objects.requireNonNull(intent.getStringExtra("usersex")).trim();
                    String patientNote = Objects.requireNonNull(intent.getStringExtra("usernote")).trim();

                    //更改录制的记录数据的存储文件夹的名字
                    String patientFolder = getDataFolder();
                    // this.patientName and this.patientAge still hold the values copied when the
                    // context menu opened, while the locals hold the edited ones; renaming
                    // "Ann"/"30" to "Ann"/"31" moves ".../Ann30" to ".../Ann31".
                    String patientOldName = patientFolder + this.patientName + this.patientAge;
                    String patientNewName = patientFolder + patientName + patientAge;
                    // The folder name depends only on name and age, so other edits leave it in
                    // place.
                    if (!patientName.equals(this.patientName) || !patientAge.equals(this.patientAge)) {
                        FileUtils.renameFolder(patientOldName, patientNewName);
                    }

                    // After a rename, userimg is pointed at person.jpg in the new folder when that
                    // file exists, so it no longer names a path in the old folder.
                    String patientNewImage = patientNewName + "/person.jpg";
                    if (new File(patientNewImage).exists()) {
                        patientImage = patientNewImage;
                    }

                    DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext(), "db_patients");
                    SQLiteDatabase db = dbHelper.getWritableDatabase();

                    ContentValues values = new ContentValues();
                    values.put("name", patientName);
                    values.put("age", patientAge);
                    values.put("mobile", patientMobile);
                    values.put("email", patientEmail);
                    values.put("userimg", patientImage);
                    values.put("usersex", patientSex);
                    values.put("usernote", patientNote);

                    // The row is matched by the userId captured at selection, not by the name,
                    // which may just have changed.
                    db.update("tb_patients", values, "userid=?", new String[]{this.userId + ""});
                    dbHelper.close();

                    Toast.makeText(getApplicationContext(), "Upgrade successful", Toast.LENGTH_SHORT).show();
                    refreshList();
                }
                break;
            default:
        }
    }

    /**
     * ContextMenu点击事件处理函数
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        //info.position将得到当前需要操作的数据在数据源中的位置
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position indexes patients directly because the adapter wraps that same list. The
        // row is copied into the fields before the switch so that the edit result and the delete
        // dialog can use it later.
        userId = Integer.parseInt(Objects.requireNonNull(patients.get(info.position).get("userid")).toString());
        patientName = Objects.requireNonNull(patients.get(info.position).get("name")).toString();
        patientAge = Objects.requireNonNull(patients.get(info.position).get("age")).toString();
        patientMobile = Objects.requireNonNull(patients.get(info.position).get("mobile")).toString();
        patientEmail = Objects.requireNonNull(patients.get(info.position).get("email")).toString();
        patientImage = Objects.requireNonNull(patients.get(info.position).get("userimg")).toString();
        patientSex = Objects.requireNonNull(patients.get(info.position).get("usersex")).toString();
        patientNote = Objects.requireNonNull(patients.get(info.position).get("usernote")).toString();

        String patientFolder = getDataFolder();
        // A client whose folder "name + age" is missing from the data folder cannot be edited or
        // opened; the user is asked to restore data instead.
        String patientDir = patientFolder + patientName + patientAge;
        File patientFile = new File(patientDir);

		/*
		修改用户时，将跳到修改用户的页面，故导入Intent，然后startActivityForResult页面
		该Intent指向了修改用户的Activity，那么取到选中的用户的值并组装成Intent，再启动新的Activity(页面)
		 */
        switch (item.getItemId()) {
            // Item ids 1 and 2 are the ones given in onCreateContextMenu.
            case 1:
                if (patientFile.exists()) {
                    Intent intent = new Intent(PatientActivity.this, UpdatePatientActivity.class);
                    intent.putExtra("userid", userId);
                    intent.putExtra("name", patientName);
                    intent.putExtra("age", patientAge);
                    intent.putExtra("mobile", patientMobile);
                    intent.putExtra("email", patientEmail);
                    intent.putExtra("userimg", patientImage);
                    intent.putExtra("usersex", patientSex);
                    intent.putExtra("usernote", patientNote);
                    // Request code 2 routes the edit screen's answer to the update branch of
                    // onActivityResult.
                    startActivityForResult(intent, 2);
                } else {
                    Toast.makeText(getApplicationContext(), "Please go to the settings to restore the data", Toast.LENGTH_SHORT).show();
                }

                break;

            // Deletion happens only when the dialog's OK button is pressed.
            case 2:
                //弹出对话框让用户确认再删除
                deleteDialog.show();
                break;
        }
        // Returning true marks the item as handled.
        return true;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//禁止锁屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //强制为横屏

        // Window features must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,//设置全屏模式
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_patient);

        //列表上方标题设置
        CustomToolBar patientBar = findViewById(R.id.patientbar);
        // 设置 actionBar
        setSupportActionBar(patientBar);
        //设置title字体
        patientBar.setToolBarTitle("CLIENT");
        //设置返回箭头图标
        patientBar.setToolBarLeftIcon(getResources().getDrawable(R.drawable.back));
        patientBar.setToolBarPopupThem(R.style.ToolBarPopupThem);
        //设置右边图标
        patientBar.setToolBarRightIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info));
        //设置title color
        patientBar.setToolBarTitleColor(Color.WHITE);
        //设置title size
        patientBar.setToolBarTitleSize(24);

        //添加返回箭头点击事件
        patientBar.setToolBarLeftIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //用户列表点击切换视频界面
        listView = findViewById(R.id.listview);
        // Copies the clicked row into the fields, including usertime, which only this path reads,
        // and opens the video screen with usermode 1 when the client's folder exists.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override   //获取选中用户的值
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                userId = Integer.parseInt(Objects.requireNonNull(patients.get(position).get("userid")).toString());
                patientName = Objects.requireNonNull(patients.get(position).get("name")).toString();
                patientAge = Objects.requireNonNull(patients.get(position).get("age")).toString();
                patientMobile = Objects.requireNonNull(patients.get(position).get("mobile")).toString();
                patientEmail = Objects.requireNonNull(patients.get(position).get("email")).toString();
                patientImage = Objects.requireNonNull(patients.get(position).get("userimg")).toString();
                patientTime = Objects.requireNonNull(patients.get(position).get("usertime")).toString();
                patientSex = Objects.requireNonNull(patients.get(position).get("usersex")).toString();
                patientNote = Objects.requireNonNull(patients.get(position).get("usernote")).toString();

                String patientFolder = getDataFolder();
                String patientDir = patientFolder + patientName + patientAge;
                File patientFile = new File(patientDir);

                if (patientFile.exists()) {
                    Intent intent = new Intent(PatientActivity.this, MjpegActivity.class);
                    intent.putExtra("userid", userId);
                    intent.putExtra("name", patientName);
                    intent.putExtra("age", patientAge);
                    intent.putExtra("mobile", patientMobile);
                    intent.putExtra("email", patientEmail);
                    intent.putExtra("userimg", patientImage);
                    intent.putExtra("usertime", patientTime);
                    intent.putExtra("usersex", patientSex);
                    intent.putExtra("usernote", patientNote);
                    intent.putExtra("usermode", 1);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Please go to the settings to restore the data", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A long press on a row then calls onCreateContextMenu and, on a choice,
        // onContextItemSelected.
        registerForContextMenu(listView);

        // Both buttons share one listener, which acts only on the positive button, so Cancel just
        // closes the dialog.
        deleteDialog = new AlertDialog.Builder(PatientActivity.this)
                .setTitle("Prompt")//设置对话框标题
                .setIcon(android.R.drawable.btn_star)//设置对话框图标
                .setMessage("Sure to delete?")//设置提示显示信息
                .setPositiveButton("OK", new DeleteConfirmListener())//设置确定按钮，
                .setNegativeButton("Cancel", new DeleteConfirmListener())//设置取消按钮，
                .create();//创建一个确认对话框对象
        //点击事件处理函数在DeleteConfirmListener中
        setupSearch();
        setupClearButton();
        // The data folder is created before the thumbnail scan lists files in it; mkdirs returning
        // false for a folder that already exists is ignored.
        new File(getDataFolder()).mkdirs();
        loadThumbnails();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Ids 1 and 2 are what onContextItemSelected switches on.
        menu.add(0, 1, 1, "Update user information");
        menu.add(0, 2, 1, "Delete user information");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 将 Activity R.menu节点定义的 Option Menu 布局文件内容解析到 menu 参数中
        getMenuInflater().inflate(R.menu.addmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 根据菜单项的item的Id值进行菜单处理
        if(item.getItemId() == R.id.action_addPatient){
            Intent intent = new Intent();
            intent.setClass(PatientActivity.this, AddPatientActivity.class);
            // Request code 1 routes the add screen's answer to the insert branch of
            // onActivityResult.
            startActivityForResult(intent, 1);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On OK it removes the chosen client's folder first and then its row, and refreshes the list.
     */
    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == AlertDialog.BUTTON_POSITIVE)//which表示被点击的按钮
            {
                //先删除该用户的数据文件夹，再删除该用户
                if (patientImage != null && patientImage.length() > 0) {
                    // For userimg ".../MicFiBeauty/Ann30/person.jpg" the folder is
                    // ".../MicFiBeauty/Ann30", the part before the last slash.
                    int index = patientImage.lastIndexOf("/");
                    String folderPath = patientImage.substring(0, index);
                    // An image path containing "drawable" does not point into a client folder, so
                    // the folder is rebuilt from name and age instead.
                    if (folderPath.contains("drawable")) {
                        String recordFolder = getDataFolder();
                        folderPath = recordFolder + patientName + patientAge;
                    }

                    File patientDir = new File(folderPath);
                    FileUtils.deleteFolder(patientDir);
                }

				/*
				每次新建一个帮助类对象，在对应的包明类中，传入Context（上下文，即当前窗口的Activity）和要使用的数据库名
				 */
                DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext(), "db_patients");
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The row is deleted by the userId captured at selection; an empty userimg skips
                // the folder step but still deletes the row.
                db.delete("tb_patients", "userid=?", new String[]{userId + ""});
                dbHelper.close();
                refreshList();
            }
        }
    }

}
