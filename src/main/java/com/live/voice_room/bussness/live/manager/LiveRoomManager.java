/*
 * Holds, as one process-wide instance, the state of the room the user is in. init sets the id and
 * role, and the room info and guild info are set separately. The type checks and getters read
 * roomInfo, so they return false, null or 0 until it is set, while isLiveRoom reads only the id.
 * onDestroy stops the watch timer and resets all four fields, so after it every check reads as
 * outside a room.
 */
package com.live.voice_room.bussness.live.manager;

import com.live.voice_room.bussness.live.data.LiveApi;
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo;
import com.live.voice_room.bussness.live.data.bean.VideoGuildRoomInfo;

import net.ApiObserver;

/** The live room the user is in, if any, and the user's role there (1 anchor, 2 viewer). */
public class LiveRoomManager {

    private static final LiveRoomManager instance = new LiveRoomManager();

    private LiveRoomInfo roomInfo;
    private VideoGuildRoomInfo guildRoomInfo;
    private int role;
    private long roomId;

    public static LiveRoomManager getInstance() {
        return instance;
    }

    public LiveRoomInfo getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(LiveRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    public VideoGuildRoomInfo getGuildRoomInfo() {
        return guildRoomInfo;
    }

    public void setGuildRoomInfo(VideoGuildRoomInfo guildRoomInfo) {
        this.guildRoomInfo = guildRoomInfo;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Sets role and id together but leaves roomInfo and guildRoomInfo as they were.
     */
    public void init(int role, long roomId) {
        this.role = role;
        this.roomId = roomId;
    }

    public long getRoomId() {
        return roomId;
    }

    public boolean isAnchor() {
        return role == 1;
    }

    /**
     * A room counts as entered by its id alone: any positive id, even before its info arrives.
     */
    public boolean isLiveRoom() {
        return roomId > 0;
    }

    public boolean isVideoLive() {
        return roomInfo != null && roomInfo.isVideoLive();
    }

    /**
     * Without room info, both the marry and guild checks read false.
     */
    public boolean isVoiceMarryRoom() {
        return roomInfo != null && roomInfo.roomType == 3;
    }

    public boolean isGuildRoom() {
        return roomInfo != null && roomInfo.roomType == 4;
    }

    public String getPassword() {
        return roomInfo == null ? null : roomInfo.password;
    }

    public long getAnchorId() {
        return roomInfo == null ? 0 : roomInfo.userId;
    }

    /** Tells the server to refresh how the user looks in this room. */
    public void asyncUserPersonalizedInfo() {
        // The answer is ignored. The id sent is the one held at the call, which is 0 after
        // onDestroy.
        LiveApi.getInstance().syncPersonalizedInfo(roomId).subscribe(new ApiObserver<Object>() {
            @Override
            public void onSuccess(Object o) {
            }
        });
    }

    /** Leaves the room: its state and the watch timer go. */
    public void onDestroy() {
        // Only the tick stops here; sumTime and watchRoomId keep their values.
        LiveStatisticsManager.getInstance().stopValidWatch();
        role = 0;
        roomId = 0;
        roomInfo = null;
        guildRoomInfo = null;
    }
}
