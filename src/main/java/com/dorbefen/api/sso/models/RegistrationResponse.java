/*
 * Carries the SSO user ID from a registration reply, together with the code and count handed to
 * BaseResponse.
 */
package com.dorbefen.api.sso.models;

import com.dorbefen.api.models.BaseResponse;

public class RegistrationResponse extends BaseResponse {

    public String mSsoUID;

    public RegistrationResponse(String ssoUID, int code, int count) {
        super(code, count);
        this.mSsoUID = ssoUID;
    }

    public String getSsoUID() {
        return this.mSsoUID;
    }

}
