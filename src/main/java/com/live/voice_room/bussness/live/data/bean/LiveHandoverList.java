package com.live.voice_room.bussness.live.data.bean;

import java.util.List;

/** The rooms before and after the current one, for swiping between rooms. */
public class LiveHandoverList {
    public List<LiveInfo> before;
    public List<LiveInfo> after;

    public static class LiveInfo {
        public long roomId;
        public String img = "";
    }
}
