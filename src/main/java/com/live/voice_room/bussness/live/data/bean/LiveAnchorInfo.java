package com.live.voice_room.bussness.live.data.bean;

import java.io.Serializable;

/** The anchor shown in a room. */
public class LiveAnchorInfo implements Serializable {
    public long userId;
    public long numId;
    public String nickname = "";
    public String headimgUrl = "";
}
