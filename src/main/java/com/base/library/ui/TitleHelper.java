/*
 * Wraps the views of a title bar layout. The constructor finds the back button, title, right text,
 * right image and divider line by id. It wires the back button to finish the screen, and both
 * right views to the screen's rightClick. Callers then toggle each view's visibility and content,
 * and switch the text colour for light or dark bars. btnBack, tvRight and ivRight must exist in
 * the bar, since the constructor sets their listeners at once.
 */
package com.base.library.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.base.library.R;

/**
 * The views of a FullActionBarUI's bar. Java, so that Kotlin callers may use both fullBar and
 * getFullBar(), actionBarLine = and setActionBarLine(...).
 */
public class TitleHelper {

    private final View fullBar;
    private final ImageView btnBack;
    private final TextView tvTitle;
    private final TextView tvRight;
    private final ImageView ivRight;
    private final View actionBarLine;

    public TitleHelper(FullActionBarUI ui, View bar) {
        fullBar = bar;
        btnBack = bar.findViewById(R.id.btnBack);
        tvTitle = bar.findViewById(R.id.tvTitle);
        tvRight = bar.findViewById(R.id.tvRight);
        ivRight = bar.findViewById(R.id.ivRight);
        actionBarLine = bar.findViewById(R.id.actionBarLine);
        btnBack.setOnClickListener(v -> ui.finish());
        // Both right views call the same rightClick, so the screen can tell them apart only by the
        // view passed in.
        tvRight.setOnClickListener(ui::rightClick);
        ivRight.setOnClickListener(ui::rightClick);
    }

    public View getFullBar() {
        return fullBar;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public void showBack(boolean show) {
        showBack(show, 0);
    }

    /**
     * A zero [icon] keeps the bar's own icon.
     */
    public void showBack(boolean show, @DrawableRes int icon) {
        if (icon != 0) btnBack.setImageResource(icon);
        btnBack.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showTitle(boolean show, String title) {
        tvTitle.setText(title);
        // The title is hidden with INVISIBLE rather than GONE, so it keeps its space in the bar's
        // layout.
        tvTitle.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void showRightText(boolean show, String text) {
        tvRight.setText(text);
        tvRight.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showRightImage(boolean show) {
        showRightImage(show, 0);
    }

    /**
     * A zero [image] keeps the image already shown.
     */
    public void showRightImage(boolean show, @DrawableRes int image) {
        if (image != 0) ivRight.setImageResource(image);
        ivRight.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean getActionBarLine() {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both read false.
        return actionBarLine.getVisibility() == View.VISIBLE;
    }

    public void setActionBarLine(boolean show) {
        actionBarLine.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Light texts for a dark bar, or the default dark texts.
     */
    public void setLightMode(boolean light) {
        // The title and the right text take the same colour; the right image keeps its own.
        int color = light ? Color.WHITE : ContextCompat.getColor(fullBar.getContext(), R.color.base_text);
        tvTitle.setTextColor(color);
        tvRight.setTextColor(color);
    }
}
