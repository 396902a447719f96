package com.norvitro.micfibeauty;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * The add form, filled with the values of the client it is started for and titled for editing.
 * Saving checks the same required fields, refuses a changed name or age whose client folder
 * exists, as the add form does, and returns them with result code 102. A photo taken
 * here goes straight into the client's own folder as person.jpg and thum_person.jpg.
 */
public class UpdatePatientActivity extends AddPatientActivity {
    String patientImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomToolBar myToolBar = findViewById(R.id.addpatientbar);
        myToolBar.setToolBarTitle("EDIT CLIENT");
        Intent intent = getIntent();
        nameEdit.setText(intent.getStringExtra("name"));
        ageEdit.setText(intent.getStringExtra("age"));
        mobileEdit.setText(intent.getStringExtra("mobile"));
        emailEdit.setText(intent.getStringExtra("email"));
        noteEdit.setText(intent.getStringExtra("usernote"));
        patientImage = intent.getStringExtra("userimg");
        photoView.setImageURI(Uri.parse(patientImage));
        // The listener sets both radios and sex, as a tap on the client's one would.
        new SexRadioListener().onClick("female".equals(intent.getStringExtra("usersex")) ? femaleRadio : maleRadio);
        // The camera result stages its photo and thumbnail in rootDir, so here in the client's folder.
        rootDir = getAppRootDir() + intent.getStringExtra("name") + intent.getStringExtra("age") + "/";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_addok) {
            String name = nameEdit.getText().toString().trim();
            String age = ageEdit.getText().toString().trim();
            String mobile = mobileEdit.getText().toString().trim();
            String email = emailEdit.getText().toString().trim();
            if ((name.length() > 0) && (age.length() > 0) && (mobile.length() > 0) && (email.length() > 0)) {
                boolean renamed = !name.equals(getIntent().getStringExtra("name")) || !age.equals(getIntent().getStringExtra("age"));
                if (renamed && fileExists(getAppRootDir() + name + age)) {
                    Toast.makeText(getApplicationContext(), "The name already exists, please change", Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (fileExists(rootDir + photoFileName)) {
                    patientImage = rootDir + photoFileName;
                }
                Intent intent = new Intent();
                intent.putExtra("name", name);
                intent.putExtra("age", age);
                intent.putExtra("mobile", mobile);
                intent.putExtra("email", email);
                intent.putExtra("userimg", patientImage);
                intent.putExtra("usersex", sex);
                intent.putExtra("usernote", noteEdit.getText().toString().trim());
                setResult(102, intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "name, mobile, email is required", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
