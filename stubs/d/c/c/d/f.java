// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings, with its builder f.a_2.
package d.c.c.d;

public class f {
    private final boolean developerMode;

    private f(boolean developerMode) {
        this.developerMode = developerMode;
    }

    /** isDeveloperModeEnabled */
    public boolean a() {
        return developerMode;
    }

    public static class a_2 {
        private boolean developerMode;

        /** setDeveloperModeEnabled */
        public a_2 a(boolean developerMode) {
            this.developerMode = developerMode;
            return this;
        }

        /** build */
        public f a() {
            return new f(developerMode);
        }
    }
}
