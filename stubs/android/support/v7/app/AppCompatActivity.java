// Stand-in for the Android support library's AppCompatActivity: a framework Activity whose
// support action bar is the framework one (set from a Toolbar) and whose fragments are framework ones.
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /** The action bar, or null while the window has none (NoActionBar theme, no toolbar set). */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** Up navigation; the framework's onNavigateUp is routed here. */
    public boolean onSupportNavigateUp() {
        return super.onNavigateUp();
    }

    @Override
    public boolean onNavigateUp() {
        return onSupportNavigateUp();
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
