package gr.prilerio.mega.isokratis.activity;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import gr.prilerio.mega.isokratis.util.Constants;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Locale;

/**
 * Shows the screen in the language chosen in the preferences (a language code, unset means the
 * device's language) and disposes the screen's subscriptions when it is destroyed.
 */
public abstract class LocaleAwareActivity extends AppCompatActivity {

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = PreferenceManager.getDefaultSharedPreferences(newBase)
                .getString(Constants.PREFERENCE_KEY_LANG, null);
        if (language != null) {
            Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
            configuration.setLocale(new Locale(language));
            newBase = newBase.createConfigurationContext(configuration);
        }
        super.attachBaseContext(newBase);
    }

    public void addDisposable(Disposable disposable) {
        mDisposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        mDisposables.dispose();
        super.onDestroy();
    }
}
