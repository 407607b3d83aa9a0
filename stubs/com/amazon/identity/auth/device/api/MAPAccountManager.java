package com.amazon.identity.auth.device.api;

import android.content.Context;

/**
 * STAND-IN for the sign-in service's account manager: no account is signed in.
 */
public class MAPAccountManager {
    public MAPAccountManager(Context context) {
    }

    /** @return the signed-in account's id; null, as none is signed in */
    public String getAccount() {
        return null;
    }
}
