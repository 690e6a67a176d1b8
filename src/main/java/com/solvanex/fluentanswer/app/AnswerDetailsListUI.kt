/*
 * Shows a paged, pull-to-refresh list of the answers to one question, opened through startUI with
 * the question id and a yunxinid as intent extras. onCreate sets up the PullRecyclerView and its
 * adapter, then starts a refresh. The pull listener calls loadMyReplyList with a page number, and
 * the parsed records either replace or extend the adapter's data. MyReplyQuestionAdapter picks a
 * row layout from each answer's type and fills it; picture rows nest a PictureGridAdapter that
 * opens a full preview. onDestroy stops the shared AudioPlayManager before the screen goes away.
 */
package com.solvanex.fluentanswer.app

import android.content.Context
import android.content.Intent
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
import com.solvanex.fluentanswer.bean.MyAnswerListBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.mall.ui.PreviewUI
import com.lqr.audio.AudioPlayManager
import com.shihang.pulltorefresh.PullRecyclerView

class AnswerDetailsListUI : WhiteActionBarUI() {

    /**
     * Created in onCreate before the pull listener is attached, so every load callback finds it
     * initialised.
     */
    private lateinit var adapter: MyReplyQuestionAdapter

    companion object {
        /**
         * The "ID" and "yunxinid" extras are read back by loadMyReplyList and by each row's click
         * handler. Both may be null and are passed on unchanged.
         */
        fun startUI(context: Context, id: String?, yunxinid: String?) {
            val intent = Intent(context, AnswerDetailsListUI::class.java)
            intent.putExtra("ID", id)
            intent.putExtra("yunxinid", yunxinid)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_answer_details)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "回答列表")
        titleHelper.setActionBarLine(true)
        // The shared layout's reply button is hidden, so this screen only lists answers.
        findViewById<TextView>(R.id.btnReply).visibility = View.GONE
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.layoutManager =
            LinearLayoutManager(this)
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
            .addItemDecoration(LinearDecoration(this).setSize(0.5f).setColor(R.color.divider))
        adapter = MyReplyQuestionAdapter(this)
        findViewById<PullRecyclerView>(R.id.pullView).setAdapter(adapter)
        // Enables both pull-down refresh and load-more. The listener then receives an isRefresh
        // flag and a page number for each request.
        findViewById<PullRecyclerView>(R.id.pullView).setPullEnable(true, true)
        findViewById<PullRecyclerView>(R.id.pullView).setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadMyReplyList(isRefresh, page)
            }
        })
        // Called last, after the adapter and listener are attached, to begin the first refresh.
        findViewById<PullRecyclerView>(R.id.pullView).pullRefreshing(true)
    }

    /**
     * Without a login token no request is sent. The pull view is closed at once as a refresh with
     * no further pages.
     */
    private fun loadMyReplyList(isRefresh: Boolean, page: Int = 1) {
        if (MyApplication.loginData?.token == null) {
            findViewById<PullRecyclerView>(R.id.pullView).loadFinish(true, true)
            return
        }
        // Query parameters are the yunxinid and question id extras, the page number as a string
        // and a fixed page size of 10. For example, page 3 sends pageNo=3 and pageSize=10.
        val map = HashMap<String, Any>()
        map["yunxinid"] = intent.getStringExtra("yunxinid")
        map["qusId"] = intent.getStringExtra("ID")
        map["pageNo"] = page.toString()
        map["pageSize"] = 10.toString()
        val httpUrl = HttpConfig.createUrl("http://app-server.example:8090/wenda/api/appComplaint/getAnswerByQusIdList", map)
        jsonHttp(
            httpUrl,
            null,
            { success, result ->
                val bean = JsonUtil.getBean(result, MyAnswerListBean::class.java)
                // A load counts as successful only when the transport succeeded, JSON parsing gave
                // a bean, httpCheck passed and result is non-null. Anything else falls to the
                // error branch.
                if (success && bean != null && bean.httpCheck() && bean.result != null) {
                    // hasNext tells the pull view whether a further load-more is possible after
                    // this page.
                    findViewById<PullRecyclerView>(R.id.pullView).loadFinish(isRefresh, bean.result!!.hasNext())
                    // A refresh replaces the whole list, while later pages are appended to it.
                    if (isRefresh) {
                        adapter.resetNotify(bean.result!!.records)
                    } else {
                        adapter.addNotify(bean.result!!.records)
                    }
                } else {
                    // Only a failed refresh shows a toast. A failed load-more only reports the
                    // error to the pull view.
                    val error = getError(result, bean)
                    findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
                    if (isRefresh) {
                        showToast(error)
                    }
                }
            }
        )
    }

    /**
     * Stops the process-wide audio player first, so playback does not continue after the screen is
     * destroyed.
     */
    override fun onDestroy() {
        AudioPlayManager.getInstance().stopPlay() // 停止播放
        super.onDestroy()
    }

    /**
     * An inner class, so row click handlers can read the activity's intent extras.
     */
    inner class MyReplyQuestionAdapter(context: Context) :
        BaseRecyclerAdapter<MyAnswerListBean.QuestionList>(context) {

        /**
         * Reassigned each time a picture row is created, so it holds only the latest one. Binding
         * therefore looks up each row's own adapter from its RecyclerView instead.
         */
        lateinit var pictureGridAdapter: PictureGridAdapter

        /**
         * The view type is the answer's type, and a missing item falls back to 0, the text layout.
         */
        override fun getItemViewType(position: Int): Int {
            val data = getItem(position)
            return data?.type ?: 0
        }

        /**
         * Every row inflates the common answer layout, then adds a type-specific layout into
         * contentLayout. A type outside 0–5 leaves that area empty.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val item = LayoutInflater.from(mContext).inflate(R.layout.item_my_question_reply, parent, false)
            if (viewType == 0) {
                LayoutInflater.from(mContext).inflate(R.layout.item_question_txt, item.findViewById<FrameLayout>(R.id.contentLayout), true)
            } else if (viewType == 1) {
                LayoutInflater.from(mContext).inflate(R.layout.item_question_big_picture, item.findViewById<FrameLayout>(R.id.contentLayout), true)
            } else if (viewType == 2) {
                val layout = LayoutInflater.from(mContext).inflate(R.layout.item_question_pictures, item.findViewById<FrameLayout>(R.id.contentLayout), true)
                // A three-column grid with 8-unit spacing. Nested scrolling is off so the grid
                // moves with the outer list rather than scrolling on its own.
                layout.findViewById<RecyclerView>(R.id.pictureRecycler).layoutManager = GridLayoutManager(mContext, 3)
                layout.findViewById<RecyclerView>(R.id.pictureRecycler)
                    .addItemDecoration(GridDecoration(mContext).setSize(8f, 8f))
                layout.findViewById<RecyclerView>(R.id.pictureRecycler).isNestedScrollingEnabled = false
                // Each picture row gets its own grid adapter, attached to that row's RecyclerView.
                pictureGridAdapter = PictureGridAdapter(mContext)
                layout.findViewById<RecyclerView>(R.id.pictureRecycler).adapter = pictureGridAdapter
            } else if (viewType == 3) {
                LayoutInflater.from(mContext).inflate(R.layout.item_question_commodity, item.findViewById<FrameLayout>(R.id.contentLayout), true)
            } else if (viewType == 4) {
                LayoutInflater.from(mContext).inflate(R.layout.item_question_video, item.findViewById<FrameLayout>(R.id.contentLayout), true)
            } else if (viewType == 5) {
                LayoutInflater.from(mContext).inflate(R.layout.item_question_music, item.findViewById<FrameLayout>(R.id.contentLayout), true)
            }
            return RecyclerHolder(item)
        }


        /**
         * Views are found again on every bind because RecyclerHolder is used here without cached
         * view references.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: MyAnswerListBean.QuestionList) {
            holder.itemView.setOnClickListener {
                // Opens the single-answer screen for this answer's id, forwarding the same
                // yunxinid.
                AnswerDetailsUI.startUI(mContext, bean.id, intent.getStringExtra("yunxinid"))
            }
            // The title view is hidden, even though its text is still set below.
            holder.itemView.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            // Appending to a StringBuilder turns imgUrl into a non-null String before it is handed
            // to the loader.
            GlideUtil.loadAvatar(
                mContext,
                StringBuilder().append(bean.imgUrl).toString(),
                holder.itemView.findViewById<ImageView>(R.id.ivAvatar)
            )
            holder.itemView.findViewById<ImageView>(R.id.ivAvatar).setOnClickListener {
                // A tap on the avatar opens the answerer's profile with a fixed second argument of
                // "1".
                UserDetailsUI.startUI(mContext, bean.userId, "1")
            }
            holder.itemView.findViewById<TextView>(R.id.tvTitle).text = bean.questions?.title
            holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.nickName
            holder.itemView.findViewById<TextView>(R.id.tvCompany).text = bean.company
            holder.itemView.findViewById<TextView>(R.id.tvId).text = bean.post
            // The three certification checks return View visibility values, which decide whether
            // the post, VIP badge and company are shown.
            holder.itemView.findViewById<TextView>(R.id.tvId).visibility = bean.isproCert()
            holder.itemView.findViewById<ImageView>(R.id.ivVip).visibility = bean.isidCert()
            holder.itemView.findViewById<TextView>(R.id.tvCompany).visibility = bean.isentCert()
            // The evaluation label is shown only when evaluation has text. Otherwise it is hidden
            // so no empty label remains.
            if (bean.evaluation.isNullOrEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.tvEvaluate).visibility = View.GONE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tvEvaluate).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvEvaluate).text = bean.evaluation
            }
            // Only the reward label's visibility is toggled; its text comes from the layout.
            if (bean.hadReward.isNullOrEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.tvReward).visibility = View.GONE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tvReward).visibility = View.VISIBLE
            }
            holder.itemView.findViewById<TextView>(R.id.tvDate).text = bean.createTime ?: ""
            // Content binding depends on type. Type 3 rows keep the commodity layout without any
            // data bound here.
            if (bean.type == 0) {
                holder.itemView.findViewById<TextView>(R.id.tvContent).text = bean.content
            } else if (bean.type == 1) {
                GlideUtil.loadRound(mContext, StringBuilder().append(bean.img1Url).toString()
                    , holder.itemView.findViewById<ImageView>(R.id.ivBigPicture), 5f
                )
            } else if (bean.type == 2) {
                // each picture row owns its own grid adapter
                (holder.itemView.findViewById<RecyclerView>(R.id.pictureRecycler).adapter as PictureGridAdapter)
                    .resetNotify(bean.pictures)
            } else if (bean.type == 4) {
                val video = bean.videoUrl
                // The video URL itself is given to the image loader for the preview. A tap starts
                // the full player with the same URL.
                GlideUtil.load(mContext, video, holder.itemView.findViewById(R.id.ivVideo))
                holder.itemView.findViewById<ImageView>(R.id.ivVideo).setOnClickListener {
                    VideoPlayerUi.start(mContext, bean.videoUrl)
                }
            } else if (bean.type == 5) {
                // Rows without an audio URL keep whatever time text the layout or an earlier bind
                // left there.
                if (!bean.audioUrl.isNullOrEmpty()) {
                    // the player is only used to read the audio duration
                    val mp: MediaPlayer = MediaPlayer()
                    mp.setDataSource(bean.audioUrl)
                    mp.prepareAsync()
                    // The duration is formatted as mm:ss into this holder's time view once
                    // preparation finishes. The player is released inside the same callback.
                    mp.setOnPreparedListener {
                        holder.itemView.findViewById<TextView>(R.id.item_music_time).text =
                            CommonUtil.time(mp.duration.toString(), "mm:ss")
                        mp.release()
                    }
                }
            }
        }
    }

    /**
     * A nested class that does not touch the outer activity; each item is one image URL.
     */
    class PictureGridAdapter(context: Context) : BaseRecyclerAdapter<String>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_question_picture_grid, parent, false)
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
            super.onBindViewHolder(holder, bean)
            GlideUtil.loadRound(mContext, bean, holder.itemView.findViewById<ImageView>(R.id.ivPicture), 5f)
            holder.itemView.setOnClickListener {
                // Passes the whole URL list and the tapped index to the preview. adapterPosition
                // is read when the click happens, so it matches the item's current place.
                PreviewUI.start(mContext, datas!!, holder.adapterPosition)
            }
        }
    }
}
