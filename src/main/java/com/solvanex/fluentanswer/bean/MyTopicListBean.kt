/*
 * Holds one page of topic entries, each a flat record of nullable user, question, media and goods
 * strings. Three groups of derived getters turn those raw strings into display values. pictures
 * merges the three image URLs into the images list and caches it there. type picks one of the
 * content codes from QuestionBean.Question by a fixed priority. The cert getters map each
 * certification flag to a View visibility constant.
 */
package com.solvanex.fluentanswer.bean

import android.view.View
import com.base.library.bean.BaseBean

class MyTopicListBean: BaseBean() {
    var result: Page<MyTopic>? = null

    class MyTopic {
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
        var goodsTitle // 商品标题
                : String? = null
        var goodsPrice // 商品价格
                : String? = null
        var hadReward: String? = null
        var id: String? = null
        var status: String? = null
        var audioUrl: String? = null
        var videoUrl: String? = null
        var img1Url: String? = null
        var img2Url: String? = null
        var img3Url: String? = null
        var evaluation: String? = null
        var images: MutableList<String>? = null
        var rewardAmt: String? = null
        var content: String? = null
        var goodsMianUrl: String? = null
        var qusId: String? = null
        var createTime: String? = null

        /**
         * On the first read with images null, this collects the non-null img1Url, img2Url and
         * img3Url in that order and stores the list in images, so later reads return that same
         * list even if the URL fields change. Only null is skipped, so an empty-string URL is
         * kept; for example, img1Url="a", img2Url=null, img3Url="c" gives ["a","c"].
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
        /**
         * Checks run in priority order and the first non-empty field wins, so Commodity is never
         * returned here; for example, videoUrl="" with audioUrl="x" yields Audio, and img2Url set
         * beats img1Url.
         */
        val type: Int
            get() = if (!videoUrl.isNullOrEmpty()) {
                QuestionBean.Question.Video
            } else if (!audioUrl.isNullOrEmpty()) {
                QuestionBean.Question.Audio
            } else if (!img2Url.isNullOrEmpty()) {
                QuestionBean.Question.Pictures
            } else if (!img1Url.isNullOrEmpty()) {
                QuestionBean.Question.BigPicture
            } else {
                QuestionBean.Question.Txt
            }

        /**
         * Only the exact string "0" hides the badge; null, "" or any other value gives VISIBLE,
         * and the next two getters follow the same rule.
         */
        val isproCert: Int get() {
            return if (proCert == "0") View.GONE else View.VISIBLE
        }

        val isentCert: Int get() {
            return if (entCert == "0") View.GONE else View.VISIBLE
        }

        val isidCert: Int get() {
            return if (idCert == "0") View.GONE else View.VISIBLE
        }
    }
}
