/*
 * Runs one live room at a time in a single screen and swaps rooms in place. The start config
 * arrives in the EXTRA extra. loadRoom uses its room info or fetches it first, then hands the
 * intent to the presenter. The presenter calls back through the LiveRoomView and LiveAudienceView
 * methods to fill the title, seats, player and public screen. A vertical fling moves through
 * LiveSwitchManager's handover list, and a switch or new intent runs switchRoom, which leaves the
 * current room and clears its views before loading the next. LiveRoomManager, LiveRoomController
 * and LiveVoiceLinkerManager hold one room at a time, so leaveRoom runs before a new room is
 * bound.
 */
package com.live.voice_room.bussness.live.view.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import app.gift.GiftBroadcastItem
import app.image.ImageLoader
import app.util.DensityUtil
import app.util.LiveEventBus
import app.util.ToastUtil
import app.util.observeNew
import app.voice.linkanim.LinkerAnimController
import app.voice.linkanim.LinkerAnimOverlay
import banner.PacketBannerAdapter
import banner.PacketBean
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.im.ImMessageListener
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveBanIM
import com.live.voice_room.bussness.live.data.bean.LiveHandoverList.LiveInfo
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.GiftNotice
import com.live.voice_room.bussness.live.data.imresult.RoomInfoNotice
import com.live.voice_room.bussness.live.features.rank.LiveRankVpFragment
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.presenter.LivePresenter
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.bussness.live.view.widget.GiftAnimationView
import com.live.voice_room.bussness.live.view.widget.player.MediaPlayerView
import com.live.voice_room.bussness.live.view.widget.publicscreen.LivePublicScreenView
import com.live.voice_room.event.LivePremissionReqBus
import com.live.voice_room.event.LivePremissionResBus
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.common.web.JsDataVo
import com.privador.library.util.http.HttpErrorException
import com.youth.banner.Banner
import event.EventBusHelper
import live.room.LiveRoomController
import live.tips.LiveTipsDialogs
import live.view.LiveAudienceView
import live.view.LiveRoomView
import loading.LoadingDialogManager
import net.ApiObserver
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

/**
 * The room screen: room info, seats, public screen, gifts, red packets, rank panel; viewers swipe up and down between
 * rooms. Room messages come through ImMessageListener.
 */
class LiveNewActivity : HActivity<LivePresenter>(), LiveRoomView, LiveAudienceView,
    LiveSwitchManager.OnLiveSwitchListener {

    /** false: there is no other room to switch to. */
    class SwitchEvent(val flag: Boolean)

    private lateinit var tvTitle: TextView
    private lateinit var tvAnchor: TextView
    private lateinit var tvCount: TextView
    private lateinit var tvNotice: TextView
    private lateinit var tvBlack: TextView
    private lateinit var player: MediaPlayerView
    private lateinit var publicScreen: LivePublicScreenView
    private lateinit var giftView: GiftAnimationView
    private lateinit var seats: LinearLayout
    private lateinit var packetBanner: Banner<PacketBean, PacketBannerAdapter<PacketBean>>
    private lateinit var gestures: GestureDetector
    /**
     * Red packets in arrival order, shared with the banner's adapter and cleared on a room switch.
     */
    private val packets = mutableListOf<PacketBean?>()
    private val broadcasts = GiftBroadcastItem()

    /**
     * Turned off by onSwitchEmpty or a false SwitchEvent. Turned back on by a true SwitchEvent or
     * by a handover list with a known position.
     */
    var switchEnabled = true
        private set
    /**
     * With an empty list and index -1, a swipe finds no target and asks for the list again
     * instead.
     */
    var handoverList: List<LiveInfo> = emptyList()
        private set
    var handoverIndex = -1
        private set

    override fun getLayoutId() = R.layout.activity_live_new

    override fun canSwipeBack() = false

    override fun createPresenter() = LivePresenter()

    override fun initView() {
        tvTitle = findViewById(R.id.tv_live_title)
        tvAnchor = findViewById(R.id.tv_live_anchor)
        tvCount = findViewById(R.id.tv_live_count)
        tvNotice = findViewById(R.id.tv_live_notice)
        tvBlack = findViewById(R.id.tv_live_black)
        player = findViewById(R.id.live_player)
        publicScreen = findViewById(R.id.live_public_screen)
        giftView = findViewById(R.id.live_gift_anim)
        seats = findViewById(R.id.ll_live_seats)
        // Seat positions are measured again on every layout change of the row, so the gift
        // animations aim at the current seats.
        seats.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> updateSeatLocations() }
        packetBanner = findViewById(R.id.live_packet_banner)
        // The adapter wraps the same packets list that showPacket appends to.
        // addBannerLifecycleObserver ties the banner to this screen's lifecycle.
        packetBanner.setAdapter(PacketBannerAdapter<PacketBean>(packets)).addBannerLifecycleObserver(this)
        findViewById<View>(R.id.btn_live_close).setOnClickListener { askClose() }
        // The rank button opens the panel with rankTypeVp 0 and the popularity button with 1.
        // Pressing the button whose panel is open closes it.
        findViewById<View>(R.id.btn_live_rank).setOnClickListener { toggleRank(0) }
        findViewById<View>(R.id.btn_live_popularity).setOnClickListener { toggleRank(1) }
        // This screen becomes the switch manager's listener. onDestroy clears it only if it is
        // still this screen.
        LiveSwitchManager.getInstance().onLiveSwitchListener = this
        EventBusHelper.getInstance().register(this)
        // A fling counts only when it is more vertical than horizontal. A negative velocityY, with
        // the finger moving up, gives step 1 to the next room; otherwise step -1 goes to the
        // previous one.
        gestures = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                if (abs(velocityY) <= abs(velocityX)) return false
                switchBy(if (velocityY < 0) 1 else -1)
                return true
            }
        })
        // The first room comes from the launching intent.
        loadRoom(intent)
        // a page's gift call (JsBridge 1120): the gift panel for that user in this room
        LiveEventBus.get().with("js_interface", JsDataVo::class.java).observeNew(this) {
            if (it.state == 1120) GiftNewDialog.show(this, LiveRoomManager.getInstance().roomId, 0, it.gender.toLong(), "", "")
        }
    }

    /**
     * A room given by id only gets its info loaded first; the presenter (LivePresenter.initFromIntent)
     * reads the intent once the config holds it, so the config extra stays off the intent meanwhile.
     */
    private fun loadRoom(intent: Intent) {
        // Without a config extra nothing is loaded.
        val builder = intent.getSerializableExtra(EXTRA) as? LiveStartConfigBuilder ?: return
        // For example, a config with roomId 42 and no info fetches once, stores the info, puts the
        // extra back and then takes this branch on the second call.
        if (builder.roomInfo != null || builder.roomId <= 0) {
            // The manager's info is set before the presenter reads the intent, to null when the
            // config carried none.
            LiveRoomManager.getInstance().roomInfo = builder.roomInfo
            presenter?.initFromIntent(intent, null)
            return
        }
        intent.removeExtra(EXTRA)
        LiveApi.getInstance().getRoomInfo(builder.roomId).subscribe(object : ApiObserver<LiveRoomInfo>() {
            override fun onSuccess(info: LiveRoomInfo?) {
                // A null answer is handled like a failed request.
                if (info == null) return onError(HttpErrorException(-1, ""))
                builder.roomInfo = info
                // The server's black flag overrides whatever the caller set.
                builder.isBlackLive = info.black
                intent.putExtra(EXTRA, builder)
                loadRoom(intent)
            }

            override fun onError(e: HttpErrorException) {
                ToastUtil.show(e.message)
                // Any load error shows its message and closes the screen.
                finish()
            }
        })
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch goes to the fling detector first and then on to the views as usual, so
        // swipes work over any child without taking its taps.
        gestures.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A start that reuses this screen arrives here and is handled like a swipe.
        switchRoom(intent)
    }

    /** Shows another room in this screen, leaving the one shown and clearing what it set. */
    fun switchRoom(intent: Intent) {
        // The new intent replaces getIntent, so later reads see the new room.
        setIntent(intent)
        // The old room is left before anything of the new one is bound, since the managers hold
        // only one room.
        leaveRoom()
        // commitNow removes an open rank panel of the old room at once, before the new room loads.
        supportFragmentManager.findFragmentByTag(RANK_TAG)?.let { supportFragmentManager.beginTransaction().remove(it).commitNow() }
        publicScreen.removeAllViews()
        tvBlack.visibility = View.GONE
        tvAnchor.text = ""
        tvCount.text = ""
        tvNotice.text = ""
        // A null room clears both the seat row and the shared linker list.
        showSeats(null)
        packets.clear()
        packetBanner.visibility = View.GONE
        loadRoom(intent)
    }

    /** Leaves the room's IM group; the paid-room state and the room's state go. */
    private fun leaveRoom() {
        // The IM group is left only while a positive id is held. After the manager's reset the id
        // is 0, so a second leaveRoom skips this.
        if (LiveRoomManager.getInstance().isLiveRoom) ImMessageListener.quitRoom(LiveRoomManager.getInstance().roomId)
        LiveRoomController.getInstance().release()
        LiveRoomManager.getInstance().onDestroy()
    }

    /** Swipe up (1) or down (-1) to the next or previous room of the handover list. */
    fun switchBy(step: Int) {
        // Anchors never switch by swiping.
        if (!switchEnabled || LiveRoomManager.getInstance().isAnchor) return
        // getOrNull turns an index past either end into null. For example, with 3 rooms and index
        // 2, step 1 asks for index 3 and gets null.
        val target = handoverList.getOrNull(handoverIndex + step)
        if (target == null) {
            // At either end, or before any list has arrived, the switch manager is asked to check
            // the handover list instead of switching.
            LiveSwitchManager.getInstance().checkHandoverList(LiveRoomManager.getInstance().roomId)
            return
        }
        // isScrolling is true only during startLive, which reaches switchRoom directly because the
        // context is this screen.
        LiveSwitchManager.getInstance().isScrolling = true
        val builder = LiveStartConfigBuilder()
        // Only the id is set, so loadRoom fetches the room's info before the presenter runs.
        builder.roomId = target.roomId
        LiveStartHelperNew.startLive(this, builder)
        LiveSwitchManager.getInstance().isScrolling = false
    }

    private fun toggleRank(rankTypeVp: Int) {
        val shown = supportFragmentManager.findFragmentByTag(RANK_TAG)
        val transaction = supportFragmentManager.beginTransaction()
        if (shown != null) transaction.remove(shown)
        // If the open panel has the same rankTypeVp, it is only removed, which makes the button a
        // toggle. If it has another value, or no panel is open, a new panel with this value is
        // added. For example, with the popularity panel (1) open, a tap on rank (0) removes it and
        // adds panel 0.
        if (shown?.arguments?.getInt("rankTypeVp") != rankTypeVp || shown == null) {
            transaction.add(R.id.fl_live_rank, LiveRankVpFragment().apply { arguments = bundleOf("rankTypeVp" to rankTypeVp) }, RANK_TAG)
        }
        // commit is applied later on the main loop, unlike the commitNow in switchRoom.
        transaction.commit()
    }

    private fun askClose() {
        // A paid room uses its own leave dialog, where button 0 leaves. Other rooms close on
        // button 1.
        if (LiveRoomController.getInstance().isPaidRoom()) {
            LiveTipsDialogs.showLeaveChargeRoomDialog(supportFragmentManager) { if (it == 0) finish() }
        } else {
            LiveTipsDialogs.showCloseRoomDialog(supportFragmentManager) { if (it == 1) finish() }
        }
    }

    /**
     * Runs for both showRoomInfo and updateRoomInfo, so each update rebinds every field and joins
     * the IM group again.
     */
    private fun bindRoom(roomInfo: LiveRoomInfo) {
        tvTitle.text = roomInfo.roomName
        tvAnchor.text = roomInfo.liveUserInfo?.nickname ?: ""
        showViewerCount(roomInfo.onlineNum)
        LiveRoomController.getInstance().roomType = roomInfo.openRoomType
        // A secure window blocks screenshots and screen recording while the paid room is shown.
        if (LiveRoomController.getInstance().isPaidRoom()) window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        showSeats(roomInfo)
        ImMessageListener.joinRoom(roomInfo.roomId)
        // Viewers fetch the handover list for swiping, passing the room cover. The anchor instead
        // asks for the microphone with REQ_MIC, which is answered in onPermission.
        if (!LiveRoomManager.getInstance().isAnchor) {
            LiveSwitchManager.getInstance().getHandoverListApi(roomInfo.roomId, roomInfo.roomCover)
        } else {
            // the anchor speaks in the own room
            EventBusHelper.getInstance().post(LivePremissionReqBus(arrayOf(Manifest.permission.RECORD_AUDIO), REQ_MIC))
        }
    }

    /** The anchor's seat (0) and each linker's of the room info; they sit in the manager's linker list. */
    private fun showSeats(roomInfo: LiveRoomInfo?) {
        // The linker list is cleared and refilled with the seats being shown, so after each call
        // it matches the row.
        seats.removeAllViews()
        val linkers = LiveVoiceLinkerManager.getInstance().linkerList
        linkers.clear()
        if (roomInfo == null) return
        // The anchor's seat is number 0. Linkers keep their own seatNum, in the order of the room
        // info.
        addSeat(0, roomInfo.liveUserInfo?.headimgUrl)
        roomInfo.linkerList?.forEach {
            linkers.add(it)
            addSeat(it.seatNum, it.headimgUrl)
        }
    }

    private fun addSeat(seatNum: Int, headimgUrl: String?) {
        val seat = ImageView(this)
        // The tag holds the seat number that updateSeatLocations reads back as an Int.
        seat.tag = seatNum
        seat.setBackgroundResource(R.drawable.bg_live_seat)
        ImageLoader.loadAuto(this, seat, headimgUrl)
        // Each seat is a 61dp square followed by an 8dp gap.
        val size = DensityUtil.dp2px(SEAT_DP)
        seats.addView(seat, LinearLayout.LayoutParams(size, size).apply { marginEnd = DensityUtil.dp2px(8f) })
    }

    /** The seats' places in the window, by seat number, for the gift animations. */
    private fun updateSeatLocations() {
        val locations = LiveVoiceLinkerManager.getInstance().userImgLocalList
        locations.clear()
        seats.children.forEach { seat ->
            val seatNum = seat.tag as Int
            // The list grows with [0, 0] entries up to the highest seat number, so each seat keeps
            // its index. For example, seats 0 and 3 give four entries, and entries 1 and 2 stay
            // [0, 0].
            while (locations.size <= seatNum) locations.add(IntArray(2))
            // Writes the seat's window coordinates into its entry in place.
            seat.getLocationInWindow(locations[seatNum])
        }
    }

    /** A gift given in this room flies from the middle of the screen to its receivers' seats; a combo's newest hit replaces the one waiting. */
    fun flyGift(notice: GiftNotice) {
        val size = DensityUtil.dp2px(GIFT_DP)
        val at = IntArray(2).also { giftView.getLocationInWindow(it) }
        // The icon starts centred on the gift view: the view's window corner plus half of its size
        // minus the icon's size. For example, a view at (0, 200) sized 1080×600 with a 120px icon
        // starts at (480, 440).
        val from = intArrayOf(at[0] + (giftView.width - size) / 2, at[1] + (giftView.height - size) / 2)
        val item = LinkerAnimController.ItemObject(LinkerAnimController.ItemView(size, size, notice.iconUrl, from), notice.giveUserId, 1f, notice.receiveUserIds)
        // A gift whose combo total is above 1 goes to the overlay's queue. A single gift goes to
        // the controller's queue.
        if (notice.batterTotalQuantity > 1) LinkerAnimOverlay.getInstance().enqueue(item) else LinkerAnimController.getInstance().enqueue(item)
    }

    /** A broadcast gift's banner, after the ones before it. */
    fun showBroadcast(notice: GiftNotice) = broadcasts.show(giftView, notice)

    fun showPacket(packet: PacketBean) {
        // The whole list is given to the banner again, and the banner is shown from the first
        // packet on.
        packets.add(packet)
        packetBanner.setDatas(packets)
        packetBanner.visibility = View.VISIBLE
    }

    fun onRemovedFromRoom() {
        // Any answer to the dialog closes the screen.
        LiveTipsDialogs.showRoomInfoDialog(supportFragmentManager) { finish() }
    }

    // LiveRoomView

    override fun getContext(): Context = this

    override fun dismissLoading() = hideLoading()

    override fun showRoomInfo(roomInfo: LiveRoomInfo) {
        bindRoom(roomInfo)
        // Only this path starts the player, on the room cover. updateRoomInfo rebinds without
        // touching playback.
        player.play(roomInfo.roomCover)
    }

    override fun updateRoomInfo(roomInfo: LiveRoomInfo) {
        bindRoom(roomInfo)
    }

    /**
     * The room is shown as blacklisted: the title is updated, playback stops and the notice is
     * shown. switchRoom hides that notice again.
     */
    override fun onRoomInfoChanged(roomInfo: LiveRoomInfo) {
        tvTitle.text = roomInfo.roomName
        player.stop()
        tvBlack.visibility = View.VISIBLE
    }

    // LiveAudienceView

    override fun showAudienceEnter(notice: AudienceEnterNotice) {
        publicScreen.addMessage(getString(R.string.live_enter_notice, notice.nickname))
    }

    override fun updateCounts(viewers: Int, likes: Int) {
        // This and showViewerCount both write tvCount, so whichever runs last decides the text.
        tvCount.text = getString(R.string.live_counts, viewers, likes)
    }

    override fun updateRoomInfo(notice: RoomInfoNotice) {
        tvTitle.text = notice.title
        // An empty notice leaves the current one in place.
        if (notice.notice.isNotEmpty()) showNotice(notice.notice)
    }

    override fun showNotice(message: String) {
        tvNotice.text = message
        // A notice goes both to the notice line and, as a message, to the public screen.
        publicScreen.addMessage(message)
    }

    override fun onLiveStart() {
        // Playback restarts from the manager's room cover, which is null when no room info is
        // held.
        player.play(LiveRoomManager.getInstance().roomInfo?.roomCover)
        tvNotice.text = ""
    }

    override fun onLiveEnd() {
        player.stop()
        tvNotice.setText(R.string.live_ended)
    }

    override fun setLoading(show: Boolean) {
        if (show) LoadingDialogManager.getInstance().showDefaultLoading() else LoadingDialogManager.getInstance().dismissLoading()
    }

    override fun hideLoading() = setLoading(false)

    override fun showViewerCount(count: Int) {
        tvCount.text = getString(R.string.live_online_count, count)
    }

    override fun getGiftAnimationView(): GiftAnimationView = giftView

    override fun getPublicScreenView(): LivePublicScreenView = publicScreen

    override fun getMediaPlayerView(): MediaPlayerView = player

    // LiveSwitchManager.OnLiveSwitchListener

    override fun onSwitchRoom(flag: Boolean?, roomId: Long) {}

    override fun onSwitchEmpty() {
        // Switching stays off until a true SwitchEvent or a handover list with a known position
        // arrives.
        switchEnabled = false
    }

    override fun onHandoverListUpdated(list: MutableList<LiveInfo>, toRoomId: Long, currPosition: Int) {
        handoverList = list
        handoverIndex = currPosition
        // A position of -1 leaves switchEnabled as it was.
        if (currPosition >= 0) switchEnabled = true
    }

    // Room events

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwitchEvent(event: SwitchEvent) {
        // The event can turn switching on or off, whatever the list holds.
        switchEnabled = event.flag
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChat(chat: BaseChat) {
        // Only chats of type 521 are shown, and they appear as the fixed live_ban_im text rather
        // than their own content.
        if (chat.type == 521) publicScreen.addMessage(getString(R.string.live_ban_im))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBanIm(ban: LiveBanIM) {
        showNotice(ban.content)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPermission(result: LivePremissionResBus) {
        // Only a denied request with this screen's REQ_MIC code produces a notice.
        if (result.reqCode == REQ_MIC && !result.granted) showNotice(getString(R.string.request_permission_fail))
    }

    override fun onDestroy() {
        // The room is left first. The bus registration and switch listener are dropped before the
        // base class finishes.
        leaveRoom()
        EventBusHelper.getInstance().unregister(this)
        // If another room screen has since become the listener, it is left in place.
        if (LiveSwitchManager.getInstance().onLiveSwitchListener === this) LiveSwitchManager.getInstance().onLiveSwitchListener = null
        super.onDestroy()
    }

    companion object {
        /**
         * With one tag, at most one rank panel is found and replaced or removed.
         */
        const val RANK_TAG = "liveRank"
        const val EXTRA = "liveStartConfigBuilder"
        const val REQ_MIC = 17
        private const val SEAT_DP = 61f
        private const val GIFT_DP = 40f
    }
}
