/*
 * Models a paged list of question entries inside a BaseBean response. Each Serializable
 * QuestionList holds raw nullable strings. Its derived getters turn those strings into a display
 * type code, View visibility constants and a picture list, so views can bind without their own
 * null checks.
 */
package com.solvanex.fluentanswer.bean

import android.view.View
import com.base.library.bean.BaseBean
import java.io.Serializable

class QuestionListBean : BaseBean() {

    var result: Page<QuestionList>? = null

    class QuestionList : Serializable {

        var audioUrl: String? = null
        var birthday: String? = null
        var company: String? = null
        var content: String? = null
        var createTime: String? = null
        var entCert: String? = null
        var entCert_dictText: String? = null
        var goodsId: String? = null
        var goodsMianUrl: String? = null
        var goodsPrice: String? = null
        var goodsTitle: String? = null
        var hadAnswer: String? = null
        var hadAnswer_dictText: String? = null
        var hadReward: String? = null
        var hadReward_dictText: String? = null
        var hobby: String? = null
        var home: String? = null
        var hometown: String? = null
        var id: String? = null
        var idCert: String? = null
        var idCert_dictText: String? = null
        var images: MutableList<String>? = null
        var img1Url: String? = null
        var img2Url: String? = null
        var img3Url: String? = null
        var imgUrl: String? = null
        var introduction: String? = null
        var nickName: String? = null
        var post: String? = null
        var proCert: String? = null
        var proCert_dictText: String? = null
        var qusClass: String? = null
        var qusType: String? = null
        var rewardAmt: String? = null
        var school: String? = null
        var sex: String? = null
        var sex_dictText: String? = null
        var status: String? = null
        var status_dictText: String? = null
        var title: String? = null
        var userId: String? = null
        var videoUrl: String? = null
        var yunxinid: String? = null

        /**
         * Checks fields in a fixed priority order, so the first non-empty one wins. For example,
         * an entry with img1Url, img2Url and goodsId set gives Pictures, because img2Url is
         * checked before goodsId. Only img1Url set gives BigPicture.
         */
        val type: Int get() {
            return when {
                !videoUrl.isNullOrEmpty() -> QuestionBean.Question.Video
                !audioUrl.isNullOrEmpty() -> QuestionBean.Question.Audio
                !img2Url.isNullOrEmpty() -> QuestionBean.Question.Pictures
                !goodsId.isNullOrEmpty() -> QuestionBean.Question.Commodity
                !img1Url.isNullOrEmpty() -> QuestionBean.Question.BigPicture
                else -> QuestionBean.Question.Txt
            }
        }

        /**
         * A null or empty rewardAmt hides the reward view. Any other text, even "0", shows it.
         */
        val isHadRewardAmt: Int get() {
            return if (rewardAmt.isNullOrEmpty())
                View.GONE
            else
                View.VISIBLE
        }

        /**
         * Only the exact string "0" hides the badge. A null or any other value shows it. The two
         * getters below follow the same rule.
         */
        val isproCert: Int get() {
            return if (proCert == "0")
                View.GONE
            else
                View.VISIBLE
        }

        val isentCert: Int get() {
            return if (entCert == "0")
                View.GONE
            else
                View.VISIBLE
        }

        val isidCert: Int get() {
            return if (idCert == "0")
                View.GONE
            else
                View.VISIBLE
        }

        /**
         * Builds images once, only while it is null, from img1Url to img3Url in order, skipping
         * nulls. For example, img1 and img3 set with img2 null gives [img1, img3]. A list set
         * earlier, even an empty one, is returned as is.
         */
        val pictures: MutableList<String> get() {
            if (images == null) {
                images = ArrayList()
                img1Url?.let { images?.add(it) }
                img2Url?.let { images?.add(it) }
                img3Url?.let { images?.add(it) }
            }
            return images!!
        }
    }
}
