// Stand-in for the Tencent IM SDK's TIMUserProfile: a user's profile as a message carries it.
// This stand-in keeps no profiles, so the nick name is the user id.
package com.tencent;

public class TIMUserProfile {

    private final String identifier;

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    public String getNickName() {
        return identifier;
    }
}
