/*
 * Holds one conversation row: name, avatar, last-message time and message, unread count, two extra
 * strings, and an item type. ConversationListActivity reads nickname, lastMessage, lastDate,
 * mUnreadTotal and itemType to draw each row.
 */
package com.live.voice_room.bussness.chat.data.bean;

/** A row of the conversation list (stored as JSON for the helper and official conversations). */
public class ConversationBean {
    /**
     * Item types: 0 is a normal chat, 1 is the helper row (the only one that can show the dot in
     * the list), and 2 is the vshow row.
     */
    public static final int ITEM_CHAT = 0;
    public static final int ITEM_HELPER = 1;
    public static final int ITEM_VSHOW = 2;

    /**
     * Starts as ITEM_CHAT. No setter takes a value, so a row can only be switched to helper or
     * vshow, never back.
     */
    private int itemType = ITEM_CHAT;
    private String nickname;
    private String headimgUrl;
    private long lastDate;
    /**
     * The list hides the unread badge when this is zero or below.
     */
    private int mUnreadTotal;
    private LastMessage lastMessage;
    private String extraInfo;
    private String extraLinker;

    public int getItemType() { return itemType; }
    public void setHelperItem() { itemType = ITEM_HELPER; }
    public void setVShowItem() { itemType = ITEM_VSHOW; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getHeadimgUrl() { return headimgUrl; }
    public void setHeadimgUrl(String headimgUrl) { this.headimgUrl = headimgUrl; }
    public long getLastDate() { return lastDate; }
    public void setLastDate(long lastDate) { this.lastDate = lastDate; }
    public int getMUnreadTotal() { return mUnreadTotal; }
    public void setMUnreadTotal(int mUnreadTotal) { this.mUnreadTotal = mUnreadTotal; }
    public LastMessage getLastMessage() { return lastMessage; }
    public void setLastMessage(LastMessage lastMessage) { this.lastMessage = lastMessage; }
    public String getExtraInfo() { return extraInfo; }
    public void setExtraInfo(String extraInfo) { this.extraInfo = extraInfo; }
    public String getExtraLinker() { return extraLinker; }
    public void setExtraLinker(String extraLinker) { this.extraLinker = extraLinker; }

    /** The row's last message: its type (-1 a notice text) and text. */
    public static class LastMessage {
        private int type;
        private String msgInfo;

        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public String getMsgInfo() { return msgInfo; }
        public void setMsgInfo(String msgInfo) { this.msgInfo = msgInfo; }
    }
}
