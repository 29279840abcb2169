/*
 * Keeps two item lists behind a RecyclerView: mCollection holds the rows on screen and
 * mOffSceneCollection holds every item. add, set, remove and clear change both lists under a lock
 * on mCollection and then send the matching notify call. Each insert also records the item's view
 * type and its layout in mViewTypeMapping, which onCreateViewHolder reads to inflate rows. The
 * Filter rebuilds the shown list from the full list, and reset copies the full list back. Binding
 * is left to registered listeners, and each holder sends clicks and long clicks for the item at
 * its current adapter position.
 */
package gr.prilerio.mega.isokratis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java8.util.function.Function;
import java8.util.function.Predicate;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

/**
 * Generic {@link RecyclerView.Adapter} implementation
 */
public final class RecyclerModelAdapter<T extends RecyclerModel> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Used only to get a LayoutInflater when rows are created.
     */
    private final Context mContext;
    /**
     * Maps a view type to its layout resource. notifyViewTypeInserted fills it as items are added,
     * clear empties it, and notifyViewTypeRemoved removes an entry once no item of that type is
     * left. A type must be present here before a row of that type is created.
     */
    private final Map<Integer, Integer> mViewTypeMapping;
    /**
     * Shown items: getItem, the notify positions and the click handlers all index this list. It is
     * also the lock object for every synchronized block in the adapter.
     */
    private final List<T> mCollection;
    /**
     * Full item list. set and remove take a position in mCollection and find that item here by
     * equality, so a shown filter result or a sort does not make them hit another item.
     */
    private final List<T> mOffSceneCollection;
    /**
     * Stays null until the first addOnBindViewHolderListener call, which is why onBindViewHolder
     * checks it.
     */
    private List<OnBindViewHolderListener<T>> mOnBindViewHolderListeners;
    /**
     * The holders' lambdas read this when the click happens, so a listener set after rows exist
     * still gets clicks.
     */
    private OnItemClickListener<T> mOnItemClickListener;
    private OnItemLongClickListener<T> mOnItemLongClickListener;

    @SuppressWarnings("WeakerAccess")
    public RecyclerModelAdapter(@NonNull Context context) {
        mContext = context;
        mViewTypeMapping = new HashMap<>();
        mCollection = new ArrayList<>();
        mOffSceneCollection = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the shown item at that position, so a filtered list can change which
        // types are on screen.
        return mCollection.get(position).viewType();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when it moves: after removing
        // position 0, the item that was at 1 reports 0.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Unboxes the mapped Integer, so a type that notifyViewTypeInserted never recorded gives
        // null here and throws.
        final int layoutRes = mViewTypeMapping.get(viewType);
        // attachToRoot is false so the RecyclerView attaches the view itself, while parent still
        // supplies the layout params.
        final View view = LayoutInflater.from(mContext).inflate(layoutRes, parent, false);

        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding does no work of its own. Each non-null listener, in the order it was added, gets
        // the holder, the item's view type, the item and the position.
        if (mOnBindViewHolderListeners != null) {
            for (OnBindViewHolderListener<T> listener : mOnBindViewHolderListeners) {
                if (listener != null) {
                    listener.onBindViewHolder(this, holder, mCollection.get(position).viewType(), mCollection.get(position), position);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mCollection.size();
    }

    /**
     * Position indexes the shown list, which is shorter than the full list while a filter is
     * applied.
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    public T getItem(int position) {
        return mCollection.get(position);
    }

    @NonNull
    public List<T> getItems() {
        // Read-only view over the shown list, so it reflects later adds, removes and filter
        // results.
        return Collections.unmodifiableList(mCollection);
    }

    @SuppressWarnings("UnusedReturnValue")
    @UiThread
    public boolean add(@NonNull T object) {
        // The type is recorded before notifyItemInserted, so the layout is mapped by the time the
        // RecyclerView asks for a row of that type. Example: with 3 items the new one lands at
        // index 3 and that index is notified.
        synchronized (mCollection) {
            final boolean added = mCollection.add(object);
            mOffSceneCollection.add(object);
            notifyViewTypeInserted(object);
            notifyItemInserted(mCollection.size() - 1);

            return added;
        }
    }

    @UiThread
    public void add(int position, @NonNull T object) {
        synchronized (mCollection) {
            // An empty list at position 0 goes through add(T). The lock is reentrant, so the
            // nested synchronized block is allowed. Otherwise the same position is used to insert
            // into both lists.
            if (mCollection.isEmpty() && position == 0) {
                add(object);
            } else {
                mCollection.add(position, object);
                mOffSceneCollection.add(position, object);
                notifyViewTypeInserted(object);
                notifyItemInserted(position);
            }
        }
    }

    @SuppressWarnings("unused")
    @UiThread
    public void addAll(@NonNull Collection<? extends T> objects) {
        synchronized (mCollection) {
            mCollection.addAll(objects);
            mOffSceneCollection.addAll(objects);
            notifyViewTypesInserted(objects);
            // The range starts at the new size minus the count added. Example: 5 items plus 3
            // gives size 8, so the start is 5 and the count is 3.
            notifyItemRangeInserted(mCollection.size() - objects.size(), objects.size());
        }
    }

    @UiThread
    public void set(int position, @NonNull T object) {
        synchronized (mCollection) {
            final T replaced = mCollection.set(position, object);
            mOffSceneCollection.set(mOffSceneCollection.indexOf(replaced), object);

            // Only maps the new item's type if it is not yet known. The replaced item's type keeps
            // its entry.
            notifyViewTypeInserted(object);
            notifyItemChanged(position);
        }
    }

    /**
     * Applies mapFunction to the shown item at position and stores the result through set, so both
     * lists and the row are updated.
     */
    @SuppressWarnings({"unused", "SameParameterValue"})
    @UiThread
    public void map(int position, @NonNull Function<T, ? extends T> mapFunction) {
        set(position, mapFunction.apply(mCollection.get(position)));
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    @UiThread
    public void mapAll(@NonNull Function<T, ? extends T> mapFunction) {
        // Reads the shown size on each pass and replaces items in place, one notifyItemChanged per
        // row.
        for (int i = 0; i < mCollection.size(); ++i) {
            map(i, mapFunction);
        }
    }

    @UiThread
    public boolean remove(T object) {
        synchronized (mCollection) {
            // Finds the first equal item in the shown list and turns it into its index. An item
            // that exists only in the full list because a filter hides it gives -1, so the method
            // returns false and nothing is removed.
            final int index = stream().filter(object::equals).map(this::indexOf).findFirst().orElse(-1);
            if (index != -1) {
                remove(index);
                return true;
            } else {
                return false;
            }
        }
    }

    @UiThread
    public void remove(int position) {
        synchronized (mCollection) {
            // Removes by position from the shown list, then removes the first equal element from
            // the full list. The view-type check runs after both removals, so it only sees the
            // remaining items.
            final T removed = mCollection.remove(position);
            mOffSceneCollection.remove(removed);
            notifyItemRemoved(position);
            notifyViewTypeRemoved(removed);
        }
    }

    @SuppressWarnings({"SynchronizeOnNonFinalField", "unused"})
    @UiThread
    public void clear() {
        // Clears both lists and the type mapping, so layouts are mapped again from the next items
        // added.
        synchronized (mCollection) {
            mCollection.clear();
            mOffSceneCollection.clear();
            notifyDataSetChanged();
            mViewTypeMapping.clear();
        }
    }

    @UiThread
    public boolean isEmpty() {
        synchronized (mCollection) {
            return mCollection.isEmpty();
        }
    }

    @SuppressWarnings("unused")
    @UiThread
    public boolean contains(T object) {
        synchronized (mCollection) {
            return mCollection.contains(object);
        }
    }

    /**
     * Matches by equality in the shown list and returns -1 when the item is not shown.
     */
    @CheckResult
    @UiThread
    public int indexOf(T item) {
        synchronized (mCollection) {
            return mCollection.indexOf(item);
        }
    }

    /**
     * Returns the first shown position whose item passes the predicate, scanning from 0, or -1
     * when none does.
     */
    @UiThread
    public int indexOf(Predicate<? super T> predicate) {
        synchronized (mCollection) {
            for (int i = 0; i < mCollection.size(); ++i) {
                if (predicate.test(mCollection.get(i))) {
                    return i;
                }
            }

            return -1;
        }
    }

    @SuppressWarnings("SameParameterValue")
    @UiThread
    public void sort(@NonNull Comparator<? super T> comparator) {
        synchronized (mCollection) {
            // Only the shown list is sorted. The full list keeps insertion order, so reset or an
            // empty filter brings back the unsorted order. The notify call comes after the lock is
            // released.
            Collections.sort(mCollection, comparator);
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("WeakerAccess")
    public Stream<T> stream() {
        // Streams the shown list directly without taking the lock, and nothing is copied first.
        return java8.util.stream.StreamSupport.stream(mCollection);
    }

    /**
     * Filters the full item list with {@link RecyclerModel#filter(String)} and replaces the shown items with the matches.
     */
    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence predicate) {
                List<T> filterList = new ArrayList<>();
                FilterResults results = new FilterResults();

                // An empty predicate keeps every item. A blank one such as "  " is non-empty, so
                // it is trimmed to "" and still passed to each item's filter. This runs on a
                // worker thread, so it holds the mutators' lock while it reads the full list.
                synchronized (mCollection) {
                    if (predicate.length() == 0) {
                        filterList.addAll(mOffSceneCollection);
                    } else {
                        final String filterPredicate = predicate.toString().trim();
                        for (T element : mOffSceneCollection) {
                            if (element.filter(filterPredicate)) {
                                filterList.add(element);
                            }
                        }
                    }
                }

                results.values = filterList;
                // count mirrors the list size, e.g. 2 matches give count 2.
                results.count = filterList.size();

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the whole shown list with the matches, without the lock, and leaves the
                // full list unchanged. Any earlier sort of the shown list is lost.
                mCollection.clear();
                mCollection.addAll((List<T>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Shows every item again in full-list order, dropping any filter or sort.
     */
    public void reset() {
        synchronized (mCollection) {
            mCollection.clear();
            mCollection.addAll(mOffSceneCollection);
            notifyDataSetChanged();
        }
    }

    /**
     * The first item seen with a given type sets that type's layout. Later items of the same type
     * never have layoutRes called.
     */
    private void notifyViewTypeInserted(T object) {
        final int viewType = object.viewType();
        //noinspection ConstantConditions
        if (mViewTypeMapping.get(viewType) == null) {
            mViewTypeMapping.put(viewType, object.layoutRes(viewType));
        }
    }

    private void notifyViewTypesInserted(Collection<? extends T> objects) {
        for (T object : objects) {
            notifyViewTypeInserted(object);
        }
    }

    private void notifyViewTypeRemoved(T object) {
        // The layout entry is dropped only when no item, shown or filtered out, still uses this
        // view type.
        if (!StreamSupport.stream(mOffSceneCollection).anyMatch(o -> o.viewType() == object.viewType())) {
            mViewTypeMapping.remove(object.viewType());
        }
    }

    @SuppressWarnings("unused")
    public void addOnBindViewHolderListener(@NonNull OnBindViewHolderListener<T> listener) {
        // Created on first use. Listeners are added in order and never removed, and duplicates are
        // kept.
        if (mOnBindViewHolderListeners == null) {
            mOnBindViewHolderListeners = new ArrayList<>();
        }
        mOnBindViewHolderListeners.add(listener);
    }

    @SuppressWarnings("WeakerAccess")
    public void setOnItemClickListener(@NonNull OnItemClickListener<T> onItemClickListener) {
        // Replaces any earlier listener; the adapter holds only one.
        mOnItemClickListener = onItemClickListener;
    }

    public OnItemClickListener<T> getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemLongClickListener(@NonNull OnItemLongClickListener<T> onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    @SuppressWarnings("WeakerAccess")
    @FunctionalInterface
    public interface OnItemClickListener<T extends RecyclerModel> {
        /**
         * Receives the adapter, the holder, the row's view type, the item and the position.
         */
        void onItemClick(@NonNull RecyclerModelAdapter<T> adapter, @NonNull RecyclerView.ViewHolder viewHolder, int type, @NonNull T object,
                         int position);
    }

    @SuppressWarnings("WeakerAccess")
    @FunctionalInterface
    public interface OnItemLongClickListener<T extends RecyclerModel> {
        /**
         * The returned boolean becomes the long-click handler's result, i.e. whether the event was
         * consumed.
         */
        boolean onItemLongClick(@NonNull RecyclerView.ViewHolder viewHolder, int type, @NonNull T object, int position);
    }

    @SuppressWarnings("unused")
    @FunctionalInterface
    public interface OnBindViewHolderListener<T extends RecyclerModel> {
        /**
         * Called once per listener for every bind, with the same arguments the click listener
         * gets.
         */
        void onBindViewHolder(@NonNull RecyclerModelAdapter<T> adapter, @NonNull RecyclerView.ViewHolder viewHolder, int type,
                              @NonNull T object, int position);
    }

    /**
     * {@link RecyclerView.ViewHolder} implementation that handles item click
     * events
     */
    private final class SimpleViewHolder extends RecyclerView.ViewHolder {
        private SimpleViewHolder(@NonNull View view) {
            super(view);
            // This holder is not reused for other positions, and its two click lambdas are
            // attached once, here.
            setIsRecyclable(false);

            view.setOnClickListener(v -> {
                if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Item and position are read when the click happens, so they reflect the
                    // current list. A row just removed or not yet laid out has no position.
                    mOnItemClickListener.onItemClick(RecyclerModelAdapter.this, this, getItemViewType(), mCollection.get(getAdapterPosition()), getAdapterPosition());
                }
            });

            // Returns false, leaving the long click unconsumed, when no listener is set or the row
            // has no position.
            view.setOnLongClickListener(v -> mOnItemLongClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION && mOnItemLongClickListener.onItemLongClick(this, getItemViewType(), mCollection.get(getAdapterPosition()), getAdapterPosition()));
        }
    }
}
