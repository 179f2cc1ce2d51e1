package com.live.voice_room.bussness.live.data.bean;

/** The free gift the viewer can collect: seconds left and failed adds. */
public class FreeGiftInfo {
    public long countDownTime;
    public int addFailNum;
}
