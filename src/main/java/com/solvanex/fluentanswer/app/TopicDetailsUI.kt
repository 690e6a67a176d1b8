/*
 * Shows one discussion topic: a header with the topic's author and text, followed by a paged list
 * of answers that the user can pull to refresh or scroll to extend. The pull view's load callback
 * drives getTopicAnswerList, which on every refresh also calls loadTopicInfo, so the header and
 * the first page of answers are fetched together. Each answer row is built from a shared shell
 * layout plus a content block chosen by the answer's type, and picture answers embed their own
 * three-column PictureGridAdapter. The topic title saved by the header request is later passed on
 * to the answer detail screen, and startUI supplies the ID and title extras that onCreate reads.
 */
package com.solvanex.fluentanswer.app

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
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
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.MyTopicListBean
import com.solvanex.fluentanswer.bean.TopicBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.mall.ui.PreviewUI
import com.shihang.pulltorefresh.PullRecyclerView
import kotlinx.android.synthetic.main.ui_topic_details.*

class TopicDetailsUI : WhiteActionBarUI() {

    // Created in onCreate before the pull listener is set, so every load callback can use it.
    private lateinit var adapter: MyReplyQuestionAdapter
    // Topic header placed above the answers; it stays GONE until loadTopicInfo gets a usable
    // response.
    private lateinit var headerView: View
    // Copied from the "ID" extra in onCreate and sent as the id of the topic request and to the
    // answer detail screen.
    var topicId: String? = null
    // Stays null until loadTopicInfo succeeds; row clicks pass whatever value it holds at that
    // moment.
    var title: String? = null

    // Builds the title bar, the list and its hidden header, then starts the first refresh, which
    // loads both the topic and its answers.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_topic_details)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, intent.getStringExtra("title"))
        titleHelper.showRightText(true, "参与话题")
        titleHelper?.tvRight?.setTextColor(Color.parseColor("#0bbe60"))
        // The right-hand text button sends users who are not logged in to LoginUI, and sends
        // logged-in users to the reply screen for this topic's ID.
        titleHelper?.tvRight?.setOnClickListener {
            if (MyApplication.loginData == null)
                openUI(
                    LoginUI::class.java
                )
            else
                TopicReplyPostUI.startUI(this, intent.getStringExtra("ID"))
        }
        titleHelper.setActionBarLine(true)
        topicId = intent.getStringExtra("ID")

        // A vertical list with a thin divider between rows.
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        pullView.swipeRecyclerView.addItemDecoration(
            LinearDecoration(
                this
            ).setSize(0.5f).setColor(R.color.divider)
        )
        adapter = MyReplyQuestionAdapter(this)
        pullView.adapter = adapter
        // Inflated with attachToRoot false so the list can add it itself as a header view.
        headerView = LayoutInflater.from(this).inflate(
            R.layout.ui_topic_details_head, pullView.swipeRecyclerView, false
        )
        headerView.visibility = View.GONE
        pullView.swipeRecyclerView.addHeaderView(headerView)
        pullView.setPullEnable(true, true)
        // Every refresh or page request from the pull view goes through getTopicAnswerList with
        // the page number the pull view supplies.
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                getTopicAnswerList(isRefresh, page)
            }

        })
        // Starts the first refresh on open, so the screen fills itself without a user gesture.
        pullView.pullRefreshing(true)
    }

    // Requests the topic by topicId (an empty id when it is null) and fills the header; any
    // failure shows the error text as a toast and leaves the header hidden.
    private fun loadTopicInfo() {
        val params = HashMap<String, Any>()
        params["id"] = topicId ?: ""
        jsonHttp(
            HttpConfig.createUrl("http://www.wenda.example:8090/wenda/api/appTopic/queryById", params),
            null,
            { success, data ->
                val bean = JsonUtil.getBean(data, TopicBean::class.java)
                // The header is shown only when the call succeeded, the body parsed, httpCheck
                // passed and result is present.
                if (success && bean != null && bean.httpCheck() && bean.result != null) {
                    headerView.visibility = View.VISIBLE
                    headerView.findViewById<TextView>(R.id.tvTitle).text =
                        bean.result!!.title
                    // Saved so answer rows can pass the topic title to the detail screen.
                    title = bean.result!!.title
                    headerView.findViewById<TextView>(R.id.tvContent).text =
                        bean.result!!.content
                    headerView.findViewById<TextView>(R.id.tvDate).text =
                        "发布时间：" + (bean.result?.createTime ?: "")
                    GlideUtil.loadAvatar(
                        this@TopicDetailsUI,
                        "" + bean.result!!.imgUrl,
                        headerView.findViewById(R.id.ivAvatar_iv)
                    )
                    // Tapping the author's avatar opens that user's profile.
                    headerView.findViewById<ImageView>(R.id.ivAvatar_iv).setOnClickListener {
                        UserDetailsUI.startUI(
                            this@TopicDetailsUI,
                            bean.result?.userId,
                            "1"
                        )
                    }
                    headerView.findViewById<TextView>(R.id.tvName).text =
                        bean.result?.nickName
                    headerView.findViewById<TextView>(R.id.tvCompany_head).text =
                        bean.result?.company
                    headerView.findViewById<TextView>(R.id.tvLabel).text =
                        bean.result?.post
                    // The three cert fields are assigned straight to view visibility, so they must
                    // already hold View visibility values rather than flags.
                    headerView.findViewById<TextView>(R.id.tvLabel).visibility =
                        bean.result?.isproCert!!
                    headerView.findViewById<ImageView>(R.id.ivVip_topic).visibility =
                        bean.result!!.isidCert
                    headerView.findViewById<TextView>(R.id.tvCompany_head).visibility =
                        bean.result!!.isentCert
                } else {
                    showToast(this@TopicDetailsUI, getError(this@TopicDetailsUI, data, bean))
                }
            })
    }

    /**
     * 获取话题回答列表
     */
    private fun getTopicAnswerList(isRefresh: Boolean, page: Int = 1) {
        // A refresh reloads the header as well, so pulling down updates the topic text together
        // with the first page of answers.
        if (isRefresh) loadTopicInfo()
        // Without a login token no answers are requested; the pull view is told loading finished,
        // and the header request above still runs on a refresh.
        if (MyApplication.loginData?.token == null) {
            pullView.loadFinish(true, true)
            return
        }
        val params = HashMap<String, Any>()
        // The topic ID from the intent is sent under the qusId key, with pages of 10 answers each.
        params["qusId"] = intent.getStringExtra("ID")
        params["pageNo"] = page.toString()
        params["pageSize"] = 10.toString()
        jsonHttp(
            HttpConfig.createUrl("http://www.wenda.example:8090/wenda/api/appTopic/answerList", params),
            null,
            { success, data ->
                val bean = JsonUtil.getBean(data, MyTopicListBean::class.java)
                if (success && bean != null && bean.httpCheck() && bean.result != null) {
                    // hasNext tells the pull view whether to keep allowing load-more requests.
                    pullView.loadFinish(isRefresh, bean.result!!.hasNext())
                    if (isRefresh) {
                        //刷新操作
                        adapter.resetNotify(bean.result!!.records)
                    } else {
                        //加载操作
                        adapter.addNotify(bean.result!!.records)
                    }
                } else {
                    // A failed page still ends the pull view's loading state, but only a failed
                    // refresh shows a toast; failed load-more requests stay silent.
                    val msg = getError(this@TopicDetailsUI, data, bean)
                    pullView.loadError(isRefresh)
                    if (isRefresh) {
                        showToast(this@TopicDetailsUI, msg)
                    }
                }
            })

    }

    // Inner class so row clicks can read the activity's title and topicId at click time.
    inner class MyReplyQuestionAdapter(context: Context) :
        BaseRecyclerAdapter<MyTopicListBean.MyTopic>(
            context
        ) {

        /**
         * The answer's type field doubles as the view type, so each type gets its own holders; a
         * missing item counts as type 0.
         */
        override fun getItemViewType(position: Int): Int {
            return getItem(position)?.type ?: 0
        }

        /**
         * Each row is the shared item_my_question_reply shell with a type-specific layout inflated
         * into its contentLayout frame; types outside 0 to 5 get the shell alone.
         */
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerHolder {
            val view: View =
                LayoutInflater.from(mContext).inflate(
                    R.layout.item_my_question_reply,
                    parent,
                    false
                )
            when (viewType) {
                0 -> {
                    // attachToRoot true adds the content straight into the frame, so the holder
                    // needs only the shell view.
                    LayoutInflater.from(mContext).inflate(
                        R.layout.item_question_txt,
                        view.findViewById<FrameLayout>(R.id.contentLayout),
                        true
                    )

                }
                1 -> {
                    LayoutInflater.from(mContext).inflate(
                        R.layout.item_question_big_picture,
                        view.findViewById<FrameLayout>(R.id.contentLayout),
                        true
                    )

                }
                // With attachToRoot true the returned view is the contentLayout frame itself,
                // which is why pictureRecycler can be found through it.
                2 -> {
                    val pictures = LayoutInflater.from(mContext).inflate(
                        R.layout.item_question_pictures,
                        view.findViewById<FrameLayout>(R.id.contentLayout),
                        true
                    )
                    // Three columns with 8 spacing each way; nested scrolling is off so the grid
                    // moves with the outer list instead of scrolling on its own.
                    pictures.findViewById<RecyclerView>(R.id.pictureRecycler).layoutManager =
                        GridLayoutManager(mContext, 3)
                    pictures.findViewById<RecyclerView>(R.id.pictureRecycler)
                        .addItemDecoration(GridDecoration(mContext).setSize(8f, 8f))
                    pictures.findViewById<RecyclerView>(R.id.pictureRecycler).isNestedScrollingEnabled =
                        false
                    pictureGridAdapter = PictureGridAdapter(mContext)
                    pictures.findViewById<RecyclerView>(R.id.pictureRecycler).adapter =
                        pictureGridAdapter

                }
                3 -> {
                    LayoutInflater.from(mContext).inflate(
                        R.layout.item_question_commodity,
                        view.findViewById<FrameLayout>(R.id.contentLayout),
                        true
                    )

                }
                4 -> {
                    LayoutInflater.from(mContext).inflate(
                        R.layout.item_question_video,
                        view.findViewById<FrameLayout>(R.id.contentLayout),
                        true
                    )

                }
                5 -> {
                    LayoutInflater.from(mContext).inflate(
                        R.layout.item_question_music,
                        view.findViewById<FrameLayout>(R.id.contentLayout),
                        true
                    )
                }
            }
            return RecyclerHolder(view)
        }

        /**
         * Reassigned each time a type 2 holder is created.
         */
        lateinit var pictureGridAdapter: PictureGridAdapter
        /**
         * Fills the shell from the answer, then fills the content block that matches bean.type;
         * type 3 content gets no data here.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: MyTopicListBean.MyTopic) {
            // Opens the full answer with the answer id, the topic title as last loaded and the
            // topic id.
            holder.itemView.setOnClickListener {
                TopicAnswerDetailsUI.startUI(mContext, bean.id, title, topicId)
            }
            //隐藏底部视图
            holder.itemView.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            // Both views are hidden on every bind because they belong to the shared row layout and
            // have no use on this screen.
            holder.itemView.findViewById<TextView>(R.id.tvEvaluate).visibility = View.GONE
            //来一顿赋值
            GlideUtil.loadAvatar(
                mContext,
                "" + bean.imgUrl,
                holder.itemView.findViewById(R.id.ivAvatar)
            )
            // Tapping an answerer's avatar opens that user's profile.
            holder.itemView.findViewById<ImageView>(R.id.ivAvatar).setOnClickListener {
                UserDetailsUI.startUI(mContext, bean.userId, "1")
            }
            holder.itemView.findViewById<TextView>(R.id.tvTitle).text = bean.content
            holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.nickName
            holder.itemView.findViewById<TextView>(R.id.tvCompany).text = bean.company
            holder.itemView.findViewById<TextView>(R.id.tvId).text = bean.post
            holder.itemView.findViewById<TextView>(R.id.tvId).visibility = bean.isproCert
            holder.itemView.findViewById<ImageView>(R.id.ivVip).visibility = bean.isidCert
            holder.itemView.findViewById<TextView>(R.id.tvCompany).visibility = bean.isentCert
            // The reward marker shows only when hadReward holds a non-empty value.
            if (bean.hadReward.isNullOrEmpty())
                holder.itemView.findViewById<TextView>(R.id.tvReward).visibility = View.GONE
            else holder.itemView.findViewById<TextView>(R.id.tvReward).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvDate).text = bean.createTime ?: ""
            when (bean.type) {
                0 -> {
                    holder.itemView.findViewById<TextView>(R.id.tvContent).text = bean.content
                }
                1 -> {
                    // Large single picture drawn with rounded corners of radius 5.
                    GlideUtil.loadRound(
                        mContext, bean.img1Url,
                        holder.itemView.findViewById<ImageView>(R.id.ivBigPicture), 5f
                    )
                }
                2 -> {
                    // Each holder keeps its own grid adapter; the shared field only points to the last one created
                    (holder.itemView.findViewById<RecyclerView>(R.id.pictureRecycler).adapter as PictureGridAdapter)
                        .resetNotify(bean.pictures)

                }
                4 -> {
                    // The video URL is loaded into the ImageView as the preview, and a tap opens
                    // the player with that same URL.
                    GlideUtil.load(
                        mContext,
                        bean.videoUrl,
                        holder.itemView.findViewById<ImageView>(R.id.ivVideo)
                    )
                    holder.itemView.findViewById<ImageView>(R.id.ivVideo).setOnClickListener {
                        VideoPlayerUi.start(mContext, bean.videoUrl)
                    }

                }
                // A MediaPlayer is prepared asynchronously just to read the clip length, which is
                // written into item_music_time as mm:ss before the player is released.
                5->{
                    if (!bean.audioUrl.isNullOrEmpty()) {
                        val mediaPlayer = MediaPlayer()
                        mediaPlayer.setDataSource(bean.audioUrl)
                        mediaPlayer.prepareAsync()
                        mediaPlayer.setOnPreparedListener {
                            holder.itemView.findViewById<TextView>(R.id.item_music_time).text =
                                CommonUtil.time(mediaPlayer.duration.toString(), "mm:ss")
                            mediaPlayer.release()
                        }
                    }
                }
            }
        }


    }

    // A nested class without access to the activity; it shows picture URLs in the grid of a type 2
    // answer.
    class PictureGridAdapter(context: Context) :
        BaseRecyclerAdapter<String>(context) {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerHolder {
            val view: View =
                LayoutInflater.from(mContext).inflate(R.layout.item_question_picture_grid, parent, false)
            return RecyclerHolder(view)
        }

        /**
         * Each picture is loaded with rounded corners; a tap opens the preview on the whole list,
         * starting at the tapped position.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
            super.onBindViewHolder(holder, bean)
            GlideUtil.loadRound(
                mContext, bean,
                holder.itemView.findViewById<ImageView>(R.id.ivPicture), 5f
            )
            holder.itemView.setOnClickListener {
                PreviewUI.start(mContext, datas!!, holder.adapterPosition)
            }

        }
    }

    companion object {
        /**
         * Puts the ID and title extras under the same keys that onCreate reads back.
         */
        fun startUI(context: Context, id: String?, title: String?) {
            val intent = Intent(context, TopicDetailsUI::class.java)
            intent.putExtra("ID", id)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
