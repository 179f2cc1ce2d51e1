package com.live.voice_room.bussness.chat.data.bean;

import com.tencent.imsdk.v2.V2TIMMessage;

/** One chat message as a row shows it: who sent it, when (seconds), its type and the IM message. */
public class MessageInfo {
    /** 0 text, 48 a text-like notice; other types are drawn without a bubble. */
    private int msgType;
    private long msgTime;
    private boolean self;
    private boolean showTime;
    private String fromUser;
    /** The text of a text message. */
    private String extra;
    private V2TIMMessage timMessage = new V2TIMMessage();

    public int getMsgType() {
        return msgType;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getExtra() {
        return extra;
    }

    public V2TIMMessage getTimMessage() {
        return timMessage;
    }
}
