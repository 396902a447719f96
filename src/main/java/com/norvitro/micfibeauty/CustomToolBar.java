package com.norvitro.micfibeauty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * The toolbar of every screen: a title centred in its own view, the left icon as the navigation
 * button, and the right icon as the button that opens the screen's menu.
 */
public class CustomToolBar extends Toolbar {
    private final TextView titleView;

    public CustomToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        addView(titleView, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * The toolbar's own title stays empty, so the activity's label that the action bar hands on
     * does not show beside the centred one.
     */
    @Override
    public void setTitle(CharSequence title) {
    }

    public void setToolBarTitle(String title) {
        titleView.setText(title);
    }

    public void setToolBarTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setToolBarTitleSize(float size) {
        titleView.setTextSize(size);
    }

    public void setToolBarLeftIcon(Drawable icon) {
        setNavigationIcon(icon);
    }

    public void setToolBarLeftIconListener(View.OnClickListener listener) {
        setNavigationOnClickListener(listener);
    }

    public void setToolBarRightIcon(Drawable icon) {
        setOverflowIcon(icon);
    }

    public void setToolBarPopupThem(int theme) {
        setPopupTheme(theme);
    }
}
