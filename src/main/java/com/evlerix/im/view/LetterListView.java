/*
 * The bar divides its padded height into equal cells, one per LETTERS entry. onDraw and letterAt
 * use the same division, so what is drawn and what is hit line up. touchedIndex tints the
 * background while a finger is down and lets the listener hear only when the letter changes, not
 * on every move. The marked letter comes from outside through showLetter and does not follow
 * touches.
 */
package com.evlerix.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside a name list ("↑" for names without a letter, then A to Z). Touching or
 * sliding over a letter tells the listener; the letter shown by {@link #showLetter} is marked.
 */
public class LetterListView extends View {

    /**
     * The order fixes each letter's cell: "↑" is index 0 at the top and "Z" is index 26 at the
     * bottom.
     */
    static final String[] LETTERS = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LetterScrollListener listener;
    /**
     * -1 while no finger is down; otherwise the cell last reported to the listener.
     */
    private int touchedIndex = -1;
    private String shownLetter;

    public LetterListView(Context context) {
        this(context, null);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // Scaled density makes the 12 follow the user's font size setting, as sp units do.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetterScrollListener(LetterScrollListener listener) {
        this.listener = listener;
    }

    /** Marks the letter of the section the list now shows. */
    public void showLetter(String letter) {
        shownLetter = letter;
        invalidate();
    }

    public String getShownLetter() {
        return shownLetter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touchedIndex >= 0) {
            // A light translucent tint over the whole bar while it is being touched.
            canvas.drawColor(0x22000000);
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return;
        }
        float cell = height / (float) LETTERS.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean marked = LETTERS[i].equals(shownLetter);
            paint.setColor(marked ? Color.rgb(0x2b, 0x8c, 0xe6) : Color.rgb(0x66, 0x66, 0x66));
            paint.setFakeBoldText(marked);
            // The baseline is moved by half of ascent plus descent to centre each letter in its
            // cell. For example, a height of 540 gives 27 cells of 20 px, and letter i centres 10
            // + 20i px below the top padding.
            float y = getPaddingTop() + cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Lifting or cancelling clears the touched cell, so the next touch reports its letter
        // again even if it is the same one.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedIndex = -1;
            invalidate();
            return true;
        }
        // letterAt clamps positions outside the bar, so dragging past either end selects "↑" or
        // "Z".
        int index = letterAt(event.getY());
        if (index != touchedIndex) {
            touchedIndex = index;
            if (listener != null) {
                listener.scrollToLetter(LETTERS[index]);
            }
            invalidate();
        }
        return true;
    }

    /**
     * Maps y to a cell. For example, top padding 0, height 540 and y 100 give 100 / 540 * 27 = 5,
     * which is index 5, "E". Results are clamped to 0..26, and a bar with no height gives 0.
     */
    int letterAt(float y) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return 0;
        }
        int index = (int) ((y - getPaddingTop()) / height * LETTERS.length);
        return Math.max(0, Math.min(LETTERS.length - 1, index));
    }

    /**
     * Told which letter was touched. A listener implements either method: scrollToLetter passes
     * the letter on to onLetterChanged.
     */
    public interface LetterScrollListener {
        /**
         * If a listener overrides scrollToLetter, onLetterChanged is called only when that
         * override calls it itself.
         */
        default void scrollToLetter(String letter) {
            onLetterChanged(letter);
        }

        default void onLetterChanged(String letter) {
        }
    }
}
