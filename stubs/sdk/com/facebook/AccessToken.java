// Stand-in for the Facebook SDK's access token (sign-in service): the token of the account that
// the stand-in LoginManager signed in, with that account's profile for Graph "me" requests.
package com.facebook;

public class AccessToken {

    private final String token;
    final String name;
    final String email;

    public AccessToken(String token, String name, String email) {
        this.token = token;
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }
}
