package gr.prilerio.mega.isokratis.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;

import gr.prilerio.mega.isokratis.R;

/**
 * Helper class containing utility methods to create dynamic state drawable customization
 * for note buttons, both for background and text color.
 */
public final class NoteStateDrawableFactory {

    /**
     * Dynamically styles the given note view by applying a background and a text color state
     * on it. Whenever the note button is selected it will have a white background and the
     * given color will be used for the stroke and the text. In case the given view is the
     * {@link R.id#note_zo_flat} or the {@link R.id#note_ga_flat_double} special layout, then
     * its inner symbol and text will be adapted to the new color scheme as well.
     * <p></p>
     * Whenever the button is not selected, the given color becomes the button background
     * and its text turns white.
     *
     * @param viewToStyle the note view to apply the styling on
     * @param solidColor the color to style the note view border and text when it gets selected.
     */
    public static void applyStyle(final View viewToStyle, final int solidColor) {
        final StateListDrawable drawableState = createBackgroundStateList(viewToStyle.getContext(), solidColor);
        final ColorStateList textColorState = createTextColorStateList(solidColor);

        viewToStyle.setBackground(drawableState);
        if (viewToStyle instanceof TextView) {
            ((TextView) viewToStyle).setTextColor(textColorState);
        }

        if (viewToStyle.getId() == R.id.note_zo_flat || viewToStyle.getId() == R.id.note_ga_flat_double) {
            @IdRes int iconHolderId = viewToStyle.getId() == R.id.note_zo_flat ? R.id.note_zo_flat_symbol : R.id.note_ga_flat_double_symbol;
            ((ImageView) viewToStyle.findViewById(iconHolderId)).setImageTintList(textColorState);

            @IdRes int textHolderId = viewToStyle.getId() == R.id.note_zo_flat ? R.id.note_zo_flat_text : R.id.note_ga_flat_double_text;
            ((TextView) viewToStyle.findViewById(textHolderId)).setTextColor(textColorState);
        }
    }

    private static StateListDrawable createBackgroundStateList(final Context ctx,
                                                               final @ColorInt int solidColor) {
        final GradientDrawable unselectedState = new GradientDrawable();
        unselectedState.setShape(GradientDrawable.OVAL);
        unselectedState.setColor(solidColor);

        final GradientDrawable selectedState = new GradientDrawable();
        selectedState.setShape(GradientDrawable.OVAL);
        selectedState.setColor(Color.WHITE);
        selectedState.setStroke(Util.dpToPx(ctx, 3), solidColor);

        final StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.setExitFadeDuration(200);
        stateDrawable.addState(new int[] {android.R.attr.state_selected}, selectedState);
        stateDrawable.addState(new int[]{}, unselectedState);

        return stateDrawable;
    }

    private static ColorStateList createTextColorStateList(final @ColorInt int solidColor) {
        return new ColorStateList(
                new int[][] {new int[] {android.R.attr.state_selected}, new int[] {}},
                new int[] {solidColor, Color.WHITE}
        );
    }
}
