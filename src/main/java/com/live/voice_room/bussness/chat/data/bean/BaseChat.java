package com.live.voice_room.bussness.chat.data.bean;

/** A message on the room's public screen (type 521: the chat-ban notice). */
public class BaseChat {
    public int type;
    public String userId = "";
    public String content = "";
}
