/*
 * Lets the user pinch to zoom and drag to pan a picture by keeping its own Matrix, which takes
 * over from the view's scale type on the first touch. The ScaleGestureDetector changes the scale
 * and sets ZOOM mode, while onTouchEvent moves the picture in DRAG mode. The scale field follows
 * the product of all applied factors, so the limits are checked against it rather than read back
 * from the matrix.
 */
package com.synerel.spnetwork;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import app.helpers.TouchMode;

/**
 * The full-screen photo of the preview: two fingers zoom it between 1 and 4 times, one finger
 * moves the zoomed picture.
 */
public class TouchImageView extends AppCompatImageView {
    /**
     * The lower bound is the fitted size; at this scale dragging is disabled.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private TouchMode mode = TouchMode.NONE;
    private float scale = MIN_SCALE;
    /**
     * Created in init, which every constructor calls, so it is never null when onTouchEvent runs.
     */
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Switches away from DRAG once two fingers are down, so the pinch does not also
                // pan the picture.
                mode = TouchMode.ZOOM;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so the total scale stays between 1 and 4. Example: at
                // scale 3 a gesture factor of 1.5 is cut to 4/3 and scale becomes 4. At scale 1 a
                // factor of 0.8 is raised to 1 and nothing changes.
                float factor = Math.max(MIN_SCALE / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                // Scaling around the fingers' focus point keeps the spot under the fingers in
                // place.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The picture starts fitted by its scale type; the first touch takes that fit over.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // The detector sees every event before the switch, so on a second finger onScaleBegin can
        // set ZOOM before ACTION_MOVE is checked.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                // Each new first touch records the start point, so the first move is measured from
                // where the finger landed.
                mode = TouchMode.DRAG;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves the picture by the change since the last event and then updates last, so
                // each move adds only its own delta.
                if (mode == TouchMode.DRAG && scale > MIN_SCALE) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    last.set(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends dragging. The remaining finger does not pan until a new
            // ACTION_DOWN, because last still holds a position from before the pinch.
            case MotionEvent.ACTION_POINTER_UP:
                mode = TouchMode.NONE;
                break;
            default:
                break;
        }
        // The matrix is applied after every event, and returning true keeps the whole gesture in
        // this view.
        setImageMatrix(matrix);
        return true;
    }
}
