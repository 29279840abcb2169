/*
 * Enumerates the choruses, each tied to a string resource for its title. It exposes the subset
 * offered in lists, their localized titles and a lowercase directory identifier.
 */
package gr.prilerio.mega.isokratis.model;

import android.content.Context;

import gr.prilerio.mega.isokratis.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public enum Chorus {

    ALPHA(R.string.chorus_a),
    BETA(R.string.chorus_b),
    GAMMA(R.string.chorus_c),
    NATURAL_VOICES(R.string.chorus_natural_voices);

    private int mTitleRes;

    Chorus(int titleRes) {
        mTitleRes = titleRes;
    }

    public static List<String> getChorusTitles(Context context) {
        return StreamSupport.stream(getListedChoruses())
                .map(c -> context.getString(c.getTitle()))
                .collect(Collectors.toList());
    }

    /**
     * Only ALPHA and NATURAL_VOICES are offered, and getChorusTitles maps this same list, so
     * titles keep this order.
     */
    public static List<Chorus> getListedChoruses() {
        return Arrays.asList(ALPHA, NATURAL_VOICES);
    }

    public int getTitle() {
        return mTitleRes;
    }

    public String getDirectoryIdentifier() {
        // Locale.ENGLISH keeps the result the same on any device locale; for example,
        // NATURAL_VOICES gives natural_voices.
        return name().toLowerCase(Locale.ENGLISH);
    }

}
