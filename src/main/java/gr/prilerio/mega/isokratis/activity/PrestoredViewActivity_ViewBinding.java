/*
 * Assigns PrestoredViewActivity's single RecyclerView field from a view tree and clears it on
 * unbind. The one-argument form searches the window's decor view. A missing item_list view, or one
 * of another type, fails during construction.
 */
package gr.prilerio.mega.isokratis.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import gr.prilerio.mega.isokratis.R;

public class PrestoredViewActivity_ViewBinding implements Unbinder {

  private PrestoredViewActivity target;

  public PrestoredViewActivity_ViewBinding( PrestoredViewActivity target ) {
    this( target, target.getWindow().getDecorView() );
  }

  public PrestoredViewActivity_ViewBinding( PrestoredViewActivity target, View source ) {
    this.target = target;
    target.mRecyclerView = Utils.findRequiredViewAsType( source, R.id.item_list, "field 'mRecyclerView'",
      RecyclerView.class );
  }

  @Override public void unbind() {
    PrestoredViewActivity target = this.target;
    if ( target == null ) {
      throw new IllegalStateException( "Bindings already cleared." );
    }
    // Clearing target before the field is what makes any repeated unbind hit the exception above.
    this.target = null;

    target.mRecyclerView = null;
  }
}
