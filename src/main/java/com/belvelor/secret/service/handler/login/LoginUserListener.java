/*
 * Outcomes of a registration request: the user already exists, success with a response, or an
 * error whose message may be null.
 */
package com.belvelor.secret.service.handler.login;

import com.belvelor.secret.service.response.login.RegisterUserResponse;

public interface LoginUserListener {
    void onUserExists();
    void onRegisterSuccess(RegisterUserResponse response);
    void onError(String message);
}
