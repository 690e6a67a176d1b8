/*
 * Shows the signed-in user's own answers in a pull-to-refresh list, fetched from the server ten
 * records per page. onCreate sets up the list, an empty view and a pull listener, then starts the
 * first load. Each pull calls loadMyAnswerList, whose callback replaces or appends records in the
 * inner adapter and tells the pull view whether another page exists. The adapter nests one of six
 * content layouts inside a shared reply card according to each record's type. Binding fills the
 * shared card fields, then the part specific to that type.
 */
package com.solvanex.fluentanswer.mine.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.config.divider.LinearDecoration
import com.base.library.getError
import com.base.library.showToast
import com.base.library.utils.CommonUtil
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.QuestionDetailsUIXiu
import com.solvanex.fluentanswer.app.VideoPlayerUi
import com.solvanex.fluentanswer.app.adapter.PictureGridAdapter
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.MyAnswerListBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.shihang.pulltorefresh.PullRecyclerView
import kotlinx.android.synthetic.main.item_my_question_reply.view.*
import kotlinx.android.synthetic.main.item_question_big_picture.view.*
import kotlinx.android.synthetic.main.item_question_commodity.view.*
import kotlinx.android.synthetic.main.item_question_music.view.*
import kotlinx.android.synthetic.main.item_question_pictures.view.*
import kotlinx.android.synthetic.main.item_question_txt.view.*
import kotlinx.android.synthetic.main.item_question_video.view.*
import kotlinx.android.synthetic.main.ui_layout_pullview.*

class MyReplyQuestionUI : WhiteActionBarUI() {
    // Assigned in onCreate before the pull listener is registered, so the load callback always
    // finds it initialised.
    private lateinit var adapter: MyReplyQuestionAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_layout_pullview)
        pullView.setBackgroundColor(Color.WHITE)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "我的回答")
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        pullView.swipeRecyclerView.addItemDecoration(
            LinearDecoration(this).setSize(0.5F).setColor(
                R.color.divider
            )
        )
        val empty = LayoutInflater.from(this)
            .inflate(R.layout.layout_empty, pullView, false)
        // Shown by pullView in place of the list whenever the adapter holds no records.
        empty.findViewById<TextView>(com.base.library.R.id.tvMessage).text = "您还未回答过问题"
        adapter = MyReplyQuestionAdapter(this)
        pullView.setAdapter(adapter, empty)
        // Enables both pull-down refresh and pull-up load-more; both go through the same listener.
        pullView.setPullEnable(true, true)
        // The pull view decides whether a load is a refresh and which page to request; the
        // listener only forwards both values.
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadMyAnswerList(isRefresh, page)
            }
        })
        // Triggers the initial load; it comes after setAdapter and setPullListener, which give the
        // results a listener and an adapter to land in.
        pullView.pullRefreshing(true)
    }

    /** 加载我的回答列表 */
    private fun loadMyAnswerList(isRefresh: Boolean, page: Int = 1) {
        val map = HashMap<String, Any>()
        // Uses the page number supplied by the pull view, with a fixed page size of 10.
        map["pageNo"] = page.toString()
        map["pageSize"] = (10).toString()
        // Needs a logged-in user: if loginData or its token is null, the !! throws before any
        // request is made.
        map["token"] = MyApplication.loginData?.token!!
        jsonHttp(
            HttpConfig.createUrl("http://www.server.example:8090/wenda/api/appComplaint/myAllAnswerList", map),
            null, { success, result ->
                val bean = JsonUtil.getBean(result, MyAnswerListBean::class.java)
                // Treats the load as successful only if the transport succeeded, the JSON parsed,
                // the bean passes httpCheck and it has a result; anything else takes the error
                // path.
                if (success && bean != null && bean.httpCheck() && bean.result != null) {
                    // Passing hasNext lets the pull view stop offering load-more after the last
                    // page.
                    pullView.loadFinish(isRefresh, bean.result!!.hasNext())
                    // A refresh replaces the whole list, while a later page is appended after the
                    // existing rows.
                    if (isRefresh) adapter.resetNotify(bean.result!!.records)
                    else adapter.addNotify(bean.result!!.records)
                } else {
                    val error = getError(result, bean)
                    // Resets the pull state in both cases, but shows the error toast only for a
                    // refresh, so a failed load-more does not show one.
                    pullView.loadError(isRefresh)
                    if (isRefresh) showToast(error)
                }
            }
        )
    }

    inner class MyReplyQuestionAdapter(context: Context) :
        BaseRecyclerAdapter<MyAnswerListBean.QuestionList>(context) {
        /**
         * Uses the record's type directly as the view type; a missing item maps to 0, the text
         * layout.
         */
        override fun getItemViewType(position: Int): Int = getItem(position)?.type ?: 0
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_my_question_reply, parent, false)
            // Types 0 to 5 each add their own layout into contentLayout. Any other type leaves the
            // card with an empty content area.
            when (viewType) {
                0 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_txt, view.contentLayout, true)
                1 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_big_picture, view.contentLayout, true)
                // Sets up the picture grid once per holder: three columns, 8-unit spacing, nested
                // scrolling off, and its own adapter, so binding only has to swap the data.
                2 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_pictures, view.contentLayout, true).run {
                    pictureRecycler.layoutManager = GridLayoutManager(mContext, 3)
                    pictureRecycler.addItemDecoration(
                        GridDecoration(mContext).setSize(8F, 8F)
                    )
                    pictureRecycler.isNestedScrollingEnabled = false
                    pictureRecycler.adapter = PictureGridAdapter(mContext)
                }
                3 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_commodity, view.contentLayout, true)
                4 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_video, view.contentLayout, true)
                5 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_music, view.contentLayout, true)
            }
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: MyAnswerListBean.QuestionList) {
            // Opens the question details for this answer's question id, which may be null if the
            // record has no questions object.
            holder.itemView.setOnClickListener {
                QuestionDetailsUIXiu.startUI(
                    mContext,
                    bean.questions?.id
                )
            }
            holder.itemView.tvTitle.text = bean.questions?.title
            if (bean.evaluation.isNullOrEmpty()) {
                holder.itemView.tvEvaluate.visibility = View.GONE
            } else {
                holder.itemView.tvEvaluate.visibility = View.VISIBLE
                holder.itemView.tvEvaluate.text = bean.evaluation
            }
            GlideUtil.loadAvatar(mContext, bean.imgUrl, holder.itemView.ivAvatar)
            holder.itemView.tvName.text = bean.nickName
            holder.itemView.tvCompany.text = bean.company
            holder.itemView.tvId.text = bean.post
            // The four is* fields are passed straight to setVisibility, so they must hold View
            // visibility constants.
            holder.itemView.tvId.visibility = bean.isproCert
            holder.itemView.ivVip.visibility = bean.isidCert
            holder.itemView.tvCompany.visibility = bean.isentCert
            holder.itemView.tvReward.visibility = bean.isHadRewardAmt
            // A null creation time shows as empty text.
            holder.itemView.tvDate.text = bean.createTime ?: ""

            //展示数据
            when (bean.type) {
                0 -> {
                    //文字
                    holder.itemView.tvContent.text = bean.content
                }
                1 -> {
                    //大图
                    GlideUtil.loadRound(
                        mContext,
                        "" + bean.img1Url,
                        holder.itemView.ivBigPicture,
                        5F
                    )
                }
                2 -> {
                    //图片
                    (holder.itemView.pictureRecycler.adapter as? PictureGridAdapter)
                        ?.resetNotify(bean.pictures)
                    // Sends the grid's touch events to the item view, so taps on the pictures
                    // reach the row's click listener.
                    holder.itemView.pictureRecycler.setOnTouchListener { _, event ->
                        //触摸事件交给条目处理
                        holder.itemView.onTouchEvent(event)
                    }
                }
                3 -> {
                    //商品
                    holder.itemView.goodstvName.text = bean.goodsTitle
                    holder.itemView.goodstvPrice.text = ("￥" + bean.goodsPrice)
                    GlideUtil.loadRound(mContext, bean.goodsMianUrl, holder.itemView.ivCommodity, 5F)
                }
                4 -> {
                    //视频
                    GlideUtil.load(mContext, bean.videoUrl, holder.itemView.ivVideo)
                    // The thumbnail has its own click target, which plays the video rather than
                    // opening the question.
                    holder.itemView.ivVideo.setOnClickListener {
                        VideoPlayerUi.start(mContext, bean.videoUrl)
                    }
                }
                5 -> {
                    //音频
                    if (bean.audioUrl.isNullOrEmpty()) return
                    val frameAnimation =
                        holder.itemView.item_music_iv.drawable as AnimationDrawable
                    // Creates a player for each bind only to read the clip length. It is prepared
                    // asynchronously and released in the prepared callback without ever playing,
                    // and the duration it reports is in milliseconds, passed on as a string.
                    val player = MediaPlayer()
                    player.setDataSource(bean.audioUrl)
                    player.prepareAsync()
                    player.setOnPreparedListener {
                        holder.itemView.item_music_time.text =
                            CommonUtil.time(player.duration.toString(), "mm:ss")
                        player.release()
                    }
                }
            }
        }
    }
}
