/*
 * Base class for list models that carry an int title set at construction; classes in the same
 * package can read or change the field directly.
 */
package gr.prilerio.mega.isokratis.model;

import gr.prilerio.mega.isokratis.adapter.RecyclerModel;

public abstract class TitledRecyclerModel implements RecyclerModel {

    int mTitle;

    TitledRecyclerModel(int title) {
        mTitle = title;
    }

    public int getTitle() {
        return mTitle;
    }
}
