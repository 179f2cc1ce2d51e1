package com.live.voice_room.bussness.live.data.bean;

/** A guild room's info: the anchor on the auction seat. */
public class VideoGuildRoomInfo {
    public String guildName = "";
    public LiveAnchorInfo paimaiAnchorUserInfo;
}
