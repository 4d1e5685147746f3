/*
 * Robolectric test of ButtonBackgroundHelper on a MaterialButton inside a themed
 * AppCompatActivity. The stroke, checked and elevation fields are set first, and setInsets then
 * builds the background from them. After that the test checks the padding, the stroke colors, the
 * elevation and the ripple color. Last, it checks that a new shape model reaches both shape layers
 * and the ripple's mask.
 */
package ui.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;

import online.dalvalor.ages2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ButtonBackgroundHelperTest {

    @Test
    public void buildsInsetsRecolorsAndReshapesTheBackground() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme goes on before setup creates the activity, so the MaterialButton built
        // afterwards reads its Material attributes, colorSurface among them, from AppTheme.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        MaterialButton button = new MaterialButton(activity);
        activity.setContentView(button);
        // Starting padding is 10 on every side, the base that the insets add to.
        button.setPadding(10, 10, 10, 10);

        ButtonBackgroundHelper helper = new ButtonBackgroundHelper(button, new ShapeAppearanceModel());
        helper.strokeWidth = 3;
        helper.strokeTint = ColorStateList.valueOf(Color.BLUE);
        helper.checked = true;
        helper.elevation = 5;
        helper.setInsets(4, 6);

        // The background is built on the first setInsets; the padding follows the insets.
        assertEquals(14, button.getPaddingTop());
        assertEquals(16, button.getPaddingBottom());
        // assertSame: the button's background is the helper's own layerDrawable object.
        assertSame(helper.layerDrawable, button.getBackground());
        // getShapeDrawable(false) is the main shape, which takes strokeTint and elevation;
        // getShapeDrawable(true) is the surface shape checked below.
        assertEquals(Color.BLUE, helper.getShapeDrawable(false).getStrokeColor().getDefaultColor());
        assertEquals(5f, helper.getShapeDrawable(false).getElevation(), 0f);
        // Checked: the surface stroke takes the theme's colorSurface (white in the light theme).
        assertEquals(Color.WHITE, helper.getShapeDrawable(true).getStrokeColor().getDefaultColor());

        ColorStateList ripple = ColorStateList.valueOf(Color.GREEN);
        helper.setRippleColor(ripple);
        // RippleDrawable has no public getter for the color set on it, so the test reads the
        // framework's private mState.mColor by reflection.
        Object state = ReflectionHelpers.getField((RippleDrawable) button.getBackground(), "mState");
        // assertSame proves the helper hands the ripple the very ColorStateList it was given.
        assertSame(ripple, ReflectionHelpers.getField(state, "mColor"));

        ShapeAppearanceModel rounded = new ShapeAppearanceModel().withCornerSize(12f);
        // The model must reach the main shape, the surface shape and the mask as the same object,
        // since all three checks use assertSame.
        helper.updateShapeAppearance(rounded);
        assertSame(rounded, helper.getShapeDrawable(false).getShapeAppearanceModel());
        assertSame(rounded, helper.getShapeDrawable(true).getShapeAppearanceModel());
        // The ripple's mask layer is reshaped too, so the ripple stays inside the outline.
        Shapeable mask = (Shapeable) ((RippleDrawable) button.getBackground()).findDrawableByLayerId(android.R.id.mask);
        assertSame(rounded, mask.getShapeAppearanceModel());
    }
}
