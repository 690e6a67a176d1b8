/*
 * Shows one answer from a topic, with its author, text, media, product and images in a list
 * header, and below it a paged list of comments that each carry nested replies. It also lets the
 * user post a remark. onCreate builds the pull-to-refresh list and starts a refresh. Each refresh
 * calls queryRemarkById, which on refresh also calls getAnswerinfo to fill the header, and then
 * loads comments ten per page into MyTopicAdapter. Each comment row feeds its own RemarkAdapter.
 * Taps on rows set the shared remarkType, mainRemarkId and remarkId, and hiding the keyboard
 * resets remarkType to "0". addRemark reads these three to choose the endpoint and parameters,
 * then refreshes the list from page 1 on success.
 */
package com.solvanex.fluentanswer.app

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.base.library.getError
import com.base.library.showError
import com.base.library.showToast
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.config.divider.LinearDecoration
import com.base.library.expansion.appendColorText
import com.base.library.utils.CommonUtil
import com.base.library.utils.DisplayUtil
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.base.library.utils.SoftKeyInputHidWidget
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.QuestionInfoBean
import com.solvanex.fluentanswer.bean.TopicCommentBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.mall.ui.PreviewUI
import com.solvanex.fluentanswer.mine.ui.ComplaintUi
import com.solvanex.fluentanswer.utils.CommonUtils
import com.solvanex.fluentanswer.utils.SoftKeyBoardListener
import com.lqr.audio.AudioPlayManager
import com.lqr.audio.IAudioPlayListener
import com.shihang.pulltorefresh.PullRecyclerView
import kotlinx.android.synthetic.main.ui_topic_details_info.*
import kotlinx.android.synthetic.main.ui_topic_info_details_head.view.*
import kotlinx.android.synthetic.main.item_topic_reply.view.*
import kotlinx.android.synthetic.main.remark_two.view.*
import kotlinx.android.synthetic.main.item_question_picture_grid.view.*
import kotlinx.android.synthetic.main.item_question_big_picture_heade.view.*

class TopicAnswerDetailsUI : WhiteActionBarUI() {
    // Holds the top-level comments; a refresh replaces its items and a later page appends to them.
    private lateinit var adapter: MyTopicAdapter
    // Fills the header's image list from the answer's img1Url to img3Url, so it holds at most
    // three URLs.
    private lateinit var imageadapter: GoodsImageListAdapter
    private var pictureGridAdapter: PictureGridAdapter? = null
    // Read from the "TIPOCID" extra and sent as themeId when posting; a null value is sent as an
    // empty string.
    private var topicId: String? = null
    // The answer id from the "ID" extra, sent as answerId, id and objectId by the three requests;
    // a null value is sent as an empty string in each case.
    private var objectId: String? = null
    // Inflated in onCreate and kept hidden until getAnswerinfo gets a good response.
    lateinit var headerView: View

    companion object {
        /**
         * The extra keys written here must match the ones onCreate reads; any of the three values
         * may be null.
         */
        fun startUI(context: Context, objectId: String?, title: String?,topicId: String?) {
            context.startActivity(Intent(context, TopicAnswerDetailsUI::class.java).apply {
                putExtra("ID", objectId)
                putExtra("Title", title)
                putExtra("TIPOCID", topicId)
            })
        }
    }


    // The order matters: the adapter and header must exist and the pull listener must be set
    // before pullRefreshing triggers the first load.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_topic_details_info)
        SoftKeyInputHidWidget.assistActivity(this)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, intent.getStringExtra("Title"))
        topicId = intent.getStringExtra("TIPOCID")
        objectId = intent.getStringExtra("ID")
        titleHelper.apply {
            setActionBarLine(true)
            showRightText(true, "投诉")
            tvRight?.setTextColor(Color.parseColor("#0bbe60"))
            // Without login data this opens LoginUI instead of the complaint screen.
            tvRight?.setOnClickListener {
                if (MyApplication.getLoginData() == null) {
                    openUI(LoginUI::class.java)
                } else {
                    ComplaintUi.start(this@TopicAnswerDetailsUI)
                }

            }
        }
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        pullView.swipeRecyclerView.addItemDecoration(LinearDecoration(this).setSize(0.5f).setColor(R.color.divider))
        adapter = MyTopicAdapter(this)
        pullView.setAdapter(adapter)
        // Inflated with the list as parent but not attached, so that addHeaderView can attach it.
        headerView = LayoutInflater.from(this).inflate(R.layout.ui_topic_info_details_head, pullView.swipeRecyclerView, false)
        headerView.visibility=View.GONE
        headerView.imageRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        headerView.imageRecycler.addItemDecoration(LinearDecoration(this).setDivider(DisplayUtil.dp2px(10f)).setBorder(0, DisplayUtil.dp2px(10f), 0, DisplayUtil.dp2px(10f)))
        imageadapter = GoodsImageListAdapter(this)
        // With nested scrolling off, the image list scrolls along with the outer comment list.
        headerView.imageRecycler.isNestedScrollingEnabled = false
        headerView.imageRecycler.adapter = imageadapter
        pullView.swipeRecyclerView.addHeaderView(headerView)
        pullView.setPullEnable(true, false)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            // PullRecyclerView supplies isRefresh and the page number; a refresh reloads the
            // answer header as well as the comments.
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                queryRemarkById(isRefresh, page)
            }
        })

        // Starts the first load through the listener above with isRefresh true.
        pullView.pullRefreshing(true)
        SoftKeyBoardListener.setListener(this@TopicAnswerDetailsUI,
            object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                override fun keyBoardShow(height: Int) {
                    Log.i("", "修改后的高度" + et_Reply.bottom + "键盘显示 高度" + height)
                }

                // Resets the hint and makes the next post a top-level remark, so a reply target
                // picked by a row tap lasts only while the keyboard is up; mainRemarkId and
                // remarkId stay set, but type "0" does not send them.
                override fun keyBoardHide(height: Int) {
                    et_Reply.hint = "我要评价"
                    remarkType = "0"

                }
            })
    }

    // "0" posts a remark on the answer, "1" replies to a comment using mainRemarkId, and "2"
    // replies to a reply using mainRemarkId and remarkId; addRemark sends nothing for any other
    // value.
    var remarkType: String = "0"
    var mainRemarkId: String? = null
    var remarkId: String? = null
    private var keyBoardShown: Boolean = false

    /**查询评论*/
    private fun queryRemarkById(isRefresh: Boolean, page: Int = 1) {
        // The header request and the comment request run side by side, and neither waits for the
        // other.
        if (isRefresh) {
            getAnswerinfo()

        }
        // pageNo and pageSize go as strings, and each page holds up to 10 comments.
        val map = hashMapOf<String, Any>(
            "answerId" to (objectId ?: ""),
            "pageNo" to "$page",
            "pageSize" to "10"

        )
        val url = HttpConfig.createUrl("http://api.qa-platform.example:8090/wenda/api/appTopic/queryRemarkById", map)
        jsonHttp(url, null, { isOk, result ->
            val bean = JsonUtil.getBean(result, TopicCommentBean::class.java)
            // A null result counts as a failure. The pull view records the error, and only a
            // refresh shows a toast, so a failed extra page fails silently.
            if (!isOk || bean == null || !bean.httpCheck() || bean.result == null) {
                val error = getError(result, bean)
                pullView.loadError(isRefresh)
                if (isRefresh) {
                    showToast(error)
                }
                return@jsonHttp
            }
            // The header label tv is hidden for a null or empty list and shown when at least one
            // record exists; the check below covers the non-null cases again.
            if (bean.result?.records.isNullOrEmpty()) {
                headerView.tv.visibility = View.GONE
            }
            if (bean.result?.records != null) {
                if (bean.result?.records!!.size > 0) {
                    headerView.tv.visibility = View.VISIBLE
                }else{
                    headerView.tv.visibility = View.GONE
                }
            }
            // hasNext on the result decides whether the pull view lets the user load another page.
            pullView.loadFinish(isRefresh, bean.result!!.hasNext())
            if (isRefresh)
                adapter.resetNotify(bean.result!!.records)
            else
                adapter.addNotify(bean.result!!.records)
        })
    }

    private fun getAnswerinfo() {
        val map = hashMapOf<String, Any>(
            "id" to (objectId ?: "")
        )
        val url = HttpConfig.createUrl("http://api.qa-platform.example:8090/wenda/api/appTopic/queryAnswerApiById", map)
        jsonHttp(url, null, { isOk, result ->
            val bean = JsonUtil.getBean(result, QuestionInfoBean::class.java)
            // On failure the header stays hidden and the reply button keeps no listener from this
            // method.
            if (!isOk || bean == null || !bean.httpCheck()) {
                showError(result, bean)
                return@jsonHttp
            }
            pullView.loadFinish(true, false)
            headerView.visibility = View.VISIBLE
            headerView.tvTitle.text = bean.result?.title

            headerView.tvContent.text = bean.result?.content
            // A tap on the icon itself plays the audio with empty callbacks, so the icon animation
            // is only driven by the music_ll listener further down.
            headerView.music_iv.setOnClickListener {
                AudioPlayManager.getInstance()
                    .startPlay(
                        this,
                        Uri.parse(bean.result?.audioUrl),
                        object : IAudioPlayListener {
                            override fun onStart(uri: Uri?) {
                            }

                            override fun onStop(uri: Uri?) {
                            }

                            override fun onComplete(uri: Uri?) {
                            }

                        })

            }
            // A null createTime shows the prefix with nothing after it.
            headerView.tvDate.text = "发布时间：${bean.result?.createTime ?: ""}"
            (bean.result!!.imgUrl).toString().let {
                GlideUtil.loadAvatar(this@TopicAnswerDetailsUI, it, headerView.ivAvatar_iv)
            }

            headerView.ivAvatar_iv.setOnClickListener {
                UserDetailsUI.startUI(this, bean.result?.userId, "1")
            }
            headerView.tvName.text = bean.result?.nickName
            headerView.tvCompany.text = bean.result?.company
            headerView.tvLabel.text = bean.result?.post

            // Each of these bean helpers returns a View visibility value, so the label, VIP badge
            // and company show or hide by the author's certification flags.
            headerView.tvLabel.visibility = bean.result?.isproCert()!!
            headerView.ivVip.visibility = bean.result!!.isidCert()
            headerView.tvCompany.visibility = bean.result!!.isentCert()


            // The reply button is wired here, so it only posts once the answer has loaded; empty
            // input gets a toast and no request.
            btnReply.setOnClickListener {
                if (et_Reply.text.toString().length == 0) {
                    showToast("请输入评价内容")
                    return@setOnClickListener
                } else {
                    addRemark()
                }
            }
            // With no video URL the video block is hidden; otherwise the thumbnail is loaded by
            // Glide from the video URL itself, and a tap opens the player.
            if (bean.result?.videoUrl.isNullOrEmpty()) {
                headerView.video_ll.visibility = View.GONE
            } else {
                GlideUtil.loadRound(
                    this@TopicAnswerDetailsUI,
                    bean.result?.videoUrl,
                    ivVideo,
                    radius = 5f
                )
                ivVideo.setOnClickListener {
                    VideoPlayerUi.start(this@TopicAnswerDetailsUI, bean.result?.videoUrl)

                }
            }

            if (bean.result?.audioUrl.isNullOrEmpty()) {
                headerView.music_iv.visibility = View.GONE
            }

            // With no goodsId both the product block and the title view are hidden; otherwise the
            // name, price with a currency sign and main image are filled in.
            if (bean.result?.goodsId.isNullOrEmpty()) {
                headerView.goods_ll.visibility = View.GONE
                headerView.tvTitle.visibility = View.GONE

            } else {
                headerView.goodstvName.text = bean.result?.goodsTitle
                headerView.goodstvPrice.text = "￥" + bean.result?.goodsPrice

                GlideUtil.loadRound(
                    this@TopicAnswerDetailsUI,
                    bean.result?.goodsMianUrl,
                    headerView.ivCommodity,
                    radius = 5f
                )
            }

            // Keeps img1Url to img3Url in order and skips null or empty ones; with only img1Url
            // and img3Url set, the list has two entries.
            val urlList = mutableListOf<String>()
            if (!bean.result!!.img1Url.isNullOrEmpty()) {
                urlList.add(bean.result!!.img1Url!!)
            }
            if (!bean.result!!.img2Url.isNullOrEmpty()) {
                urlList.add(bean.result!!.img2Url!!)
            }
            if (!bean.result!!.img3Url.isNullOrEmpty()) {
                urlList.add(bean.result!!.img3Url!!)
            }

            imageadapter.resetNotify(urlList)
            // The cast throws if music_iv's drawable is not an AnimationDrawable, so the layout
            // must give it an animation drawable.
            val anim = headerView.music_iv.drawable as AnimationDrawable
            if (!bean.result!!.audioUrl.isNullOrEmpty()) {
                // A throwaway MediaPlayer is prepared only to read the duration in milliseconds,
                // which is formatted as mm:ss and followed by release.
                var player = MediaPlayer()
                bean.result!!.audioUrl.let {
                    player.setDataSource(it)
                    player.prepareAsync()
                    player.setOnPreparedListener {
                        headerView.music_time.text =
                            CommonUtil.time(player.duration.toString(), "mm:ss")
                        player.release()
                    }
                }
            } else {
                headerView.music_ll.visibility = View.GONE

            }
            // Plays the answer audio through AudioPlayManager and runs the icon animation from
            // start until stop or completion.
            headerView.music_ll.setOnClickListener {
                AudioPlayManager.getInstance()
                    .startPlay(
                        this,
                        Uri.parse(bean.result!!.audioUrl),
                        object : IAudioPlayListener {
                            override fun onStart(uri: Uri?) {
                                anim.start()
                            }

                            override fun onStop(uri: Uri?) {
                                anim.stop()
                            }

                            override fun onComplete(uri: Uri?) {
                                anim.stop()
                            }

                        })

            }

        })
    }


    // Touch handling is handed to the base class's getSkipDispatchTouchEvent instead of the
    // default dispatch.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.getSkipDispatchTouchEvent(ev)
    }
   // Returns early to LoginUI without login data, so the token's non-null assertion below only
   // runs once a login exists.
   fun addRemark() {
        if (MyApplication.getLoginData() == null) {
            openUI(LoginUI::class.java)
            return
        }
        val map = hashMapOf<String, Any>(
            "themeId" to (topicId ?: ""),
            "objectId" to (objectId ?: ""),
            "remark" to et_Reply.text.toString(),
            "token" to MyApplication.getLoginData()?.token!!
        )
        // Adds the reply target ids by type. A null id is sent as an empty string, and type "0"
        // adds nothing.
        when (remarkType) {
            "0" -> {

            }
            "1" -> {
                map["mainRemarkId"] = mainRemarkId ?: ""
            }
            "2" -> {
                map["mainRemarkId"] = mainRemarkId ?: ""
                map["remarkId"] = remarkId ?: ""
            }
        }
        // Each type has its own endpoint, and an unknown type ends the method before any request.
        val url = when (remarkType) {
            "0" -> HttpConfig.createUrl("http://api.qa-platform.example:8090/wenda/api/appTopic/addRemark1", map)
            "1" -> HttpConfig.createUrl("http://api.qa-platform.example:8090/wenda/api/appTopic/addRemark2", map)
            "2" -> HttpConfig.createUrl("http://api.qa-platform.example:8090/wenda/api/appTopic/addRemark3", map)
            else -> return
        }

        // Posts with an empty JSON body because every parameter is in the URL. On success the list
        // and header reload from page 1, the server message is shown, the keyboard is hidden and
        // the input is cleared.
        jsonHttp(url, JsonObject(), { isOk, result ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            if (!isOk || bean == null || !bean.httpCheck()) {
                val error = getError(result, bean)
                showToast(error)
                return@jsonHttp
            } else {
                queryRemarkById(true, 1)
                showToast(bean.getMessage())
                CommonUtils.hideSoftInput(et_Reply.context, et_Reply)
                et_Reply.setText("")
            }
        })
    }


    // An inner class so it can use the activity context. A tap opens PreviewUI with the full URL
    // list and the tapped position.
    inner class GoodsImageListAdapter(context: Context) :
        BaseRecyclerAdapter<String>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(mContext)
                    .inflate(R.layout.item_question_big_picture_heade, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
            GlideUtil.loadRound(mContext, bean, holder.itemView.ivBigPicture, radius = 5f)
            holder.itemView.setOnClickListener {
                PreviewUI.start(mContext, datas!!, holder.adapterPosition)
            }
        }
    }


    // Lists the replies under one comment, and a tap on a reply sets a type "2" reply target on
    // the activity.
    inner class RemarkAdapter(context: Context) :
        BaseRecyclerAdapter<TopicCommentBean.SubRemarks>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(mContext).inflate(R.layout.remark_two, parent, false)
            )
        }


        override fun onBindViewHolder(
            holder: RecyclerHolder,
            bean: TopicCommentBean.SubRemarks
        ) {
            // With no reply target the text reads nickname, colon, then the remark in grey; a null
            // remark adds nothing.
            if (bean.passiveNickName.isNullOrEmpty()) {
                holder.itemView.remark_tv.text = bean.nickName + ":"
                holder.itemView.remark_tv.appendColorText(bean.remark?:"",Color.parseColor("#666666"))
            } else {
                // Colours by fixed offsets, with a two-character connector and a one-character
                // colon. For nickName "Ann" and passiveNickName "Bo", 0 to 3 is black, 3 to 5
                // grey, 5 to 7 black, the colon at 7 has no span and 8 to the end is grey.
                // nickName and passiveNickName must be non-null here.
                val sp = SpannableString(
                    bean.nickName + "回复" + bean.passiveNickName + "：" + bean.remark
                )
                sp.setSpan(
                    ForegroundColorSpan(Color.parseColor("#000000")),
                    0,
                    bean.nickName!!.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                sp.setSpan(
                    ForegroundColorSpan(Color.parseColor("#666666")),
                    bean.nickName!!.length,
                    bean.nickName!!.length + 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                sp.setSpan(
                    ForegroundColorSpan(Color.parseColor("#000000")),
                    bean.nickName!!.length + 2,
                    bean.nickName!!.length + 2 + bean.passiveNickName!!.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                sp.setSpan(
                    ForegroundColorSpan(Color.parseColor("#666666")),
                    bean.nickName!!.length + 3 + bean.passiveNickName!!.length,
                    sp.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                holder.itemView.remark_tv.text = sp

            }
            // Targets this reply: mainRemarkId comes from the reply and remarkId is its own id,
            // then the input is focused and the keyboard opened.
            holder.itemView.setOnClickListener {
                et_Reply.hint =    "回复" + bean.nickName + ":"
                remarkType = "2"
                mainRemarkId = bean.mainRemarkId
                remarkId = bean.id
                et_Reply.requestFocus()
                CommonUtils.showSoftInput(et_Reply.context, et_Reply)
            }
        }

    }


    // Each row gets its own RemarkAdapter once, when the holder is created, and every bind of that
    // holder reuses it with the comment's subRemarks.
    inner class MyTopicAdapter(context: Context) :
        BaseRecyclerAdapter<TopicCommentBean.TopicComment>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_topic_reply, parent, false)
            ).apply {
                itemView.remark_rv.layoutManager =
                    LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                itemView.remark_rv.isNestedScrollingEnabled = false
                itemView.remark_rv.adapter = RemarkAdapter(mContext)

            }
        }

        /**
         * Binds the author fields and certification visibility, and wires the reply tap. It then
         * replaces the row's nested reply list with this comment's subRemarks.
         */
        override fun onBindViewHolder(
            holder: RecyclerHolder,
            bean: TopicCommentBean.TopicComment
        ) {
            holder.itemView.tvDate.text = bean.createTime ?: ""
            holder.itemView.tv.text = bean.remark
            holder.itemView.tvCompany.text = bean.company
            holder.itemView.tvName.text = bean.nickName


            holder.itemView.tvLabel.text = bean.post

            holder.itemView.tvLabel.visibility = bean.isproCert()
            holder.itemView.ivVip_topic.visibility = bean.isidCert()
            holder.itemView.tvCompany.visibility = bean.isentCert()

            GlideUtil.loadAvatar(mContext, bean.imgUrl, holder.itemView.ivAvatar)

            // Targets this comment with a type "1" reply using its id as mainRemarkId, then
            // focuses the input and opens the keyboard.
            holder.itemView.remark_one_ll.setOnClickListener {
                et_Reply.hint = "回复" + bean.nickName + ":"

                remarkType = "1"
                mainRemarkId = bean.id
                et_Reply.requestFocus()
                CommonUtils.showSoftInput(et_Reply.context, et_Reply)

            }

            (holder.itemView.remark_rv.adapter as RemarkAdapter).resetNotify(bean.subRemarks)

        }
    }

    // A nested rather than inner class, so it reaches only its own context and data. It shows
    // rounded thumbnails and opens PreviewUI at the tapped position.
    class PictureGridAdapter(context: Context) :
        BaseRecyclerAdapter<String>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(mContext)
                    .inflate(R.layout.item_question_picture_grid, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
            super.onBindViewHolder(holder, bean)
            GlideUtil.loadRound(mContext, bean, holder.itemView.ivPicture, radius = 5f)

            holder.itemView.setOnClickListener {
                PreviewUI.start(mContext, datas!!, holder.adapterPosition)
            }
        }

    }
}
