/*
 * Extends AppCompatButton with the three usual view constructors, each passing straight to the
 * superclass, so it can be inflated from layouts and styled as an AppCompat button.
 */
package gr.prilerio.mega.isokratis.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class ThemedButton extends AppCompatButton {

    public ThemedButton(Context context) {
        super(context);
    }

    public ThemedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
