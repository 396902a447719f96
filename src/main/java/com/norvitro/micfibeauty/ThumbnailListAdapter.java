package com.norvitro.micfibeauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One thumbnail a picture, with its name under it. Every thumbnail carries the mark of the display
 * mode (1 export, 2 delete, none for 0, preview), and the selected one is highlighted.
 */
public class ThumbnailListAdapter extends BaseAdapter {
    private final Context context;
    private final String[] names;
    private final String[] paths;
    private final int width;
    private final int height;
    private int displayMode = 0;
    private int selectedPosition = -1;

    public ThumbnailListAdapter(Context context, String[] names, String[] paths, int width, int height) {
        this.context = context;
        this.names = names;
        this.paths = paths;
        this.width = width;
        this.height = height;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return paths.length;
    }

    @Override
    public Object getItem(int position) {
        return paths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.thumbnail_item, parent, false);
        }
        Bitmap picture = BitmapFactory.decodeFile(paths[position]);
        ImageView thumb = convertView.findViewById(R.id.thumbimage);
        thumb.setImageBitmap(picture == null ? null : Bitmap.createScaledBitmap(picture, width, height, true));
        ImageView mark = convertView.findViewById(R.id.thumbmark);
        if (displayMode == 1) {
            mark.setImageResource(android.R.drawable.ic_menu_gallery);
        } else if (displayMode == 2) {
            mark.setImageResource(android.R.drawable.ic_menu_delete);
        } else {
            mark.setImageDrawable(null);
        }
        ((TextView) convertView.findViewById(R.id.thumbname)).setText(names[position]);
        convertView.setBackgroundColor(position == selectedPosition
                ? context.getResources().getColor(R.color.selected) : Color.TRANSPARENT);
        return convertView;
    }
}
