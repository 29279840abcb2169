/*
 * Gives empty bodies to all three TextWatcher callbacks, so a listener can extend it and override
 * only the callbacks it reacts to.
 */
package gr.prilerio.mega.isokratis.util;

import android.text.Editable;
import android.text.TextWatcher;

public class AbstractTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
