// Stand-in for the Android support library's ActionBar (obfuscated name a): wraps the framework
// ActionBar.
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** setDisplayShowHomeEnabled */
    public void e(boolean enabled) {
        actionBar.setDisplayShowHomeEnabled(enabled);
    }

    /** setDisplayHomeAsUpEnabled */
    public void d(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    /** setDisplayShowTitleEnabled */
    public void f(boolean enabled) {
        actionBar.setDisplayShowTitleEnabled(enabled);
    }

    /** show */
    public void m() {
        actionBar.show();
    }

    /** hide */
    public void i() {
        actionBar.hide();
    }
}
