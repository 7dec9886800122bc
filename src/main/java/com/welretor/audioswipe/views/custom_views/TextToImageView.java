/*
 * Draws up to two leading characters of a string, outlined in black and filled in white, centered
 * on a translucent color computed from the first character. setText must be called before anything
 * is drawn. It sets the text, creates the two paints once, picks the color, then invalidates so
 * onDraw runs. onSizeChanged caches the size that the text position is computed from, and
 * onMeasure forces a square the same way as the square image view.
 */
package com.welretor.audioswipe.views.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.welretor.audioswipe.audioswipe.AppLogger;

import app.resources.ResourceIds;

public class TextToImageView extends View {
    private TextPaint fillPaint;
    private TextPaint strokePaint;

    /**
     * Starts empty so onDraw draws nothing until setText has run; setText never leaves it empty.
     */
    private String displayText = "";
    private int backgroundColor;
    public boolean square;

    private int viewWidth = 0;
    private int viewHeight = 0;

    public TextToImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributeArray = context.obtainStyledAttributes(attrs, ResourceIds.textToImageViewAttrs);

        if (attributeArray == null) {
            AppLogger.logError("TextToImageView", "No attributes available.");
            return;
        }

        for (int i = 0, n = attributeArray.getIndexCount(); i < n; i++) {
            int attr = attributeArray.getIndex(i);

            // The only attribute read is the one at index 0 of the styleable
            if (attr == 0) {
                square = attributeArray.getBoolean(i, true);
            }
        }

        attributeArray.recycle();
    }

    /**
     * Spreads the character's numeric value round a sine wave with one phase offset per channel.
     * Letters map to 10 through 35, while characters with no numeric value give -1 or -2, which
     * Math.abs turns into 1 or 2.
     */
    private void updateColorFromChar(char aChar) {
        try {
            int numericValue = Math.abs(Character.getNumericValue(aChar));
            double frequency = .3;
            double phase = numericValue * frequency;
            // Each channel is 127 times a sine plus 128, so it stays within 1 to 255. For '5' the
            // phase is 1.5 and the channels come out at about 254, 83 and 38.
            double red = (127 * Math.sin(phase + 0)) + 128;
            double green = (127 * Math.sin(phase + 2)) + 128;
            double blue = (127 * Math.sin(phase + 4)) + 128;
            if (red < 0) {
                red = 0;
            }
            if (green < 0) {
                green = 0;
            }
            if (blue < 0) {
                blue = 0;
            }
            // The modulo only changes a channel that reached exactly 255, turning it into 0.
            red = red % 255;
            green = green % 255;
            blue = blue % 255;
            // Alpha 80 out of 255 keeps the background translucent over whatever is behind the
            // view.
            backgroundColor = Color.argb(80, (int) red, (int) green, (int) blue);
        } catch (Exception e) {
            AppLogger.logError("TextToImageView","Could not parse int value from char: " + e);
            //Worst case we can revert to a dark red background
            backgroundColor = Color.argb(80, 20, 0, 0);
        }
    }

    /**
     * Returns "--" for null or empty text, the single character for one-character text, and
     * otherwise the first two, so "Rock" becomes "Ro".
     */
    private String firstTwoChars(String text) {

        //Return default text if there is problem with source text.
        if(text == null || text.length() <= 0) {
            return "--";
        }

        StringBuilder firstTwoLetters = new StringBuilder();

        if(text.length() >= 2) {
            firstTwoLetters.append(text.charAt(0));
            firstTwoLetters.append(text.charAt(1));
        } else {
            firstTwoLetters.append(text.charAt(0));
        }
        return firstTwoLetters.toString();
    }

    /**
     * Uses the tight pixel bounds of the glyphs actually drawn rather than the font's ascent and
     * descent, so the height depends on the characters.
     */
    private float measureTextHeight(String textToMeasure, Paint textPaint) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(textToMeasure, 0, textToMeasure.length(), bounds);
        return bounds.height();
    }

    private float getTextLocationX() {
        return (viewWidth/2);
    }
    private float getTextLocationY() {
        // drawText puts the baseline at y, so adding half the glyph height to the middle centers
        // the glyphs. In a 200 pixel view with 40 pixel tall text the baseline lands at 120; x
        // relies on the center alignment set on both paints.
        return (viewHeight/2) + (measureTextHeight(displayText, fillPaint) / 2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(displayText == null || displayText.isEmpty()) {
            AppLogger.logError("TextToImageView", "displayText is null.");
            return;
        }

        try {
            canvas.drawColor(backgroundColor);

            canvas.save();

            // The stroke pass goes first so the white fill is drawn over it, leaving a thin black
            // outline around the letters.
            canvas.drawText(displayText, getTextLocationX(), getTextLocationY(), strokePaint);
            canvas.drawText(displayText, getTextLocationX(), getTextLocationY(), fillPaint);

            canvas.restore();
        } catch (Exception e) {
            AppLogger.logError("TextToImageView", "Could not calculate the gradient. " +  e);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int finalWidth, finalHeight;

        if (square) {
            finalWidth = getMeasuredWidth();
            finalHeight = getMeasuredWidth();
        } else {
            finalWidth = getMeasuredHeight();
            finalHeight = getMeasuredHeight();
        }

        setMeasuredDimension(finalWidth, finalHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldwidth, int oldheight) {
        // Kept for the text position getters; both stay 0 until the first layout.
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(w, h, oldwidth, oldheight);
    }

    public void setText(String desiredText) {
        displayText = firstTwoChars(desiredText);

        //Default textSize in DP
        int textSize = 32;

        //Convert DP to pixels
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, getResources().getDisplayMetrics());

        // The paints are built only on the first call, so the pixel size computed above is used
        // just once and later calls reuse the first size.
        if (fillPaint == null) {
            fillPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            fillPaint.setColor(Color.WHITE);
            fillPaint.setTextSize(textSize);
            fillPaint.setTextAlign(Paint.Align.CENTER);
        }

        if (strokePaint == null) {
            strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(2);
            strokePaint.setColor(Color.BLACK);
            strokePaint.setTextSize(textSize);
            strokePaint.setTextAlign(Paint.Align.CENTER);
        }

        // displayText has at least one character here. For null input it is "--", whose '-' has no
        // numeric value and gives a phase of 0.3.
        updateColorFromChar(displayText.charAt(0));
        invalidate();
    }
}
