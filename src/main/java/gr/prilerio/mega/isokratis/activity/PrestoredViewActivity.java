/*
 * Shows a two-level expandable list of pre-stored options grouped into four categories, and opens
 * DynamicViewActivity for a chosen option. onCreate stops before inflating anything unless
 * BillingStatusHandler.invalidate returns true. Each category row gets a new options adapter
 * whenever it is bound. Host options nest a further list, while leaf options read their saved
 * state from the database and colour their titles by it. The expanded and animate flags live on
 * the static category objects, so onActivityResult and onBackPressed set them to decide how rows
 * look when next bound, even in a later instance of this screen.
 */
package gr.prilerio.mega.isokratis.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.adapter.RecyclerModelAdapter;
import gr.prilerio.mega.isokratis.database.DatabaseHandler;
import gr.prilerio.mega.isokratis.model.PreStoredCategory;
import gr.prilerio.mega.isokratis.model.PreStoredOption;
import gr.prilerio.mega.isokratis.model.PreStoredOptionHost;
import gr.prilerio.mega.isokratis.util.Animations;
import gr.prilerio.mega.isokratis.util.BillingStatusHandler;

import java8.util.stream.StreamSupport;

public class PrestoredViewActivity extends LocaleAwareActivity implements RecyclerModelAdapter.OnBindViewHolderListener<PreStoredCategory> {

  public static final String EXTRA_PRE_STORED_OPTION        = "EXTRA_PRE_STORED_OPTION";
  public static final String EXTRA_CATEGORY_POSITION        = "EXTRA_CATEGORY_POSITION";
  public static final String EXTRA_OPTION_POSITION          = "EXTRA_OPTION_POSITION";
  /**
   * onActivityResult uses this code to recognise the result coming back from DynamicViewActivity.
   */
  public static final int    REQUEST_CODE                   = 9562;

  @BindView( R.id.item_list ) RecyclerView                   mRecyclerView;

  private RecyclerModelAdapter<PreStoredCategory> mAdapter;

  @Override protected void onCreate( final Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    // When this returns false, onCreate ends with no layout, and mRecyclerView and mAdapter stay
    // null.
    if ( !BillingStatusHandler.invalidate( this ) ) return;

    setContentView( R.layout.activity_prestored_view );
    ButterKnife.bind( this );

    getWindow().setNavigationBarColor( ContextCompat.getColor( this, R.color.colorPrimaryDark ) );

    mAdapter = new RecyclerModelAdapter<>( this );
    mAdapter.addOnBindViewHolderListener( this );
    // The order of these adds fixes the adapter positions 0 to 3, which are sent as
    // EXTRA_CATEGORY_POSITION and looked up again in onActivityResult.
    mAdapter.add( PreStoredCategory.CATEGORY_ESPERINOS );
    mAdapter.add( PreStoredCategory.CATEGORY_ORTHROS );
    mAdapter.add( PreStoredCategory.CATEGORY_PASXA );
    mAdapter.add( PreStoredCategory.CATEGORY_CHRISTOUGENNA );
    mRecyclerView.setAdapter( mAdapter );
    mRecyclerView.setLayoutManager( new LinearLayoutManager( this ) );
    mRecyclerView.setHasFixedSize( true );
    mRecyclerView.addItemDecoration( new DividerItemDecoration( this, DividerItemDecoration.VERTICAL ) );
  }

  @Override
  public void onBindViewHolder( RecyclerModelAdapter<PreStoredCategory> adapter, RecyclerView.ViewHolder viewHolder,
                                int type, PreStoredCategory item, int position ) {

    // A fresh options adapter is built on every bind, so the listeners and items attached below
    // belong to this binding of the row only.
    RecyclerModelAdapter<PreStoredOption> optionsAdapter = new RecyclerModelAdapter<>( this );
    RecyclerView optionsRecyclerView = viewHolder.itemView.findViewById( R.id.category_options );
    optionsRecyclerView.setAdapter( optionsAdapter );
    optionsRecyclerView.setHasFixedSize( true );
    optionsRecyclerView.setLayoutManager( new LinearLayoutManager( this ) );
    // A row bound again keeps the divider it already has.
    if( optionsRecyclerView.getItemDecorationCount() == 0 )
      optionsRecyclerView.addItemDecoration( new DividerItemDecoration( this, DividerItemDecoration.VERTICAL ) );

    // On a first bind with shouldAnimate true, the options are hidden and the flag is cleared. A
    // later bind takes the else branch and marks the row expanded, but leaves the options'
    // visibility as it is.
    if( item.shouldAnimate() ) {
      optionsRecyclerView.setVisibility( View.GONE );
      item.setShouldAnimate( false );
    }
    else
      item.setIsExpanded( true );

    TextView titleView = viewHolder.itemView.findViewById( R.id.category_title );
    titleView.setText( item.getTitle() );
    ( (ViewGroup) titleView.getParent() ).setOnClickListener( v -> {
      ImageView icon = viewHolder.itemView.findViewById( R.id.category_title_icon );
      // An expanded row rotates its icon from 180 to 0 degrees over 200 ms, and a collapsed one
      // from 0 to 180.
      Animations.rotateAroundCenter( icon, item.isExpanded() ? 180f : 0f, item.isExpanded() ? 0f : 180f, 200L, null );
      if( item.isExpanded() )
        Animations.collapse( optionsRecyclerView );
      else
        Animations.expand( optionsRecyclerView );
      // The flag flips only after the animations start, so the checks above read the state from
      // before the tap.
      item.setIsExpanded( !item.isExpanded() );
    } );

    optionsAdapter.addOnBindViewHolderListener( new RecyclerModelAdapter.OnBindViewHolderListener<PreStoredOption>() {
      @Override
      public void onBindViewHolder( RecyclerModelAdapter<PreStoredOption> adapter, RecyclerView.ViewHolder viewHolder,
                                    int type, PreStoredOption item, int position ) {
        TextView titleView = viewHolder.itemView.findViewById( R.id.option_title );
        titleView.setText( item.getTitle() );

        // A host gets its own adapter of child options that reuses this bind listener and the
        // parent's click listener, so children bind and respond to clicks like top-level options,
        // at any depth. The nested list starts hidden.
        if( item instanceof PreStoredOptionHost ) {
          RecyclerModelAdapter<PreStoredOption> hostAdapter = new RecyclerModelAdapter<>( PrestoredViewActivity.this );
          hostAdapter.addAll( ( (PreStoredOptionHost) item ).getOptions() );
          hostAdapter.addOnBindViewHolderListener( this );
          // The options adapter's click listener is set further down but before its items are
          // added, so it is already in place when option rows are bound.
          hostAdapter.setOnItemClickListener( optionsAdapter.getOnItemClickListener() );

          RecyclerView recyclerView = viewHolder.itemView.findViewById( R.id.option_host_items );
          recyclerView.setHasFixedSize( true );
          recyclerView.setLayoutManager( new LinearLayoutManager( PrestoredViewActivity.this ) );
          recyclerView.setAdapter( hostAdapter );
          recyclerView.setVisibility( View.GONE );
        }
        else {
          // For a leaf, the database row with the same id supplies the state. A non-null state is
          // copied onto the item, which is the object put into the intent on click, and turns the
          // title cyan; otherwise the title is yellow.
          PreStoredOption storedOption = DatabaseHandler.getInstance( PrestoredViewActivity.this ).prestoredOptionDao().findById( item.getId() );
          if( storedOption.getState() != null )
            item.setState( storedOption.getState() );
          titleView.setTextColor( storedOption.getState() != null ? Color.CYAN : Color.YELLOW );
        }
      }
    } );
    // Clicking a host row toggles its nested list. Clicking any other row opens
    // DynamicViewActivity with the option and both positions.
    optionsAdapter.setOnItemClickListener( ( options, optionHolder, optionType, option, optionPosition ) -> {
      if( option instanceof PreStoredOptionHost ) {
        RecyclerView recyclerView = optionHolder.itemView.findViewById( R.id.option_host_items );
        recyclerView.setVisibility( recyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE );
      }
      else {
        Intent intent = new Intent( this, DynamicViewActivity.class );
        intent.putExtra( EXTRA_PRE_STORED_OPTION, option );
        // position is the category's adapter position captured from the outer bind, and
        // optionPosition is the row's position within its own, possibly nested, list.
        intent.putExtra( EXTRA_CATEGORY_POSITION, position );
        intent.putExtra( EXTRA_OPTION_POSITION, optionPosition );
        startActivityForResult( intent, REQUEST_CODE );
      }
    });

    // Items are added last, after both listeners are attached.
    optionsAdapter.addAll( item.getPreStoredOptions() );
  }

  @Override protected void onActivityResult( int requestCode, int resultCode, @Nullable Intent data ) {
    super.onActivityResult( requestCode, resultCode, data );

    if( requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK ) {
      // This expects the opened screen to send back the category position it received.
      int categoryPosition = data.getIntExtra( EXTRA_CATEGORY_POSITION, -1 );
      PreStoredCategory category = mAdapter.getItem( categoryPosition );
      // With both flags false, the next bind of this row takes the else branch in onBindViewHolder
      // and marks it expanded without hiding its options.
      category.setIsExpanded( false );
      category.setShouldAnimate( false );
      mAdapter.set( categoryPosition, category );
    }
  }

  @Override public void onBackPressed() {
    // The categories are static, so resetting every one to collapsed and animating makes each row
    // start hidden the next time this screen opens.
    StreamSupport.stream( PreStoredCategory.ALL ).forEach( category -> {
      category.setIsExpanded( false );
      category.setShouldAnimate( true );
    } );
    super.onBackPressed();
    // Replaces the default transition with a slide for leaving this screen.
    overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
  }
}
