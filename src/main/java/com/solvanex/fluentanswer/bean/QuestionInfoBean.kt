/*
 * Carries a single Question detail record of nullable strings as result and derives display values
 * from them. Question is Serializable. Its visibility getters turn reward and certification fields
 * into View.GONE or View.VISIBLE. type classifies the content by a priority order that differs
 * from the one in MyTopicListBean. pictures lazily merges the three image URLs into the images
 * list and caches them there.
 */
package com.solvanex.fluentanswer.bean

import android.view.View
import com.base.library.bean.BaseBean

import java.io.Serializable

class QuestionInfoBean: BaseBean() {
    var result: Question? = null

    class Question : Serializable{
        var imgUrl: String? = null
        var nickName: String? = null
        var yunxinid: String? = null
        var userId: String? = null
        var hobby: String? = null
        var sex_dictText: String? = null
        var hometown: String? = null
        var idCert_dictText: String? = null
        var introduction: String? = null
        var company: String? = null
        var sex: String? = null
        var proCert: String? = null
        var idCert: String? = null
        var birthday: String? = null
        var school: String? = null
        var hadReward_dictText: String? = null
        var post: String? = null
        var entCert: String? = null
        var proCert_dictText: String? = null
        var entCert_dictText: String? = null
        var status_dictText: String? = null
        var home: String? = null
        var id: String? = null
        var qusId: String? = null  //回答所属问题的id
        var status: String? = null
        var hadReward: String? = null
        var rewardAmt: String? = null
        var audioUrl: String? = null
        var videoUrl: String? = null
        var img1Url: String? = null
        var img2Url: String? = null
        var img3Url: String? = null
        var evaluation: String? = null
        var goodsId: String? = null
        var goodsPrice: String? = null
        var goodsMianUrl: String? = null
        var images: MutableList<String>? = null
        var goodsTitle: String? = null
        var content: String? = null
        var qusType: String? = null
        var createTime: String? = null
        var title: String? = null
        var hadAnswer_dictText: String? = null
        var hadAnswer: String? = null
        var qusClass: String? = null
        /**
         * Hidden only when rewardAmt is null or ""; any other text, including "0", shows it.
         */
        val isHadRewardAmt: Int
            get() = if (rewardAmt.isNullOrEmpty()) View.GONE else View.VISIBLE

        /**
         * Only the exact string "0" hides the badge; null or "" still gives VISIBLE, and the next
         * two functions follow the same rule.
         */
        fun isproCert(): Int {
            return if (proCert == "0") View.GONE else View.VISIBLE
        }

        fun isentCert(): Int {
            return if (entCert == "0") View.GONE else View.VISIBLE
        }

        fun isidCert(): Int {
            return if (idCert == "0") View.GONE else View.VISIBLE
        }
        /**
         * These properties forward to the same-named functions, so property-style and call-style
         * reads always agree.
         */
        val isproCert get() = isproCert()
        val isentCert get() = isentCert()
        val isidCert get() = isidCert()

        /**
         * Unlike MyTopic.type, there is no audio check, so an entry with only audioUrl falls
         * through to Txt. goodsId ranks below img2Url but above img1Url: goodsId plus one image
         * gives Commodity, while goodsId plus two images gives Pictures.
         */
        val type: Int
            get() = when {
                !videoUrl.isNullOrEmpty() -> QuestionBean.Question.Video
                !img2Url.isNullOrEmpty() -> QuestionBean.Question.Pictures //忽略大图
                !goodsId.isNullOrEmpty() -> QuestionBean.Question.Commodity
                !img1Url.isNullOrEmpty() -> QuestionBean.Question.BigPicture
                else -> QuestionBean.Question.Txt
            }
        /**
         * On the first read with images null, this builds the list from the non-null img1Url,
         * img2Url and img3Url in order and caches it in images. An images list that is already set
         * is returned as is, and empty-string URLs are kept.
         */
        val pictures: List<String>
            get() {
                if (images == null) {
                    images = ArrayList()
                    if (null != img1Url) {
                        images!!.add(img1Url!!)
                    }
                    if (null != img2Url) {
                        images!!.add(img2Url!!)
                    }
                    if (null != img3Url) {
                        images!!.add(img3Url!!)
                    }
                }
                return images!!
            }
    }

}
