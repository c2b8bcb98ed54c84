// Stand-in for Firebase's FirebaseMessaging: topic subscriptions, remembered here as there is no
// server to send them to.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class a_2 {
    private static final a_2 instance = new a_2();

    private final Set<String> topics = new LinkedHashSet<>();

    public static a_2 a() {
        return instance;
    }

    /** subscribeToTopic */
    public void a(String topic) {
        topics.add(topic);
    }

    /** The topics subscribed to so far. */
    public Set<String> getTopics() {
        return topics;
    }
}
