package com.base.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.base.library.R;

/**
 * The loading dialog of BaseUI.showLoadingDialog. Java, so that Kotlin callers may use both
 * setMessage(...) and message = ....
 */
public class LoadingDialog extends Dialog {

    private final TextView tvLoading;

    public LoadingDialog(Context context) {
        super(context, R.style.base_dialog);
        setContentView(R.layout.base_dialog_loading);
        tvLoading = findViewById(R.id.base_tvLoading);
    }

    public CharSequence getMessage() {
        return tvLoading.getText();
    }

    public void setMessage(CharSequence message) {
        tvLoading.setText(message);
    }

    public void resetCancelListener() {
        setOnCancelListener(null);
    }
}
