/*
 * Shows one answer's details in a pull-to-refresh list: a header holding an image list sits above
 * the answer rows and stays hidden until the first successful load. Each pull runs getAnswerinfo,
 * which requests the answer by the "ID" extra; on a checked success it stores the bean, reveals
 * the header and passes the raw result to AnswerInfoCallback. The reward strip shows only when the
 * "quesid" extra equals the logged-in yunxinId. Tapping a row opens the bounty dialog, and an
 * amount above zero then opens the pay-mode dialog. The thanks and evaluation requests carry the
 * login token; a successful thanks reloads the list, and a successful evaluation locks its button.
 */
package com.solvanex.fluentanswer.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.showError
import com.base.library.showToast
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.bean.KeyValue
import com.base.library.config.divider.GridDecoration
import com.base.library.config.divider.LinearDecoration
import com.base.library.utils.DisplayUtil
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.MyAnswerListBean
import com.solvanex.fluentanswer.bean.QuestionInfoBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.dialog.BountyDialog
import com.solvanex.fluentanswer.dialog.SingleDialog
import com.solvanex.fluentanswer.mall.dialog.PayModeDialog
import com.solvanex.fluentanswer.mall.ui.PreviewUI
import com.lqr.audio.AudioPlayManager
import com.shihang.pulltorefresh.PullRecyclerView
import kotlinx.android.synthetic.main.ui_question_details_xiu.*
import kotlinx.android.synthetic.main.ui_question_details_head.view.*
import kotlinx.android.synthetic.main.item_my_question_reply.view.*
import kotlinx.android.synthetic.main.item_question_txt.view.*
import kotlinx.android.synthetic.main.item_question_big_picture.view.*
import kotlinx.android.synthetic.main.item_question_commodity.view.*
import kotlinx.android.synthetic.main.item_question_video.view.*
import kotlinx.android.synthetic.main.item_question_picture_grid.view.*

/**
 * 回答详情
 */
class AnswerDetailsUI : WhiteActionBarUI() {
    companion object {
        /**
         * Packs the three values under the extras "ID", "quesid" and "rewardAmt" that onCreate and
         * getAnswerinfo read back; rewardAmt defaults to null, which later makes the bounty dialog
         * start from 0.0.
         */
        fun startUI(context: Context, id: String?, quesid: String?, rewardAmt: String? = null) {
            val intent = Intent(context, AnswerDetailsUI::class.java)
            intent.putExtra("ID", id)
            intent.putExtra("quesid", quesid)
            intent.putExtra("rewardAmt", rewardAmt)
            context.startActivity(intent)
        }
    }

    // Both dialogs are built on first use inside showBountyDialog and reused on later calls
    // instead of being rebuilt.
    private var bountyDialog: BountyDialog? = null //赏金弹框
    private var payDialog: PayModeDialog? = null//支付方式弹框
    private lateinit var adapter: MyReplyQuestionAdapter
    private var pictureGridAdapter: PictureGridAdapter? = null

    private var rewardAmt: String? = null

    // Compared in onCreate with the logged-in yunxinId to decide whether the reward strip is
    // shown.
    private var quesid: String? = null


    var evaluateDialog: SingleDialog<KeyValue>? = null
    var thanksDialog: SingleDialog<KeyValue>? = null

    // Inflated in onCreate and hidden there; only a successful getAnswerinfo makes it visible.
    lateinit var headerView: View

    // Null until the first successful load, so a bounty payment started earlier passes a null
    // yunxinid to the pay dialog.
    var answerInfoBean: QuestionInfoBean? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_question_details_xiu)
        getTitleHelper().showBack(true, 0)
        getTitleHelper().showTitle(true, "回答详情")
        getTitleHelper().setActionBarLine(true)
        this.rewardAmt = intent.getStringExtra("rewardAmt")
        this.quesid = intent.getStringExtra("quesid")

        val btnReply = findViewById<TextView>(R.id.btnReply)
        btnReply.visibility = View.GONE
        val dashangLl = findViewById<ConstraintLayout>(R.id.dashang_ll)
        // Example: quesid "u1" and login yunxinId "u1" shows the strip; a different id or no login
        // data hides it.
        dashangLl.visibility = if (quesid == MyApplication.loginData?.yunxinId) View.VISIBLE else View.GONE

        Log.e("aaa", "提问者ID=" + quesid + "我的云信ID=" + MyApplication.loginData?.yunxinId)

        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        pullView.swipeRecyclerView.addItemDecoration(
            LinearDecoration(this).setSize(0.5f).setColor(R.color.divider)
        )
        //回答列表适配器

        adapter = MyReplyQuestionAdapter(this)
        pullView.adapter = this.adapter

        // Inflated with attachToRoot false because the pull list adds it itself through
        // addHeaderView below.
        headerView = LayoutInflater.from(this).inflate(R.layout.ui_question_details_head, pullView.swipeRecyclerView, false)
        headerView.visibility = View.GONE
        headerView.imageRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        headerView.imageRecycler.addItemDecoration(LinearDecoration(this).setBorder(0, DisplayUtil.dp2px(10f), 0, 0))
        imageadapter = GoodsImageListAdapter(this)
        // Nested scrolling is off so the header's image list moves with the outer list instead of
        // scrolling by itself.
        headerView.imageRecycler.isNestedScrollingEnabled = false
        headerView.imageRecycler.adapter = imageadapter
        pullView.swipeRecyclerView.addHeaderView(headerView)


        pullView.setPullEnable(true, false)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            // Both refresh and page are ignored: every pull reloads the same single answer.
            override fun onLoadData(refresh: Boolean, page: Int) {

                getAnswerinfo()
            }

        })

        // Starts the first load by firing the pull listener, so getAnswerinfo runs without user
        // action.
        pullView.pullRefreshing(true)
    }

    // Assigned in onCreate before the header is attached, so it is set before any load can fill
    // it.
    lateinit var imageadapter: GoodsImageListAdapter
    private fun getAnswerinfo() {
        val param = HashMap<String, Any?>()
        param.put("id", intent.getStringExtra("ID"))
        // The request carries the "ID" extra as a URL parameter and no body; the reply is parsed
        // before the success check, so showError may receive a null bean.
        jsonHttp(HttpConfig.createUrl("http://app-server.example:8090/wenda/api/appComplaint/queryAnswerApiById", param), null) { isSuccess: Boolean, result: String ->
            val bean = JsonUtil.getBean(result, QuestionInfoBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck()) {
                answerInfoBean = bean
                headerView.visibility = View.VISIBLE
                // The raw result string goes on to AnswerInfoCallback, built with this activity
                // and then invoked like a function.
                AnswerInfoCallback(this)(isSuccess, result)
            } else {
                showError(this, result, bean)
            }
        }
    }

    /**
     * 显示打赏弹窗
     */
    fun showBountyDialog(id: String?) {
        if (bountyDialog == null) {
            bountyDialog = BountyDialog(this) { count ->
                if (count > 0) {
                    if (payDialog == null) {
                        payDialog = PayModeDialog(this)
                    }
                    payDialog?.show(id, count, answerInfoBean?.result?.yunxinid)
                } else {
                    showToast(this, "打赏金额不能为0")
                }
            }
        }
        // The prompt text is reset on every call, including when the dialog is reused.
        bountyDialog!!.setData("输入打赏金额")
        if (!rewardAmt.isNullOrEmpty()) {
            // Example: rewardAmt "12.5" sets 12.5 as the remaining amount; null or "" takes the
            // branch below and sets 0.0.
            bountyDialog!!.setBountyMoney(rewardAmt!!.toDouble())//传入剩余金额
        } else {
            bountyDialog!!.setBountyMoney(0.0)//传入剩余金额
        }

        bountyDialog!!.show()
    }


    fun addAnswerAskThanks(content: String?, qusId: String?, answerId: String?) {
        val params = HashMap<String, Any?>()
        params["content"] = content
        // qusId, answerId and the login token must be non-null, since the !! operator throws
        // before any request is sent.
        params["qusId"] = qusId!!
        params["answerId"] = answerId!!
        params["token"] = MyApplication.getLoginData()?.token!!
        jsonHttp(HttpConfig.createUrl("http://app-server.example:8090/wenda/api/appComplaint/addAnswerAskThanks", params), JsonObject()) { success, result ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                // Success reloads the answer through the pull listener so the new thanks appears.
                pullView.pullRefreshing(true)
            } else {
                closeLoadingDialog()
                showError(this, result, bean)
            }
        }
    }

    override fun onDestroy() {
        // Playback is stopped before the activity is destroyed so audio does not keep playing
        // after the screen closes.
        AudioPlayManager.getInstance().stopPlay()

        super.onDestroy()
    }

    /**
     * 回答评价
     */
    fun AddAnswerEvaluate(content: String?, objectId: String?, evaluateButton: TextView) {
        val param = HashMap<String, Any?>()
        param["content"] = content
        // objectId and the login token must be non-null, since the !! operator throws before the
        // request.
        param["objectId"] = objectId!!
        param["token"] = MyApplication.loginData?.token!!

        jsonHttp(
            HttpConfig.createUrl("http://app-server.example:8090/wenda/api/appComment/addAnswer", param),
            JsonObject()
        ) { isSuccess: Boolean, result: String ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck()) {
                // Example: after a successful post the button reads "已评价" and can no longer be
                // pressed; on failure it stays as it was.
                evaluateButton.isEnabled = false
                evaluateButton.text = "已评价"
            } else {
                closeLoadingDialog()
                showError(this, result, bean)
            }

        }

    }


    // Each item is an image URL drawn with 5f rounded corners; a tap opens PreviewUI with the
    // whole list and the tapped position.
    inner class GoodsImageListAdapter(context: Context) : BaseRecyclerAdapter<String>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_question_big_picture, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
            GlideUtil.loadRound(mContext, bean, holder.itemView.ivBigPicture,5f)
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    PreviewUI.start(mContext, datas!!, holder.adapterPosition)
                }
            })
        }
    }

    /**
     * 我回答的问题
     */
    inner class MyReplyQuestionAdapter(context: Context) : BaseRecyclerAdapter<MyAnswerListBean.QuestionList>(context) {

        lateinit var pictureGridAdapter: PictureGridAdapter

        /**
         * The row's content type becomes its view type; a missing item or type counts as 0, the
         * text layout.
         */
        override fun getItemViewType(position: Int): Int {
            val bean = getItem(position)
            return bean?.type ?: 0
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_my_question_reply, parent, false)
            // The matching content layout is attached into contentLayout of the shared row; a type
            // outside 0 to 4 gets only the shared row with no content.
            when (viewType) {
                0 ->
                    LayoutInflater.from(mContext).inflate(R.layout.item_question_txt, view.contentLayout, true)
                1 ->
                    LayoutInflater.from(mContext).inflate(R.layout.item_question_big_picture, view.contentLayout, true)
                2 -> {
                    LayoutInflater.from(mContext).inflate(R.layout.item_question_pictures, view.contentLayout, true)
                    // Multi-picture rows lay their images out in a three-column grid with 8f
                    // spacing.
                    view.findViewById<RecyclerView>(R.id.pictureRecycler).layoutManager = GridLayoutManager(mContext, 3)
                    view.findViewById<RecyclerView>(R.id.pictureRecycler).addItemDecoration(GridDecoration(mContext).setSize(8f, 8f))
                    view.findViewById<RecyclerView>(R.id.pictureRecycler).isNestedScrollingEnabled = false
                    // Every type-2 holder gets its own grid adapter; binding later reads it back
                    // from that holder's RecyclerView, not from this field.
                    pictureGridAdapter = PictureGridAdapter(mContext)
                    view.findViewById<RecyclerView>(R.id.pictureRecycler).adapter = pictureGridAdapter
                }
                3 ->
                    LayoutInflater.from(mContext).inflate(R.layout.item_question_commodity, view.contentLayout, true)
                4 ->
                    LayoutInflater.from(mContext).inflate(R.layout.item_question_video, view.contentLayout, true)
            }
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: MyAnswerListBean.QuestionList) {
            // The row id is turned into a string with "" + bean.id before opening the bounty
            // dialog.
            holder.itemView.setOnClickListener { showBountyDialog("" + bean.id) }
            holder.itemView.tvTitle.text = bean.questions?.title
            holder.itemView.tvName.text = bean.nickName
            holder.itemView.tvCompany.text = bean.company
            holder.itemView.tvId.text = bean.post
            holder.itemView.tvId.visibility = bean.isproCert()
            GlideUtil.loadAvatar(mContext, "" + bean.imgUrl, holder.itemView.ivAvatar)
            // The reward label is hidden when hadReward is null or empty.
            if (bean.hadReward.isNullOrEmpty()) {
                holder.itemView.tvReward.visibility = View.GONE
            }
            holder.itemView.tvDate.text = bean.createTime ?: ""
            when (bean.type) {
//回答类型：0文本,1单图,2多图,3商品,4视频
                0 -> {
                    holder.itemView.tvContent.text = bean.content
                }
                1 -> {
                    GlideUtil.load(mContext, "" + bean.img1Url, holder.itemView.ivBigPicture)

                }
                // Replaces this holder's grid with the row's picture list.
                2 -> {
                    (holder.itemView.findViewById<RecyclerView>(R.id.pictureRecycler).adapter as PictureGridAdapter).resetNotify(bean.pictures)
                }
                3 -> {
                    holder.itemView.goodstvName.text = bean.goodsTitle
                    // The price is shown after the ￥ sign, e.g. goodsPrice 39 gives "￥39".
                    holder.itemView.goodstvPrice.text = "￥" + bean.goodsPrice
                    GlideUtil.loadRound(mContext, bean.goodsMianUrl, holder.itemView.ivCommodity, 5f)
                }
                4 -> {
                    GlideUtil.load(mContext, bean.videoUrl, holder.itemView.ivVideo)
                }
            }
        }
    }

    // A nested, not inner, class, so it keeps no reference to the activity; type-2 rows use it for
    // their pictures.
    class PictureGridAdapter(context: Context) : BaseRecyclerAdapter<String>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_question_picture_grid, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
            // The base adapter's binding runs first, then the image is drawn and the preview click
            // is set.
            super.onBindViewHolder(holder, bean)
            GlideUtil.loadRound(mContext, bean, holder.itemView.ivPicture, 5f)
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    PreviewUI.start(mContext, datas!!, holder.adapterPosition)
                }
            })

        }
    }


}
