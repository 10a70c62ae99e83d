/*
 * Draws a horizontal progress bar: a full-width back bar, and a front bar whose right edge grows
 * by one step on each setRectfFrontSize call. setScreenSize sets the geometry, and
 * setProcessTotalNum must set the step count before stepping.
 */
package mobi.evnevik.android.phoneboostzzzz.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MainCleanPaintview extends View {

    private Paint paintBack, paintFront;
    private RectF rectfBack, rectfFront;
    private int screenWidth, processTotalNum;
    int count = 0;

    public MainCleanPaintview(Context context, AttributeSet attrs) {
        super(context, attrs);
        rectfBack = new RectF();
        rectfFront = new RectF();
        paintBack = new Paint();
        paintFront = new Paint();
        paintBack.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintFront.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintBack.setColor(0xd8c7e8ef);
        paintFront.setColor(0xd889bdc9);
    }

    public void setScreenSize(int screenWidth, int screenHeight, int upperHeight) {
        this.screenWidth = screenWidth;
        rectfBack.left = 0;
        // Both bars end at upperHeight, which is in pixels; the height above it is scaled.
        rectfBack.top = upperHeight - ((screenHeight * 72) / 1280);
        rectfBack.right = screenWidth;
        rectfBack.bottom = upperHeight;

        rectfFront.left = 0;
        rectfFront.top = upperHeight - ((screenHeight * 72) / 1280);
        rectfFront.right = 0;
        rectfFront.bottom = upperHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(rectfBack, paintBack);
        canvas.drawRect(rectfFront, paintFront);
    }

    /**
     * Step k of n moves the front edge to k * width / n; for example, n = 4 on a width of 720
     * gives 180, 360, 540 and 720, and later calls keep it at full width. With n = 0 the check
     * fails, so no division occurs.
     */
    public void setRectfFrontSize() {
        count++;
        if (count <= processTotalNum) {
            rectfFront.right = (count * screenWidth) / processTotalNum;
        }
        invalidate();
    }

    /**
     * Resets the step counter but not the front bar, which keeps its width until the next step.
     */
    public void setProcessTotalNum(int processTotalNum) {
        count = 0;
        this.processTotalNum = processTotalNum;
    }
}
