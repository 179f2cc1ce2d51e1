package com.live.voice_room.bussness.live.manager;

import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo;

/** The live room the user is in, if any (members used so far). */
public class LiveRoomManager {

    private static final LiveRoomManager instance = new LiveRoomManager();

    private LiveRoomInfo roomInfo;

    public static LiveRoomManager getInstance() {
        return instance;
    }

    public LiveRoomInfo getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(LiveRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    private long roomId;
    private long anchorId;

    /** Whether the user is in a live room now. */
    public boolean isLiveRoom() {
        return roomId > 0;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public long getCurrAnchorId() {
        return anchorId;
    }

    public void setCurrAnchorId(long anchorId) {
        this.anchorId = anchorId;
    }
}
