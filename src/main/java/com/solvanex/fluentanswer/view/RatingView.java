package com.solvanex.fluentanswer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Five stars drawn with one drawable: the first checkProgress of them full, the others faded.
 * Java, because its callers both call setCheckProgress and read checkProgress as a property.
 */
public class RatingView extends View {
    private static final int STAR_COUNT = 5;

    private Drawable ratingDrawable;
    private int gap;
    private int starSize;
    private int checkProgress;
    private boolean clickble;

    public RatingView(Context context) {
        this(context, null);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param gap  the space between two stars, in px
     * @param size the side of each star, in px
     */
    public void setRatingGap(int gap, int size) {
        this.gap = gap;
        this.starSize = size;
        requestLayout();
        invalidate();
    }

    public void setRatingResource(int resId) {
        ratingDrawable = ContextCompat.getDrawable(getContext(), resId).mutate();
        invalidate();
    }

    public int getCheckProgress() {
        return checkProgress;
    }

    public void setCheckProgress(int checkProgress) {
        this.checkProgress = checkProgress;
        invalidate();
    }

    /**
     * A clickable rating takes the star touched, and those before it, as the progress.
     */
    public void setClickble(boolean clickble) {
        this.clickble = clickble;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + STAR_COUNT * starSize + (STAR_COUNT - 1) * gap;
        int height = getPaddingTop() + getPaddingBottom() + starSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (ratingDrawable == null) {
            return;
        }
        for (int i = 0; i < STAR_COUNT; i++) {
            int left = getPaddingLeft() + i * (starSize + gap);
            ratingDrawable.setBounds(left, getPaddingTop(), left + starSize, getPaddingTop() + starSize);
            ratingDrawable.setAlpha(i < checkProgress ? 255 : 60);
            ratingDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!clickble) {
            return super.onTouchEvent(event);
        }
        int star = (int) ((event.getX() - getPaddingLeft()) / (starSize + gap)) + 1;
        setCheckProgress(Math.max(1, Math.min(STAR_COUNT, star)));
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }
}
