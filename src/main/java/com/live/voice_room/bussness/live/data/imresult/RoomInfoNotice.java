package com.live.voice_room.bussness.live.data.imresult;

/** IM notice: the room's title or notice text changed. */
public class RoomInfoNotice {
    public String title = "";
    public String notice = "";
}
