package gr.prilerio.mega.isokratis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import gr.prilerio.mega.isokratis.R;

/**
 * A vertical layout whose child with the id toolbar is its {@link Toolbar}.
 */
public class ClassicToolbarLayout extends LinearLayout {

    public ClassicToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }
}
