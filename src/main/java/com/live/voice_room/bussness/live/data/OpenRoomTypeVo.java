package com.live.voice_room.bussness.live.data;

import java.io.Serializable;

/** How a room is opened: paymentMode 2 is a paid (charged) room. */
public class OpenRoomTypeVo implements Serializable {
    public int paymentMode;
}
