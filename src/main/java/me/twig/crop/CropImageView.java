/*
 * Draws the bitmap letterboxed in the view and dims everything outside the crop frame, and turns
 * drags into changes of that frame. onDraw recomputes scale and imageRect for the current view
 * size. onTouchEvent uses those same two to turn screen points into bitmap pixels, so touches
 * follow the last drawing. Until setImage has run, both return at once. The activity reads the
 * result through getCropRect.
 */
package me.twig.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with the crop frame over it. The frame is kept in bitmap
 * pixels: a drag inside it moves it, a drag that starts at a corner sizes it from the opposite
 * corner, keeping the aspect when one is given, and it never leaves the bitmap.
 */
public class CropImageView extends View {

    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final float density = getResources().getDisplayMetrics().density;

    private Bitmap bitmap;
    private float aspect;
    /**
     * Set by setImage and then changed in place by drags. onDraw maps it to the screen through
     * scale and imageRect.
     */
    private RectF frame;
    private final RectF imageRect = new RectF();
    private float scale = 1;
    private float lastX, lastY;
    /**
     * The corner being dragged, chosen by cornerAt on ACTION_DOWN. A value of -1 means the drag
     * moves the whole frame.
     */
    private int corner = -1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
    }

    /**
     * The first frame is the largest one of the aspect (x:y, none when either is 0), centred.
     */
    public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
        this.bitmap = bitmap;
        // For a 400x300 bitmap, 1:1 gives width min(400, 300) = 300, height 300, left 50 and top
        // 0. 16:9 gives 400x225 with top 37.5.
        aspect = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 0;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (aspect > 0) {
            width = Math.min(width, height * aspect);
            height = width / aspect;
        }
        float left = (bitmap.getWidth() - width) / 2;
        float top = (bitmap.getHeight() - height) / 2;
        frame = new RectF(left, top, left + width, top + height);
        invalidate();
    }

    /**
     * The frame in bitmap pixels, at least one pixel each way.
     */
    public Rect getCropRect() {
        // Each edge is rounded and then clamped. Left and top go to the last pixel at most, and
        // right and bottom go to the size at most but at least one past left and top. A frame at
        // left 399.6 on a 400-wide bitmap becomes left 399, right 400.
        int left = Math.max(0, Math.min(Math.round(frame.left), bitmap.getWidth() - 1));
        int top = Math.max(0, Math.min(Math.round(frame.top), bitmap.getHeight() - 1));
        return new Rect(left, top, Math.max(left + 1, Math.min(Math.round(frame.right), bitmap.getWidth())),
                Math.max(top + 1, Math.min(Math.round(frame.bottom), bitmap.getHeight())));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // The smaller ratio fits the whole bitmap. A 400x300 bitmap in a 1000x800 view gets 2.5,
        // fills 1000x750 and is centred with top 25.
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float left = (getWidth() - bitmap.getWidth() * scale) / 2;
        float top = (getHeight() - bitmap.getHeight() * scale) / 2;
        imageRect.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, imageRect, null);
        RectF shown = new RectF(left + frame.left * scale, top + frame.top * scale, left + frame.right * scale, top + frame.bottom * scale);
        // Four bands dim the image outside the frame. Two run full width above and below it, and
        // two run left and right of it between its top and bottom, so no area is dimmed twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, shown.top, dimPaint);
        canvas.drawRect(imageRect.left, shown.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, shown.top, shown.left, shown.bottom, dimPaint);
        canvas.drawRect(shown.right, shown.top, imageRect.right, shown.bottom, dimPaint);
        canvas.drawRect(shown, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A view of zero size leaves scale at 0 after onDraw, which would divide by zero below.
        if (bitmap == null || scale <= 0) {
            return false;
        }
        // Bitmap pixels under the finger.
        float x = (event.getX() - imageRect.left) / scale;
        float y = (event.getY() - imageRect.top) / scale;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The reach is 24 dp turned into bitmap pixels, so a corner is equally easy to
                // grab at any zoom.
                corner = cornerAt(x, y, 24 * density / scale);
                if (corner < 0 && !frame.contains(x, y)) {
                    // Returning false on the down event means the view receives no further events
                    // of this gesture.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (corner < 0) {
                    // The step is clamped so the frame stops at the bitmap's edges. dx lies
                    // between -frame.left and the room to the right of the frame.
                    float dx = Math.max(-frame.left, Math.min(x - lastX, bitmap.getWidth() - frame.right));
                    float dy = Math.max(-frame.top, Math.min(y - lastY, bitmap.getHeight() - frame.bottom));
                    frame.offset(dx, dy);
                } else {
                    resize(x, y);
                }
                invalidate();
                break;
            default:
                corner = -1;
        }
        // Kept in bitmap pixels, so the next move's step is measured from here.
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * 0 top left, 1 top right, 2 bottom right, 3 bottom left; -1 when none is within reach.
     */
    private int cornerAt(float x, float y, float reach) {
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.right, frame.bottom}, {frame.left, frame.bottom}};
        for (int i = 0; i < corners.length; i++) {
            // A square of the reach around each corner, checked in order 0 to 3, so with a small
            // frame the lower index wins.
            if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) {
                return i;
            }
        }
        return -1;
    }

    private void resize(float x, float y) {
        // The corner opposite the dragged one stays put. Dragging corner 0 keeps right and bottom.
        float fixedX = corner == 0 || corner == 3 ? frame.right : frame.left;
        float fixedY = corner < 2 ? frame.bottom : frame.top;
        float min = 32 * density / scale;
        float maxWidth = corner == 0 || corner == 3 ? fixedX : bitmap.getWidth() - fixedX;
        float maxHeight = corner < 2 ? fixedY : bitmap.getHeight() - fixedY;
        // The size is the finger's distance from the fixed corner, limited to the room up to the
        // bitmap edge on the dragged side. abs keeps the frame on that side even when the finger
        // crosses the fixed corner.
        float width = Math.max(min, Math.min(Math.abs(x - fixedX), maxWidth));
        float height = Math.max(min, Math.min(Math.abs(y - fixedY), maxHeight));
        if (aspect > 0) {
            // The smaller side decides. At 1:1 with fixed corner (100, 100) and finger (300, 180)
            // on a 400x300 bitmap, width 200 and height 80 become 80x80. The frame then runs from
            // 100,100 to 180,180, given a minimum below 80.
            width = Math.min(width, height * aspect);
            width = Math.min(Math.max(width, min), Math.min(maxWidth, maxHeight * aspect));
            height = width / aspect;
        }
        float left = corner == 0 || corner == 3 ? fixedX - width : fixedX;
        float top = corner < 2 ? fixedY - height : fixedY;
        frame.set(left, top, left + width, top + height);
    }
}
