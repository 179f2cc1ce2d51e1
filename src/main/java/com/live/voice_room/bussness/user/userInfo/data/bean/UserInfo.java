package com.live.voice_room.bussness.user.userInfo.data.bean;

import java.util.List;

/** A user's profile as the server sends it. */
public class UserInfo {
    public String token;
    public long id;
    public long numId;
    public String nickname;
    public String headimgUrl;
    public long diamondBalance;
    public int attentionTotal;
    public int fanTotal;
    public int sex;
    public long phone;
    public String imPassword;
    public int platformLevel;
    public int wealthNum;
    public int wealthLevel;
    public int charmNum;
    public int charmLevel;
    public int existPass;
    public int isoNum;
    public int userVerifiedStatus;
    public int nobleType;
    /** When the held noble tier runs out (epoch ms). */
    public long nobleExpiredTime;
    public int cardStatus;
    public int headimgStatus;
    public int medalStatus;
    public int approachStatus;
    public int vipStatus;
    public int bubbleStatus;
    public String liangTypeIcon;
    public String personalSign;
    public int emotionStatus;
    public String constellation;
    public String jobs;
    public String roomStatus;
    public int userFollowTag;
    public NobleConfig nobleConfig;
    public HeadimgInfo headimgInfo;
    public YouthModeResp youthModeResp;

    /** Which noble privileges are switched on (1 = on). */
    public static class NobleConfig {
        public int cardStatus;
        public int headimgStatus;
        public int medalStatus;
        public int approachStatus;
        public int vipStatus;
        public int bubbleStatus;
    }

    /** The avatar frame. */
    public static class HeadimgInfo {
        public String icon;
        public int type;
        public long expiredTime;
        public String imgUrl;
    }

    /** Juvenile mode: password "1" when one is set, status 1 when on, and its limits. */
    public static class YouthModeResp {
        public String password;
        public int status;
        public List<Restriction> restrictions;
    }

    /** type 2: night window ("22-6"); type 3: daily minutes. */
    public static class Restriction {
        private int type;
        private String descValue;

        public int getType() {
            return type;
        }

        public String getDescValue() {
            return descValue;
        }
    }

    public static class BackdropAnimationVo {
        public String backdropSnimation;
    }
}
