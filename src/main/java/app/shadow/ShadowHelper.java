/*
 * Reads shadow settings for a view from styled attributes and draws a shadow drawable around it.
 * Attribute names are a caller prefix plus a fixed suffix, resolved to styleable indexes by
 * reflection on R.styleable. applyAttributes and applyStyle obtain a TypedArray and feed it to
 * applyTypedArray, which sets the four margins, the drawable and drawOnGround. draw, setBounds and
 * updateDrawableState then use those values as the view lays out and changes state.
 */
package app.shadow;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.StyleableRes;

import com.zennetra.picamera.R;

import java.lang.reflect.Field;

public class ShadowHelper {
    private final static String TAG = "b";

    // @see Integer.MIN_VALUE
    private final static int UNSET_INT = Integer.MIN_VALUE;
    // @see Float.MIN_VALUE
    private final static float UNSET_FLOAT = Float.MIN_VALUE;

    private View view = null;

    /**
     * These suffixes are appended to the caller's prefix; for prefix "Foo", the margin is looked
     * up as field Foo_shadow_margin.
     */
    private final static String SHADOW_MARGIN = "_shadow_margin";
    private final static String SHADOW_MARGIN_LEFT = "_shadow_marginLeft";
    private final static String SHADOW_MARGIN_TOP = "_shadow_marginTop";
    private final static String SHADOW_MARGIN_RIGHT = "_shadow_marginRight";
    private final static String SHADOW_MARGIN_BOTTOM = "_shadow_marginBottom";
    private final static String SHADOW_IMAGE = "_shadow_image";
    private final static String SHADOW_DRAW_ON_GROUND = "_shadow_drawOnGround";

    /**
     * Pixels by which the shadow extends past each side of the view, 0 until an attribute sets
     * them.
     */
    public int marginLeft = 0;
    public int marginTop = 0;
    public int marginRight = 0;
    public int marginBottom = 0;

    private Drawable shadowDrawable = null;

    private boolean drawOnGround = false;

    private String name = "";

    public ShadowHelper(View view) {
        this.view = view;
    }

    // Resolves a styleable index by its field name in R.styleable, -1 if not found
    private int getResourceId(String name) {
        Class<?> clazz = R.styleable.class;
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            // Styleable index fields are static, so the field is read with a null instance.
            return field.getInt(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return -1;
    }


    public String getName() {
        // Returns an empty string for null, since setName accepts null.
        return name == null ? "" : name;
    }

    public void applyAttributes(String attrPrefix, AttributeSet attrs, @StyleableRes int[] styleable) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, styleable);
        applyTypedArray(attrPrefix, a);
        // The array goes back to the pool after recycle and must not be used again.
        a.recycle();
    }

    public void applyStyle(String attrPrefix, int styleResId, @StyleableRes int[] styleable) {
        TypedArray a = view.getContext().obtainStyledAttributes(styleResId, styleable);
        applyTypedArray(attrPrefix, a);
        a.recycle();
    }

    public void applyTypedArray(String attrPrefix, TypedArray a) {
        // shadow_margin default size
        float marginF = a.getDimension(this.getResourceId(attrPrefix + SHADOW_MARGIN), Float.MIN_VALUE);
        if (Math.abs(Float.MIN_VALUE - marginF) > 0.01f) {
            // Rounds to the nearest whole pixel, e.g. 7.6 becomes 8.
            int margin = Math.round(marginF);
            marginBottom = marginLeft = marginRight = marginTop = margin;
        }

        marginF = a.getDimension(this.getResourceId(attrPrefix + SHADOW_MARGIN_LEFT), Float.MIN_VALUE);
        if (Math.abs(Float.MIN_VALUE - marginF) > 0.01f) {
            this.marginLeft = Math.round(marginF);
        }
        marginF = a.getDimension(this.getResourceId(attrPrefix + SHADOW_MARGIN_TOP), Float.MIN_VALUE);
        if (Math.abs(Float.MIN_VALUE - marginF) > 0.01f) {
            this.marginTop = Math.round(marginF);
        }
        marginF = a.getDimension(this.getResourceId(attrPrefix + SHADOW_MARGIN_RIGHT), Float.MIN_VALUE);
        if (Math.abs(Float.MIN_VALUE - marginF) > 0.01f) {
            this.marginRight = Math.round(marginF);
        }
        marginF = a.getDimension(this.getResourceId(attrPrefix + SHADOW_MARGIN_BOTTOM), Float.MIN_VALUE);
        if (Math.abs(Float.MIN_VALUE - marginF) > 0.01f) {
            this.marginBottom = Math.round(marginF);
        }

        // The drawable is replaced on every call, with null when the attribute is absent. Bounds
        // use the view's current size, which is 0 before the first layout.
        shadowDrawable = a.getDrawable(this.getResourceId(attrPrefix + SHADOW_IMAGE));
        if (shadowDrawable != null) {
            setBounds(true, 0, 0, view.getWidth(), view.getHeight());
        }

        drawOnGround = a.getBoolean(this.getResourceId(attrPrefix + SHADOW_DRAW_ON_GROUND), false);
    }

    public boolean isDrawOnGround() {
        return this.drawOnGround;
    }

    public void draw(Canvas canvas) {
        if (shadowDrawable != null) {
            // Shifts the canvas up and left by the margins so the drawable starts outside the
            // view's corner. It then shifts back so later drawing is unaffected.
            canvas.translate(marginLeft * -1, marginTop * -1);
            shadowDrawable.draw(canvas);
            canvas.translate(marginLeft, marginTop);
        }
    }

    public void updateDrawableState() {
        if (shadowDrawable != null) {
            shadowDrawable.setState(view.getDrawableState());
            // With duplicate parent state enabled, the view's state follows its parent, so the
            // view is invalidated to redraw the shadow.
            if (view.isDuplicateParentStateEnabled()) {
                view.invalidate();
            }
        }
    }

    /**
     * Size grows by both opposite margins and shrinks by the new left and top offsets, e.g. width
     * 100, marginLeftNew 0 and side margins 8 and 8 give 116. Nothing happens when apply is false
     * or there is no drawable.
     */
    public void setBounds(boolean apply, int marginLeftNew, int marginTopNew, int width, int height) {
        if (apply && this.shadowDrawable != null) {
            shadowDrawable.setBounds(
                    0,
                    0,
                    width - marginLeftNew + marginLeft + marginRight,
                    height - marginTopNew + marginTop + marginBottom);
        }
    }

    public void setName(String name) {
        this.name = name;
    }
}
