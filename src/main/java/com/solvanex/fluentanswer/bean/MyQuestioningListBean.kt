/*
 * Holds one page of question records and, for each, an optional answer record, and gives view code
 * ready values for them. MyQuestioningListBean wraps a Page of QuestioningList items, and each
 * item can carry a Questioning in appAnswerVO. Both nested classes turn raw string fields into
 * derived values: a picture list built on first read, a layout type chosen by which media URLs are
 * present, and View visibility constants for badges and the reward amount. All fields are nullable
 * and start as null.
 */
package com.solvanex.fluentanswer.bean

import android.view.View
import com.base.library.bean.BaseBean
import java.io.Serializable

class MyQuestioningListBean :BaseBean()  {

    /**
     * Stays null until something assigns it.
     */
    var result : Page<QuestioningList>? = null

    /**
     * Serializable, so an item can be put in an Intent or Bundle; every field it holds is a String
     * or a list of Strings, apart from appAnswerVO, which is itself Serializable.
     */
    class QuestioningList: Serializable {
        var id: String? = null// 主键
        var birthday: String? = null// 出生年月
        var company: String? = null// 公司主页
        var content: String? = null
        var createTime: String? = null// 创建时间
        var entCert: String? = null// 企业认证
        var entCert_dictText: String? = null
        var evaluation: String? = null// 评价
        var goodsMianUrl: String? = null// 图片地址
        var goodsPrice: String? = null// 商品价格
        var goodsTitle: String? = null// 标题
        var hadReward: String? = null
        var hadReward_dictText: String? = null
        var hobby: String? = null// 兴趣爱好
        var home: String? = null// 现居住地
        var hometown: String? = null// 故乡
        var idCert: String? = null
        var idCert_dictText: String? = null
        var nickName: String? = null// 提问人昵称
        var post: String? = null// 职业
        var proCert: String? = null// 专业认证
        var proCert_dictText: String? = null
        var sex: String? = null// 性别
        var sex_dictText: String? = null
        var school: String? = null// 学校
        var status: String? = null// 状态
        var status_dictText: String? = null
        var introduction: String? = null// 个人介绍
        var title : String? = null// 问题标题
        var videoUrl : String? = null// 视频链接
        var audioUrl : String? = null// 音频链接
        var img1Url : String? = null
        var imgUrl : String? = null// 头像
        var yunxinid : String? = null// 云信id
        var userId : String? = null// 用户id
        var img2Url : String? = null
        var img3Url : String? = null
        /**
         * Acts as the cache for pictures: when null, the first read of pictures fills it from the
         * three image URLs.
         */
        var images : MutableList<String>? = null
        var rewardAmt : String? = null
        var qusId : String? = null// 问题id
        var appAnswerVO : Questioning? = null

        /**
         * The result is built once and stored in images, so img1Url to img3Url changes after the
         * first read are not reflected. Only null URLs are skipped; an empty string is added.
         * Example: img1Url "a", img2Url null, img3Url "c" gives ["a", "c"].
         */
        val pictures: List<String> get() {
            var images = this.images
            if(images == null){
                images = ArrayList<String>().also { this.images = it }
                img1Url?.let { images.add(it) }
                img2Url?.let { images.add(it) }
                img3Url?.let { images.add(it) }
            }
            return images
        }

        /**
         * The first match wins, in the order video, audio, img2Url, img1Url, then text. So a
         * record with both video and images is Video, and img2Url alone, even with img1Url empty,
         * gives Pictures.
         */
        val type: Int get() {
            return if(!videoUrl.isNullOrEmpty()){
                QuestionBean.Question.Video
            }else if(!audioUrl.isNullOrEmpty()){
                QuestionBean.Question.Audio
            }else if(!img2Url.isNullOrEmpty()){
                QuestionBean.Question.Pictures
            }else if(!img1Url.isNullOrEmpty()){
                QuestionBean.Question.BigPicture
            }else{
                QuestionBean.Question.Txt
            }
        }

        /**
         * Only the exact string "0" hides the badge; null or any other value gives VISIBLE. The
         * two getters below follow the same rule.
         */
        val isproCert: Int get() {
            return if(proCert == "0") View.GONE else View.VISIBLE
        }

        val isentCert: Int get() {
            return if(entCert == "0") View.GONE else View.VISIBLE
        }

        val isidCert: Int get() {
            return if(idCert == "0") View.GONE else View.VISIBLE
        }

        /**
         * A null or empty amount gives GONE; any other text, including "0", gives VISIBLE.
         */
        fun isHadRewardAmt(): Int {
            return if(rewardAmt.isNullOrEmpty()){ View.GONE }else{ View.VISIBLE }
        }

    }

    /**
     * Has the same derived values as QuestioningList, but stores its picture cache in images1 and
     * also has goodsId, which can pick the Commodity type.
     */
    class Questioning: Serializable{
        var id: String? = null
        var goodsId: String? = null
        var birthday: String? = null
        var company: String? = null
        var content: String? = null
        var createTime: String? = null
        var entCert: String? = null
        var entCert_dictText: String? = null
        var evaluation: String? = null
        var hadAnswer: String? = null
        var hadAnswer_dictText: String? = null
        var hadComment: String? = null
        var hadReward: String? = null
        var hadReward_dictText: String? = null
        var hobby: String? = null
        var home: String? = null
        var hometown: String? = null
        var img1Url: String? = null
        var img2Url: String? = null
        var img3Url: String? = null
        var images1: MutableList<String>? = null
        var idCert: String? = null
        var idCert_dictText: String? = null
        var nickName: String? = null
        var post: String? = null
        var proCert: String? = null
        var proCert_dictText: String? = null
        var qusClass: String? = null
        var qusType: String? = null
        var school: String? = null
        var sex: String? = null// 性别
        var sex_dictText: String? = null
        var status: String? = null
        var status_dictText: String? = null
        var introduction: String? = null// 个人介绍
        var title : String? = null// 问题标题
        var videoUrl : String? = null// 视频链接
        var audioUrl : String? = null// 音频链接
        var imgUrl : String? = null// 头像
        var yunxinid : String? = null// 云信id
        var userId : String? = null// 用户id
        var rewardAmt : String? = null// 悬赏金

        /**
         * goodsId ranks after img2Url and before img1Url. Example: with goodsId set and only
         * img1Url filled, the result is Commodity; with img2Url also filled, it is Pictures.
         */
        val type: Int get() {
            return if(!videoUrl.isNullOrEmpty()){
                QuestionBean.Question.Video
            }else if(!audioUrl.isNullOrEmpty()){
                QuestionBean.Question.Audio
            }else if(!img2Url.isNullOrEmpty()){
                QuestionBean.Question.Pictures
            }else if(!goodsId.isNullOrEmpty()){
                QuestionBean.Question.Commodity
            }else if(!img1Url.isNullOrEmpty()){
                QuestionBean.Question.BigPicture
            }else{
                QuestionBean.Question.Txt
            }
        }
//      0-未认证
        val isproCert: Int get() {
            return if(proCert == "0") View.GONE else View.VISIBLE
        }
//      0-未认证
        val isentCert: Int get() {
            return if(entCert == "0") View.GONE else View.VISIBLE
        }
//      0-未认证
        val isidCert: Int get() {
            return if(idCert == "0") View.GONE else View.VISIBLE
        }

        /**
         * A property here, where QuestioningList uses a function for the same rule.
         */
        val isHadRewardAmt: Int get() {
            return if(rewardAmt.isNullOrEmpty()){ View.GONE }else{ View.VISIBLE }
        }

        /**
         * Works like QuestioningList.pictures, but caches the list in images1, so a list already
         * in images1 is returned unchanged even if the URL fields differ.
         */
        val pictures: List<String> get() {
            var images = this.images1
            if(images == null){
                images = ArrayList<String>().also { this.images1 = it }
                img1Url?.let { images.add(it) }
                img2Url?.let { images.add(it) }
                img3Url?.let { images.add(it) }
            }
            return images
        }
    }

}
