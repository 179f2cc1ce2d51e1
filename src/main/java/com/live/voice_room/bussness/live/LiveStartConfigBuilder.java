package com.live.voice_room.bussness.live;

import java.io.Serializable;

/** What the room screen is opened with (intent extra "liveStartConfigBuilder"). */
public class LiveStartConfigBuilder implements Serializable {
    private long roomId;

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    /** The action to run on entering: 0 none, 1-3 a room feature. */
    private int action;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
