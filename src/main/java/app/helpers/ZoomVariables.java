/*
 * Holds an immutable snapshot of a scale, a focus point and an ImageView scale type. It has value
 * equality, a matching hash and a readable toString.
 */
package app.helpers;

import android.widget.ImageView;

public final class ZoomVariables {
    private float scale;
    private float focusX;
    private float focusY;
    private ImageView.ScaleType scaleType;

    public ZoomVariables(float scale, float focusX, float focusY, ImageView.ScaleType scaleType) {
        this.scale = scale;
        this.focusX = focusX;
        this.focusY = focusY;
        this.scaleType = scaleType;
    }

    public final float getFocusX() {
        return focusX;
    }

    public final float getFocusY() {
        return focusY;
    }

    public final float getScale() {
        return scale;
    }

    public final ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ZoomVariables(scale=");
        stringBuilder.append(scale);
        stringBuilder.append(", focusX=");
        stringBuilder.append(focusX);
        stringBuilder.append(", focusY=");
        stringBuilder.append(focusY);
        stringBuilder.append(", scaleType=");
        stringBuilder.append(scaleType);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ZoomVariables)) {
            return false;
        }
        ZoomVariables zoomVariables = (ZoomVariables) obj;
        // Float.compare is used instead of ==, so two NaN scales count as equal while 0.0 and -0.0
        // do not. scaleType is compared by identity, which is enough for enum constants.
        return Float.compare(this.scale, zoomVariables.scale) == 0 && Float.compare(this.focusX, zoomVariables.focusX) == 0 && Float.compare(this.focusY, zoomVariables.focusY) == 0 && this.scaleType == zoomVariables.scaleType;
    }

    @Override
    public int hashCode() {
        // Uses the same bit patterns as equals, so equal objects always hash alike. The fields
        // fold as ((scale*31 + focusX)*31 + focusY)*31, plus the scale type's hash, with a null
        // type adding 0.
        int floatToIntBits = ((((Float.floatToIntBits(this.scale) * 31) + Float.floatToIntBits(this.focusX)) * 31) + Float.floatToIntBits(this.focusY)) * 31;
        ImageView.ScaleType scaleType = this.scaleType;
        return floatToIntBits + (scaleType == null ? 0 : scaleType.hashCode());
    }
}
