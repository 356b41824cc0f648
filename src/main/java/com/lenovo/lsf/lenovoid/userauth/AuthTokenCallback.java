/*
 * Carries an AuthTokenThread's token request result back: run passes the finished future with that
 * thread's listener, token type and context to SsoSingleUserAuth.parseAuthResult.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;

class AuthTokenCallback implements AccountManagerCallback {
    final AuthTokenThread task;

    AuthTokenCallback(AuthTokenThread thread) {
        super();
        this.task = thread;
    }

    public void run(AccountManagerFuture accountmanagerfuture) {
        SsoSingleUserAuth.parseAuthResult(accountmanagerfuture, task.listener, task.authTokenType, task.context);
    }
}
