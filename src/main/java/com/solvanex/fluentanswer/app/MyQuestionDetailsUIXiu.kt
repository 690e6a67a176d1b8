/*
 * Shows one question with its header (audio clip and image list) above a paged, pull-to-refresh
 * list of replies, and lets the asker act on each reply. The "ID" extra that startUI puts on the
 * intent is read by every request that needs the question id. A refresh fetches the question info
 * through getQuestioninfo and also reloads the first page of replies. Row buttons lead to the
 * public request methods and showBountyDialog. A successful payment comes back as a PayEvent on
 * the default EventBus, which reloads the list, so registration in onCreate must stay paired with
 * the unregister in onDestroy.
 */
package com.solvanex.fluentanswer.app

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.library.getError
import com.base.library.showError
import com.base.library.showToast
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.bean.KeyValue
import com.base.library.config.divider.GridDecoration
import com.base.library.config.divider.LinearDecoration
import com.base.library.utils.CommonUtil
import com.base.library.utils.DisplayUtil
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.MyAnswerListBean
import com.solvanex.fluentanswer.bean.MyAnswerListBean.QuestionList
import com.solvanex.fluentanswer.bean.QuestionInfoBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.dialog.BountyDialog
import com.solvanex.fluentanswer.dialog.SingleDialog
import com.solvanex.fluentanswer.mall.dialog.PayModeDialog
import com.solvanex.fluentanswer.mall.ui.PreviewUI
import com.lqr.audio.AudioPlayManager
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.pay.PayEvent
import com.shihang.pulltorefresh.PullRecyclerView

import kotlinx.android.synthetic.main.ui_question_details_xiu.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MyQuestionDetailsUIXiu : WhiteActionBarUI() {
    private var pictureGridAdapter: PictureGridAdapter? =null
    private lateinit var adapter: MyReplyQuestionAdapter
    /**
     * Read by the header audio click and by showBountyDialog. The audio click forces
     * result.audioUrl non-null, so playback needs this bean filled in first.
     */
    var questionInfoBean: QuestionInfoBean? = null
    /**
     * Replaced by a new dialog on every showBountyDialog call, so no bounty state carries over
     * between rows.
     */
    private var bountyDialog: BountyDialog? = null
    /**
     * Created lazily on the first positive bounty amount and then reused for later payments.
     */
    private var payDialog: PayModeDialog?=null
    lateinit var evaluateDialog: SingleDialog<KeyValue>
    lateinit var thanksDialog: SingleDialog<KeyValue>
    /**
     * Attached as the list's header, but starts hidden (GONE) in onCreate.
     */
    lateinit var headerView: View
    /**
     * Holds the header's image URLs, bound in the vertical imageRecycler set up in onCreate.
     */
    lateinit var imageadapter: GoodsImageListAdapter
    /**
     * The order matters: the reply adapter and header are attached before pullRefreshing starts
     * the first load, and EventBus registration comes last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_question_details_xiu)
        getTitleHelper().showBack(true, 0)
        getTitleHelper().showTitle(true, "问题详情")
        getTitleHelper().setActionBarLine(true)
        val btnReply = findViewById<TextView>(R.id.btnReply)
        btnReply.visibility = View.GONE

        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        pullView.swipeRecyclerView.addItemDecoration(
                LinearDecoration(this).setSize(0.5f).setColor(R.color.divider))
        adapter = MyReplyQuestionAdapter(this)
        pullView.setAdapter(adapter)

        // The list is passed only for layout params; attachToRoot is false because addHeaderView
        // does the attaching.
        headerView = LayoutInflater.from(this).inflate(R.layout.ui_question_details_head, pullView.swipeRecyclerView, false)
        headerView.visibility = View.GONE


        //语音
        val imv= headerView.findViewById<ImageView>(R.id.music_iv)
        // The header icon's drawable must be an AnimationDrawable, or this cast throws; the click
        // handler below captures it to start and stop the animation.
        val drawable=imv.drawable as AnimationDrawable
        headerView.findViewById<RecyclerView>(R.id.imageRecycler).layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        headerView.findViewById<RecyclerView>(R.id.imageRecycler).addItemDecoration(LinearDecoration(this).setBorder(0, DisplayUtil.dp2px(10.0f), 0, 0))
        imageadapter = GoodsImageListAdapter(this)
        // Nested scrolling is off so the outer reply list does all the scrolling.
        headerView.findViewById<RecyclerView>(R.id.imageRecycler).isNestedScrollingEnabled = false
        headerView.findViewById<RecyclerView>(R.id.imageRecycler).adapter = imageadapter


        pullView.swipeRecyclerView.addHeaderView(headerView)
        // Both pull-down refresh and load-more are enabled; each one calls onLoadData with its
        // refresh flag and page number.
        pullView.setPullEnable(true, true)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadMyReplyList(isRefresh, page)
            }
        })

        // Starts the first refresh as soon as the screen opens, so the question info and the first
        // page of replies are both requested.
        pullView.pullRefreshing(true)
        // Tapping the header audio row toggles it: if the manager reports playback, the animation
        // and audio stop; otherwise both start. The completion listener stops the animation when
        // the clip ends by itself.
        headerView.findViewById<ConstraintLayout>(R.id.music_ll).setOnClickListener {
            val completionListener=MediaPlayer.OnCompletionListener{
                drawable.stop()
            }
            if (AudioPlayManager.getInstance().onlyCheckPlaying("")) {
                drawable.stop()
                AudioPlayManager.getInstance().stopPlay()
            } else {
                drawable.start()
                AudioPlayManager.getInstance().startPlay(this, questionInfoBean?.result?.audioUrl!!,completionListener)
            }
        }
        EventBus.getDefault().register(this)
    }
    /**
     * Sends the question id from the intent. QuestionInfoCallback receives this activity and
     * handles the response.
     */
    private fun getQuestioninfo(){
        val params = HashMap<String, Any?>()
        params["id"] = intent.getStringExtra("ID")
        jsonHttp(HttpConfig.createUrl("http://www.qa-server.example:8090/wenda/api/appQuestions/queryById", params), null, QuestionInfoCallback(this))
    }
    /**
     * On refresh it also re-fetches the question, so the header and the list reload together. The
     * login token is forced non-null, so a user must be logged in. On success, hasNext tells the
     * pull view whether more pages remain; a refresh replaces the rows and a load-more appends
     * them. On failure the pull view is reset, but only a refresh shows the error toast, so a
     * failed load-more stays silent.
     */
    private fun loadMyReplyList(isRefresh: Boolean, page: Int = 1) {
        if (isRefresh){
            getQuestioninfo()
        }
        val params = HashMap<String, Any?>()
        params["token"] = MyApplication.getLoginData()?.token!!
        params["qusId"] = intent.getStringExtra("ID")
        params["pageNo"] = page.toString()
        // A fixed page size of ten goes with the page number from the pull listener.
        params["pageSize"] = 10.toString()
        jsonHttp(HttpConfig.createUrl("http://www.qa-server.example:8090/wenda/api/appComplaint/answerList", params), null, { success, result ->
            val bean = JsonUtil.getBean(result, MyAnswerListBean::class.java)
            if (success && bean != null && bean.httpCheck() && bean.result != null) {
                pullView.loadFinish(isRefresh, bean.result!!.hasNext())
                if (isRefresh) {
                    adapter.resetNotify(bean.result!!.records)
                } else {
                    adapter.addNotify(bean.result!!.records)

                }
            } else {
                val error = getError(result, bean)
                pullView.loadError(isRefresh)
                if (isRefresh) {
                    //刷新默认弹提示
                    showToast(error)
                }
            }
        })
    }
    /**
     * Takes the row's button so that, on success, it can be disabled and relabelled in place
     * without reloading the list. objectId, qusId and the login token are all forced non-null.
     */
    fun AddAnswerEvaluate(content: String?, qusId: String?, objectId: String?,textView: TextView){
        val params = HashMap<String, Any?>()
        params["content"] = content
        params["objectId"] = objectId!!
        params["qusId"] = qusId!!
        params["token"] = MyApplication.getLoginData()?.token!!
        jsonHttp(HttpConfig.createUrl("http://www.qa-server.example:8090/wenda/api/appComment/addQusAnswer", params), JsonObject(), { success, result ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            if (success && bean != null && bean.httpCheck() ) {
                textView.isEnabled = false
                textView.text = "已评价"
            } else {
                closeLoadingDialog()
                showError(result, bean)
            }
        })
    }
    /**
     * Unlike evaluation, a successful thanks refreshes the whole list, so every row is rebound
     * from server data.
     */
    fun addAnswerAskThanks(content: String?, qusId: String?, answerId: String?) {
        val params = HashMap<String, Any?>()
        params["content"] = content
        params["qusId"] = qusId!!
        params["answerId"] = answerId!!
        params["token"] = MyApplication.getLoginData()?.token!!
        jsonHttp(HttpConfig.createUrl("http://www.qa-server.example:8090/wenda/api/appComplaint/addAnswerAskThanks", params), JsonObject(), { success, result ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                pullView.pullRefreshing(true)
            } else {
                closeLoadingDialog()
                showError(result, bean)
            }
        })
    }
    /**
     * The server must accept the request before the P2P chat with the answerer's yunxinid opens.
     * The inner params map carries only the menuType extra for the chat screen.
     */
    fun addAnswerAsk(answer: MyAnswerListBean.QuestionList) {
        val params = HashMap<String, Any?>()
        params["answerId"] = answer.id!!
        params["qusId"] = intent.getStringExtra("ID")
        params["token"] = MyApplication.getLoginData()?.token!!
        jsonHttp(HttpConfig.createUrl("http://www.qa-server.example:8090/wenda/api/appComplaint/addAnswerAsk", params), JsonObject(), { success, result ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                val params = HashMap<String, Any>()
                params["menuType"] = "closely"
                NimUIKit.startChatUI(this@MyQuestionDetailsUIXiu, SessionTypeEnum.P2P, answer.yunxinid, params)
            } else {
                closeLoadingDialog()
                showError(result, bean)
            }
        })
    }
    /**
     * The callback gets the amount typed into the dialog. Any amount above zero goes to the shared
     * PayModeDialog with the given id and yunxinid; zero or less only shows a toast. The dialog is
     * prefilled from the question's rewardAmt, so "5" shows 5.0, and a missing or empty value
     * shows 0.0.
     */
    fun showBountyDialog(id : String?,yunxinid:String?) {
        run {
            bountyDialog = BountyDialog(this ) { money ->
                if (money > 0) {
                    if(payDialog == null){
                        payDialog= PayModeDialog(this)
                    }
                    payDialog.let {
                        it?.show(id, money, yunxinid)
                    }
                } else {
                    showToast("打赏金额不能为0")
                }
            }
        }
        bountyDialog!!.setData("输入打赏金额")
        if (questionInfoBean?.result?.rewardAmt.let {  questionInfoBean?.result?.rewardAmt != null && questionInfoBean?.result?.rewardAmt!!.isNotEmpty()}) {
            bountyDialog!!.setBountyMoney(questionInfoBean?.result?.rewardAmt!!.toDouble())
        } else {
            bountyDialog!!.setBountyMoney(0.0)
        }
        bountyDialog!!.show()
    }

    /**
     * Posted after payment: success reloads page one so reward badges update, and failure shows
     * the payment's own message.
     */
    @Subscribe
    fun payEvent(event: PayEvent) {
        if (event.success) {
            loadMyReplyList(isRefresh = true, page = 1)
            showToast("打赏成功")
        } else {
            showToast(event.failureMsg)
        }
    }
    /**
     * Rows use the reply's type field as the view type, and a missing item counts as plain text
     * (0).
     */
    inner class MyReplyQuestionAdapter(context: Context) : BaseRecyclerAdapter<QuestionList>(context) {

        lateinit var pictureGridAdapter: PictureGridAdapter

        override fun getItemViewType(position: Int): Int {
            return getItem(position)?.type ?: 0
        }

        /**
         * Every row shares one outer layout, and a type-specific body is inflated into
         * contentLayout. A type outside 0..5 leaves that body empty. Type 2 builds a three-column
         * grid with its own PictureGridAdapter per holder; binding finds it again through the
         * RecyclerView, not through the pictureGridAdapter field, which only keeps the latest one.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_my_question_reply_xiu, parent, false)
            when (viewType) {
                0 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_txt, itemView.findViewById<FrameLayout>(R.id.contentLayout), true)//纯文本
                1 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_big_picture, itemView.findViewById<FrameLayout>(R.id.contentLayout), true)//大图
                2 -> {//小图
                    val attach = LayoutInflater.from(mContext).inflate(R.layout.item_question_pictures, itemView.findViewById<FrameLayout>(R.id.contentLayout), true)
                    attach.findViewById<RecyclerView>(R.id.pictureRecycler).layoutManager = GridLayoutManager(mContext, 3)
                    attach.findViewById<RecyclerView>(R.id.pictureRecycler).addItemDecoration(GridDecoration(mContext).setSize(8F, 8F))
                    attach.findViewById<RecyclerView>(R.id.pictureRecycler).isNestedScrollingEnabled = false
                    pictureGridAdapter = PictureGridAdapter(mContext)
                    attach.findViewById<RecyclerView>(R.id.pictureRecycler).adapter = pictureGridAdapter
                }
                3 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_commodity, itemView.findViewById<FrameLayout>(R.id.contentLayout), true)//商品
                4 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_video, itemView.findViewById<FrameLayout>(R.id.contentLayout), true)//视频
                5 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_music, itemView.findViewById<FrameLayout>(R.id.contentLayout), true)//音频
            }
            return RecyclerHolder(itemView)
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerHolder, bean: QuestionList) {
            holder.itemView.setOnClickListener(AnswerDetailsClickListener(this, this@MyQuestionDetailsUIXiu, bean))//条目
            holder.itemView.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            if (bean.evaluation.isNullOrEmpty()){ //判断是否有评价理由
                holder.itemView.findViewById<TextView>(R.id.tvEvaluate).visibility = View.GONE
            }else{
                holder.itemView.findViewById<TextView>(R.id.tvEvaluate).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvEvaluate).text = bean.evaluation
            }
            //已评价和评价
            if( bean.isHadevaluation){
                holder.itemView.findViewById<TextView>(R.id.tv_2).text = "已评价"
                holder.itemView.findViewById<TextView>(R.id.tv_2).isEnabled = false
            }else{
                holder.itemView.findViewById<TextView>(R.id.tv_2).text = "评价"
                holder.itemView.findViewById<TextView>(R.id.tv_2).isEnabled = true
            }
            holder.itemView.findViewById<TextView>(R.id.tv_1).setOnClickListener(ReplyBountyClickListener(this@MyQuestionDetailsUIXiu,bean))
            holder.itemView.findViewById<TextView>(R.id.tv_2).setOnClickListener(EvaluateDialogClickListener(this@MyQuestionDetailsUIXiu,bean,holder))//评价或者已评价
            holder.itemView.findViewById<TextView>(R.id.tv_3).setOnClickListener(AddAnswerAskClickListener(this@MyQuestionDetailsUIXiu,bean))
            // String concatenation turns a null imgUrl into the text "null" rather than passing
            // null to the loader.
            GlideUtil.loadAvatar(mContext, "" + bean.imgUrl, holder.itemView.findViewById<ImageView>(R.id.ivAvatar))
            holder.itemView.findViewById<ImageView>(R.id.ivAvatar).setOnClickListener(AuthorProfileClickListener(this,bean))
            holder.itemView.findViewById<TextView>(R.id.tvTitle).text = bean.questions?.title
            holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.nickName
            holder.itemView.findViewById<TextView>(R.id.tvCompany).text = bean.company
            holder.itemView.findViewById<TextView>(R.id.tvId).text = bean.post
            // These bean fields are assigned directly as View visibility values, so they must hold
            // View.VISIBLE, INVISIBLE or GONE.
            holder.itemView.findViewById<TextView>(R.id.tvId).visibility = bean.isproCert//职位
            holder.itemView.findViewById<ImageView>(R.id.ivVip).visibility = bean.isidCert//身份
            holder.itemView.findViewById<TextView>(R.id.tvCompany).visibility = bean.isentCert//企业

            // The reward badge shows only for a non-empty value other than "0": null, "" or "0"
            // hide it, and "1" shows it.
            if(bean.hadReward.isNullOrEmpty()){
                holder.itemView.findViewById<TextView>(R.id.tvReward).visibility = View.GONE//是否打赏
            }
            //是否打赏
            bean.hadReward?.let { it1 ->
                if(it1 == "0"){
                    holder.itemView.findViewById<TextView>(R.id.tvReward).visibility = View.GONE//是否打赏
                }else{
                    holder.itemView.findViewById<TextView>(R.id.tvReward).visibility = View.VISIBLE//是否打赏
                }
            }
            holder.itemView.findViewById<TextView>(R.id.tvDate).text = bean.createTime ?: ""
            // Type 3 (commodity) gets only the shared fields; nothing type-specific is bound for
            // it.
            when (bean.type) {
                0 -> holder.itemView.findViewById<TextView>(R.id.tvContent).text = bean.content
                1 -> GlideUtil.load(mContext, "" + bean.img1Url, holder.itemView.findViewById<ImageView>(R.id.ivBigPicture))
                // each row fills the grid adapter of its own picture list
                2 -> (holder.itemView.findViewById<RecyclerView>(R.id.pictureRecycler).adapter as? PictureGridAdapter)?.resetNotify(bean.pictures)
                4 -> {
                    GlideUtil.load(mContext, bean.videoUrl, holder.itemView.findViewById<ImageView>(R.id.ivVideo))
                }
                5 -> {
                    // For each bind of an audio row, a throwaway MediaPlayer is prepared
                    // asynchronously only to read the clip length. When ready, its millisecond
                    // duration goes to CommonUtil.time as text with an mm:ss pattern, and the
                    // player is released.
                    if(!bean.audioUrl.isNullOrEmpty()){
                        val iv=holder.itemView.findViewById<ImageView>(R.id.item_music_iv)
                        val draw=iv.drawable as AnimationDrawable
                        val mediaPlay=MediaPlayer()
                        mediaPlay.setDataSource(bean.audioUrl)
                        mediaPlay.prepareAsync()
                        mediaPlay.setOnPreparedListener {
                        holder.itemView.findViewById<TextView>(R.id.item_music_time).text=CommonUtil.time(mediaPlay.duration.toString(),"mm:ss")
                        mediaPlay.release()
                        }
                    }
                }
            }
        }
    }
    /**
     * A nested class, not inner, so it keeps no reference to the activity. A tap opens PreviewUI
     * with the whole URL list and the tapped position, which lets the preview page through the
     * other pictures.
     */
    class PictureGridAdapter(context: Context) : BaseRecyclerAdapter<String>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_question_picture_grid, parent, false)
            return RecyclerHolder(itemView)
        }
        override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
            super.onBindViewHolder(holder, bean)
            GlideUtil.loadRound(mContext, bean, holder.itemView.findViewById<ImageView>(R.id.ivPicture), 5F)
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    PreviewUI.start(mContext, datas!!, holder.adapterPosition);
                }

            })
        }
    }
    /**
     * Reuses the big-picture row layout for header images. Clicks go to GoodsImageClickListener
     * with this adapter and the tapped holder.
     */
    inner class GoodsImageListAdapter(context: Context) : BaseRecyclerAdapter<String>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_question_big_picture, parent, false)
            return RecyclerHolder(itemView)
        }
        override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
            GlideUtil.loadRound(mContext, bean, holder.itemView.findViewById<ImageView>(R.id.ivBigPicture), 5f)
            holder.itemView.setOnClickListener(GoodsImageClickListener(this, holder))
        }
    }
    companion object {
        /**
         * This is the place that sets the "ID" extra, which getQuestioninfo, loadMyReplyList and
         * addAnswerAsk all read.
         */
        fun startUI(context: Context, id: String?) {
            val starter = Intent(context, MyQuestionDetailsUIXiu::class.java)
            starter.putExtra("ID", id)
            context.startActivity(starter)
        }
    }
    /**
     * Unregisters from EventBus and stops shared audio before the activity goes away, so no
     * PayEvent reaches a destroyed screen and header playback does not keep running.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        AudioPlayManager.getInstance().stopPlay()
        super.onDestroy()
    }
}
