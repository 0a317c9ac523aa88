// Stand-in for the Freshchat SDK's user (chat service), kept in memory: only its restore id is used.
package com.freshchat.consumer.sdk;

public class FreshchatUser {

    private String restoreId;

    public FreshchatUser setFirstName(String firstName) {
        return this;
    }

    public FreshchatUser setEmail(String email) {
        return this;
    }

    public FreshchatUser setPhone(String countryCode, String phone) {
        return this;
    }

    public String getRestoreId() {
        return restoreId;
    }

    void setRestoreId(String restoreId) {
        this.restoreId = restoreId;
    }
}
