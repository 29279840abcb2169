/*
 * Opens the library's file picker with restyled chrome: a dark primary navigation bar, plus a
 * toolbar with a back icon, no gap before the title, and custom title and subtitle text styles.
 */
package gr.prilerio.mega.isokratis.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import gr.prilerio.mega.isokratis.R;

import java.lang.reflect.Field;

import timber.log.Timber;

public class CustomFilePickerActivity extends FilePickerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        // The picker's toolbar is a private field of the superclass, so it is reached by reflection to restyle it.
        try {
            // getSuperclass returns only the direct parent, so the field is found only while this
            // class is instantiated itself and not through a further subclass.
            Field toolbarField = getClass().getSuperclass().getDeclaredField("mToolbar");
            toolbarField.setAccessible(true);
            Toolbar toolbar = (Toolbar) toolbarField.get(this);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setContentInsetStartWithNavigation(0);
            toolbar.setTitleTextAppearance(this, R.style.FilePickerToolbarTitle);
            toolbar.setSubtitleTextAppearance(this, R.style.FilePickerToolbarSubtitle);
        } catch (Exception e) {
            // Any failure, such as a missing field or a null toolbar, is logged and swallowed. The
            // toolbar keeps its default look and the picker still opens.
            Timber.e(e, "onCreate: ");
        }
    }
}
