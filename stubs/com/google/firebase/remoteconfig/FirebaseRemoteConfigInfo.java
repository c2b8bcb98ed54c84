// Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo: here only the settings in force.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}
