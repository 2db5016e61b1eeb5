// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID). The served
// Firebase is AndroidX-based and does not link beside support library 28. getToken returns a
// random token made once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
