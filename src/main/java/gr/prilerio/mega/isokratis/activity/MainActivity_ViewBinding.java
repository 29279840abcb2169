/*
 * Connects MainActivity's four annotated fields to views from the layout and clears them again on
 * unbind. The one-argument constructor searches the window's decor view. Each lookup is required
 * and passes its field name for the error ButterKnife raises when the id is absent or the view has
 * another type.
 */
package gr.prilerio.mega.isokratis.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.view.ThemedButton;

public class MainActivity_ViewBinding implements Unbinder {

  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    target.mDynamicView = Utils.findRequiredViewAsType(source, R.id.dynamic_view, "field 'mDynamicView'", ThemedButton.class);
    target.mPreStoredView = Utils.findRequiredViewAsType(source, R.id.prestored_view, "field 'mPreStoredView'", ThemedButton.class);
    target.mSoundTypeModification = Utils.findRequiredViewAsType(source, R.id.sound_type_modification, "field 'mSoundTypeModification'", ThemedButton.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // unbind may run only once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDynamicView = null;
    target.mPreStoredView = null;
    target.mSoundTypeModification = null;
    target.mToolbar = null;
  }
}
