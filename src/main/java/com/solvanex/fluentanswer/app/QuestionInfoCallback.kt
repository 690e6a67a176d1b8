/*
 * Fills a question's header from a JSON response. On success it stores the parsed QuestionInfoBean
 * on xiu, writes its text fields into the header views and shows or hides sections by which URLs
 * and ids are present. It also wires click listeners that receive the bean, hands up to three
 * image URLs to the image adapter and reads the audio length in the background. A failed request,
 * an unparsable body or a bean rejected by httpCheck goes to showError with the raw result.
 */
package com.solvanex.fluentanswer.app

import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.base.library.showError
import com.base.library.utils.CommonUtil
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.google.android.material.card.MaterialCardView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.bean.QuestionInfoBean

class QuestionInfoCallback(private val xiu: MyQuestionDetailsUIXiu) : (Boolean, String) -> Unit {
    override fun invoke(isSuccess: Boolean, result: String) {
        val bean = JsonUtil.getBean(result, QuestionInfoBean::class.java)

        // Parsing happens before the check, so showError gets the bean even when isSuccess is
        // false.
        if (isSuccess && bean != null && bean.httpCheck()) {
            // Stored first so that later readers of xiu.questionInfoBean, such as
            // MusicClickListener, see this response.
            xiu.questionInfoBean = bean
            xiu.headerView.visibility = View.VISIBLE

            val tvTitle = xiu.headerView.findViewById<TextView>(R.id.tvTitle)
            tvTitle.text = bean.result?.title

            val tvContent = xiu.headerView.findViewById<TextView>(R.id.tvContent)
            tvContent.text = bean.result?.content
            val tvReward = xiu.headerView.findViewById<TextView>(R.id.details_tvReward)
            tvReward.text = "悬赏问题￥" + bean.result?.rewardAmt
            // isHadRewardAmt is passed straight to the visibility setter, as are isproCert,
            // isidCert and isentCert below, so each holds a View visibility value.
            tvReward.visibility = bean.result!!.isHadRewardAmt
            val goodsCard = xiu.headerView.findViewById<MaterialCardView>(R.id.goods_ll)
            goodsCard.setOnClickListener(GoodsDetailsClickListener(xiu, bean))

            val tvDate = xiu.headerView.findViewById<TextView>(R.id.tvDate)
            tvDate.text = "发布时间：" + (bean.result?.createTime ?: "")

            val tvImg = xiu.headerView.findViewById<ImageView>(R.id.ivAvatar_iv)
            val s = "" + bean.result!!.imgUrl
            GlideUtil.loadAvatar(xiu, s, tvImg)
            val ivAvatar_iv = xiu.headerView.findViewById<ImageView>(R.id.ivAvatar_iv)
            ivAvatar_iv.setOnClickListener(AuthorDetailsClickListener(xiu, bean))


            val tvName = xiu.headerView.findViewById<TextView>(R.id.tvName)

            tvName.text = bean.result?.nickName

            val tvCompany = xiu.headerView.findViewById<TextView>(R.id.tvCompany)
            tvCompany.text = bean.result?.company

            val tvLabel = xiu.headerView.findViewById<TextView>(R.id.tvLabel)
            tvLabel.text = bean.result?.post

            tvLabel.visibility = bean.result?.isproCert!!

            val ivVip_details =
                xiu.headerView.findViewById<ImageView>(R.id.ivVip_details)

            ivVip_details.visibility = bean.result!!.isidCert

            tvCompany.visibility = bean.result!!.isentCert

            val btnReply = xiu.findViewById<TextView>(R.id.btnReply)
            btnReply.setOnClickListener(ReplyClickListener(xiu, bean))
            // An empty or null videoUrl hides the whole video block. Otherwise the URL is loaded
            // into ivVideo with radius 5, and a tap passes it to VideoPlayerUi.start.
            if (bean.result?.videoUrl.isNullOrEmpty()) {
                xiu.headerView.findViewById<ConstraintLayout>(R.id.video_ll).setVisibility(View.GONE)

            } else {
                GlideUtil.loadRound(xiu, bean.result?.videoUrl, xiu.headerView.findViewById<ImageView>(R.id.ivVideo), 5f)
                xiu.headerView.findViewById<ImageView>(R.id.ivVideo)
                    .setOnClickListener(object : View.OnClickListener {

                        override fun onClick(v: View?) {
                            VideoPlayerUi.start(xiu, bean.result?.videoUrl)
                        }

                    })
            }
            // Without an audio URL the music block is hidden. With one it stays visible, and its
            // duration is filled in at the end.
            if (bean.result?.audioUrl.isNullOrEmpty()) {
                xiu.headerView.findViewById<ConstraintLayout>(R.id.music_ll)
                    .setVisibility(View.GONE)
            }
            //商品id
            if (bean.result?.goodsId.isNullOrEmpty()) {
                // goodsCard's click listener, set above, stays attached even when the card is
                // hidden here.
                xiu.headerView.findViewById<MaterialCardView>(R.id.goods_ll)
                    .setVisibility(View.GONE)
            } else {
                xiu.headerView.findViewById<TextView>(R.id.goodstvName)
                    .setText(bean.result?.goodsTitle)
                xiu.headerView.findViewById<TextView>(R.id.goodstvPrice)
                    .setText("￥" + bean.result?.goodsPrice)
                //商品图片
                GlideUtil.loadRound(
                    xiu,
                    bean.result?.goodsMianUrl, xiu.headerView.findViewById<ImageView>(R.id.ivCommodity), 5f
                )
            }

            // Collects img1Url to img3Url in order and skips null or empty ones, so the adapter
            // gets zero to three URLs. An empty list is still passed to resetNotify.
            val img = ArrayList<String>()
            if (!bean.result!!.img1Url.isNullOrEmpty()) {
                img.add(bean.result!!.img1Url!!)
            }
            if (!bean.result!!.img2Url.isNullOrEmpty()) {
                img.add(bean.result!!.img2Url!!)
            }
            if (!bean.result!!.img3Url.isNullOrEmpty()) {
                img.add(bean.result!!.img3Url!!)
            }
            xiu.imageadapter.resetNotify(img)


            // Prepares the audio only to show its duration
            if (!bean.result!!.audioUrl.isNullOrEmpty()) {
                // The player is used only to read the duration. The duration is in milliseconds
                // and goes to CommonUtil.time as a string with the mm:ss pattern.
                val player = MediaPlayer()

                player.setDataSource(bean.result!!.audioUrl)
                // prepareAsync() keeps the screen free; the duration is read once it is prepared.
                player.prepareAsync()
                player.setOnPreparedListener {
                val music_time =
                    xiu.headerView.findViewById<TextView>(R.id.music_time)

                music_time.text =
                    CommonUtil.time(player.duration.toString(), "mm:ss")
                // Released inside the listener, after the text is set, because a released player
                // can no longer report its duration.
                player.release()
                }
            }
        } else {
            // showError receives the raw response string and the bean, which may be null.
            xiu.showError(result, bean)
        }
    }
}
