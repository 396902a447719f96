package com.norvitro.micfibeauty;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One row a client: the thumbnail made for the client's folder (thum_person.jpg), or the stored
 * userimg while there is none, then name, age, sex, mobile and email.
 */
public class PatientListAdapter extends BaseAdapter {
    private final int count;
    private final Context context;
    private final List<Map<String, Object>> patients;

    public PatientListAdapter(int count, Context context, List<Map<String, Object>> patients) {
        this.count = count;
        this.context = context;
        this.patients = patients;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return patients.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.patient_item, parent, false);
        }
        Map<String, Object> patient = patients.get(position);
        // The userimg is either a plain file path or an android.resource uri; ImageView reads both.
        File thumb = new File(Objects.requireNonNull(context.getExternalFilesDir(null)).getAbsolutePath()
                + "/MicFiBeauty/" + patient.get("name") + patient.get("age") + "/thum_person.jpg");
        String image = thumb.exists() ? thumb.getPath() : String.valueOf(patient.get("userimg"));
        ((ImageView) convertView.findViewById(R.id.itemimage)).setImageURI(Uri.parse(image));
        ((TextView) convertView.findViewById(R.id.itemname)).setText(String.valueOf(patient.get("name")));
        ((TextView) convertView.findViewById(R.id.itemage)).setText(String.valueOf(patient.get("age")));
        ((TextView) convertView.findViewById(R.id.itemsex)).setText(String.valueOf(patient.get("usersex")));
        ((TextView) convertView.findViewById(R.id.itemmobile)).setText(String.valueOf(patient.get("mobile")));
        ((TextView) convertView.findViewById(R.id.itememail)).setText(String.valueOf(patient.get("email")));
        return convertView;
    }
}
