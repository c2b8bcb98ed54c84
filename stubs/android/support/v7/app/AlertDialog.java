// Stand-in for the Android support library's AlertDialog: its Builder is the framework
// AlertDialog.Builder under the support library's short member names.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {

    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        /** setMessage */
        public Builder a(CharSequence message) {
            setMessage(message);
            return this;
        }

        /** setMessage */
        public Builder a(int messageId) {
            setMessage(messageId);
            return this;
        }

        /** setTitle */
        public Builder b(int titleId) {
            setTitle(titleId);
            return this;
        }

        /** setNegativeButton */
        public Builder a(int textId, DialogInterface.OnClickListener listener) {
            setNegativeButton(textId, listener);
            return this;
        }

        /** setNeutralButton */
        public Builder b(int textId, DialogInterface.OnClickListener listener) {
            setNeutralButton(textId, listener);
            return this;
        }

        /** setPositiveButton */
        public Builder c(int textId, DialogInterface.OnClickListener listener) {
            setPositiveButton(textId, listener);
            return this;
        }

        /** create */
        public android.app.AlertDialog a() {
            return create();
        }

        /** show */
        public android.app.AlertDialog c() {
            return show();
        }
    }
}
