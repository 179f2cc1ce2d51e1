package com.live.voice_room.bussness.live.data.imresult;

/** IM notice: a viewer entered the room. */
public class AudienceEnterNotice {
    public long userId;
    public String nickname = "";
}
