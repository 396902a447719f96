/*
 * Shows one session image with the client's details and a note that is saved beside the image. The
 * image path comes from the "selectFileName" extra. The note lives in a sidecar file named that
 * path plus ".txt": it is read into the note field on start and overwritten on save. Print renders
 * the print_layout view to a bitmap, saves it as a timestamped JPEG in the public DCIM folder and
 * asks the gallery to index it.
 */
package com.norvitro.micfibeauty;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DiagnosisActivity extends AppCompatActivity {

    /**
     * Bound at the end of onCreate; print renders this view, so everything inside it appears in
     * the saved image.
     */
    LinearLayout printLayout;
    String patientName = null;
    String patientAge = null;
    String patientMobile = null;
    String patientEmail = null;
    String patientSex = null;
    /**
     * Required extra: new File(null) would throw. The note file name is derived from it.
     */
    String imagePath = null;
    public PhotoView diagnosisImage = null;

    /**
     * The view must already be laid out, since a width or height of 0 makes createBitmap throw.
     * The background, or white if there is none, is drawn before the view's content. A 1280x600
     * view needs 1280*600*4 = 3,072,000 bytes in ARGB_8888.
     */
    private Bitmap createViewBitmap(View v){
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable =v.getBackground();
        if (bgDrawable!=null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Returns null rather than throwing when the file is missing. It reads in 100-char chunks with
     * the platform default charset, the same one writeTextFile encodes with.
     */
    public String readTextFile(String file) throws IOException {
        File f = new File(file);
        if(!f.exists()){
            return null;
        }
        StringBuffer sb = new StringBuffer();
        InputStreamReader reader = new InputStreamReader(new FileInputStream(f));
        int len = 0;
        char[] buf = new char[100];
        while((len = reader.read(buf,0,100)) != -1){
            sb.append(buf, 0, len);
        }
        reader.close();
        return sb.toString();
    }

    /**
     * FileOutputStream truncates, so each save replaces the whole note instead of appending.
     */
    public void writeTextFile(String file, String text) throws IOException {
        File f = new File(file);
        if(!f.exists()){
            f.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(text.getBytes());
        fos.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_diagnosis);

        CustomToolBar mytoolbar = findViewById(R.id.diagnosisinfobar);
        setSupportActionBar(mytoolbar);
        mytoolbar.setToolBarTitle("COMMENTS");
        mytoolbar.setToolBarLeftIcon(getResources().getDrawable(R.drawable.back));
        mytoolbar.setToolBarPopupThem(R.style.ToolBarPopupThem);
        mytoolbar.setToolBarRightIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info));
        mytoolbar.setToolBarTitleColor(Color.WHITE);
        mytoolbar.setToolBarTitleSize(24);
        mytoolbar.setToolBarLeftIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiagnosisActivity.this.finish();
            }
        });

        // All fields come from the launching Intent; only the ones shown in the form or used for
        // paths are kept in fields.
        int userId = getIntent().getIntExtra("userid",0);
        this.patientName = getIntent().getStringExtra("name");
        this.patientAge = getIntent().getStringExtra("age");
        this.patientMobile = getIntent().getStringExtra("mobile");
        this.patientEmail = getIntent().getStringExtra("email");
        String patientImage = getIntent().getStringExtra("userimg");
        String patientTime = getIntent().getStringExtra("usertime");
        this.patientSex = getIntent().getStringExtra("usersex");
        String patientNote = getIntent().getStringExtra("usernote");
        String patientFolder = getIntent().getStringExtra("datefolder");
        this.imagePath = getIntent().getStringExtra("selectFileName");
        this.diagnosisImage = findViewById(R.id.ImgDiagnosis);
        diagnosisImage.setImageURI(Uri.fromFile(new File(imagePath)));

        final EditText nameEdit = this.findViewById(R.id.editTextname);
        nameEdit.setText(this.patientName);
        final EditText ageEdit = this.findViewById(R.id.editTextsumname);
        ageEdit.setText(this.patientAge);
        final EditText mobileEdit = this.findViewById(R.id.editTextphone);
        mobileEdit.setText(this.patientMobile);
        final EditText emailEdit = this.findViewById(R.id.editTextemail);
        emailEdit.setText(this.patientEmail);
        final EditText sexEdit = this.findViewById(R.id.reportesex);
        sexEdit.setText(this.patientSex);

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The report date is the moment this screen opens, not when the image was taken.
        String dateStr = fmt.format(new Date());
        final EditText dateView = this.findViewById(R.id.reportdate);
        dateView.setText(dateStr);
        final EditText noteView = this.findViewById(R.id.editTextenote);

        String noteFileName = this.imagePath + ".txt";
        // A missing or blank note file leaves the field as the layout defines it; a read error is
        // only logged.
        try {
            String note = this.readTextFile(noteFileName);
            if(note != null && !note.trim().equals("")){
                noteView.setText(note);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        printLayout = findViewById(R.id.print_layout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.diagnosismenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save_diagnosis) {
            EditText noteView = this.findViewById(R.id.editTextenote);
            String note = noteView.getText().toString();
            if ((note != null) && !note.trim().equals("")) {
                String noteFileName = this.imagePath + ".txt";
                try {
                    this.writeTextFile(noteFileName,note);
                    Toast.makeText(getApplicationContext(), "Save successfully", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Save failed", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Notes is required", Toast.LENGTH_SHORT).show();
            }
        }
        else if(id== R.id.action_print_diagnosis){
            Bitmap bitmap = this.createViewBitmap(printLayout);
            // The public DCIM directory, outside the app's own storage.
            String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/";
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            String dateStr = fmt.format(new Date());
            String filename = dateStr + ".jpg";
            BitmapSaver.saveBitmap(bitmap,dir,filename);

            // Registers the new file so gallery apps can list it.
            FileUtils.refreshGallery(this, new File(dir + filename));
            Toast.makeText(getApplicationContext(), "Save to album successfully", Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }
}
