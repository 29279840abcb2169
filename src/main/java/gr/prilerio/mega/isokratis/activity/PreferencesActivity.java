/*
 * Shows PreferencesFragment in the content container under a toolbar. Both the toolbar's
 * navigation button and the system back button go to MainActivity through
 * Util.startActivityAndFinish rather than plain back navigation.
 */
package gr.prilerio.mega.isokratis.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.fragment.PreferencesFragment;
import gr.prilerio.mega.isokratis.util.Util;

public class PreferencesActivity extends LocaleAwareActivity {

  @Override protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    setContentView( R.layout.activity_preferences );
    setTheme( R.style.PreferencesFragmentStyle );
    getWindow().setNavigationBarColor( ContextCompat.getColor( this, R.color.colorPrimaryDark ) );

    ( (Toolbar) findViewById( R.id.toolbar ) )
      .setNavigationOnClickListener( v -> Util.startActivityAndFinish( PreferencesActivity.this,
        MainActivity.class ) );

    // replace swaps whatever fragment the container holds for a new PreferencesFragment, so the
    // container shows one preferences fragment.
    getSupportFragmentManager().beginTransaction()
      .replace( R.id.content_container, new PreferencesFragment() )
      .commit();
  }

  /**
   * super is not called, so the default back handling never runs on this screen.
   */
  @Override public void onBackPressed() {
    Util.startActivityAndFinish( PreferencesActivity.this,
      MainActivity.class );
  }
}
