// Stand-in (not the project's code): Firebase's FirebaseInstanceId (old firebase-iid). Hands out this
// app instance's registration token; the token is made at run time (random) on first use and replaced
// when the stand-in refreshes it (FirebaseInstanceIdService.deliverTokenRefresh).
package com.google.firebase.iid;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    private final SecureRandom random = new SecureRandom();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The current token, made on first call. */
    public synchronized String getToken() {
        // The token is made here at once, and no service is told; the real getToken may return
        // null until the token arrives, and the real library then calls onTokenRefresh.
        if (token == null) {
            token = newToken();
        }
        return token;
    }

    /** Replaces the token with a new one and returns it. */
    synchronized String refreshToken() {
        token = newToken();
        return token;
    }

    // Same shape as an FCM token: an 11-character instance id, a colon, then 140 characters.
    private String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        sb.append(':');
        for (int i = 0; i < 140; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
