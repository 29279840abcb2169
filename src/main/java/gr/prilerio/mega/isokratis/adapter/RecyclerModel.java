package gr.prilerio.mega.isokratis.adapter;

/**
 * Generic interface for {@link RecyclerView} items
 */
@SuppressWarnings("WeakerAccess")
public interface RecyclerModel {

    /**
     * If associated view should be enabled
     */
    default boolean isEnabled() {
        return true;
    }

    /**
     * Defines item type
     */
    default int viewType() {
        return NO_VIEW_TYPE;
    }

    /**
     * Like {@link java.util.Collection#contains(Object)} over a customisable scale
     */
    default boolean filter(String predicate) {
        return false;
    }

    /**
     * Layout resource for the specified view type
     */
    int layoutRes(int viewType);

    /**
     * Default view type shared by every item that does not override viewType().
     */
    int NO_VIEW_TYPE = 0;
}
