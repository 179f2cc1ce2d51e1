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
}
