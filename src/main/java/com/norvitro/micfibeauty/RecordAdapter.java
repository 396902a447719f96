package com.norvitro.micfibeauty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row a date folder of a client, showing the folder's name (its date as yyyyMMdd).
 */
public class RecordAdapter extends BaseAdapter {
    private final int count;
    private final Context context;
    private final List<String> dateFolders;

    public RecordAdapter(int count, Context context, List<String> dateFolders) {
        this.count = count;
        this.context = context;
        this.dateFolders = dateFolders;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return dateFolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(dateFolders.get(position));
        return convertView;
    }
}
