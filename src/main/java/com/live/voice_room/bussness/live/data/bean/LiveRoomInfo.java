package com.live.voice_room.bussness.live.data.bean;

import com.live.voice_room.bussness.live.data.OpenRoomTypeVo;
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager;

import java.io.Serializable;
import java.util.List;

/** The open live room's info, as the server sends it on entering a room. */
public class LiveRoomInfo implements Serializable {
    public String diamondAalance;
    /** The room owner (anchor). */
    public long userId;
    public long roomId;
    /** 1 video live, 2 voice, 3 voice marry, 4 guild (a video room of a guild). */
    public int roomType;
    public String password = "";
    public String roomName = "";
    public String roomCover = "";
    public int onlineNum;
    /** The anchor is blacklisted: the room shows only its notice. */
    public boolean black;
    /** When the user first entered this room (ms), 0 if not known. */
    public long firstEnterRoomTime;
    public LiveAnchorInfo liveUserInfo;
    /** Who sits on the mics. */
    public List<LiveVoiceLinkerManager.Linker> linkerList;
    public OpenRoomTypeVo openRoomType;

    public boolean isVideoLive() {
        return roomType == 1;
    }
}
