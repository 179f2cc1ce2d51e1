/*
 * Runs the compose screen for a square post: text with an optional topic, then images (up to
 * four), a voice recording or a single video, and an optional paid price. As the presenter's
 * PublishDataSource, it reads every value from the live widgets when asked, so publish() sees the
 * current state of the screen. Adding images or a video dims and disables the media buttons until
 * the media control view reports it was cleared. Each content change calls updatePublishButton.
 * The chip list, topic dialog and edit view keep one chosen topic in step through LabelBean.check
 * and selectedLabel.
 */
package com.live.voice_room.bussness.square.ui.activity

import app.link.UserSession
import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.bean.ImageItem
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.widget.shape.widget.HLinearLayout
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.square.data.bean.LabelBean
import com.live.voice_room.bussness.square.presenter.PublishPresenter
import com.live.voice_room.bussness.square.presenter.control.PublishControl
import com.live.voice_room.bussness.square.ui.dialog.PublishRecordVoiceNewDialog
import com.live.voice_room.bussness.square.ui.dialog.PublishSetMoneyDialog
import com.live.voice_room.bussness.square.ui.dialog.PublishTopicDialog
import com.live.voice_room.bussness.square.ui.widget.PublishEditText
import com.live.voice_room.bussness.square.ui.widget.PublishEditView
import com.live.voice_room.bussness.square.ui.widget.PublishMediaControlView
import com.live.voice_room.bussness.square.ui.widget.PublishMediaVoiceView
import com.nanjg.nfgy.R
import com.shuyu.gsyvideoplayer.GSYVideoManager
import picture.select.PictureSelectorHelper
import voice.publish.PublishDataSource
import span.ImageSpanCompat
import utils.SettingsNavigator
import app.util.AppUtils
import app.util.ClickGuard
import app.util.DensityUtil
import util.SoftKeyboardHelper
import app.util.ToastUtil

/**
 * Each data-source getter calls findViewById on every access, so the getters only work after the
 * layout is set.
 */
class SquarePublishActivity : HActivity<PublishControl.IPublishPresenter>(), PublishDataSource {

    /**
     * Kept so onPause can pause an ongoing recording and onDestroy can dismiss the dialog; it
     * stays null until audio permission is granted.
     */
    private var recordVoiceDialog: PublishRecordVoiceNewDialog? = null
    /**
     * Assigned in initTopicList, which initView calls first; setLabels touching it before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var topicAdapter: BaseQuickAdapter<LabelBean, BaseViewHolder>
    /**
     * Returned as label to the presenter; set by a chip tap or the topic dialog and cleared when
     * the edit view reports the topic was removed.
     */
    private var selectedLabel: LabelBean? = null

    // 1:图片 2:语音 3:视频
    private var publishType = 4 // default
    /**
     * Chips shown in the topic row: labels from setLabels go to the front, and topics picked in
     * the dialog that are not already present go to the end.
     */
    private var topicList: MutableList<LabelBean> = mutableListOf()
    /**
     * Every label received through setLabels, passed to the topic dialog as its choices.
     */
    private var allLabels: MutableList<LabelBean> = mutableListOf()


    override fun getLayoutId() = R.layout.square_activity_publish

    override fun createPresenter(): PublishControl.IPublishPresenter? {
        return PublishPresenter()
    }

    /**
     * The price is the paid layout's tag, and it counts only while the checkbox is ticked. For
     * example, tag 50 with the box ticked gives 50; the same tag with the box unticked gives 0.
     */
    override val paidPrice: Int
        get() {
            val paidCheckBox = findViewById<CheckBox>(R.id.paidCheckBox)
            return if (paidCheckBox.isChecked) {
                val paidLayout = findViewById<HLinearLayout>(R.id.paidLayout)
                paidLayout.tag.toString().toInt()
            } else 0
        }

    override val content: String
        get() = findViewById<PublishEditView>(R.id.publishEditView).inputValue

    override val label: LabelBean?
        get() = selectedLabel

    override val selectedPublishType: Int
        get() = publishType

    override val mediaList: MutableList<ImageItem>
        get() = findViewById<PublishMediaControlView>(R.id.mediaControlView).imageList

    override val voiceData: PublishMediaVoiceView.VoiceData?
        get() = findViewById<PublishMediaControlView>(R.id.mediaControlView).voiceData

    override val videoData: ImageItem?
        get() = findViewById<PublishMediaControlView>(R.id.mediaControlView).videoData

    /**
     * A full-screen video takes the back press first. Otherwise, if the presenter reports unsaved
     * content, the user must confirm, where index 1 is the second button added, "exit".
     */
    override fun onBackPressed() {
        // If GSYVideoManager consumes the back press, no exit dialog is shown.
        if (GSYVideoManager.backFromWindowFull(this)) return
        if (presenter != null && presenter!!.hasUnsavedContent()) {
            TipsDialog.Builder()
                .setContent(getString(R.string.exit_publish_page))
                .addButton(getString(R.string.cancel))
                .addButton(getString(R.string.exit))
                .build(this).show { index ->
                    if (index == 1) {
                        super.onBackPressed()
                    }
                }
        } else {
            super.onBackPressed()
        }
    }


    /**
     * Builds the horizontal topic chip row; each tap toggles one label and mirrors the choice into
     * the edit view.
     */
    private fun initTopicList() {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.topicRecyclerView).layoutManager = linearLayoutManager
        topicAdapter = object : BaseQuickAdapter<LabelBean, BaseViewHolder>(R.layout.square_item_publish_topic_set) {
            override fun convert(holder: BaseViewHolder, item: LabelBean) {
                val tvTopicName = holder.getView<TextView>(R.id.topicTv)
                tvTopicName.text = "#${item.labelName}"
                // The view's selected state is the inverse of check, so a checked label is drawn
                // with isSelected false.
                tvTopicName.isSelected = item.check.not()
                tvTopicName.setOnClickListener {
                    // Tapping the checked chip unchecks it and passes null so the edit view drops
                    // its topic text.
                    if (item.check) {
                        item.check = false
                        findViewById<PublishEditView>(R.id.publishEditView).replaceOrAddTopic(null)
                    } else {
                        // Items in data are unchecked before this one is checked, so this item
                        // ends up as the only checked one among them.
                        for (t in data) {
                            t.check = false
                        }
                        item.check = true
                        selectedLabel = item
                        findViewById<PublishEditView>(R.id.publishEditView).replaceOrAddTopic(item.labelName)
                    }

                    // Rebinds every row so the chip that was checked before also redraws
                    // unchecked.
                    notifyDataSetChanged()
                }
            }
        }
        findViewById<RecyclerView>(R.id.topicRecyclerView).adapter = topicAdapter
    }


    /**
     * Keyboard tracking, video players and audio playback are stopped before super.onDestroy; the
     * recording dialog is dismissed afterwards and its reference dropped.
     */
    override fun onDestroy() {
        SoftKeyboardHelper.unregister(this)
        GSYVideoManager.releaseAllVideos()
        // 释放当前正在播放的音频
        // Release currently playing media
        findViewById<PublishMediaControlView>(R.id.mediaControlView).stopAudio()
        super.onDestroy()
        if (recordVoiceDialog != null && recordVoiceDialog!!.isShow) {
            recordVoiceDialog!!.dismiss()
        }
        recordVoiceDialog = null
    }

    /**
     * Pauses video playback and any recording in progress whenever the screen leaves the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        GSYVideoManager.onPause()
        if (recordVoiceDialog != null) {
            recordVoiceDialog!!.pauseRecordVoice()
        }
    }


    public override fun onResume() {
        super.onResume()
    }

    /**
     * On losing focus the keyboard is hidden, and after 100 ms the toolbar's bottom margin is set
     * back to 0, undoing the keyboard-height margin applied by the listener in initView.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (!hasFocus) {
            AppUtils.hideKeyboard(this)
            findViewById<ConstraintLayout>(R.id.bottomToolLayout).postDelayed({
                val set = ConstraintSet()
                set.clone(findViewById<ConstraintLayout>(R.id.bottomToolLayout).parent as ConstraintLayout)
                set.connect(findViewById<ConstraintLayout>(R.id.bottomToolLayout).id, ConstraintLayout.LayoutParams.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.BOTTOM, 0)
                set.applyTo(findViewById<ConstraintLayout>(R.id.bottomToolLayout).parent as ConstraintLayout)
            }, 100)
        }
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Enforces the four-image cap. With one image already added, the picker is opened allowing 4 -
     * 1 = 3 more; with four, only a toast is shown.
     */
    private fun openImagePicker() {
        val currentCount = findViewById<PublishMediaControlView>(R.id.mediaControlView).imageList.size
        if (currentCount >= 4) {
            ToastUtil.show(getString(R.string.max_publish_img))
            return
        }
        PictureSelectorHelper.openSelector(this, { isResult, result ->
            if (isResult && result != null && result.isNotEmpty()) {
                val imageItems = ArrayList<ImageItem>()
                for (path in PictureSelectorHelper.getImagePaths(result)) {
                    val imageItem = ImageItem()
                    imageItem.path = path
                    imageItems.add(imageItem)
                }
                // Once images are added, the voice, image and video buttons stay disabled until
                // onMediaCleared re-enables them.
                setMediaEnabled(false)
                findViewById<PublishMediaControlView>(R.id.mediaControlView).addImages(imageItems)
                updatePublishButton()
            }
        }, 4 - currentCount)
    }

    /**
     * Disabled buttons are also dimmed to 20% opacity so the state is visible.
     */
    fun setMediaEnabled(enabled: Boolean) {
        findViewById<ImageView>(R.id.voiceIv).isEnabled = enabled
        findViewById<ImageView>(R.id.voiceIv).alpha = if (enabled) 1.0f else 0.2f

        findViewById<ImageView>(R.id.imageIv).isEnabled = enabled
        findViewById<ImageView>(R.id.imageIv).alpha = if (enabled) 1.0f else 0.2f

        findViewById<ImageView>(R.id.videoIv).isEnabled = enabled
        findViewById<ImageView>(R.id.videoIv).setAlpha(if (enabled) 1.0f else 0.2f)
    }

    /**
     * The publish icon's selected state means the post is empty: it is true only when text,
     * images, voice and video are all absent. Any single one, such as one image with no text,
     * leaves it false.
     */
    fun updatePublishButton() {
        if (content.isNotEmpty()) {
            findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.publishIv).setSelected(false)
            return
        }
        if (mediaList.isNotEmpty()) {
            findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.publishIv).setSelected(false)
            return
        }
        if (voiceData != null) {
            findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.publishIv).setSelected(false)
            return
        }
        if (videoData != null) {
            findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.publishIv).setSelected(false)
            return
        }
        findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.publishIv).setSelected(true)
    }

    /**
     * Each call appends to allLabels and inserts at the front of topicList without removing
     * duplicates, then rebinds the chip row.
     */
    override fun setLabels(labels: MutableList<com.live.voice_room.bussness.square.data.bean.LabelBean>) {
        allLabels.addAll(labels)
        topicList.addAll(0, labels)
        topicAdapter.setList(topicList)
    }

    /**
     * Wires every control on the screen; initTopicList must run before anything uses topicAdapter.
     */
    override fun initView() {
        setTitleBarShown(false)
        initTopicList()
        findViewById<ConstraintLayout>(R.id.rootLayout).setOnClickListener {
            AppUtils.hideKeyboard(this)
        }
        findViewById<ImageView>(R.id.backIv).setOnClickListener {
            // Same unsaved-content confirmation as onBackPressed, but leaving with finish().
            if (presenter != null && presenter!!.hasUnsavedContent()) {
                TipsDialog.Builder()
                    .setContent(getString(R.string.exit_publish_page))
                    .addButton(getString(R.string.cancel))
                    .addButton(getString(R.string.exit))
                    .build(this).show { index ->
                        if (index == 1) {
                            finish()
                        }
                    }
            } else {
                finish()
            }
        }
        // Voice posts are refused while the user is in a live room; otherwise RECORD_AUDIO is
        // requested with request code 1.
        findViewById<ImageView>(R.id.voiceIv).setOnClickListener {
            if (LiveRoomManager.getInstance().isLiveRoom) {
                ToastUtil.show(getString(R.string.live_not_publish_dynamic))
                return@setOnClickListener
            }
            requestPermission(1, arrayOf(Manifest.permission.RECORD_AUDIO), object : HActivity.PermissionResultListener {
                override fun onPermissionGranted(reqCode: Int) {
                    // The post type becomes voice only after permission is granted, and the dialog
                    // is kept for the lifecycle callbacks.
                    publishType = 2
                    recordVoiceDialog = PublishRecordVoiceNewDialog.show(this@SquarePublishActivity,
                       RecordVoiceCallback(this@SquarePublishActivity)
                    )
                }

                override fun onPermissionDenied(reqCode: Int, neverAsk: Boolean) {
                    // When the system will no longer prompt, only a toast is shown; otherwise a
                    // dialog offers the app settings, where any index other than 0 means the
                    // second button.
                    if (neverAsk) {
                        ToastUtil.show(getString(R.string.lack_permission_cannot_live))
                    } else {
                        TipsDialog.Builder().setContent(getString(R.string.request_permission_fail)).addButton(getString(R.string.cancel)).addButton(getString(R.string.to_setting)).build(this@SquarePublishActivity).show { index ->
                            if (index != 0) {
                                SettingsNavigator.openAppSettings(this@SquarePublishActivity)
                            }
                        }
                    }
                }
            })
        }
        // Sets the type to images before the picker opens, so the type changes even if the user
        // picks nothing.
        findViewById<ImageView>(R.id.imageIv).setOnClickListener {
            publishType = 1
            openImagePicker()
        }
        findViewById<ImageView>(R.id.videoIv).setOnClickListener {
            if (LiveRoomManager.getInstance().isLiveRoom) {
                ToastUtil.show(getString(R.string.live_not_publish_dynamic))
                return@setOnClickListener
            }
            publishType = 3
            // Opens the picker for a single video, with video as the only allowed type; only the
            // first result is used.
            PictureSelectorHelper.openImagePicker(this, 1, false, com.luck.picture.lib.config.SelectMimeType.ofVideo()) { isResult, result ->
                if (isResult && result != null && result.isNotEmpty()) {
                    val path = PictureSelectorHelper.getImagePath(result[0])
                    setMediaEnabled(false)
                    val video = ImageItem()
                    video.path = path
                    // Width, height and duration fall back to 0 when the first result entry is
                    // null.
                    video.width = result[0]?.width ?: 0
                    video.height = result[0]?.height ?: 0
                    video.duration = result[0]?.duration ?: 0L
                    findViewById<PublishMediaControlView>(R.id.mediaControlView).addVideo(video)
                    updatePublishButton()
                }
            }
        }
        // The price state lives in this layout's tag instead of a field.
        val pubPrice = findViewById<HLinearLayout>(R.id.paidLayout)
        // The tag is set to 0 up front so that the "0" test below and the toInt() in paidPrice
        // both work before any price is chosen.
        pubPrice.tag = 0
        pubPrice.setOnClickListener {
            if (!checkPayEnabled()) return@setOnClickListener
            PublishSetMoneyDialog.show(this, object : PublishSetMoneyDialog.OnMoneySetListener {
                override fun onMoneySet(money: Int) {
                    // The tag is stored even when money is 0, so paidPrice and the "0" check in
                    // the checkbox handler read the latest value.
                    findViewById<HLinearLayout>(R.id.paidLayout).tag = money
                    if (money > 0) {
                        findViewById<CheckBox>(R.id.paidCheckBox).isChecked = true
                        findViewById<HLinearLayout>(R.id.paidLayout).setSelected(true)
                        val formatStr = getString(R.string.format_set_paid_money, " $money")
                        val span = ImageSpanCompat(
                            this@SquarePublishActivity,
                            R.mipmap.sq_diamond_square,
                            DensityUtil.dp(20f),
                            DensityUtil.dp(20f),
                            0
                        )
                        val spannableString = SpannableString(formatStr)
                        // The format argument has a space before the number, and the span covers
                        // the one character before the number's position, putting the diamond icon
                        // where that space is. For money 30 found at index n, the span covers n -
                        // 1 to n. Requiring startIndex > 0 avoids a negative span start.
                        val startIndex = formatStr.indexOf(money.toString())
                        if (startIndex > 0) {
                            spannableString.setSpan(span, startIndex - 1, startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        findViewById<HTextView>(R.id.paidTv).setText(spannableString)
                    } else {
                        // A price of 0 unticks the box and restores the default paid-visible
                        // label.
                        findViewById<CheckBox>(R.id.paidCheckBox).isChecked = false
                        findViewById<HLinearLayout>(R.id.paidLayout).setSelected(false)
                        findViewById<HTextView>(R.id.paidTv).setText(getString(R.string.paid_visiable))
                    }
                }
            })
        }
        // If paid posts are not allowed, the tick is undone at once. Otherwise the layout's
        // selected state follows the box, and with no price chosen yet the price dialog is opened
        // by clicking the layout.
        findViewById<CheckBox>(R.id.paidCheckBox).setOnClickListener {
            if (!checkPayEnabled()) {
                findViewById<CheckBox>(R.id.paidCheckBox).isChecked = false
                return@setOnClickListener
            }
            val llPrice = findViewById<HLinearLayout>(R.id.paidLayout)
            llPrice.setSelected(findViewById<CheckBox>(R.id.paidCheckBox).isChecked)
            // The tag was set as the Int 0, and its toString() gives "0".
            if (llPrice.tag.toString() == "0") {
                llPrice.performClick()
            }
        }
        // The dialog's pick becomes the only checked chip. A chip whose labelName matches is
        // checked; if none matches, the picked item is appended already checked.
        findViewById<HTextView>(R.id.addTopicTv).setOnClickListener {
            PublishTopicDialog.show(this, object : PublishTopicDialog.OnTopicSelectedListener {
                override fun onTopicSelected(item: com.live.voice_room.bussness.square.data.bean.LabelBean) {
                    var isExist = false
                    for (l in topicList) {
                        l.check = false
                        if (l.labelName == item.labelName) {
                            l.check = true
                            isExist = true
                        }
                    }
                    if (!isExist) {
                        item.check = true
                        topicList.add(item)
                    }
                    // The dialog's item object is stored even when a same-named chip was the one
                    // checked.
                    selectedLabel = item
                    // 更新选中的话题到编辑框
                    findViewById<PublishEditView>(R.id.publishEditView).replaceOrAddTopic(item.labelName)
                    topicAdapter.setList(topicList)
                }
            }, allLabels)
        }
        // 使用 PublishMediaControlView 的回调
        findViewById<PublishMediaControlView>(R.id.mediaControlView).setListener(object : PublishMediaControlView.Listener {
            // The media view's add tile goes through the same four-image cap as the toolbar
            // button.
            override fun onAddImageRequested() {
                openImagePicker()
            }

            // Clearing all media re-enables the three media buttons and recomputes the empty
            // state.
            override fun onMediaCleared() {
                setMediaEnabled(true)
                updatePublishButton()
            }
        })
        // 使用 PublishEditView 的回调
        findViewById<PublishEditView>(R.id.publishEditView).setListener(object : PublishEditText.Listener {
            override fun onContentChanged() {
                updatePublishButton()
            }

            // When the topic text is deleted in the editor, every chip is unchecked and the label
            // is cleared so the chips, editor and selectedLabel stay in agreement.
            override fun onTopicRemoved() {
                topicList.forEach { l -> l.check = false }
                selectedLabel = null
                topicAdapter.setList(topicList)
            }
        })
        // Sets the starting state: media buttons enabled and the publish icon reflecting an empty
        // post.
        setMediaEnabled(true)
        updatePublishButton()
        findViewById<AppCompatImageView>(R.id.publishIv).setOnClickListener {
            // Fast repeat taps are ignored. Playback and the presenter's voice are stopped before
            // publishing so no audio keeps playing.
            if (!ClickGuard.isFastClick()) {
                // 停止语音播放
                findViewById<PublishMediaControlView>(R.id.mediaControlView).stopAudio()
                presenter?.stopVoice()
                presenter?.publish()
            }
        }
        // Applies the reported keyboard height as the toolbar's bottom margin so the toolbar sits
        // above the keyboard.
        SoftKeyboardHelper.register(this) { keyboardHeight ->
            val set = ConstraintSet()
            set.clone(findViewById<ConstraintLayout>(R.id.bottomToolLayout).parent as ConstraintLayout)
            set.connect(findViewById<ConstraintLayout>(R.id.bottomToolLayout).id, ConstraintLayout.LayoutParams.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.BOTTOM, keyboardHeight)
            set.applyTo(findViewById<ConstraintLayout>(R.id.bottomToolLayout).parent as ConstraintLayout)
        }
    }

    /**
     * Paid posts are allowed only when userVerifiedStatus is 2; any other value shows an
     * explanatory toast and returns false.
     */
    private fun checkPayEnabled(): Boolean {
        if (UserSession.userVerifiedStatus == 2) return true
        ToastUtil.show(R.string.publish_pay_info)
        return false
    }

    companion object {
        /**
         * Launches the screen with a plain intent that carries no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, SquarePublishActivity::class.java)
            context.startActivity(intent)
        }
    }
}
