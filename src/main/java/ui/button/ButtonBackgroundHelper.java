package ui.button;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import com.google.android.material.button.MaterialButton;

import androidx.core.graphics.drawable.DrawableCompat;

import online.dalvalor.ages2.R;

import com.google.android.material.ripple.RippleDrawableCompat;
import com.google.android.material.ripple.RippleUtils;

import com.google.android.material.shape.Shapeable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.MaterialShapeDrawable;

import com.google.android.material.color.MaterialColors;

import androidx.core.view.ViewCompat;

/**
 * Builds and updates a MaterialButton's layered background: a stroke-only surface shape under the
 * tinted shape, wrapped in an inset and a ripple.
 */
public final class ButtonBackgroundHelper {

    public static final boolean isLollipopOnly;
    public static final boolean hasRippleSupport;
    public final MaterialButton button;
    public ShapeAppearanceModel shapeAppearance;
    public int insetTop = 0;
    public int insetBottom = 0;
    public int insetLeft = 0;
    public int insetRight = 0;
    public ColorStateList backgroundTint;
    public PorterDuff.Mode tintMode;
    public ColorStateList rippleColor;
    public ColorStateList strokeTint;
    public int strokeWidth;
    public Drawable rippleMask;
    public int cornerRadius;
    public int elevation;
    public LayerDrawable layerDrawable;
    public boolean checkable;
    public boolean checked = false;
    public boolean stateInitialized = false;
    public boolean hasCustomState = false;

    /**
     * Layer 1 is the tinted background shape and layer 0 the surface stroke shape. Returns null
     * until updateBackground has run. On API 21+ layerDrawable holds the RippleDrawable, whose
     * layer 0 is the inset wrapping both shapes.
     */
    public final MaterialShapeDrawable getShapeDrawable(boolean contextSurface) {
        LayerDrawable layerDrawable = this.layerDrawable;
        if ((layerDrawable == null) || (layerDrawable.getNumberOfLayers() <= 0)) {
            return null;
        }
        // With ripple support the layers sit inside the ripple's inset drawable
        return (MaterialShapeDrawable) (hasRippleSupport ? (LayerDrawable) ((InsetDrawable) this.layerDrawable.getDrawable(0)).getDrawable() : this.layerDrawable).getDrawable(!contextSurface ? 1 : 0);
    }

    /**
     * Returns the ripple mask in both layouts. The RippleDrawable has two layers (content, mask),
     * so the mask is index 1. Below API 21 the plain LayerDrawable has three layers, and the
     * compat ripple is index 2.
     */
    public final Shapeable getInnerShape() {
        LayerDrawable layerDrawable = this.layerDrawable;
        if ((layerDrawable == null) || (layerDrawable.getNumberOfLayers() <= 1)) {
            return null;
        }
        return (Shapeable) (this.layerDrawable.getNumberOfLayers() > 2 ? this.layerDrawable.getDrawable(2) : this.layerDrawable.getDrawable(1));
    }

    static {
        hasRippleSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // True for API 21 and 22 only.
        isLollipopOnly = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public ButtonBackgroundHelper(MaterialButton button, ShapeAppearanceModel shapeAppearance) {
        this.button = button;
        this.shapeAppearance = shapeAppearance;
    }

    /**
     * Padding shifts by the change in inset so the content keeps its place inside the visible
     * background. For example, top padding 10 with the inset going from 4 to 6 becomes 12.
     */
    public final void setInsets(int insetTop, int insetBottom) {
        int paddingStart = ViewCompat.getPaddingStart(button);
        int paddingTop = button.getPaddingTop();
        int paddingEnd = ViewCompat.getPaddingEnd(button);
        int paddingBottom = button.getPaddingBottom();
        // The old insets must be read before they are overwritten, because the padding math needs
        // the difference.
        int previousInsetTop = this.insetTop;
        int previousInsetBottom = this.insetBottom;
        this.insetBottom = insetBottom;
        this.insetTop = insetTop;
        if (!stateInitialized) {
            updateBackground();
        }
        ViewCompat.setPaddingRelative(button, paddingStart, (paddingTop + insetTop) - previousInsetTop, paddingEnd, (paddingBottom + insetBottom) - previousInsetBottom);
    }

    public final void setRippleColor(ColorStateList rippleColor) {
        if (this.rippleColor != rippleColor) {
            this.rippleColor = rippleColor;
            // Only a ripple of the expected type is recolored. Any other background is left alone,
            // and the stored color is used at the next rebuild.
            if ((hasRippleSupport) && ((this.button.getBackground() instanceof RippleDrawable))) {
                ((RippleDrawable) this.button.getBackground()).setColor(RippleUtils.sanitizeRippleDrawableColor(rippleColor));
                return;
            }
            if (!hasRippleSupport && ((this.button.getBackground() instanceof RippleDrawableCompat))) {
                ((RippleDrawableCompat) this.button.getBackground()).setTintList(RippleUtils.sanitizeRippleDrawableColor(rippleColor));
            }
        }
    }

    public final void updateShapeAppearance(ShapeAppearanceModel shapeAppearance) {
        this.shapeAppearance = shapeAppearance;
        // On API 21–22, while stateInitialized is false, the whole background is rebuilt instead
        // of updating the shapes in place. Padding is saved and restored around this because
        // installing a new background can change padding.
        boolean background = (isLollipopOnly) && (!stateInitialized);
        if (!background) {
            if (getShapeDrawable(false) != null) {
                getShapeDrawable(false).setShapeAppearanceModel(shapeAppearance);
            }
            if (getShapeDrawable(true) != null) {
                getShapeDrawable(true).setShapeAppearanceModel(shapeAppearance);
            }
            // The ripple mask gets the same shape, so the ripple stays clipped to the button
            // outline.
            if (getInnerShape() != null) {
                getInnerShape().setShapeAppearanceModel(shapeAppearance);
                return;
            }
            return;
        }
        int start = ViewCompat.getPaddingStart(this.button);
        int top = this.button.getPaddingTop();
        int end = ViewCompat.getPaddingEnd(this.button);
        int bottom = this.button.getPaddingBottom();
        updateBackground();
        ViewCompat.setPaddingRelative(this.button, start, top, end, bottom);
    }

    /**
     * Refreshes strokes only. The surface stroke is transparent (0) unless checked, when it takes
     * colorSurface.
     */
    public final void updateTint() {
        MaterialShapeDrawable materialShapeDrawable = getShapeDrawable(false);
        MaterialShapeDrawable materialShapeDrawable2 = getShapeDrawable(true);
        if (materialShapeDrawable != null) {
            materialShapeDrawable.setStroke(strokeWidth, strokeTint);
            if (materialShapeDrawable2 != null) {
                int color = Color.TRANSPARENT;
                if (checked) {
                    color = MaterialColors.getColor(button, R.attr.colorSurface);
                }
                materialShapeDrawable2.setStroke(strokeWidth, color);
            }
        }
    }

    /**
     * Layer order matters: the surface stroke shape is layer 0 and the tinted shape layer 1, which
     * getShapeDrawable relies on.
     */
    public final void updateBackground() {
        MaterialButton materialButton = this.button;
        MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable(this.shapeAppearance);
        materialShapeDrawable.initializeElevationOverlay(materialButton.getContext());
        DrawableCompat.setTintList(materialShapeDrawable, this.backgroundTint);
        if (this.tintMode != null) {
            DrawableCompat.setTintMode(materialShapeDrawable, this.tintMode);
        }
        materialShapeDrawable.setStroke(this.strokeWidth, this.strokeTint);
        MaterialShapeDrawable materialShapeDrawable2 = new MaterialShapeDrawable(this.shapeAppearance);
        // Transparent fill; this layer draws only a stroke.
        materialShapeDrawable2.setTint(Color.TRANSPARENT);
        int color = Color.TRANSPARENT;
        if (this.checked) {
            color = MaterialColors.getColor(materialButton, R.attr.colorSurface);
        }
        materialShapeDrawable2.setStroke(this.strokeWidth, color);
        Drawable background;
        if (hasRippleSupport) {
            this.rippleMask = new MaterialShapeDrawable(this.shapeAppearance);
            // The mask only needs opaque pixels to mark where the ripple may draw.
            DrawableCompat.setTint(this.rippleMask, Color.WHITE);
            ColorStateList rippleDrawableColor = RippleUtils.sanitizeRippleDrawableColor(this.rippleColor);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{materialShapeDrawable2, materialShapeDrawable});
            RippleDrawable rippleDrawable = new RippleDrawable(rippleDrawableColor, new InsetDrawable(layerDrawable, insetLeft, insetTop, insetRight, insetBottom), this.rippleMask);
            // layerDrawable holds the RippleDrawable here, not the two-shape LayerDrawable; the
            // getters unwrap through the InsetDrawable.
            this.layerDrawable = rippleDrawable;
            background = rippleDrawable;
        } else {
            this.rippleMask = new RippleDrawableCompat(this.shapeAppearance);
            DrawableCompat.setTintList(this.rippleMask, RippleUtils.sanitizeRippleDrawableColor(this.rippleColor));
            // Without platform ripple, the compat ripple is a third layer drawn over both shapes.
            this.layerDrawable = new LayerDrawable(new Drawable[]{materialShapeDrawable2, materialShapeDrawable, this.rippleMask});
            background = new InsetDrawable(this.layerDrawable, insetLeft, insetTop, insetRight, insetBottom);
        }
        materialButton.setBackground(background);
        // Elevation is applied after installing, to the newly created tinted shape.
        MaterialShapeDrawable materialShapeDrawable3 = getShapeDrawable(false);
        if (materialShapeDrawable3 != null) {
            materialShapeDrawable3.setElevation(elevation);
        }
    }
}
