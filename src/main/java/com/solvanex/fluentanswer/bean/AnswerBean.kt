/*
 * Response model for the detail of one question and its answer. Answer keeps raw code fields
 * beside their _dictText display text. Small helpers turn those fields into View visibility
 * constants and pick a display type from which media fields are filled. getPictures builds the
 * image list once from the separate image URL fields.
 */
package com.solvanex.fluentanswer.bean

import android.view.View
import com.base.library.bean.BaseBean
import java.io.Serializable

class AnswerBean: BaseBean() {
    var result: Answer? = null

    /**
     * Serializable, so an Answer can be put in an Intent or Bundle as a whole.
     */
    class Answer: Serializable {
        var entCert: String? = null // 企业认证
        var entCert_dictText: String? = null // 企业认证
        var proCert: String? = null // 专业认证
        var proCert_dictText: String? = null // 专业认证
        var idCert: String? = null // 实名认证
        var idCert_dictText: String? = null // 实名认证
        var hadReward: String? = null // 是否打赏
        var hadReward_dictText: String? = null // 是否打赏
        var sex: String? = null // 性别
        var rewardAmt: String? = null // 奖励
        var birthday: String? = null // 个人生日
        var company: String? = null // 公司名
        var videoUrl: String? = null // 视频链接
        var audioUrl: String? = null // 语音链接
        var imgUrl: String? = null // 问题图片链接
        var img1Url: String? = null
        var img2Url: String? = null
        var img3Url: String? = null
        var images: MutableList<String>? = null // 图片列表
        var hobby: String? = null // 个人爱好
        var hadAnswer: String? = null // 是否回答
        var hadAnswer_dictText: String? = null // 是否回答
        var goodsMianUrl: String? = null // 商品主图链接
        var goodsTitle: String? = null // 商品标题
        var goodsPrice: String? = null // 商品价格
        var hometown: String? = null // 家乡
        var home: String? = null // 所在地
        var introduction: String? = null // 个性签名
        var qusType: String? = null // 问题属性
        var qusClass: String? = null
        var goodsId: String? = null // 所关联的商品id
        var createTime: String? = null // 创建时间
        var evaluation: String? = null // 评论
        var userId: String? = null
        var post: String? = null // 岗位
        var nickName: String? = null // 昵称
        var id: String? = null //  编号
        var title: String? = null // 提问标题
        var yunxinid: String? = null // 云信号
        var content: String? = null // 问题内容
        var school: String? = null // 毕业院校
        var status: String? = null // 问题状态
        var status_dictText: String? = null // 问题状态


        /**
         * Both null and empty text hide the reward view.
         */
        fun isHadRewardAmt(): Int = if(rewardAmt.isNullOrEmpty()) View.GONE else View.VISIBLE

        /**
         * Only the exact text "0" hides the badge. null or any other value shows it, and the same
         * holds for the two checks below.
         */
        fun isproCert(): Int = if(proCert == "0") View.GONE else View.VISIBLE

        fun isentCert(): Int = if(entCert == "0") View.GONE else View.VISIBLE

        fun isidCert(): Int = if(idCert == "0") View.GONE else View.VISIBLE

        /*0-纯文本
        1-图片
        2-第二张图片
        3-商品
        4-视频*/
        fun getType(): Int {
            // The checks run in priority order. For example, img1Url and goodsId both set gives
            // Commodity, and img1Url with img2Url gives Pictures. img3Url never changes the type.
            if(!videoUrl.isNullOrEmpty()) return QuestionBean.Question.Video
            if(!img2Url.isNullOrEmpty()) return QuestionBean.Question.Pictures
            if(!goodsId.isNullOrEmpty()) return QuestionBean.Question.Commodity
            if(!img1Url.isNullOrEmpty()) return QuestionBean.Question.BigPicture
            return QuestionBean.Question.Txt
        }

        fun getPictures(): MutableList<String> {
            // The list is built only when images is null. A list from the server, even an empty
            // one, is returned as it is. The built list stays cached, so later changes to the URL
            // fields do not show up in it.
            if(images == null){
                images = mutableListOf()

                // Null URLs are skipped, but an empty string is still added.
                img1Url?.apply { images!!.add(this) }
                img2Url?.apply { images!!.add(this) }
                img3Url?.apply { images!!.add(this) }
            }
            return images!!
        }

    }
}
