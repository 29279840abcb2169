package gr.prilerio.mega.isokratis.util;

import android.text.Editable;
import android.util.Patterns;
import android.widget.EditText;

import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java8.util.stream.StreamSupport;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

/**
 * An util class to validate {@link TextInputEditText} text switching between the
 * associated errors.
 */
public final class InputValidator {

    /**
     * Predefined filter to validate that the input field is not blank.
     */
    public static final Filter EMPTY_INPUT_VALIDATOR = seq ->
            isNull(seq) || seq.toString().trim().isEmpty();

    /**
     * Predefined filter to validate that the input field has a valid email format.
     * <p></p>
     * <b>NOTE:</b> blank input is treated as invalid by this filter
     */
    public static final Filter INVALID_EMAIL_VALIDATOR = seq ->
            !Patterns.EMAIL_ADDRESS.matcher(seq.toString().trim()).matches();

    private final Map<EditText, List<FilterErrorWrapper>> mFilterMap = new HashMap<>();
    private OnValidatingListener mOnValidatingListener;

    private InputValidator() {
    }

    /**
     * Creates a new input validator instance without any configuration.
     *
     * @return a new {@link InputValidator} instance
     */
    public static InputValidator create() {
        return new InputValidator();
    }

    /**
     * Sets a listener to monitor the validation of all filter-input association pairs.
     * If the listener is not null, it will be called for every input EditText change
     * to indicate whether all inputs are valid.
     *
     * @param listener the listener to notify about valid/invalid form.
     *
     * @return this instance for builder pattern chaining
     */
    public InputValidator setOnValidatingListener(final OnValidatingListener listener) {
        mOnValidatingListener = listener;
        return this;
    }

    /**
     * Adds a new validation filter for the specified input field.
     * Whenever the EditText input detects a change in text, the specified filter will be applied.
     * If the text is valid, then the error message will be removed and the {@link TextInputLayout}
     * error will be disabled, otherwise it will display the respective error.
     *
     * <p></p>
     *
     * This method will not overwrite existing Filters for the same input.
     * If there is already a validation rule for the specified input, this will be appended to
     * the rules list and both of them will be satisfied in order to let the filter pass.
     *
     * @param text the input view that will be watched to apply the specified filter
     * @param inputLayout the input layout that will display the validation error
     * @param filter the filter to validate the text
     * @param invalidMsgResource the key to fetch the error text to display
     * in case the filter does not let the text pass.
     *
     * @return this instance for builder pattern chaining
     */
    public InputValidator addFilter(final TextInputEditText text,
                                    final TextInputLayout inputLayout,
                                    final Filter filter,
                                    final @StringRes int invalidMsgResource) {
        return addFilter(text, inputLayout, filter, text.getContext().getString(invalidMsgResource));
    }

    /**
     * Adds a new validation filter for the specified input field.
     * Whenever the EditText input detects a change in text, the specified filter will be applied.
     * If the text is valid, then the error message will be removed and the {@link TextInputLayout}
     * error will be disabled, otherwise it will display the respective error.
     *
     * <p></p>
     *
     * This method will not overwrite existing Filters for the same input.
     * If there is already a validation rule for the specified input, this will be appended to
     * the rules list and both of them will be satisfied in order to let the filter pass.
     *
     * @param text the input view that will be watched to apply the specified filter
     * @param inputLayout the input layout that will display the validation error
     * @param filter the filter to validate the text
     * @param message the text containing the error message to display in case the filter
     * does not let the text pass.
     *
     * @return this instance for builder pattern chaining
     */
    @SuppressWarnings("ConstantConditions")
    public InputValidator addFilter(final TextInputEditText text,
                                    final TextInputLayout inputLayout,
                                    final Filter filter,
                                    final CharSequence message) {

        List<FilterErrorWrapper> filterErrorWrappers = mFilterMap.get(text);
        if (isNull(filterErrorWrappers)) {
            filterErrorWrappers = new ArrayList<>();
        }

        filterErrorWrappers.add(new FilterErrorWrapper(filter, message));
        mFilterMap.put(text, filterErrorWrappers);

        final boolean filterExists = filterErrorWrappers.size() - 1 > 0;
        if (!filterExists) {
            text.addTextChangedListener(new AbstractTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // The field shows the error of its first failing filter.
                    FilterErrorWrapper failed = StreamSupport.stream(mFilterMap.get(text))
                            .filter(w -> w.getFilter().isInvalid(editable))
                            .findFirst()
                            .orElse(null);
                    if (nonNull(failed)) {
                        inputLayout.setError(failed.getError());
                    } else {
                        inputLayout.setError(null);
                        inputLayout.setErrorEnabled(false);
                    }

                    if (nonNull(mOnValidatingListener)) {
                        mOnValidatingListener.onValidation(allValid());
                    }
                }
            });
        }

        return this;
    }

    /**
     * Checks if all the inputs that {@link InputValidator#addFilter(TextInputEditText, TextInputLayout, Filter, CharSequence)}
     * was called for are valid. That means, all of them satisfy all of their associated validation
     * rules and none of the input fields has an invalid text.
     *
     * @return whether the input fields are valid or not
     */
    public boolean allValid() {
        return StreamSupport.stream(mFilterMap.entrySet())
                .allMatch(entry -> StreamSupport.stream(entry.getValue())
                        .noneMatch(w -> w.getFilter().isInvalid(entry.getKey().getText())));
    }

    /**
     * Predicate interface to define criteria application.
     * To be used with {@link InputValidator#addFilter(TextInputEditText, TextInputLayout, Filter, int)} method.
     */
    public interface Filter {

        /**
         * Indicates if the specified char sequence is invalid according to this filter.
         *
         * @param inputSequence the sequence to apply the filter on
         *
         * @return whether the sequence is invalid
         */
        boolean isInvalid(CharSequence inputSequence);
    }

    /**
     * Interface to inform listeners about whether all inputs added with
     * {@link InputValidator#addFilter(TextInputEditText, TextInputLayout, Filter, CharSequence)}
     * are valid.
     */
    public interface OnValidatingListener {

        /**
         * Provides info about whether all inputs added with
         * {@link InputValidator#addFilter(TextInputEditText, TextInputLayout, Filter, CharSequence)}
         * are valid.
         *
         * @param lastValidationResult the result of {@link InputValidator#allValid()} after the
         *                             last input change.
         */
        void onValidation(final boolean lastValidationResult);
    }

    private class FilterErrorWrapper {

        private final Filter filter;
        private final CharSequence error;

        public FilterErrorWrapper(Filter filter, CharSequence error) {
            this.filter = filter;
            this.error = error;
        }

        public Filter getFilter() {
            return filter;
        }

        public CharSequence getError() {
            return error;
        }
    }
}
