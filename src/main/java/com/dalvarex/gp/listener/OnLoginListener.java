package com.dalvarex.gp.listener;

/**
 * Told how an SDK login ends: the account token, or why there is none.
 */
public interface OnLoginListener {
    void onLoginSuccessful(String accountToken);

    void onLoginFailed(String reason);
}
