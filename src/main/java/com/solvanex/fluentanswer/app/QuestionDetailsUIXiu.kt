/*
 * Shows one question and a paged list of its answers, taking the question id from the "ID" extra
 * that startUI puts on the intent. onCreate builds the title bar, the answer list and a hidden
 * header, then starts a pull refresh. Each refresh calls loadMyReplyList, which also reloads the
 * question through getQuestioninfo, so the header and the answer page come back as two separate
 * requests in either order. The header and the reply button appear only after the question loads.
 * ansbeanlist, filled by the answer request, decides whether the reply button starts a new answer
 * or edits an existing one.
 */
package com.solvanex.fluentanswer.app

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.config.divider.LinearDecoration
import com.base.library.getError
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.CommonUtil
import com.base.library.utils.DisplayUtil
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.google.android.material.card.MaterialCardView
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.MyAnswerListBean
import com.solvanex.fluentanswer.bean.QuestionInfoBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.mall.ui.GoodsDetailsUI
import com.solvanex.fluentanswer.mall.ui.PreviewUI
import com.solvanex.fluentanswer.mine.ui.ComplaintUi
import com.lqr.audio.AudioPlayManager
import com.lqr.audio.IAudioPlayListener
import com.shihang.pulltorefresh.PullRecyclerView
import kotlinx.android.synthetic.main.ui_question_details_xiu.*

import java.util.ArrayList
import java.util.HashMap

/**
 * 问题详情
 */
class QuestionDetailsUIXiu : WhiteActionBarUI() {
    /**
     * Backs the answer rows below the header; loadMyReplyList replaces its data on refresh and
     * appends to it for later pages.
     */
    private lateinit var adapter: MyReplyQuestionAdapter
    /**
     * Assigned only when the question request succeeds, so the answer adapter checks isInitialized
     * before reading yunxinid from it.
     */
    lateinit var questionInfoBean: QuestionInfoBean
    /**
     * Inflated once in onCreate and attached as the list header; each successful getQuestioninfo
     * fills its views again.
     */
    lateinit var headerView: View
    /**
     * Passed as the last argument to QuestionReplyPostEditUI.startUI when the reply button opens
     * an existing answer for editing.
     */
    val QuestionCode = 1
    lateinit var imageadapter: GoodsImageListAdapter
    private lateinit var pictureGridAdapter: PictureGridAdapter
    /**
     * Holds the records of the most recently loaded answer page that had any; it stays null until
     * such a page arrives, and an empty page leaves the previous value in place.
     */
    var ansbeanlist: List<MyAnswerListBean.QuestionList>? = null

    /**
     * The order matters: the layout must be set before the synthetic pullView is touched, and the
     * header must be added before pullRefreshing starts the first load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_question_details_xiu)
        titleHelper?.apply {
            showBack(true, 0)
            showTitle(true, "问题详情")
            showRightText(true, "投诉")
            tvRight?.apply {
                setTextColor(Color.parseColor("#0bbe60"))
            }
            // Opening a complaint requires login; with no loginData the login screen opens
            // instead.
            tvRight?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    //跳转投诉页面
                    if (MyApplication.loginData == null) {
                        openUI(LoginUI::class.java)
                    } else {
                        ComplaintUi.start(this@QuestionDetailsUIXiu);
                    }
                }
            })
            setActionBarLine(true)
        }
        // Answer rows scroll vertically, separated by 0.5-sized divider lines.
        with(pullView.swipeRecyclerView) {
            layoutManager = LinearLayoutManager(this@QuestionDetailsUIXiu)
            addItemDecoration(LinearDecoration(this@QuestionDetailsUIXiu).setSize(0.5f).setColor(R.color.divider))
        }
        adapter = MyReplyQuestionAdapter(this)
        pullView.setAdapter(adapter)
        //问题详情头部
        headerView = LayoutInflater.from(this).inflate(
            R.layout.ui_question_details_head, pullView.swipeRecyclerView, false
        )
        // Kept hidden until the question details arrive, so empty header fields never show.
        headerView.visibility = View.GONE
        //问题图片
        headerView.findViewById<RecyclerView>(R.id.imageRecycler).apply {
            // Question images stack vertically, each with a 10dp top border from the decoration.
            layoutManager = LinearLayoutManager(this@QuestionDetailsUIXiu, LinearLayoutManager.VERTICAL, false)
            headerView.findViewById<RecyclerView>(R.id.imageRecycler).addItemDecoration(
                LinearDecoration(
                    this@QuestionDetailsUIXiu
                ).setBorder(0, DisplayUtil.dp2px(10f), 0, 0)
            )
            imageadapter = GoodsImageListAdapter(this@QuestionDetailsUIXiu)
            // Nested scrolling is off so the image list moves with the outer pull list instead of
            // scrolling on its own.
            headerView.findViewById<RecyclerView>(R.id.imageRecycler).isNestedScrollingEnabled =
                false
            headerView.findViewById<RecyclerView>(R.id.imageRecycler).adapter = imageadapter
        }

        pullView.swipeRecyclerView.addHeaderView(headerView)

        // Both pull-to-refresh and load-more are enabled; the listener receives whether this is a
        // refresh and which page to load.
        pullView.setPullEnable(true, true)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, mPage: Int) {
                loadMyReplyList(isRefresh, mPage)
            }
        })
        // Starts the first refresh; onActivityResult reuses the same call to reload everything.
        pullView.pullRefreshing(true)
        //问题详情加载前隐藏回答按钮
        findViewById<TextView>(R.id.btnReply).visibility = View.GONE
    }

    /**
     * 问题详情
     */
    private fun getQuestioninfo() {
        // The question is requested by the id from the "ID" extra; if that extra is missing, the
        // value put here is null.
        val params = HashMap<String, Any?>()
        params["id"] = intent.getStringExtra("ID")
        jsonHttp(
            HttpConfig.createUrl("http://www.answers.example:8090/wenda/api/appQuestions/queryById", params),
            null, { isSuccess: Boolean, result: String ->
                val bean = JsonUtil.getBean(result, QuestionInfoBean::class.java)
                // All three conditions must hold: transport success, a parsed bean and the bean's
                // own httpCheck. Otherwise the error path runs and the header and reply button
                // stay hidden.
                if (isSuccess && bean != null && bean.httpCheck()) {
                    findViewById<TextView>(R.id.btnReply).visibility = View.VISIBLE
                    questionInfoBean = bean
                    headerView.visibility = View.VISIBLE
                    with(headerView) {
                        findViewById<TextView>(R.id.tvTitle).text = bean.result?.title
                        findViewById<TextView>(R.id.tvContent).text = bean.result?.content
                        findViewById<TextView>(R.id.details_tvReward).text =
                            "悬赏问题￥${bean.result?.rewardAmt}"
                        // The bean supplies the visibility value directly, so the reward label
                        // shows or hides according to that field.
                        findViewById<TextView>(R.id.details_tvReward).visibility =
                            bean.result!!.isHadRewardAmt

                        // The music icon's drawable is cast to AnimationDrawable. The audio
                        // listener starts its animation when playback starts and stops it on stop
                        // or completion.
                        var musicingAnim = findViewById<ImageView>(R.id.music_iv).getDrawable() as AnimationDrawable
                        findViewById<ConstraintLayout>(R.id.music_ll).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Each tap asks the shared AudioPlayManager to play the question's
                                // audio URL.
                                AudioPlayManager.getInstance().startPlay(this@QuestionDetailsUIXiu, Uri.parse(bean.result?.audioUrl),
                                    object : IAudioPlayListener {
                                        override fun onStart(uri: Uri) {
                                            musicingAnim.start()
                                        }

                                        override fun onStop(uri: Uri) {
                                            musicingAnim.stop()
                                        }

                                        override fun onComplete(uri: Uri) {
                                            musicingAnim.stop()

                                        }

                                    })
                            }
                        })
                        // With no createTime only the prefix is shown.
                        findViewById<TextView>(R.id.tvDate).text =
                            "发布时间：" + (bean.result?.createTime ?: "")
                        GlideUtil.loadAvatar(
                            this@QuestionDetailsUIXiu,
                            "${bean.result!!.imgUrl}",
                            findViewById<ImageView>(R.id.ivAvatar_iv)
                        )
                        // Tapping the author's avatar opens that user's profile, with "1" passed
                        // as the third argument.
                        findViewById<ImageView>(R.id.ivAvatar_iv).setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(v: View?) {
                                UserDetailsUI.startUI(this@QuestionDetailsUIXiu, bean.result?.userId, "1")
                            }
                        })
                        findViewById<TextView>(R.id.tvName).text = bean.result?.nickName
                        findViewById<TextView>(R.id.tvCompany).text = bean.result?.company
                        findViewById<TextView>(R.id.tvLabel).text = bean.result?.post
                        // The certification flags decide visibility directly: post label, VIP icon
                        // and company text each follow their own flag.
                        findViewById<TextView>(R.id.tvLabel).visibility = bean.result!!.isproCert
                        findViewById<ImageView>(R.id.ivVip_details).visibility =
                            bean.result!!.isidCert
                        findViewById<TextView>(R.id.tvCompany).visibility =
                            bean.result!!.isentCert
                        findViewById<MaterialCardView>(R.id.goods_ll).setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(v: View?) {
                                GoodsDetailsUI.start(this@QuestionDetailsUIXiu, bean.result?.goodsId)
                            }
                        })
                        // The reply listener is set here because it needs the loaded bean. Without
                        // login it opens LoginUI. With an empty or null ansbeanlist it starts a
                        // new answer. Otherwise it edits the first record of the latest non-empty
                        // answer page.
                        this@QuestionDetailsUIXiu.findViewById<TextView>(R.id.btnReply).setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (MyApplication.loginData == null) {
                                    openUI(LoginUI::class.java)
                                } else {
                                    if (ansbeanlist.isNullOrEmpty()) {
                                        //首次回答的问题
                                        QuestionReplyPostUI.startUI(
                                            this@QuestionDetailsUIXiu, bean.result?.id,
                                            bean.result?.title
                                        )
                                    } else {
                                        //已有回答，编辑第一条回答
                                        QuestionReplyPostEditUI.startUI(
                                            this@QuestionDetailsUIXiu, bean.result?.id,
                                            ansbeanlist!![0].id,
                                            bean.result?.title,
                                            QuestionCode
                                        )
                                    }
                                }
                            }

                        })
                        //问题的视频
                        if (bean.result?.videoUrl.isNullOrEmpty()) {
                            // No video URL hides the whole video block. When a URL exists, the URL
                            // is loaded into the rounded thumbnail, and tapping the thumbnail
                            // opens the video player.
                            headerView.findViewById<ConstraintLayout>(R.id.video_ll).visibility =
                                View.GONE
                        } else {
                            GlideUtil.loadRound(
                                this@QuestionDetailsUIXiu,
                                bean.result?.videoUrl,
                                findViewById<ImageView>(R.id.ivVideo),
                                5f
                            )
                            findViewById<ImageView>(R.id.ivVideo).setOnClickListener(object :
                                View.OnClickListener {
                                override fun onClick(v: View?) {
                                    VideoPlayerUi.start(this@QuestionDetailsUIXiu, bean.result?.videoUrl)
                                }
                            })
                        }
                        //问题的音频
                        if (bean.result?.audioUrl.isNullOrEmpty()) {
                            // The music click listener was already attached above, but with no
                            // audio URL the block is hidden, so it cannot be tapped.
                            headerView.findViewById<ConstraintLayout>(R.id.music_ll).visibility =
                                View.GONE
                        }
                        //问题的商品
                        if (bean.result?.goodsId.isNullOrEmpty()) {
                            // Without a goods id the goods card is hidden. With one, the card
                            // shows title, price and main image, and its click listener opens the
                            // goods page.
                            headerView.findViewById<MaterialCardView>(R.id.goods_ll).visibility =
                                View.GONE
                        } else {
                            findViewById<TextView>(R.id.goodstvName).text =
                                bean.result?.goodsTitle
                            findViewById<TextView>(R.id.goodstvPrice).text =
                                "￥" + bean.result?.goodsPrice
                            GlideUtil.loadRound(
                                this@QuestionDetailsUIXiu,
                                bean.result?.goodsMianUrl,
                                findViewById<ImageView>(R.id.ivCommodity),
                                5f
                            )
                        }
                        // Collects up to three image URLs in img1, img2, img3 order and skips
                        // empty ones. For example, img1 and img3 set with img2 empty gives a
                        // two-item list, and all three empty gives an empty list.
                        val list: ArrayList<String> = ArrayList()
                        bean.result!!.img1Url.apply {
                            if (!this.isNullOrEmpty())
                                list.add(this)
                        }
                        bean.result!!.img2Url.apply {
                            if (!this.isNullOrEmpty())
                                list.add(this)
                        }
                        bean.result!!.img3Url.apply {
                            if (!this.isNullOrEmpty()) {
                                list.add(this)
                            }
                        }
                        // resetNotify replaces the previous images, so repeated refreshes do not
                        // duplicate them.
                        imageadapter.resetNotify(list)

                        // A separate MediaPlayer is prepared asynchronously only to read the audio
                        // length. Its duration in milliseconds is formatted by CommonUtil with the
                        // "mm:ss" pattern, and the player is released inside the prepared
                        // callback.
                        bean.result?.audioUrl?.apply {
                            if (!this.isNullOrEmpty()) {
                                val player = MediaPlayer()
                                player.setDataSource(this)
                                player.prepareAsync()
                                player.setOnPreparedListener {
                                findViewById<TextView>(R.id.music_time).text =
                                    CommonUtil.time(player.duration.toString(), "mm:ss")
                                player.release()
                                }
                            }
                        }

                    }
                } else {
                    // On failure the error is shown and the header keeps whatever state it had
                    // before this request.
                    showError(result, bean)
                }
            })
    }

    /**
     * Stops any question audio started from the header so playback does not outlive the screen.
     */
    override fun onDestroy() {
        AudioPlayManager.getInstance()
            .stopPlay() //关闭语音
        super.onDestroy()

    }

    /**
     * 问题的回答列表
     */
    private fun loadMyReplyList(isRefresh: Boolean, mPage: Int = 1) {
        // Only refreshes reload the question details; load-more pages fetch answers alone.
        if (isRefresh) {
            getQuestioninfo()
        }
        val data = MyApplication.loginData
        val token = data?.getToken()
        // Without a login token the list is marked finished with no further pages and no answer
        // request is sent. The question details were still requested above.
        if (token == null) {
            pullView.loadFinish(true, true);
            return;
        }

        val params = HashMap<String, Any?>();
        params["token"] = token;
        params["qusId"] = intent.getStringExtra("ID");
        // mPage comes from the pull view, and pages hold 10 answers each.
        params["pageNo"] = mPage.toString()//当前页码
        params["pageSize"] = 10.toString()

        jsonHttp(
            HttpConfig.createUrl("http://www.answers.example:8090/wenda/api/appComplaint/answerList", params),
            null, { isSuccess: Boolean, result: String ->
                val bean = JsonUtil.getBean(result, MyAnswerListBean::class.java)
                // Success also requires a non-null result, because the page's records and hasNext
                // are read from it.
                if (isSuccess && bean != null && bean.httpCheck() && bean.result != null) {
                    // hasNext tells the pull view whether load-more should ask for another page.
                    pullView.loadFinish(isRefresh, bean.result!!.hasNext())
                    if (isRefresh) {
                        adapter.resetNotify(bean.result!!.records)
                    } else {
                        adapter.addNotify(bean.result!!.records)
                    }
                    //回答列表
                    if (bean.result!!.records?.isNotEmpty() == true) {
                        findViewById<TextView>(R.id.btnReply).text = "继续回答"
                        ansbeanlist = bean.result!!.records
                    }
                } else {
                    // Every failure marks the pull view as errored, but only refresh failures show
                    // the message as a toast.
                    val msg = getError(result, bean)
                    pullView.loadError(isRefresh)
                    if (isRefresh)
                        showToast(msg)
                }
            });

    }


    companion object {
        /**
         * Any caller opens this screen through here; the id is stored under "ID", which both
         * requests read.
         */
        fun startUI(context: Context, id: String?) {
            val intent = Intent(context, QuestionDetailsUIXiu::class.java)
            intent.putExtra("ID", id)
            context.startActivity(intent)
        }
    }

    /**
     * 问题回答列表
     */
    inner class MyReplyQuestionAdapter(context: Context) :
        BaseRecyclerAdapter<MyAnswerListBean.QuestionList>(context) {
        lateinit var pictureGridAdapter: PictureGridAdapter
        /**
         * A null item or null type falls back to type 0, the text layout.
         */
        override fun getItemViewType(position: Int): Int {
            val bean: MyAnswerListBean.QuestionList? = getItem(position)
            return bean?.type ?: 0
        }

        /**
         * Every row first inflates the shared answer shell. The type-specific content is then
         * inflated straight into its contentLayout frame. A type outside 0 to 5 leaves that frame
         * empty.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val itemView =
                LayoutInflater.from(mContext).inflate(
                    R.layout.item_my_question_reply, parent, false
                )
            when (viewType) {
                0 -> LayoutInflater.from(mContext)
                    .inflate(
                        R.layout.item_question_txt,
                        itemView.findViewById<FrameLayout>(R.id.contentLayout),
                        true
                    )
                1 -> LayoutInflater.from(mContext).inflate(
                    R.layout.item_question_big_picture,
                    itemView.findViewById<FrameLayout>(R.id.contentLayout),
                    true
                )
                // Type 2 rows get their own 3-column grid with 8-size spacing and a fresh
                // PictureGridAdapter. onBindViewHolder later reads that adapter back from the
                // recycler.
                2 -> {
                    LayoutInflater.from(mContext)
                        .inflate(
                            R.layout.item_question_pictures,
                            itemView.findViewById<FrameLayout>(R.id.contentLayout),
                            true
                        )
                    itemView.findViewById<RecyclerView>(R.id.pictureRecycler).apply {
                        layoutManager = GridLayoutManager(mContext, 3)
                        itemView.findViewById<RecyclerView>(R.id.pictureRecycler).addItemDecoration(
                            GridDecoration(
                                mContext
                            ).setSize(8f, 8f)
                        )
                        itemView.findViewById<RecyclerView>(R.id.pictureRecycler).isNestedScrollingEnabled =
                            false
                        pictureGridAdapter =
                            PictureGridAdapter(
                                mContext
                            )
                        itemView.findViewById<RecyclerView>(R.id.pictureRecycler).adapter = pictureGridAdapter
                    }
                }
                3 -> LayoutInflater.from(mContext).inflate(
                    R.layout.item_question_commodity,
                    itemView.findViewById<FrameLayout>(R.id.contentLayout),
                    true
                )
                4 -> LayoutInflater.from(mContext)
                    .inflate(
                        R.layout.item_question_video,
                        itemView.findViewById<FrameLayout>(R.id.contentLayout),
                        true
                    )
                5 -> {
                    LayoutInflater.from(mContext)
                        .inflate(
                            R.layout.item_question_music,
                            itemView.findViewById<FrameLayout>(R.id.contentLayout),
                            true
                        )
                }
            }
            return RecyclerHolder(itemView)
        }

        /**
         * Tapping a row opens the answer details. The yunxinid is passed only once the question
         * has loaded; before that, null is passed.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: MyAnswerListBean.QuestionList) {
            holder.itemView.setOnClickListener {
                AnswerDetailsUI.startUI(mContext, bean.id, if (::questionInfoBean.isInitialized) questionInfoBean.result?.yunxinid else null)
            }
            holder.itemView.apply {
                // The title text is set further down but stays hidden in this list.
                findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
                GlideUtil.loadAvatar(mContext, "${bean.imgUrl}", findViewById<ImageView>(R.id.ivAvatar))
                findViewById<ImageView>(R.id.ivAvatar).setOnClickListener {
                    UserDetailsUI.startUI(mContext, bean.userId, "1")
                }
                findViewById<TextView>(R.id.tvTitle).text = bean.questions?.title
                findViewById<TextView>(R.id.tvName).text = bean.nickName
                findViewById<TextView>(R.id.tvCompany).text = bean.company
                findViewById<TextView>(R.id.tvId).text = bean.post
                // As in the header, the certification flags from the answer bean act directly as
                // visibility values.
                findViewById<TextView>(R.id.tvId).visibility = bean.isproCert
                findViewById<ImageView>(R.id.ivVip).visibility = bean.isidCert
                findViewById<TextView>(R.id.tvCompany).visibility = bean.isentCert
                //评价
                if (bean.evaluation.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tvEvaluate).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tvEvaluate).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvEvaluate).text = bean.evaluation
                }
                //悬赏问题标识
                if (bean.hadReward.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tvReward).visibility = View.GONE
                }
                if (bean.hadReward != null) {
                    if (bean.hadReward == "0") {
                        findViewById<TextView>(R.id.tvReward).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tvReward).visibility = View.VISIBLE
                    }
                }
                //时间
                findViewById<TextView>(R.id.tvDate).text = bean.createTime ?: ""
            }
            // This part binds the type-specific content. Type 3 rows get no extra binding here.
            when (bean.type) {
                0 -> {
                    holder.itemView.apply {
                        findViewById<TextView>(R.id.tvContent).text = bean.content
                    }
                }
                1 -> {
                    holder.itemView.apply {
                        GlideUtil.loadRound(
                            mContext,
                            "${bean.img1Url}",
                            findViewById<ImageView>(R.id.ivBigPicture),
                            5f
                        )

                    }
                }
                2 -> {
                    (holder.itemView.findViewById<RecyclerView>(R.id.pictureRecycler).adapter as PictureGridAdapter).resetNotify(bean.pictures)
                }
                3 -> {
                }
                4 -> {
                    //回答的视频
                    bean.videoUrl.apply {
                        // The video URL itself is handed to GlideUtil.load to produce the
                        // thumbnail.
                        GlideUtil.load(mContext, this, holder.itemView.findViewById<ImageView>(R.id.ivVideo))
                    }
                }
                5 -> {
                    val musicingAnim =
                        holder.itemView.findViewById<ImageView>(R.id.item_music_iv).getDrawable() as AnimationDrawable
                    // As in the header, a throwaway MediaPlayer reads the audio duration and
                    // writes it as "mm:ss" into this row. It is released once prepared.
                    if (!bean.audioUrl.isNullOrEmpty()) {
                        val player = MediaPlayer()
                        player.setDataSource(bean.audioUrl)
                        player.prepareAsync()
                        player.setOnPreparedListener { player ->
                            holder.itemView.findViewById<TextView>(R.id.item_music_time).text =
                                CommonUtil.time(
                                    player.duration.toString(),
                                    "mm:ss"
                                )
                            player.release()
                        }
                    }
                }
            }


        }
    }

    /**
     * A grid cell for answer pictures. Tapping a cell opens the preview with the whole list,
     * starting at the tapped item.
     */
    class PictureGridAdapter(context: Context) : BaseRecyclerAdapter<String>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(mContext).inflate(
                    R.layout.item_question_picture_grid, parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
            super.onBindViewHolder(holder, bean)
            GlideUtil.loadRound(mContext, bean, holder.itemView.findViewById<ImageView>(R.id.ivPicture), 5f)
            holder.itemView.setOnClickListener {
                // adapterPosition is read at click time, so it reflects the item's current place
                // in the list.
                PreviewUI.start(mContext, datas!!, holder.adapterPosition)
            }
        }
    }

    /**
     * 问题图片列表
     */
    inner class GoodsImageListAdapter(context: Context) : BaseRecyclerAdapter<String>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(mContext).inflate(
                    R.layout.item_question_big_picture_heade, parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
            GlideUtil.loadRound(mContext, bean, holder.itemView.findViewById<ImageView>(R.id.ivBigPicture), 5f)
            holder.itemView.setOnClickListener {
                PreviewUI.start(mContext, datas!!, holder.adapterPosition)
            }
        }
    }

    /**
     * Any screen returning RESULT_OK, whatever its request code, triggers a full refresh. That
     * reloads the question details and the first answer page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            pullView.pullRefreshing(true)
        }
    }
}
