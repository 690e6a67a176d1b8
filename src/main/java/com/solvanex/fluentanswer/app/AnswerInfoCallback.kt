/*
 * Parses a question-detail JSON response and, on success, stores the parsed bean on the screen,
 * ends the pull view's loading state and fills the header view with the title, content, reward and
 * evaluation labels, author details, audio, video, goods card and image list. Each tappable
 * element gets its own listener object, which is built from this callback and the same bean. A
 * failed request or unparsable JSON skips all view work and hands the raw response to showError.
 */
package com.solvanex.fluentanswer.app

import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.base.library.showError
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.google.android.material.card.MaterialCardView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.bean.QuestionInfoBean
import com.shihang.pulltorefresh.PullRecyclerView
import java.util.ArrayList

/**
 * Handles the question detail response and fills the header view of [AnswerDetailsUI].
 */
class AnswerInfoCallback(
    private val context: AnswerDetailsUI
) : (Boolean, String) -> Unit {
    /**
     * Exposes the same screen held in context as a public property.
     */
    val ui get() = context

    override fun invoke(isSuccess: Boolean, json: String) {
        val bean = JsonUtil.getBean(json, QuestionInfoBean::class.java)
        // Parsing happens before the success check. A bean that cannot be parsed, or that fails
        // httpCheck, falls through to showError even when isSuccess is true.
        if (isSuccess && bean != null && bean.httpCheck()) {
            // Stored before any view is touched, so the screen holds the new bean even if a later
            // step throws.
            context.answerInfoBean = bean
            val pullView = context.findViewById<PullRecyclerView>(R.id.pullView)
            pullView.loadFinish(true, false)

            context.headerView.visibility = View.VISIBLE
            context.headerView.findViewById<TextView>(R.id.tvTitle).text = bean.result?.title
            context.headerView.findViewById<TextView>(R.id.tvContent).text = bean.result?.content
            if (bean.result?.hadReward.isNullOrEmpty()) {
                context.headerView.findViewById<TextView>(R.id.details_tvReward).visibility = View.GONE
            } else {
                context.headerView.findViewById<TextView>(R.id.details_tvReward).visibility = View.VISIBLE
                context.headerView.findViewById<TextView>(R.id.details_tvReward).text = "获得打赏"
            }
            // From here on, result is read with !!. A successful response whose result is null
            // therefore throws NullPointerException instead of reaching showError.
            if (bean.result!!.evaluation.isNullOrEmpty()) {
                context.headerView.findViewById<TextView>(R.id.tvEvaluate_details).visibility = View.GONE
            } else {
                context.headerView.findViewById<TextView>(R.id.tvEvaluate_details).visibility = View.VISIBLE
                context.headerView.findViewById<TextView>(R.id.tvEvaluate_details).text = bean.result!!.evaluation
            }
            // The cast requires music_iv's drawable to be an AnimationDrawable. This single
            // animation instance is later handed to the music click listener.
            val animation = context.headerView.findViewById<ImageView>(R.id.music_iv).drawable as AnimationDrawable
            if (bean.result!!.audioUrl.isNullOrEmpty()) {
                context.headerView.findViewById<ConstraintLayout>(R.id.music_ll).visibility = View.GONE
            } else {
                // A new MediaPlayer is created for every successful response with an audio URL.
                // Preparation runs asynchronously, and the prepared listener receives both this
                // callback and the player.
                val mp = MediaPlayer()
                mp.setDataSource(bean.result!!.audioUrl)
                mp.prepareAsync()
                mp.setOnPreparedListener(AnswerInfoPreparedListener(this, mp))
            }
            // Attached even when music_ll was hidden because the audio URL is empty.
            context.headerView.findViewById<ConstraintLayout>(R.id.music_ll).setOnClickListener(
                AnswerInfoMusicClickListener(
                    this,
                    bean,
                    animation
                )
            )

            context.headerView.findViewById<TextView>(R.id.tvDate).text = "发布时间：${bean.result?.createTime ?: ""}"
            // Concatenating with "" turns a null imgUrl into the text "null" rather than passing
            // null to GlideUtil.
            GlideUtil.loadAvatar(context, "" + bean.result!!.imgUrl,
                context.headerView.findViewById(R.id.ivAvatar_iv)
            )
            context.headerView.findViewById<ImageView>(R.id.ivAvatar_iv).setOnClickListener(
                AnswerInfoAvatarClickListener(
                    this,
                    bean
                )
            )
            context.headerView.findViewById<TextView>(R.id.tvName).text = bean.result?.nickName
            context.headerView.findViewById<TextView>(R.id.tvCompany).text = bean.result?.company
            context.headerView.findViewById<TextView>(R.id.tvLabel).text = bean.result?.post
            // The certification flags carry the visibility values directly
            context.headerView.findViewById<TextView>(R.id.tvLabel).visibility = bean.result?.isproCert()!!
            context.headerView.findViewById<ImageView>(R.id.ivVip_details).visibility = bean.result!!.isidCert()
            context.headerView.findViewById<TextView>(R.id.tvCompany).visibility = bean.result!!.isentCert()
            // The reply button, and tv_1 to tv_3 below, are looked up on the screen itself, not
            // inside headerView.
            context.findViewById<TextView>(R.id.btnReply).setOnClickListener(
                AnswerInfoReplyClickListener(
                    this,
                    bean
                )
            )

            if (bean.result?.videoUrl.isNullOrEmpty()) {
                context.headerView.findViewById<ConstraintLayout>(R.id.video_ll).visibility = View.GONE
            } else {
                GlideUtil.loadRound(context, bean.result?.videoUrl, context.headerView.findViewById(R.id.ivVideo), 5F)
                context.headerView.findViewById<ImageView>(R.id.ivVideo).setOnClickListener(
                    AnswerInfoVideoClickListener(
                        this,
                        bean
                    )
                )
            }

            // With no audio URL, both the music container above and this icon are hidden.
            if (bean.result?.audioUrl.isNullOrEmpty()) {
                context.headerView.findViewById<ImageView>(R.id.music_iv).visibility = View.GONE
            }

            if (bean.result?.goodsId.isNullOrEmpty()) {
                context.headerView.findViewById<MaterialCardView>(R.id.goods_ll).visibility = View.GONE
                // Without a goods id, the question title is hidden together with the goods card,
                // even though it was filled earlier.
                context.headerView.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            } else {
                context.headerView.findViewById<TextView>(R.id.goodstvName).text = bean.result?.goodsTitle
                // A null goodsPrice is shown as "￥null" because of string concatenation.
                context.headerView.findViewById<TextView>(R.id.goodstvPrice).text = "￥" + bean.result?.goodsPrice
                GlideUtil.loadRound(context, bean.result?.goodsMianUrl, context.headerView.findViewById(R.id.ivCommodity), 5F)
            }
            // Collects up to three image URLs in the fixed order img1, img2, img3 and skips null
            // or empty ones. For example, if only img1 and img3 are set, the list is [img1, img3].
            // The list is passed to the adapter even when it is empty.
            val list = ArrayList<String>()
            if (!bean.result!!.img1Url.isNullOrEmpty()) {
                list.add(bean.result!!.img1Url!!)
            }
            if (!bean.result!!.img2Url.isNullOrEmpty()) {
                list.add(bean.result!!.img2Url!!)
            }
            if (!bean.result!!.img3Url.isNullOrEmpty()) {
                list.add(bean.result!!.img3Url!!)
            }
            context.imageadapter.resetNotify(list)

            context.findViewById<TextView>(R.id.tv_1).setOnClickListener(
                AnswerInfoBountyClickListener(
                    this,
                    bean
                )
            )
            context.findViewById<TextView>(R.id.tv_2).setOnClickListener(
                EvaluateClickListener(
                    this,
                    bean
                )
            )
            context.findViewById<TextView>(R.id.tv_3).setOnClickListener(
                AnswerInfoChatClickListener(
                    this,
                    bean
                )
            )
        } else {
            // Reached both for a failed request and for a bean that is null or fails httpCheck.
            // The raw json and the possibly null bean are passed on as they are.
            context.showError(json, bean)
        }
    }
}
