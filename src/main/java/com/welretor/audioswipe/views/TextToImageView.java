/*
 * Paints a tile with up to the first two characters of a string centered in white on a translucent
 * background. setText trims the string, creates the paint once and picks the background color from
 * the first character, then invalidates; onDraw uses the size saved in onSizeChanged. Measuring
 * squares the view to its width or height per matchWidth, which only the two-argument constructor
 * reads from attributes.
 */
package com.welretor.audioswipe.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.welretor.audioswipe.StyleableIds;
import com.welretor.audioswipe.audioswipe.Logger;

/**
 * Renders a string onto a rectangular image that is colored based on the alphanumeric value
 * of the first character.
 */
public class TextToImageView extends View {

    public boolean matchWidth;
    private String mText = "";
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int backgroundColor;
    private TextPaint textPaint;

    public TextToImageView(Context context) {
        super(context);
    }

    public TextToImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StyleableIds.TextToImageView);

        if (styledAttributes == null) {
            Logger.error("TextToImageView", "No attributes available.");
        } else {
            int numStyledAttributes = styledAttributes.getIndexCount();

            for (int x = 0; x < numStyledAttributes; x++) {
                final int attr = styledAttributes.getIndex(x);

                switch (attr) {
                    case 0:
                        matchWidth = styledAttributes.getBoolean(x, true);
                        break;
                    default:
                        break;
                }

            }
            styledAttributes.recycle();
        }
    }

    public TextToImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextToImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        viewWidth = width;
        viewHeight = height;
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            // Non-empty text can only come from setText, which also creates textPaint, so the
            // paint is set in this branch; until setText runs nothing is drawn.
            if (mText != null && !mText.isEmpty()) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawColor(backgroundColor);
                canvas.save();
                // drawText places the baseline, so adding half the glyph bounds height to the
                // vertical centre makes the text sit visually centred; the center alignment
                // handles the horizontal axis.
                canvas.drawText(mText, viewWidth / 2, viewHeight / 2
                        + measureTextHeight(mText, textPaint) / 2, textPaint);
                canvas.restore();
            } else {
                Logger.error("TextToImageView", "mText is null.");
            }
        } catch (Exception e) {
            Logger.error("TextToImageView", "Could not calculate the gradient. " + e);
        }
    }

    public void setText(String text) {
        // Reject bad arguments.
        if (text == null || text.length() <= 0) {
            // Previous text, paint and color stay as they were.
            return;
        }

        StringBuilder textBuilder = new StringBuilder();

        // "hello" keeps "he" and "x" stays "x"; at most two characters are ever drawn.
        if (text.length() >= 2) {
            textBuilder.append(text.charAt(0));
            textBuilder.append(text.charAt(1));
        } else {
            textBuilder.append(text.charAt(0));
        }

        mText = textBuilder.toString();

        // Created once with white 54px text; later calls reuse it.
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(54);
        }

        // Translate the first letter to its alphabetical position to choose a color.
        char firstLetterChar = textBuilder.charAt(0);
        applyColorFromChar(firstLetterChar);
        invalidate();
    }

    private void applyColorFromChar(char letter) {
        try {
            // Character.getNumericValue gives 10 to 35 for the letters a to z in either case, the
            // digit value for 0 to 9, and -1 for characters with no value, which abs turns into 1.
            int charLetnum = Math.abs(Character.getNumericValue(letter));
            // Up to 15 (digits, A to F) gives red, 16 to 20 (G to K) green, 21 to 50 (L to Z)
            // blue, all at alpha 80; A is 10, giving red 120, and Q is 26, giving blue 156. Values
            // above 50 keep the previous color.
            if (charLetnum <= 15) {
                backgroundColor = Color.argb(80, (charLetnum * 12) % 255, 0, 0);
            } else if (charLetnum <= 20) {
                backgroundColor = Color.argb(80, 0, (charLetnum * 9) % 255, 0);
            } else if (charLetnum <= 50) {
                backgroundColor = Color.argb(80, 0, 0, (charLetnum * 6) % 255);
            }
        } catch (Exception e) {
            Logger.error("TextToImageView", "Could not parse int value from char.");
            backgroundColor = Color.argb(80, 20, 0, 0);
        }
    }

    private float measureTextHeight(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured width or height, per matchWidth, becomes both sides.
        if (matchWidth) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        } else {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        }
    }
}
