package com.live.voice_room.bussness.live;

import java.io.Serializable;

/** What a live room is opened with: the room and the action to run on entering (0 none, 1-3 a feature). */
public class LiveStartConfigBuilder implements Serializable {
    private long roomId;
    private int action;

    public long getRoomId() {
        return roomId;
    }

    public LiveStartConfigBuilder setRoomId(long roomId) {
        this.roomId = roomId;
        return this;
    }

    public int getAction() {
        return action;
    }

    public LiveStartConfigBuilder setAction(int action) {
        this.action = action;
        return this;
    }
}
