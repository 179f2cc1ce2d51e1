package com.live.voice_room.bussness.live.data.bean;

import java.io.Serializable;

/** The user is banned from chatting in the room being entered: the notice to show. */
public class LiveBanIM implements Serializable {
    public long roomId;
    public String content = "";
}
