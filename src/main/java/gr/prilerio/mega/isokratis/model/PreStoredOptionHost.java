/*
 * Groups a list of options under one id and title with no category id. It is drawn as view type 1
 * with its own row layout, and it keeps a reference to the given list.
 */
package gr.prilerio.mega.isokratis.model;

import gr.prilerio.mega.isokratis.R;

import java.util.List;

public class PreStoredOptionHost extends PreStoredOption {

    private List<PreStoredOption> options;

    /**
     * Id and title stay unset here because the no-argument superclass constructor runs.
     */
    public PreStoredOptionHost(List<PreStoredOption> options) {
        this.options = options;
    }

    public List<PreStoredOption> getOptions() {
        return options;
    }

    public PreStoredOptionHost(final String id, int title, final List<PreStoredOption> options) {
        super(id, null, title);
        this.options = options;
    }

    @Override
    public int layoutRes(int viewType) {
        return R.layout.rm_pre_stored_option_host;
    }

    @Override
    public int viewType() {
        return 1;
    }
}
