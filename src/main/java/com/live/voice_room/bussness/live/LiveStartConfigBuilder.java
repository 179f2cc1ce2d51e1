package com.live.voice_room.bussness.live;

import com.live.voice_room.bussness.live.data.bean.LiveBanIM;
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo;

import java.io.Serializable;

/** What entering a room needs; travels to LiveNewActivity in the extra "liveStartConfigBuilder". */
public class LiveStartConfigBuilder implements Serializable {
    private long roomId;
    private LiveRoomInfo roomInfo;
    private boolean blackLive;
    private LiveBanIM liveBanIM;
    /** What to open once inside: 1 login check, 2 box, 3 love, 4 gift panel. */
    private int action;
    private OpenGiftExt openGiftExt;

    public long getRoomId() { return roomId; }
    public void setRoomId(long roomId) { this.roomId = roomId; }
    public LiveRoomInfo getRoomInfo() { return roomInfo; }
    public void setRoomInfo(LiveRoomInfo roomInfo) { this.roomInfo = roomInfo; }
    public boolean isBlackLive() { return blackLive; }
    public void setBlackLive(boolean blackLive) { this.blackLive = blackLive; }
    public LiveBanIM getLiveBanIM() { return liveBanIM; }
    public void setLiveBanIM(LiveBanIM liveBanIM) { this.liveBanIM = liveBanIM; }
    public int getAction() { return action; }
    public void setAction(int action) { this.action = action; }
    public OpenGiftExt getOpenGiftExt() { return openGiftExt; }
    public void setOpenGiftExt(OpenGiftExt openGiftExt) { this.openGiftExt = openGiftExt; }

    /** The gift panel to open (action 4): which gift, for whom. */
    public static class OpenGiftExt implements Serializable {
        public long giftId;
        public long receiveUserId;
        public String receiveUserHead = "";
        public String receiveUserName = "";
    }
}
