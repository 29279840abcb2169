/*
 * Looks up each view of the activity's layout by resource id, stores it in the matching field of
 * the activity, and wires the note buttons and the mixer, preset and recorder controls to the
 * activity's single onClick and onLongClick handlers. The constructor does every lookup and all
 * the wiring at once. unbind later reverses it by clearing the activity's fields and detaching
 * each listener. The private view fields exist so unbind can still reach the views with listeners
 * after it has nulled the activity's fields. A binding is meant to be bound once and unbound once,
 * in that order.
 */
package gr.prilerio.mega.isokratis.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.view.ClassicToolbarLayout;

public class DynamicViewActivity_ViewBinding implements Unbinder {

  /**
   * The activity being bound. It is null after unbind, and that is how a second unbind is
   * detected.
   */
  private DynamicViewActivity target;
  /**
   * A view is kept here for each view that got a listener, because unbind nulls the activity's
   * fields before it removes listeners and needs its own reference to each view.
   */
  private View viewNoteDi;
  private View viewNoteGa;
  private View viewNoteKe;
  private View viewNoteNi;
  private View viewNotePa;
  private View viewNoteZo;
  private View viewNoteBou;
  private View viewNoteZoFlat;
  private View viewNoteKeDown;
  private View viewNoteDiDown;
  private View viewNoteGaFlatDouble;
  private View viewCurrentVariation;
  private View viewMixerPlus2;
  private View viewMixerPlus6;
  private View viewMixerMinus2;
  private View viewMixerMinus6;
  private View viewMixerVolUp;
  private View viewMixerVolDown;
  private View viewPrestoredNext;
  private View viewPrestoredPrevious;
  private View viewRecorderPausePlay;
  private View viewRecorderStop;

  /**
   * Uses the window's decor view as the root of every lookup, so the activity's content view must
   * already be set; otherwise the first required lookup throws.
   */
  public DynamicViewActivity_ViewBinding(DynamicViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Any id not found under source, or found with a type other than the field expects, throws
   * IllegalStateException with the description string in its message. A layout lacking one of
   * these ids therefore fails at bind time rather than leaving a null field to be hit later.
   */
  public DynamicViewActivity_ViewBinding(final DynamicViewActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the exception message, for when R.id.note_di is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.note_di, "field 'mNoteDi', method 'onClick', and method 'onLongClick'");
    // castView checks that the found view is a Button; the same view object is then kept in
    // viewNoteDi for unbind.
    target.mNoteDi = Utils.castView(view, R.id.note_di, "field 'mNoteDi'", Button.class);
    viewNoteDi = view;
    // ButterKnife's DebouncingOnClickListener drops a click that arrives before the re-enable it
    // posts to the main thread has run, so two taps in the same frame reach onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every bound control shares this one handler, so the activity has to tell them apart by
        // the view passed in, for example by its id.
        target.onClick(p0);
      }
    });
    // The activity's onLongClick result goes back to Android: true consumes the long press, while
    // false lets a normal click follow when the finger lifts.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.note_ga, "field 'mNoteGa', method 'onClick', and method 'onLongClick'");
    target.mNoteGa = Utils.castView(view, R.id.note_ga, "field 'mNoteGa'", Button.class);
    viewNoteGa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.note_ke, "field 'mNoteKe', method 'onClick', and method 'onLongClick'");
    target.mNoteKe = Utils.castView(view, R.id.note_ke, "field 'mNoteKe'", Button.class);
    viewNoteKe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.note_ni, "field 'mNoteNi', method 'onClick', and method 'onLongClick'");
    target.mNoteNi = Utils.castView(view, R.id.note_ni, "field 'mNoteNi'", Button.class);
    viewNoteNi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.note_pa, "field 'mNotePa', method 'onClick', and method 'onLongClick'");
    target.mNotePa = Utils.castView(view, R.id.note_pa, "field 'mNotePa'", Button.class);
    viewNotePa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.note_zo, "field 'mNoteZo', method 'onClick', and method 'onLongClick'");
    target.mNoteZo = Utils.castView(view, R.id.note_zo, "field 'mNoteZo'", Button.class);
    viewNoteZo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.note_bou, "field 'mNoteBou', method 'onClick', and method 'onLongClick'");
    target.mNoteBou = Utils.castView(view, R.id.note_bou, "field 'mNoteBou'", Button.class);
    viewNoteBou = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(p0);
      }
    });
    // Here the clickable view is a LinearLayout rather than a Button. The field's type differs
    // from the other notes, but the listeners are the same.
    view = Utils.findRequiredView(source, R.id.note_zo_flat, "field 'mNoteZoFlat', method 'onClick', and method 'onLongClick'");
    target.mNoteZoFlat = Utils.castView(view, R.id.note_zo_flat, "field 'mNoteZoFlat'", LinearLayout.class);
    viewNoteZoFlat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.note_ke_down, "field 'mNoteDownKe', method 'onClick', and method 'onLongClick'");
    target.mNoteDownKe = Utils.castView(view, R.id.note_ke_down, "field 'mNoteDownKe'", Button.class);
    viewNoteKeDown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.note_di_down, "field 'mNoteDownDi', method 'onClick', and method 'onLongClick'");
    target.mNoteDownDi = Utils.castView(view, R.id.note_di_down, "field 'mNoteDownDi'", Button.class);
    viewNoteDiDown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.note_ga_flat_double, "field 'mNoteGaSharp', method 'onClick', and method 'onLongClick'");
    target.mNoteGaSharp = Utils.castView(view, R.id.note_ga_flat_double, "field 'mNoteGaSharp'", LinearLayout.class);
    viewNoteGaFlatDouble = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(p0);
      }
    });
    // This label reacts only to long presses. It gets no click listener, and unbind removes only
    // its long-click listener.
    view = Utils.findRequiredView(source, R.id.current_variation, "field 'mCurrentVariationLabel' and method 'onLongClick'");
    target.mCurrentVariationLabel = Utils.castView(view, R.id.current_variation, "field 'mCurrentVariationLabel'", TextView.class);
    viewCurrentVariation = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(p0);
      }
    });
    // The timer views are looked up and cast in one step and get no listener. No view field is
    // kept for them, so unbind only clears the activity's fields.
    target.mRecordTimerLabel = Utils.findRequiredViewAsType(source, R.id.record_timer_text, "field 'mRecordTimerLabel'", TextView.class);
    target.mRecordTimerView = Utils.findRequiredViewAsType(source, R.id.record_timer, "field 'mRecordTimerView'", CardView.class);
    // From here on, the mixer, preset and recorder controls get only a debounced click listener
    // and no long-click listener.
    view = Utils.findRequiredView(source, R.id.mixer_plus_2, "field 'mMixerPlusTwo' and method 'onClick'");
    target.mMixerPlusTwo = Utils.castView(view, R.id.mixer_plus_2, "field 'mMixerPlusTwo'", Button.class);
    viewMixerPlus2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mixer_plus_6, "field 'mMixerPlusSix' and method 'onClick'");
    target.mMixerPlusSix = Utils.castView(view, R.id.mixer_plus_6, "field 'mMixerPlusSix'", Button.class);
    viewMixerPlus6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mixer_minus_2, "field 'mMixerMinusTwo' and method 'onClick'");
    target.mMixerMinusTwo = Utils.castView(view, R.id.mixer_minus_2, "field 'mMixerMinusTwo'", Button.class);
    viewMixerMinus2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mixer_minus_6, "field 'mMixerMinusSix' and method 'onClick'");
    target.mMixerMinusSix = Utils.castView(view, R.id.mixer_minus_6, "field 'mMixerMinusSix'", Button.class);
    viewMixerMinus6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The volume controls are ImageButtons; a view of any other type under this id makes castView
    // throw.
    view = Utils.findRequiredView(source, R.id.mixer_vol_up, "field 'mMixerVolumeUp' and method 'onClick'");
    target.mMixerVolumeUp = Utils.castView(view, R.id.mixer_vol_up, "field 'mMixerVolumeUp'", ImageButton.class);
    viewMixerVolUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mixer_vol_down, "field 'mMixerVolumeDown' and method 'onClick'");
    target.mMixerVolumeDown = Utils.castView(view, R.id.mixer_vol_down, "field 'mMixerVolumeDown'", ImageButton.class);
    viewMixerVolDown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The preset arrows and recorder controls are ImageViews. Setting a click listener makes a
    // non-clickable view clickable, so these respond to taps.
    view = Utils.findRequiredView(source, R.id.prestored_next, "field 'mPreStoredNext' and method 'onClick'");
    target.mPreStoredNext = Utils.castView(view, R.id.prestored_next, "field 'mPreStoredNext'", ImageView.class);
    viewPrestoredNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.prestored_previous, "field 'mPreStoredPrevious' and method 'onClick'");
    target.mPreStoredPrevious = Utils.castView(view, R.id.prestored_previous, "field 'mPreStoredPrevious'", ImageView.class);
    viewPrestoredPrevious = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.recorder_pause_play, "field 'mRecordResumePause' and method 'onClick'");
    target.mRecordResumePause = Utils.castView(view, R.id.recorder_pause_play, "field 'mRecordResumePause'", ImageView.class);
    viewRecorderPausePlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.recorder_stop, "field 'mRecordStop' and method 'onClick'");
    target.mRecordStop = Utils.castView(view, R.id.recorder_stop, "field 'mRecordStop'", ImageView.class);
    viewRecorderStop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The root layout is bound last and gets no listener; its view must be a ClassicToolbarLayout.
    target.mToolbarLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mToolbarLayout'", ClassicToolbarLayout.class);
  }

  /**
   * Drops every reference this binding created, so the activity's views can be released. After it
   * returns, the activity's bound fields are null and any code still reading them gets null.
   */
  @Override
  public void unbind() {
    DynamicViewActivity target = this.target;
    // A second call finds target already null and throws, so unbind may run at most once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before anything else, so a repeat call is rejected even if a later step
    // throws.
    this.target = null;

    // Covers all twenty-five fields set by the constructor, including the timer and root views
    // that have no view field here.
    target.mNoteDi = null;
    target.mNoteGa = null;
    target.mNoteKe = null;
    target.mNoteNi = null;
    target.mNotePa = null;
    target.mNoteZo = null;
    target.mNoteBou = null;
    target.mNoteZoFlat = null;
    target.mNoteDownKe = null;
    target.mNoteDownDi = null;
    target.mNoteGaSharp = null;
    target.mCurrentVariationLabel = null;
    target.mRecordTimerLabel = null;
    target.mRecordTimerView = null;
    target.mMixerPlusTwo = null;
    target.mMixerPlusSix = null;
    target.mMixerMinusTwo = null;
    target.mMixerMinusSix = null;
    target.mMixerVolumeUp = null;
    target.mMixerVolumeDown = null;
    target.mPreStoredNext = null;
    target.mPreStoredPrevious = null;
    target.mRecordResumePause = null;
    target.mRecordStop = null;
    target.mToolbarLayout = null;

    // Listeners are removed through the kept views because each anonymous listener holds the
    // activity; left attached, they would keep it reachable from the views. Each view field is
    // then nulled.
    viewNoteDi.setOnClickListener(null);
    viewNoteDi.setOnLongClickListener(null);
    viewNoteDi = null;
    viewNoteGa.setOnClickListener(null);
    viewNoteGa.setOnLongClickListener(null);
    viewNoteGa = null;
    viewNoteKe.setOnClickListener(null);
    viewNoteKe.setOnLongClickListener(null);
    viewNoteKe = null;
    viewNoteNi.setOnClickListener(null);
    viewNoteNi.setOnLongClickListener(null);
    viewNoteNi = null;
    viewNotePa.setOnClickListener(null);
    viewNotePa.setOnLongClickListener(null);
    viewNotePa = null;
    viewNoteZo.setOnClickListener(null);
    viewNoteZo.setOnLongClickListener(null);
    viewNoteZo = null;
    viewNoteBou.setOnClickListener(null);
    viewNoteBou.setOnLongClickListener(null);
    viewNoteBou = null;
    viewNoteZoFlat.setOnClickListener(null);
    viewNoteZoFlat.setOnLongClickListener(null);
    viewNoteZoFlat = null;
    viewNoteKeDown.setOnClickListener(null);
    viewNoteKeDown.setOnLongClickListener(null);
    viewNoteKeDown = null;
    viewNoteDiDown.setOnClickListener(null);
    viewNoteDiDown.setOnLongClickListener(null);
    viewNoteDiDown = null;
    viewNoteGaFlatDouble.setOnClickListener(null);
    viewNoteGaFlatDouble.setOnLongClickListener(null);
    viewNoteGaFlatDouble = null;
    // Only a long-click listener was set on this label, so only that one is removed.
    viewCurrentVariation.setOnLongClickListener(null);
    viewCurrentVariation = null;
    // The remaining controls had only click listeners, so setOnClickListener(null) is enough for
    // each.
    viewMixerPlus2.setOnClickListener(null);
    viewMixerPlus2 = null;
    viewMixerPlus6.setOnClickListener(null);
    viewMixerPlus6 = null;
    viewMixerMinus2.setOnClickListener(null);
    viewMixerMinus2 = null;
    viewMixerMinus6.setOnClickListener(null);
    viewMixerMinus6 = null;
    viewMixerVolUp.setOnClickListener(null);
    viewMixerVolUp = null;
    viewMixerVolDown.setOnClickListener(null);
    viewMixerVolDown = null;
    viewPrestoredNext.setOnClickListener(null);
    viewPrestoredNext = null;
    viewPrestoredPrevious.setOnClickListener(null);
    viewPrestoredPrevious = null;
    viewRecorderPausePlay.setOnClickListener(null);
    viewRecorderPausePlay = null;
    viewRecorderStop.setOnClickListener(null);
    viewRecorderStop = null;
  }
}
