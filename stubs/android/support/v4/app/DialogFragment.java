// Stand-in for the Android support library's DialogFragment: the framework DialogFragment under
// the support library's short member names.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class DialogFragment extends android.app.DialogFragment {

    /** setArguments */
    public void m(Bundle args) {
        setArguments(args);
    }

    /** getActivity */
    public Activity e() {
        return getActivity();
    }

    /** getArguments */
    public Bundle j() {
        return getArguments();
    }

    /** getContext */
    public Context l() {
        return getContext();
    }

    /** dismiss */
    public void e0() {
        dismiss();
    }
}
