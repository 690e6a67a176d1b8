/*
 * Shows a list of question entries in a RecyclerView, with one of six content layouts chosen by
 * each entry's type and placed inside a shared base row. getItemViewType returns the entry's type.
 * onCreateViewHolder inflates the base row and then the matching content into its contentLayout
 * frame. onBindViewHolder fills the shared header, then the views for that type, and sets clicks
 * that open question details, a user page or the video player.
 */
package com.solvanex.fluentanswer.home.adapter

import android.content.Context
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.utils.CommonUtil
import com.base.library.utils.GlideUtil
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.MyQuestionDetailsUIXiu
import com.solvanex.fluentanswer.app.QuestionDetailsUIXiu
import com.solvanex.fluentanswer.app.UserDetailsUI
import com.solvanex.fluentanswer.app.VideoPlayerUi
import com.solvanex.fluentanswer.app.adapter.PictureGridAdapter
import com.solvanex.fluentanswer.bean.QuestionListBean

class QuestionAdapter(context: Context) : BaseRecyclerAdapter<QuestionListBean.QuestionList>(context) {

    /**
     * A null entry maps to type 0, so it gets the text layout.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position)?.type ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_question_base, parent, false)
        // Each content layout is attached into the base row's contentLayout frame, so the holder's
        // itemView is the base view and all type-specific ids are found through it. A type outside
        // 0 to 5 leaves the frame empty, and binding then sets only the shared header.
        when (viewType) {
            0 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_txt, view.findViewById<FrameLayout>(R.id.contentLayout), true)
            1 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_big_picture, view.findViewById<FrameLayout>(R.id.contentLayout), true)
            2 -> {
                val contentLayout_picture = LayoutInflater.from(mContext).inflate(R.layout.item_question_pictures, view.findViewById<FrameLayout>(R.id.contentLayout), true)
                // The picture grid is configured once per holder: three columns, 8 spacing, and
                // nested scrolling off so the outer list does the scrolling. Binding only swaps
                // its data.
                contentLayout_picture.findViewById<RecyclerView>(R.id.pictureRecycler).layoutManager = GridLayoutManager(mContext, 3)
                contentLayout_picture.findViewById<RecyclerView>(R.id.pictureRecycler).addItemDecoration(GridDecoration(mContext).setSize(8F, 8F))
                contentLayout_picture.findViewById<RecyclerView>(R.id.pictureRecycler).isNestedScrollingEnabled = false
                contentLayout_picture.findViewById<RecyclerView>(R.id.pictureRecycler).adapter = PictureGridAdapter(mContext)
            }
            3 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_commodity, view.findViewById<FrameLayout>(R.id.contentLayout), true)
            4 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_video, view.findViewById<FrameLayout>(R.id.contentLayout), true)
            5 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_music, view.findViewById<FrameLayout>(R.id.contentLayout), true)
        }
        return RecyclerHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: QuestionListBean.QuestionList) {
        holder.itemView.setOnClickListener {
            // When the entry's yunxinid equals the logged-in user's yunxinId, the owner's detail
            // screen opens; otherwise the general question detail screen opens.
            if (bean.yunxinid == MyApplication.loginData?.yunxinId) {
                MyQuestionDetailsUIXiu.startUI(mContext, bean.id)
            } else {
                QuestionDetailsUIXiu.startUI(mContext, bean.id)
            }
        }
        holder.itemView.findViewById<TextView>(R.id.tvTitle).text = bean.title ?: ""
        // Kotlin's toString on a nullable value turns a null imgUrl into the text "null", not an
        // empty string.
        val imgUrl = bean.imgUrl.toString()
        val ivAvatar = holder.itemView.findViewById<ImageView>(R.id.ivAvatar)
        GlideUtil.loadAvatar(mContext, imgUrl, ivAvatar)
        holder.itemView.findViewById<ImageView>(R.id.ivAvatar).setOnClickListener {
            UserDetailsUI.startUI(mContext, bean.userId, "1")
        }
        holder.itemView.findViewById<TextView>(R.id.tvCompany).text = bean.company ?: ""
        holder.itemView.findViewById<TextView>(R.id.tvId).text = bean.post ?: ""
        // The three certification fields are passed straight to setVisibility, so each must hold a
        // View visibility constant such as VISIBLE or GONE.
        holder.itemView.findViewById<TextView>(R.id.tvId).visibility = bean.isproCert
        holder.itemView.findViewById<ImageView>(R.id.ivVip).visibility = bean.isidCert
        holder.itemView.findViewById<TextView>(R.id.tvCompany).visibility = bean.isentCert
        holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.nickName
        // When createTime is null or empty, tvDate is not written and keeps whatever text it
        // already had.
        if (!bean.createTime.isNullOrEmpty())
            holder.itemView.findViewById<TextView>(R.id.tvDate).text = bean.createTime ?: ""

        // The reward amount is appended to the fixed label, so an amount of 50 shows "悬赏问题￥50".
        holder.itemView.findViewById<TextView>(R.id.tvReward).text = "悬赏问题￥" + bean.rewardAmt
        holder.itemView.findViewById<TextView>(R.id.tvReward).visibility = bean.isHadRewardAmt

        when (bean.type) {
            0 -> holder.itemView.findViewById<TextView>(R.id.tvContent).text = bean.content ?: ""
            1 -> {
                GlideUtil.loadRound(mContext, bean.img1Url, holder.itemView.findViewById<ImageView>(R.id.ivBigPicture),5f)
            }
            2 -> {
                (holder.itemView.findViewById<RecyclerView>(R.id.pictureRecycler).adapter as? PictureGridAdapter)?.resetNotify(bean.pictures)
                // Touch events on the nested grid are passed to the row's own onTouchEvent, so
                // taps on the thumbnails reach the row's click handling.
                holder.itemView.findViewById<RecyclerView>(R.id.pictureRecycler).setOnTouchListener { v, event -> holder.itemView.onTouchEvent(event)
                }
            }
            3 -> {
                holder.itemView.findViewById<TextView>(R.id.goodstvName).text = bean.goodsTitle
                holder.itemView.findViewById<TextView>(R.id.goodstvPrice).text = "￥" + bean.goodsPrice
                holder.itemView.findViewById<TextView>(R.id.tvContent_goods).text = bean.content
                GlideUtil.loadRound(mContext, bean.goodsMianUrl, holder.itemView.findViewById<ImageView>(R.id.ivCommodity),5f)
            }
            4 -> {
                // The video URL is loaded into ivVideo as its preview image, and a tap opens
                // VideoPlayerUi with the same URL.
                GlideUtil.load(mContext, bean.videoUrl, holder.itemView.findViewById<ImageView>(R.id.ivVideo))
                holder.itemView.findViewById<ImageView>(R.id.ivVideo).setOnClickListener {
                    VideoPlayerUi.start(mContext,bean.videoUrl)
                }
            }
            5 -> {
                if (!bean.audioUrl.isNullOrEmpty()) {
                    // Prepares the audio only to show its duration
                    val mp = MediaPlayer()
                    mp.setDataSource(bean.audioUrl)
                    mp.prepareAsync()
                    mp.setOnPreparedListener {
                        holder.itemView.findViewById<TextView>(R.id.item_music_time).text = CommonUtil.time(mp.duration.toString(), "mm:ss")
                        mp.release()
                    }

                }
            }
        }
    }
}
