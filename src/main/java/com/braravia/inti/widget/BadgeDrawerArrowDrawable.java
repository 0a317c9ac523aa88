package com.braravia.inti.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/**
 * Drawer icon with a round badge at its top right corner, shown while setEnabled(true), for
 * example when the inbox has unread messages.
 */
public class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {

    // Badge radius and centre, as fractions of the icon's width and height.
    private static final float SIZE = 0.3f;
    private static final float HALF_SIZE = SIZE / 2;

    private Paint backgroundPaint;
    private Paint textPaint;
    private boolean enabled = true;

    public BadgeDrawerArrowDrawable(Context context) {
        super(context);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.RED);
        backgroundPaint.setAntiAlias(true);

        textPaint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (!enabled) {
            return;
        }

        final Rect bounds = getBounds();
        final float x = bounds.left + (1 - HALF_SIZE) * bounds.width();
        final float y = bounds.top + HALF_SIZE * bounds.height();
        canvas.drawCircle(x, y, HALF_SIZE * bounds.width(), backgroundPaint);
    }

    /**
     * Shows or hides the badge.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            invalidateSelf();
        }
    }

    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidateSelf();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidateSelf();
    }
}
