/*
 * Connects the six view fields that NoteModificationActivity uses to the views with matching ids,
 * and clears them on unbind. When no source view is given, it takes them from the window's decor
 * view. Each required lookup passes its field name, so a missing view or one of the wrong type
 * fails at bind time rather than later as a null field.
 */
package gr.prilerio.mega.isokratis.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.warkiz.widget.IndicatorSeekBar;

import gr.prilerio.mega.isokratis.R;

public class NoteModificationActivity_ViewBinding implements Unbinder {

  private NoteModificationActivity target;

  public NoteModificationActivity_ViewBinding(NoteModificationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NoteModificationActivity_ViewBinding(NoteModificationActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.sound_type_spinner, "field 'mSpinner'", Spinner.class);
    target.mItemsList = Utils.findRequiredViewAsType(source, R.id.items_list, "field 'mItemsList'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mToneBaseValue = Utils.findRequiredViewAsType(source, R.id.tone_base_value, "field 'mToneBaseValue'", TextView.class);
    // The seek bar bound here is the library's IndicatorSeekBar, not the platform SeekBar, so the
    // activity's listeners use that library's callback types.
    target.mBaseToneSeekBar = Utils.findRequiredViewAsType(source, R.id.tone_seekBar, "field 'mBaseToneSeekBar'", IndicatorSeekBar.class);
  }

  @Override
  public void unbind() {
    NoteModificationActivity target = this.target;
    // Clearing target first means a second unbind call throws instead of writing the nulls again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mSpinner = null;
    target.mItemsList = null;
    target.mProgressBar = null;
    target.mToneBaseValue = null;
    target.mBaseToneSeekBar = null;
  }
}
