/*
 * Draws a ring gauge with an optional hook bitmap. It paints a dark disc, then a blue wedge swept
 * clockwise from the top, then a smaller dark disc over the middle, so only a blue band of the
 * wedge shows. setScreenSize must come before setDisplayHook, because the hook box uses the
 * centerX it sets. setAngle only stores the sweep, so callers must invalidate.
 */
package mobi.evnevik.android.phoneboostzzzz.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import mobi.evnevik.android.phoneboostzzzz.R;

public class MainCirclePaintview extends View {

    private Paint paint, paintBlue;
    private Bitmap bitmapHook;

    private RectF rectF, rectFan, rectFHook;
    private int angle;
    private int centerY, centerX;

    private int radiusBlueSmallCircle, radiusBlueBigCircle;

    private boolean displayHook = false;

    public MainCirclePaintview(Context context, AttributeSet attrs) {
        super(context, attrs);
        rectF = new RectF();
        rectFan = new RectF();
        paint = new Paint();
        paintBlue = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff002130);
        paintBlue.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintBlue.setColor(0xff06c2fc);
    }

    public void setScreenSize(int screenWidth, int screenHeight, int slid, int y, float mainPaintViewRadius) {
        // Only slid is scaled, while y is already in pixels; for example, a 720 by 1280 screen
        // with slid 30 and y 305 gives centerX 360 and centerY 335.
        centerY = ((slid * screenHeight / 1280)) + y;
        centerX = screenWidth / 2;
        rectF.left = centerX - (screenHeight * 215) / 1280;
        rectF.top = centerY - (screenHeight * 215) / 1280;
        rectF.right = centerX + (screenHeight * 215) / 1280;
        rectF.bottom = centerY + (screenHeight * 215) / 1280;
        // A given radius overrides the default circle sizes
        if (mainPaintViewRadius != 0) {
            // The wedge sits 13 scaled units inside the given radius and the inner disc 23 units
            // inside it, so the visible blue band is about 10 units wide.
            float mRadiusFloat = mainPaintViewRadius - 13 * screenHeight / 1280;
            rectFan.left = centerX - mRadiusFloat;
            rectFan.top = centerY - mRadiusFloat;
            rectFan.right = centerX + mRadiusFloat;
            rectFan.bottom = centerY + mRadiusFloat;
            radiusBlueSmallCircle = (int) (mainPaintViewRadius - 23 * screenHeight / 1280);
            radiusBlueBigCircle = (int) mainPaintViewRadius;
        } else {
            // On a 1280-tall screen the outer disc has radius 185, the wedge 172.5 and the inner
            // disc 162, which leaves a 10.5-pixel blue band.
            rectFan.left = centerX - ((screenHeight * 172.5f) / 1280);
            rectFan.top = centerY - ((screenHeight * 172.5f) / 1280);
            rectFan.right = centerX + ((screenHeight * 172.5f) / 1280);
            rectFan.bottom = centerY + ((screenHeight * 172.5f) / 1280);

            radiusBlueSmallCircle = screenHeight * (215 - 53) / 1280;
            radiusBlueBigCircle = screenHeight * (215 - 30) / 1280;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radiusBlueBigCircle, paint);
        // Canvas angle 270 is the top of the circle and positive sweeps run clockwise; passing
        // true joins the arc to the center to form a wedge.
        canvas.drawArc(rectFan, 270, angle, true, paintBlue);
        canvas.drawCircle(centerX, centerY, radiusBlueSmallCircle, paint);
        if (displayHook) {
            bitmapHook = BitmapFactory.decodeResource(getResources(), R.drawable.result_hook);
            canvas.drawBitmap(bitmapHook, null, rectFHook, paint);
        }
    }

    /**
     * Converts a percentage to degrees with truncation: 100 gives 360 and 33 gives 118.
     */
    public void setAngle(int angle) {
        this.angle = (angle * 360) / 100;
    }

    public void setDisplayHook(boolean displayHook, int screenWidth, int screenHeight) {
        this.displayHook = displayHook;
        if (displayHook) {
            rectFHook = new RectF();
            // The box is centered horizontally on centerX but vertically on a fixed 295 scaled
            // units rather than on centerY, and it measures 112 by 226 scaled units.
            int mTop = (screenHeight * 295) / 1280;
            rectFHook.left = centerX - (screenHeight * 56) / 1280;
            rectFHook.top = mTop - (screenHeight * 113) / 1280;
            rectFHook.right = centerX + (screenHeight * 56) / 1280;
            rectFHook.bottom = mTop + (screenHeight * 113) / 1280;
        }
    }
}
