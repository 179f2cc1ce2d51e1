package com.live.voice_room.bussness.live.data.bean;

/** The open live room's info (members used so far). */
public class LiveRoomInfo {
    public String diamondAalance;
    public long roomId;
    public String roomName;
    public String roomCover;
}
