// Stand-in for Firebase Authentication's credential (firebase-auth): a provider and its token.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;

    final String token;

    AuthCredential(String provider, String token) {
        if (token == null || token.isEmpty()) {
            throw new IllegalArgumentException("empty " + provider + " token");
        }
        this.provider = provider;
        this.token = token;
    }
}
