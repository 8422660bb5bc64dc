// Stand-in for the Tencent IM SDK's TIMConversationType: the kind of a conversation.
package com.tencent;

public enum TIMConversationType {
    Invalid,
    C2C,
    Group
}
