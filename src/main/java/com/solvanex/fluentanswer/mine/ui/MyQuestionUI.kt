/*
 * Shows the signed-in user's own questions as a paged, pull-to-refresh list, and can announce an
 * awards message in a custom toast when the screen opens. onCreate wires the PullRecyclerView, its
 * empty view and MyQuestionAdapter, and routes every load request to loadMyQuestionList. That
 * method fetches one page of ten records and either replaces or appends the adapter data. The
 * record's type field is the view type: it picks both the sub-layout inflated into contentLayout
 * and the bind branch that fills it, so the two when blocks must stay in step.
 */
package com.solvanex.fluentanswer.mine.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.solvanex.fluentanswer.app.MyQuestionDetailsUIXiu
import com.solvanex.fluentanswer.app.VideoPlayerUi
import com.solvanex.fluentanswer.app.adapter.PictureGridAdapter
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.QuestionListBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.shihang.pulltorefresh.PullRecyclerView
import kotlinx.android.synthetic.main.item_my_question.view.*
import kotlinx.android.synthetic.main.item_question_big_picture.view.*
import kotlinx.android.synthetic.main.item_question_commodity.view.*
import kotlinx.android.synthetic.main.item_question_music.view.*
import kotlinx.android.synthetic.main.item_question_pictures.view.*
import kotlinx.android.synthetic.main.item_question_txt.view.*
import kotlinx.android.synthetic.main.item_question_video.view.*
import kotlinx.android.synthetic.main.ui_layout_pullview.*

class MyQuestionUI : WhiteActionBarUI() {
    companion object {
        /**
         * Opens this screen, carrying awards under the "Awards" extra; that key must match the one
         * onCreate reads. A null awards value means no toast on arrival.
         */
        fun startUI(context: Context, awards: String? = null) {
            var intent = Intent(context, MyQuestionUI::class.java)
            intent.putExtra("Awards", awards)
            context.startActivity(intent)
        }
    }

    // Keeps the awards toast so a later show in this activity reuses the already inflated view.
    private var myToast: Toast? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_layout_pullview)
        (findViewById<PullRecyclerView>(R.id.pullView)).setBackgroundColor(Color.WHITE)
        val context = this

        // Plain launches have no extra, which yields null and skips the toast entirely.
        val awards = intent.getStringExtra("Awards")
        if (awards != null) {
            if (myToast == null) {
                myToast = Toast(context)
                // The custom layout's tv_1 view receives the awards text; the toast is centered
                // and long.
                var itemView = View.inflate(context, R.layout.awards_toast_ui, null)
                myToast!!.setGravity(Gravity.CENTER, 0, 0)
                myToast!!.duration = Toast.LENGTH_LONG
                myToast!!.view = itemView
                var tvContent = itemView.findViewById(R.id.tv_1) as TextView

                tvContent.text = awards
                myToast!!.show()
            } else {
                myToast!!.show()
            }
        }

        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "我的提问")

        // Vertical list with half-size dividers in the divider color.
        pullView.getSwipeRecyclerView().layoutManager = LinearLayoutManager(context)
        pullView.getSwipeRecyclerView().addItemDecoration(
            LinearDecoration(context).setSize(0.5f)
                .setColor(R.color.divider)
        )
        // Inflated against pullView without attaching, so its layout params resolve while pullView
        // itself decides when to show it for an empty list.
        val empty = LayoutInflater.from(context)
            .inflate(R.layout.layout_empty, pullView, false)
        empty.findViewById<TextView>(com.base.library.R.id.tvMessage).text = "您未发布过问题"
        // adapter is lateinit and must be assigned here, before setAdapter and before any load
        // callback touches it.
        adapter = MyQuestionAdapter(context)
        pullView.setAdapter(adapter, empty)
        // Enables both pull-down refresh and pull-up load-more.
        pullView.setPullEnable(true, true)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadMyQuestionList(isRefresh, page)
            }

        })
        // Requests the first refresh so the list fills without a user gesture.
        pullView.pullRefreshing(true)
    }

    private lateinit var adapter: MyQuestionAdapter//我的提问列表

    // Sends pageNo, a fixed pageSize of 10 and the login token as query parameters, so it expects
    // loginData with a token to be present.
    private fun loadMyQuestionList(isRefresh: Boolean, page: Int = 1) {
        val params = HashMap<String, Any>()
        params["pageNo"] = page.toString()
        params["pageSize"] = 10.toString()
        params["token"] = MyApplication.loginData?.token!!
        jsonHttp(HttpConfig.createUrl("http://api.service.example:8090/wenda/api/appQuestions/myList", params), null, { isSuccess, result ->
            val bean = JsonUtil.getBean(result, QuestionListBean::class.java)
            // Network failure, unparsable JSON, a failed httpCheck and a missing result all take
            // this path. pullView is told the load failed, but the message is toasted only on
            // refresh, so load-more errors stay silent.
            if (!isSuccess || bean == null || !bean.httpCheck() || bean.result == null) {
                var errorMsg = getError(result, bean)
                pullView.loadError(isRefresh)
                if (isRefresh) {
                    showToast(errorMsg)
                }
                return@jsonHttp
            }
            // hasNext tells pullView whether more pages remain. Example: a refresh of page 1
            // replaces the list via resetNotify, and a later page 2 appends via addNotify.
            pullView.loadFinish(isRefresh, bean.result!!.hasNext())
            if (isRefresh) {
                adapter.resetNotify(bean.result!!.records)
            } else {
                adapter.addNotify(bean.result!!.records)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    inner class MyQuestionAdapter(context: Context) :
        BaseRecyclerAdapter<QuestionListBean.QuestionList>(context) {

        /**
         * A missing item falls back to 0, the text layout.
         */
        override fun getItemViewType(position: Int): Int {
            val data = getItem(position)
            return data?.type ?: 0
        }

        /**
         * Every row shares item_my_question for the title, date and reward. Type content goes into
         * contentLayout: 0 text, 1 big picture, 2 picture grid, 3 commodity, 4 video, 5 music. Any
         * other type leaves contentLayout empty.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val rootView =
                LayoutInflater.from(mContext).inflate(R.layout.item_my_question, parent, false)
            when (viewType) {
                0 -> {
                    LayoutInflater.from(mContext)
                        .inflate(R.layout.item_question_txt, rootView.findViewById(R.id.contentLayout), true)
                }
                1 -> {
                    LayoutInflater.from(mContext)
                        .inflate(R.layout.item_question_big_picture, rootView.findViewById(R.id.contentLayout), true)
                }
                2 -> {
                    val pictureLayout = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_question_pictures, rootView.findViewById(R.id.contentLayout), true)
                    // The grid is configured once per holder: three columns, 8 spacing, and nested
                    // scrolling off so the outer list scrolls smoothly. Its adapter is created
                    // here and only filled at bind time.
                    pictureLayout.findViewById<RecyclerView>(R.id.pictureRecycler).apply {
                        layoutManager = GridLayoutManager(mContext, 3)
                        addItemDecoration(
                            GridDecoration(mContext)
                                .setSize(8f, 8f)
                        )
                        isNestedScrollingEnabled = false
                        adapter = PictureGridAdapter(mContext)
                    }
                }
                5 -> {
                    LayoutInflater.from(mContext)
                        .inflate(R.layout.item_question_music, rootView.findViewById(R.id.contentLayout), true)
                }
                4 -> {
                    LayoutInflater.from(mContext)
                        .inflate(R.layout.item_question_video, rootView.findViewById(R.id.contentLayout), true)
                }
                3 -> {
                    LayoutInflater.from(mContext).inflate(
                        R.layout.item_question_commodity,
                        rootView.findViewById(R.id.contentLayout),
                        true
                    )
                }
                else -> {

                }
            }
            return RecyclerHolder(rootView)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: QuestionListBean.QuestionList) {

            // The reward label's visibility comes directly from isHadRewardAmt, used as a View
            // visibility value.
            holder.itemView.tvReward.text = "悬赏问题￥${bean.rewardAmt}"
            holder.itemView.tvReward.visibility = bean.isHadRewardAmt
            // A tap anywhere on the row opens the details screen for this question id.
            holder.itemView.setOnClickListener {
                MyQuestionDetailsUIXiu.startUI(mContext, bean.id)
            }
            holder.itemView.tvTitle.text = bean.title
            holder.itemView.tvDate.text = bean.createTime ?: ""
            // These cases must match onCreateViewHolder, because the synthetic views exist only in
            // the sub-layout inflated for the same type.
            when (bean.type) {
                0 -> {
                    holder.itemView.tvContent.text = bean.content
                }
                1 -> {
                    GlideUtil.loadRound(mContext, "${bean.img1Url}", holder.itemView.ivBigPicture, 5f)
                }
                2 -> {
                    // The safe cast skips the update if the grid holds some other adapter.
                    holder.itemView.pictureRecycler.apply {
                        (adapter as? PictureGridAdapter)?.resetNotify(bean.pictures)
                        // 图片列表的触摸事件交给条目处理，使点击能打开详情
                        setOnTouchListener { view, motionEvent ->
                            holder.itemView.onTouchEvent(motionEvent)
                        }
                    }
                }
                3 -> {
                    holder.itemView.goodstvName.text = bean.goodsTitle
                    holder.itemView.goodstvPrice.text = "￥" + bean.goodsPrice
                    GlideUtil.loadRound(mContext, bean.goodsMianUrl, holder.itemView.ivCommodity, 5f)
                    holder.itemView.tvContent_goods.text = bean.content
                }
                4 -> {
                    // Shows a thumbnail from the video URL; tapping it opens the player with that
                    // same URL.
                    GlideUtil.load(mContext, "${bean.videoUrl}", holder.itemView.ivVideo)
                    holder.itemView.ivVideo.setOnClickListener {
                        VideoPlayerUi.start(mContext, bean.videoUrl)
                    }
                }
                5 -> {
                    // The drawable is cast from the music layout's icon, so that icon must be an
                    // AnimationDrawable.
                    var animation = holder.itemView.item_music_iv.drawable as AnimationDrawable
                    if (!bean.audioUrl.isNullOrEmpty()) {
                        // 预加载音频以显示时长
                        val mediaPlayer = MediaPlayer()
                        mediaPlayer.setDataSource(bean.audioUrl)
                        mediaPlayer.prepareAsync()
                        mediaPlayer.setOnPreparedListener() {
                            holder.itemView.item_music_time.text = CommonUtil.time(mediaPlayer.duration.toString(), "mm:ss")
                            mediaPlayer.release()
                        }
                    }
                }
            }
        }
    }
}
