package com.live.voice_room.bussness.chat.data.bean.notice;

/** IM notice from the platform: its text, time and the page it links to. */
public class OfficialNotice {
    private long msgTime;
    private String mess = "";
    private OfficialNotive officialNotive;

    public long getMsgTime() { return msgTime; }
    public String getMess() { return mess; }
    public OfficialNotive getOfficialNotive() { return officialNotive; }

    public static class OfficialNotive {
        private String linkUrl;

        public String getLinkUrl() { return linkUrl; }
    }
}
