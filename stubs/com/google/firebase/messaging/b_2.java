// Stand-in for Firebase's RemoteMessage: a received push message (sender, data, notification).
package com.google.firebase.messaging;

import java.util.Map;

public class b_2 {
    private final String from;
    private final Map<String, String> data;
    private final a_2 notification;

    public b_2(String from, Map<String, String> data, a_2 notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    /** getFrom */
    public String i() {
        return from;
    }

    /** getData */
    public Map<String, String> h() {
        return data;
    }

    /** getNotification, or null when the message carries none */
    public a_2 j() {
        return notification;
    }

    /** The message's notification part. */
    public static class a_2 {
        private final String title;
        private final String body;

        public a_2(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /** getTitle */
        public String b() {
            return title;
        }

        /** getBody */
        public String a() {
            return body;
        }
    }
}
