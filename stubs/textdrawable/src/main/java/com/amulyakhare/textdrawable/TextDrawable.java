/*
 * Stand-in for the small third-party text-drawable library (a coloured shape with a letter drawn in
 * its middle), which no package registry here serves. It holds only what the app's subject list
 * calls: TextDrawable.builder().beginConfig().useFont(f).textColor(c).endConfig().buildRound(text, color).
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/** A round drawable filled with one colour, with a short text centred on it. */
public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String text, int color, Typeface font, int textColor) {
        super(new OvalShape());
        this.text = text == null ? "" : text;
        getPaint().setColor(color);
        getPaint().setAntiAlias(true);
        // No intrinsic size, as an unsized shape: an ImageView skips a drawable sized 0 and fills
        // its bounds with one sized -1.
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
        textPaint.setColor(textColor);
        textPaint.setTypeface(font);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        if (r.isEmpty()) return;
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.exactCenterX(), y, textPaint);
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();
        TextDrawable buildRound(String text, int color);
    }

    public interface IConfigBuilder {
        IConfigBuilder useFont(Typeface font);
        IConfigBuilder textColor(int color);
        IShapeBuilder endConfig();
    }

    private static final class Builder implements IShapeBuilder, IConfigBuilder {
        private Typeface font;
        private int textColor = Color.WHITE;

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        @Override
        public IConfigBuilder textColor(int color) {
            this.textColor = color;
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color, font, textColor);
        }
    }
}
