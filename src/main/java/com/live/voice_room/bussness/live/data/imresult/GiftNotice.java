package com.live.voice_room.bussness.live.data.imresult;

import java.util.ArrayList;
import java.util.List;

/** IM notice: a gift was given (flown to its receivers' seats, or shown as the broadcast banner). */
public class GiftNotice {
    public boolean isMysteryMan;
    public long giveUserId;
    /** The receivers on the mics. */
    public List<Long> receiveUserIds = new ArrayList<>();
    public String giveNickname = "";
    /** 1: the gift went to everyone on the mics. */
    public int wholeWheatMark;
    public String receiveNickname = "";
    public Integer baseNum = 1;
    public Integer batterTotalQuantity = 1;
    public long receiveRoomId;
    public String iconUrl = "";
    public Integer diamondNumTotal = 0;
}
