/*
 * Carries a friend request that arrives as IM message type 11: the requester's name and avatar and
 * the operation time. ImMessageListener hands it to ConversationManager.onAddFriendNotice.
 */
package com.live.voice_room.bussness.chat.data.bean.notice;

/** IM notice: someone asked to be friends. */
public class AddFriendNotice {
    private String nickname = "";
    private String headimgUrl = "";
    private long operateTime;

    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getHeadimgUrl() { return headimgUrl; }
    public void setHeadimgUrl(String headimgUrl) { this.headimgUrl = headimgUrl; }
    public long getOperateTime() { return operateTime; }
    public void setOperateTime(long operateTime) { this.operateTime = operateTime; }
}
