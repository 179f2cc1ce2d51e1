package com.live.voice_room.bussness.live.data.bean;

/** A typed app event posted on the bus (e.g. type 10002: log in again on the login screen). */
public class EventBusVo {
    public int type;
    public Object data;
}
