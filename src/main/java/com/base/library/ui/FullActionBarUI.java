package com.base.library.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;

import com.base.library.R;

/**
 * A FullUI whose content sits under a title bar that also covers the status bar. Java, so that
 * Kotlin callers may use both titleHelper and getTitleHelper().
 */
public class FullActionBarUI extends FullUI {

    private TitleHelper titleHelper;

    public TitleHelper getTitleHelper() {
        return titleHelper;
    }

    /**
     * The default bar (base_title_bar) in the colour [color] above [layout].
     */
    public void setDefaultFullBarBg(@ColorRes int color, @LayoutRes int layout) {
        setContentView(R.layout.base_title_bar, layout);
        titleHelper.getFullBar().setBackgroundResource(color);
    }

    /**
     * [barLayout] (whose root is fullBar) above [layout].
     */
    public void setContentView(@LayoutRes int barLayout, @LayoutRes int layout) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        View bar = getLayoutInflater().inflate(barLayout, root, false);
        root.addView(bar);
        View content = getLayoutInflater().inflate(layout, root, false);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
        initStatusBarHeight(bar);
        titleHelper = new TitleHelper(this, bar);
    }

    /**
     * Called by a click on the bar's right text or image.
     */
    public void rightClick(View v) {
    }
}
