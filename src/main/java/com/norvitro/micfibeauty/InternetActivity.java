package com.norvitro.micfibeauty;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows and saves the camera's address, the host that every camera URL of the app is built from.
 */
public class InternetActivity extends AppCompatActivity {
    EditText addressEdit;

    /**
     * The camera's address as saved here; the camera's own until one is saved.
     */
    public static String getCameraAddress(Context context) {
        return context.getSharedPreferences("camera", Context.MODE_PRIVATE).getString("address", "10.10.1.1");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_internet);
        CustomToolBar myToolBar = findViewById(R.id.internetbar);
        setSupportActionBar(myToolBar);
        myToolBar.setToolBarTitle("INTERNET");
        myToolBar.setToolBarLeftIcon(getResources().getDrawable(R.drawable.back));
        myToolBar.setToolBarPopupThem(R.style.ToolBarPopupThem);
        myToolBar.setToolBarRightIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info));
        myToolBar.setToolBarTitleColor(Color.WHITE);
        myToolBar.setToolBarTitleSize(24);
        myToolBar.setToolBarLeftIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addressEdit = findViewById(R.id.editTextaddress);
        addressEdit.setText(getCameraAddress(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.internetmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save_address) {
            String address = addressEdit.getText().toString().trim();
            if (address.length() > 0) {
                getSharedPreferences("camera", MODE_PRIVATE).edit().putString("address", address).apply();
                Toast.makeText(getApplicationContext(), "Save successfully", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Address is required", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
