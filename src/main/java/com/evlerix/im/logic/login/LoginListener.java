/*
 * Two callbacks for a password login: one when it starts, and one with the outcome as an ErrorCode
 * plus a flag for the chat-server connection.
 */
package com.evlerix.im.logic.login;

import com.evlerix.im.sdk.api.ErrorCode;

/**
 * Told when a password login starts and how it ended: the server's code, and whether the chat
 * server connection failed after the account was accepted.
 */
public interface LoginListener {

    void onLoginStart();

    void onLoginResult(ErrorCode errorCode, boolean connFailed);
}
