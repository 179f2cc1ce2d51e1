package com.live.voice_room.main.data.bean;

/** The update check's reply: the newest version, where to get it, and a hot-fix version for some or all users. */
public class Update {
    private long versionNum;
    private String version;
    private String describe;
    private String downloadUrl;
    /** 0: the user may put the update off; otherwise it is forced. */
    private int forciblyUpdate;
    private int hotVersionNum;
    /** The user the hot-fix is for, "-1" for everyone. */
    private String hotUserId;

    public long getVersionNum() {
        return versionNum;
    }

    public String getVersion() {
        return version;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getForciblyUpdate() {
        return forciblyUpdate;
    }

    public int getHotVersionNum() {
        return hotVersionNum;
    }

    public String getHotUserId() {
        return hotUserId;
    }
}
