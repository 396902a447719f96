/*
 * Runs the form for adding a client: it reads text fields and a two-button sex choice, can take a
 * camera photo, and returns the entered data to its caller with result code 101. A tap on the
 * photo launches PermissionsActivity with request code 99 (API 24 and up) or 98. When that returns
 * result code 0, the matching camera method starts capture with request code 100. The captured
 * image is re-encoded as a staged photo plus a 60x60 thumbnail in the app root directory. On
 * confirm, a folder named name plus age is created under the root, and the staged files are moved
 * into it, or a bundled drawable's URI is used when no photo was taken.
 */
package com.norvitro.micfibeauty;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public class AddPatientActivity extends AppCompatActivity {
    /**
     * View references, all bound in onCreate; they are null before it runs.
     */
    ImageView photoView = null;
    RadioButton maleRadio = null;
    RadioButton femaleRadio = null;
    EditText nameEdit = null;
    EditText ageEdit = null;
    EditText mobileEdit = null;
    EditText emailEdit = null;
    EditText noteEdit = null;

    /**
     * Set once in onCreate from getAppRootDir; always ends with "/", so file names are appended
     * directly.
     */
    String rootDir;
    /**
     * Filled only by createPatientDir, so that method must run before preparePhotoUri, which
     * copies into this folder.
     */
    String patientDir;
    /**
     * One name serves three places: the camera's temporary file, the staged copy in rootDir, and
     * the final copy in patientDir.
     */
    String photoFileName = "person.jpg";
    String thumbFileName = "thum_person.jpg";

    /**
     * Sent back as "usersex"; it stays "male" unless the female button is clicked.
     */
    String sex = "male";

    /**
     * Both radio buttons share this listener, which sets both checked states itself so exactly one
     * is checked and sex matches it.
     */
    final class SexRadioListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            RadioButton rb = (RadioButton) view;

            if (rb.getId() == maleRadio.getId()) {
                maleRadio.setChecked(true);
                femaleRadio.setChecked(false);
                sex = "male";
            } else if (rb.getId() == femaleRadio.getId()) {
                maleRadio.setChecked(false);
                femaleRadio.setChecked(true);
                sex = "female";
            }
        }
    }

    /**
     * Set by openCamera or openCameraLegacy and read when request 100 returns. It is kept in the
     * instance state because the activity can be recreated while the camera app is in front.
     */
    File tempPhotoFile = null;

    /**
     * Also returns true for a directory, which is how the duplicate-client check uses it.
     */
    public boolean fileExists(String filePathName) {
        File f = new File(filePathName);
        if (f.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Copied from the edit fields, trimmed, only when the confirm item is chosen; createPatientDir
     * reads name and age from here.
     */
    private String patientName = "";      //姓名
    private String patientAge = "";       //年龄
    private String patientEmail = "";     //邮箱
    private String patientMobile = "";    //手机 MOBILE
    private String patientNote = "";      //备注  NOTE

    /**
     * Builds the folder as root + name + age + "/"; for example "Ann" and "30" give
     * ".../MicFiBeauty/Ann30/". mkdir creates only this last level, so the root must already
     * exist.
     */
    public void createPatientDir(String root) {
        patientDir = root + patientName + patientAge + "/";
        File f = new File(patientDir);
        if (!f.exists()) {
            f.mkdir();
        }
    }

    String getAppRootDir() {
        // Uses the app-specific external files directory; requireNonNull throws if that storage is
        // not available.
        return Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath() + "/MicFiBeauty/";
    }

    /**
     * Moves a staged photo into patientDir and returns its plain file path, or, when nothing is
     * staged, returns an android.resource URI for the bundled photo drawable. The caller receives
     * either form under "userimg".
     */
    public String preparePhotoUri() {
        String filePathPhoto = rootDir + photoFileName;
        String filePathThumb = rootDir + thumbFileName;
        String filePathPatientPhoto = patientDir + photoFileName;
        String filePathPatientThumb = patientDir + thumbFileName;
        File filePhoto = new File(filePathPhoto);
        File fileThumb = new File(filePathThumb);
        String photoUri = "";
        if (filePhoto.exists()) {
            File filePatientPhoto = new File(filePathPatientPhoto);
            FileUtils.copyFile(filePhoto, filePatientPhoto, true);
            File filePatientThumb = new File(filePathPatientThumb);
            // The thumbnail is copied only if present, but both staged files are deleted so the
            // next client starts with nothing staged.
            if (fileThumb.exists()) {
                FileUtils.copyFile(fileThumb, filePatientThumb, true);
            }
            FileUtils.deleteFile(filePhoto);
            FileUtils.deleteFile(fileThumb);
            photoUri = patientDir + photoFileName;
        }
        else {
            Resources r = getResources();
            Uri targetPhotoUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + r.getResourcePackageName(R.drawable.photo)
                    + "/" + r.getResourceTypeName(R.drawable.photo)
                    + "/" + r.getResourceEntryName(R.drawable.photo));
            photoUri = targetPhotoUri.toString();
        }
        return photoUri;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 99:
                // Only result code 0 from the permission screen leads on to the camera; any other
                // code does nothing.
                if (resultCode==0) {
                    openCamera();
                }
              break;

            case 98:
                if (resultCode==0) {
                    openCameraLegacy();
                }
                break;

            // Decodes the camera's file and re-encodes it as JPEG quality 90 into rootDir, where
            // it waits for confirmation. A cancelled capture leaves the earlier staged photo in
            // place.
            case 100:
                if (resultCode ==RESULT_OK) {
                    Bitmap bmp = null;
                    try {
                        bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(tempPhotoFile));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A failed read leaves no bitmap, so nothing is staged and the shown image
                    // does not change.
                    if (bmp == null) {
                        break;
                    }
                    String fileFullName = rootDir + photoFileName;
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(new File(fileFullName));
                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    //保存缩略图
                    Bitmap newBM = BitmapFactory.decodeFile(fileFullName);
                    // Scales to exactly 60x60 whatever the aspect ratio; a 4000x3000 photo is
                    // squeezed rather than cropped.
                    Bitmap bitmap = Bitmap.createScaledBitmap(newBM, 60, 60, true);
                    BitmapSaver.saveBitmap(bitmap, rootDir, thumbFileName);
                    photoView.setImageBitmap(bmp);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_addpatient);
        CustomToolBar myToolBar = findViewById(R.id.addpatientbar);
        setSupportActionBar(myToolBar);
        myToolBar.setToolBarTitle("ADD CLIENT");
        myToolBar.setToolBarLeftIcon(getResources().getDrawable(R.drawable.back));
        myToolBar.setToolBarPopupThem(R.style.ToolBarPopupThem);
        myToolBar.setToolBarRightIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info));
        myToolBar.setToolBarTitleColor(Color.WHITE);
        myToolBar.setToolBarTitleSize(24);
        // Back finishes without setResult, so the caller gets no client and any staged photo is
        // left for the next onCreate to delete.
        myToolBar.setToolBarLeftIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.nameEdit = this.findViewById(R.id.editTextaddname);
        this.ageEdit = this.findViewById(R.id.editTextaddage);
        this.mobileEdit = this.findViewById(R.id.editTextmobile);
        this.emailEdit = this.findViewById(R.id.editTextmail);
        this.noteEdit = this.findViewById(R.id.editTextnote);
        this.maleRadio = this.findViewById(R.id.rbtmaleface);
        this.maleRadio.setOnClickListener(new SexRadioListener());
        this.femaleRadio = this.findViewById(R.id.rbtfemaleface);
        this.femaleRadio.setOnClickListener(new SexRadioListener());

        this.photoView = this.findViewById(R.id.imgaddPatient);
        this.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //权限判断
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                    PermissionsActivity.launch(AddPatientActivity.this,99,"Camera",Manifest.permission.CAMERA);
                }
                else {
                    PermissionsActivity.launch(AddPatientActivity.this,98,"Camera",Manifest.permission.CAMERA);
                }
            }
        });

        // rootDir has to be set here, before the cleanup below and before any camera result can
        // arrive.
        rootDir = getAppRootDir();
        // A recreated form still awaits the camera's file; a new one drops a photo staged by a
        // form that was left without saving, so that it is not the next client's.
        if (savedInstanceState != null) {
            tempPhotoFile = (File) savedInstanceState.getSerializable("tempPhotoFile");
        } else {
            FileUtils.deleteFile(new File(rootDir + photoFileName));
            FileUtils.deleteFile(new File(rootDir + thumbFileName));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tempPhotoFile", tempPhotoFile);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.patientmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_addok) {
            this.patientName = nameEdit.getText().toString().trim();    //姓名
            this.patientAge = ageEdit.getText().toString().trim();      //年龄
            this.patientMobile = mobileEdit.getText().toString().trim();    //手机
            this.patientEmail = emailEdit.getText().toString().trim();      //邮箱
            this.patientNote = noteEdit.getText().toString().trim();      //备注
            if ((this.patientName.length() > 0) && (this.patientAge.length() > 0) && (this.patientMobile.length() > 0) && (this.patientEmail.length() > 0))
            {
                if (!fileExists(this.rootDir + this.patientName + this.patientAge)) {
                    createPatientDir(this.rootDir);
                    // Must follow createPatientDir, since the copy targets patientDir.
                    String photoUri = this.preparePhotoUri(); //拷贝图片;
                    Intent intent = new Intent();
                    intent.putExtra("name",patientName);
                    intent.putExtra("age",patientAge);
                    intent.putExtra("mobile",patientMobile);
                    intent.putExtra("email",patientEmail);
                    intent.putExtra("userimg", photoUri);
                    intent.putExtra("usersex", this.sex);
                    intent.putExtra("usernote", this.patientNote);
                    // 101 is the result code the caller receives; after finish, nothing more is
                    // read from the form.
                    setResult(101,intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "The name already exists, please change", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "name, mobile, email is required", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The file lives in the external cache under "images". The authority string must match a
     * FileProvider declared in the manifest, and the grant flags let the camera app write through
     * the content URI.
     */
    void openCamera() {
        File fileDir = new File(getApplicationContext().getExternalCacheDir(), "images");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        tempPhotoFile = new File(fileDir,photoFileName);
        Uri imgUri = FileProvider.getUriForFile(this, "com.norvitro.micfibeauty.fileprovider", tempPhotoFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        startActivityForResult(intent, 100);
    }

    void openCameraLegacy(){
        String fileDir = getApplicationContext().getExternalCacheDir().getPath();
        tempPhotoFile = new File(fileDir,photoFileName);
        Uri imgUri = Uri.fromFile(tempPhotoFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(intent, 100);

    }

}
