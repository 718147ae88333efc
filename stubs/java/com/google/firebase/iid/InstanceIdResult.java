// Stand-in for Firebase Instance ID's InstanceIdResult: runs here without Google Play services.
// The result of FirebaseInstanceId.getInstanceId(): the token of this installation.
package com.google.firebase.iid;

public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
