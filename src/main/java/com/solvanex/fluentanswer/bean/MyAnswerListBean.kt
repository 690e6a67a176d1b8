/*
 * Models a server response holding one page of answer records, each of type QuestionList, which
 * carries the answerer's profile, the answer content and a nested Question with the asker's side
 * of the exchange. All fields are nullable strings filled in from outside. The computed properties
 * read those strings and turn them into Android View visibility constants, booleans, or a layout
 * type code taken from QuestionBean.Question. The pictures getters are not pure: on first read
 * they may create and store the images list, and later reads return that stored list.
 */
package com.solvanex.fluentanswer.bean

import android.text.TextUtils
import android.view.View
import com.base.library.bean.BaseBean

import java.io.Serializable

class MyAnswerListBean : BaseBean() {

    /**
     * Page of answer entries; stays null until assigned.
     */
    var result: Page<QuestionList>? = null

    class QuestionList : Serializable {
        var id: String? = null
        var qusId: String? = null  //问题记录id
        var userId: String? = null //满意者id
        var nickName: String? = null //满意者昵称

        var goodsTitle: String? = null //商品标题
        var goodsMianUrl: String? = null //商品图片
        var goodsPrice: String? = null //商品金额

        var content: String? = null //内容

        var imgUrl: String? = null //头像
        var img1Url: String? = null
        var img2Url: String? = null
        var img3Url: String? = null
        var videoUrl: String? = null
        var audioUrl: String? = null
        var school: String? = null
        var company: String? = null
        var introduction: String? = null

        var sex: String? = null //性别, 字典code：sex
        var sex_dictText: String? = null
        var birthday: String? = null //出生日期
        var hometown: String? = null //家乡
        var home: String? = null //住地
        var yunxinid: String? = null //云信id
        var proCert: String? = null //证书：职业认证，字典code：yesOrNo
        var proCert_dictText: String? = null
        var entCert: String? = null //证书：企业认证,  字典code：yesOrNo
        var entCert_dictText: String? = null
        var idCert: String? = null //证书：身份证认证,  字典code：yesOrNo
        var idCert_dictText: String? = null
        var hobby: String? = null //爱好
        var status: String? = null //问题状态, 字典code：questionStatus
        var status_dictText: String? = null
        var evaluation: String? = null //评价
        var rewardAmt: String? = null //奖励金额
        var hadReward: String? = null //是否有打赏(0：否；1：是)  直接显示打赏标识
        var hadReward_dictText: String? = null
        var createTime: String? = null

        var post: String? = null //职位类型

        /**
         * Nested question record, typed as the Question class below.
         */
        var questions: Question? = null

        /**
         * When this is non-null, pictures returns it as is and ignores img1Url..img3Url.
         */
        var images: MutableList<String>? = null

        /**
         * Only a null or empty rewardAmt hides the reward mark, so a value of "0" still gives
         * VISIBLE.
         */
        val isHadRewardAmt: Int
            get() = if (TextUtils.isEmpty(rewardAmt)) View.GONE else View.VISIBLE

        /**
         * Only the exact string "0" gives GONE; null, "" or "1" all give VISIBLE.
         */
        @get:JvmName("isproCert")
        val isproCert: Int
            get() = if (proCert == "0") View.GONE else View.VISIBLE

        @get:JvmName("isentCert")
        val isentCert: Int
            get() = if (entCert == "0") View.GONE else View.VISIBLE

        @get:JvmName("isidCert")
        val isidCert: Int
            get() = if (idCert == "0") View.GONE else View.VISIBLE
        /**
         * These return the same values as the properties above; the distinct JvmName is needed
         * because the getters are already named isproCert etc. on the JVM, and both would
         * otherwise compile to the same signature.
         */
        @JvmName("proCertVisibility") fun isproCert() = isproCert
        @JvmName("entCertVisibility") fun isentCert() = isentCert
        @JvmName("idCertVisibility") fun isidCert() = isidCert

        /**
         * True for any non-null, non-empty evaluation.
         */
        val isHadevaluation: Boolean
            get() = !evaluation.isNullOrEmpty()

        /**
         * Checks run in order and the first match wins: video, then audio, then img2Url for
         * several pictures, then img1Url for one big picture; e.g. img1Url and img2Url set with no
         * video or audio gives Pictures, and only img3Url set gives Txt.
         */
        val type: Int
            get() = when {
                !videoUrl.isNullOrEmpty() -> QuestionBean.Question.Video
                !audioUrl.isNullOrEmpty() -> QuestionBean.Question.Audio
                !img2Url.isNullOrEmpty() -> QuestionBean.Question.Pictures
                !img1Url.isNullOrEmpty() -> QuestionBean.Question.BigPicture
                else -> QuestionBean.Question.Txt
            }

        // built once from img1Url..img3Url when no image list was supplied
        val pictures: List<String>
            get() {
                // An empty list already in images is kept as empty; the URLs are only read when
                // images is null.
                if (images == null) {
                    images = ArrayList()
                    // URLs are added in order img1, img2, img3, skipping null or empty ones; e.g.
                    // "a", "", "c" gives [a, c].
                    if (!img1Url.isNullOrEmpty()) {
                        images!!.add(img1Url!!)
                    }
                    if (!img2Url.isNullOrEmpty()) {
                        images!!.add(img2Url!!)
                    }
                    if (!img3Url.isNullOrEmpty()) {
                        images!!.add(img3Url!!)
                    }
                }
                // The returned list is the same object stored in images, so it is shared with
                // later reads.
                return images!!
            }

    }

    /**
     * The asker's question, with its own reward, certification and media fields plus the same
     * derived helpers.
     */
    class Question : Serializable {
        var id: String? = null
        var userId: String? = null //提问者id
        var nickName: String? = null //提问者昵称

        var imgUrl: String? = null //头像
        var img1Url: String? = null
        var img2Url: String? = null
        var img3Url: String? = null
        var videoUrl: String? = null
        var audioUrl: String? = null

        var images: MutableList<String>? = null
        var title: String? = null //标题
        var introduction: String? = null //介绍
        var rewardAmt: String? = null //奖励金额，为空时不显示打赏标识
        var hadReward: String? = null  //是否有打赏   直接显示打赏标识
        var hadReward_dictText: String? = null

        var content: String? = null //问题

        var qusClass: String? = null //问题分类

        var qusType: String? = null //问题类型, 字典code：questionType

        var goodsId: String? = null //商品id   goodsId 不为空显示

        var school: String? = null
        var company: String? = null

        var sex: String? = null //性别, 字典code：sex
        var sex_dictText: String? = null
        var birthday: String? = null //出生日期
        var hometown: String? = null //家乡
        var home: String? = null //住地
        var hobby: String? = null //爱好

        var proCert: String? = null   //职业认证
        var proCert_dictText: String? = null   // 职业认证
        var entCert: String? = null   //企业认证
        var entCert_dictText: String? = null   //  企业认证,  字典code：yesOrNo
        var idCert: String? = null //证书：身份证认证,  字典code：yesOrNo
        var idCert_dictText: String? = null   //身份证认证,  字典code：yesOrNo

        var status: String? = null //问题状态, 字典code：questionStatus
        var status_dictText: String? = null
        var hadAnswer: String? = null

        var hadAnswer_dictText: String? = null //0：否；1：是
        var createTime: String? = null

        var post: String? = null //职位

        val isHadRewardAmt: Int
            get() = if (TextUtils.isEmpty(rewardAmt)) View.GONE else View.VISIBLE

        /**
         * Unlike QuestionList.type there is no audio case, and goodsId is checked after img2Url
         * but before img1Url; e.g. goodsId with img1Url gives Commodity, goodsId with img2Url
         * gives Pictures.
         */
        val type: Int
            get() = when {
                !videoUrl.isNullOrEmpty() -> QuestionBean.Question.Video
                !img2Url.isNullOrEmpty() -> QuestionBean.Question.Pictures
                !goodsId.isNullOrEmpty() -> QuestionBean.Question.Commodity
                !img1Url.isNullOrEmpty() -> QuestionBean.Question.BigPicture
                else -> QuestionBean.Question.Txt
            }

        // built once from img1Url..img3Url when no image list was supplied
        val pictures: List<String>
            get() {
                if (images == null) {
                    images = ArrayList()
                    if (!img1Url.isNullOrEmpty()) {
                        images!!.add(img1Url!!)
                    }
                    if (!img2Url.isNullOrEmpty()) {
                        images!!.add(img2Url!!)
                    }
                    if (!img3Url.isNullOrEmpty()) {
                        images!!.add(img3Url!!)
                    }
                }
                return images!!
            }

        /**
         * Here visibility depends on post being non-empty, not on proCert as in QuestionList.
         */
        @get:JvmName("isproCert")
        val isproCert: Int
            get() = if (post.isNullOrEmpty()) View.GONE else View.VISIBLE

    }
}
