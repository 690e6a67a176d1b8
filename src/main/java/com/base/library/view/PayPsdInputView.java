/*
 * Turns an edit text into a six-box numeric password field. Input is capped at six digits and the
 * cursor is hidden. onDraw paints box borders and one dot per digit instead of the text.
 * onTextChanged calls the listener when the text grows to six characters, so deletions and clean()
 * do not fire it.
 */
package com.base.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.base.library.utils.DisplayUtil;

/**
 * Six-digit pay password field: six boxes with a dot for each digit entered. The listener gets the
 * password when the sixth digit arrives. Java, because Kotlin callers implement inputFinished with
 * both String and String?.
 */
public class PayPsdInputView extends AppCompatEditText {
    private static final int SIZE = 6;
    private onPasswordListener listener;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface onPasswordListener {
        void inputFinished(String s);
    }

    public PayPsdInputView(Context context) {
        this(context, null);
    }

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DisplayUtil.INSTANCE.dp2px(1f));
        borderPaint.setColor(Color.parseColor("#d3d3d3"));
        dotPaint.setColor(Color.BLACK);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(SIZE)});
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setCursorVisible(false);
    }

    public void setPasswordListener(onPasswordListener listener) {
        this.listener = listener;
    }

    public void clean() {
        setText("");
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The listener is optional. It fires only when a change adds characters and leaves exactly
        // six, not when text of equal length is replaced.
        if (listener != null && text.length() == SIZE && lengthAfter > lengthBefore) listener.inputFinished(text.toString());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each box takes a sixth of the width, and the half-stroke inset keeps the borders inside
        // the view; e.g. 300 px wide gives 50 px boxes.
        float box = getWidth() / (float) SIZE;
        float half = borderPaint.getStrokeWidth() / 2;
        for (int i = 0; i < SIZE; i++) canvas.drawRect(i * box + half, half, (i + 1) * box - half, getHeight() - half, borderPaint);
        // Dots sit at each box centre, with a radius of one eighth of the smaller of box width and
        // view height.
        for (int i = 0; i < length(); i++) canvas.drawCircle(i * box + box / 2, getHeight() / 2f, Math.min(box, getHeight()) / 8, dotPaint);
    }
}
