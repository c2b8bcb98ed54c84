// Stand-in for the Android support library's ShareCompat: builds an ACTION_SEND intent and
// starts it through the framework chooser.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class ShareCompat {

    public static class IntentBuilder {
        private final Activity activity;
        /**
         * The intent starts bare, unlike the support builder, which also puts the calling package
         * and activity into its extras.
         */
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private CharSequence chooserTitle;

        private IntentBuilder(Activity activity) {
            this.activity = activity;
        }

        public static IntentBuilder from(Activity activity) {
            return new IntentBuilder(activity);
        }

        public IntentBuilder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public IntentBuilder setType(String type) {
            intent.setType(type);
            return this;
        }

        public IntentBuilder setChooserTitle(int titleId) {
            chooserTitle = activity.getText(titleId);
            return this;
        }

        public void startChooser() {
            activity.startActivity(Intent.createChooser(intent, chooserTitle));
        }
    }
}
