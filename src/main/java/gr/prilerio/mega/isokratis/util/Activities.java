/*
 * Reads typed extras from an activity's launching Intent, either failing when a required key is
 * absent or substituting a caller-given fallback.
 */
package gr.prilerio.mega.isokratis.util;

import android.app.Activity;
import android.os.Bundle;

public final class Activities {

    private Activities() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T requireArgument(final Activity activity, final String argument) {
        final Bundle args = activity.getIntent().getExtras();
        boolean extrasAvailable = args != null && args.containsKey(argument);
        // A key that is present with a null value passes this check, so null can still be
        // returned.
        if (!extrasAvailable) throw new NullPointerException("Required argument " + argument + " could not be found.");
        // The cast is unchecked, so a type mismatch surfaces as ClassCastException at the caller's
        // assignment.
        return (T) args.get(argument);
    }

    @SuppressWarnings("unchecked")
    public static <T> T optionalArgument(final Activity activity, final String argument, T fallback) {
        final Bundle args = activity.getIntent().getExtras();
        boolean extrasAvailable = args != null && args.containsKey(argument);
        return extrasAvailable ? (T) args.get(argument) : fallback;
    }
}
