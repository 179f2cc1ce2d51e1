package com.live.voice_room.main.data.bean;

import java.util.List;

/** The effect-asset configuration: its version, the images to preload and the zips to download. */
public class AssetDownloadBean {
    private Integer versionNum;
    private List<String> marginImagePath;
    private List<String> marginZipPath;

    public Integer getVersionNum() {
        return versionNum;
    }

    public List<String> marginImagePath() {
        return marginImagePath;
    }

    public List<String> marginZipPath() {
        return marginZipPath;
    }
}
