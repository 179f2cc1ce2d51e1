/*
 * Parsed from a friend-apply IM message. ImMessageListener passes the first entry of result (null
 * when the list is null or empty) together with totalCount to ConversationManager.
 */
package com.live.voice_room.bussness.chat.data.bean;

import java.util.List;

/** A page of users who applied to be friends, with the total count. */
public class SearchUserBean {
    private List<UserBean> result;
    private int totalCount;

    public List<UserBean> getResult() { return result; }
    public int getTotalCount() { return totalCount; }

    public static class UserBean {
        private long userId;
        private String nickname = "";
        private String headimgUrl = "";
        private long applyTime;

        public long getUserId() { return userId; }
        public String getNickname() { return nickname; }
        public String getHeadimgUrl() { return headimgUrl; }
        public long getApplyTime() { return applyTime; }
    }
}
