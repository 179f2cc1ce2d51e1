package com.live.voice_room.bussness.live.data.bean;

/** One row of a room's rank list. */
public class LiveRankItem {
    public long userId;
    public String nickname = "";
    public String headimgUrl = "";
    public long score;
}
