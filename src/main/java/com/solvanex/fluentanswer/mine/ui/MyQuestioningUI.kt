/*
 * Shows a pull-to-refresh list of question-and-answer pairs, loaded page by page from a server for
 * the two ids that startUI puts in the intent. onCreate wires the pull view to loadMyQuestioning,
 * which fills MyQuestioningAdapter by either resetting or appending its rows. The adapter builds
 * each row from a shell layout, adds a question block chosen by the question's type, and shows one
 * answer block chosen by the answer's type. It also creates MediaPlayers for audio content and
 * keeps them in a map, so a rebind or onDestroy can release them. The bounty, evaluate and thanks
 * actions call back into this activity and the adapter.
 */
package com.solvanex.fluentanswer.mine.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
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
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.bean.KeyValue
import com.base.library.config.divider.GridDecoration
import com.base.library.config.divider.LinearDecoration
import com.base.library.utils.CommonUtil
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.base.library.showToast
import com.base.library.getError
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.adapter.PictureGridAdapter
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.MyQuestioningListBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.dialog.BountyDialog
import com.solvanex.fluentanswer.dialog.SingleDialog
import com.solvanex.fluentanswer.mall.dialog.PayModeDialog
import com.shihang.pulltorefresh.PullRecyclerView
import kotlinx.android.synthetic.main.item_question_pictures.view.*
import kotlinx.android.synthetic.main.ui_layout_pullview.*

class MyQuestioningUI : WhiteActionBarUI() {

    // created in onCreate before the first refresh is started, so loadMyQuestioning can use it
    // without a check.
    private lateinit var adapter: MyQuestioningAdapter
    // replaced by a new dialog on each showBountyDialog call.
    private var bountyDialog: BountyDialog?= null
    var singleDialog: SingleDialog<KeyValue>?=null
    var thanksDialog: SingleDialog<KeyValue>?=null
    // created lazily the first time a positive amount is confirmed, then reused for later
    // bounties.
    private var payDialog: PayModeDialog?= null
    companion object{
        /**
         * the two ids go under the extra keys "quesid" and "ID". loadMyQuestioning reads them back
         * by those exact keys and sends them as qusyunxinid and ansyunxinid, so the keys on both
         * sides must stay in step.
         */
        fun startUI(context: Context,qusyunxinid: String?,ansyunxinid: String?){
            val intent=Intent(context,MyQuestioningUI::class.java)
            intent.putExtra("quesid", qusyunxinid)
            intent.putExtra("ID", ansyunxinid)


            context.startActivity(intent)
        }
    }
    // setContentView must run first, because pullView is a synthetic view from that layout. The
    // empty view is inflated with attachToRoot false and handed to pullView, which shows it when
    // the adapter has no rows. Pulling is enabled in both directions, and the listener passes the
    // pull view's page number on to loadMyQuestioning. The final pullRefreshing(true) is what
    // starts the first load.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_layout_pullview)
        pullView.setBackgroundColor(Color.WHITE)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true,"问答")
        pullView.swipeRecyclerView.layoutManager= LinearLayoutManager(this)
        pullView.swipeRecyclerView.addItemDecoration(LinearDecoration(this).setSize(0.5f).setColor(R.color.divider))
        val emptyView= LayoutInflater.from(this).inflate(R.layout.layout_empty,pullView,false)
        emptyView.findViewById<TextView>(com.base.library.R.id.tvMessage).text="暂无数据"
        adapter= MyQuestioningAdapter(this)
        pullView.setAdapter(adapter,emptyView)
        pullView.setPullEnable(true,true)
        pullView.setPullListener(object :PullRecyclerView.PullListener{
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadMyQuestioning(isRefresh,page)
            }

        })
        pullView.pullRefreshing(true)
    }

    // every MediaPlayer still held by the adapter is released before the activity is torn down.
    override fun onDestroy() {
        adapter.players.values.forEach { it.release() }
        super.onDestroy()
    }
    // the dialog's callback receives the chosen amount. A positive amount opens the pay-mode
    // dialog with the question id, that amount and yunxinid; zero or less only shows a toast.
    // rewardAmt presets the dialog: "5" becomes 5.0, and null or empty becomes 0.0.
    fun showBountyDialog(id:String?,yunxinid:String?,rewardAmt:String?){
        run {
            bountyDialog= BountyDialog(this){
                if(it>0){
                    if(payDialog==null)
                        payDialog = PayModeDialog(this)
                    payDialog?.show(id, it, yunxinid)
                }else{
                    showToast("打赏金额不能为0")
                }
            }
        }
        bountyDialog!!.setData("输入打赏金额")
        if(!rewardAmt.isNullOrEmpty()){

            bountyDialog!!.setBountyMoney(rewardAmt.toDouble())
        }else{
            bountyDialog!!.setBountyMoney(0.0)
        }
        bountyDialog!!.show()
    }
    // the request asks for pages of 10, with both numbers sent as strings; page 2 becomes pageNo
    // "2" and pageSize "10". On success, hasNext tells the pull view whether more pages exist. A
    // refresh replaces the list, while any other page is appended to it. On failure the pull view
    // is told the load failed, but the error toast appears only for a refresh, so a failed
    // load-more stays silent.
    private fun loadMyQuestioning(isRefresh: Boolean,page:Int=1){
        val parameter= hashMapOf<String,Any?>()
        parameter["pageNo"]=page.toString()
        parameter["pageSize"]=10.toString()
        parameter["qusyunxinid"]=intent.getStringExtra("quesid")
        parameter["ansyunxinid"]=intent.getStringExtra("ID")
        jsonHttp(HttpConfig.createUrl("http://www.qa-host.example:8090/wenda/api/appQuestions/specifiePublishList",parameter),null,{success, result ->
            val bean= JsonUtil.getBean(result,MyQuestioningListBean::class.java)
            if(success&&bean!=null&&bean.httpCheck()&& bean.result!=null){
                pullView.loadFinish(isRefresh,bean.result!!.hasNext())
                if(isRefresh)
                    adapter.resetNotify(bean.result!!.records)
                else
                    adapter.addNotify(bean.result!!.records)
            }else{
                val error=getError(result,bean)
                pullView.loadError(isRefresh)
                if(isRefresh)
                    showToast(error)
            }
        })
    }

    // rows are keyed to the bean's type. The question block is fixed per view type, but the answer
    // block is toggled at every bind, because an answer's type does not depend on its question's
    // type.
    inner class MyQuestioningAdapter(context: Context): BaseRecyclerAdapter<MyQuestioningListBean.QuestioningList>(context){
        /**
         * gives the click listeners and addAnswerAskThanks access to the activity, for example its
         * pullView.
         */
        val ui get() = this@MyQuestioningUI
        // the players of the audio the rows show, by the view that plays them
        val players = HashMap<View?, MediaPlayer>()

        /**
         * a missing item or a null type falls back to 0, the plain-text layout.
         */
        override fun getItemViewType(position: Int): Int {
            return getItem(position)?.type ?: 0
        }

        /**
         * the question layout is inflated straight into contentLayout. Types outside 0 to 5 leave
         * it empty. Only type 2 needs setup here: a three-column picture grid with 8f spacing, and
         * nested scrolling turned off so it scrolls with the outer list.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view= LayoutInflater.from(mContext).inflate(R.layout.item_my_questioning,parent,false)
            when(viewType){
                0 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_txt,view.findViewById<FrameLayout>(R.id.contentLayout),true)
                1 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_big_picture,view.findViewById<FrameLayout>(R.id.contentLayout),true)
                2 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_pictures,view.findViewById<FrameLayout>(R.id.contentLayout),true)
                        .run {
                            pictureRecycler.layoutManager = GridLayoutManager(mContext, 3)
                            pictureRecycler.addItemDecoration(
                                GridDecoration(mContext).setSize(
                                    8f,
                                    8f
                                )
                            )
                            pictureRecycler.isNestedScrollingEnabled = false
                            pictureRecycler.adapter =
                                PictureGridAdapter(
                                    mContext
                                )
                        }
                3 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_commodity,view.findViewById<FrameLayout>(R.id.contentLayout),true)
                4 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_video_1,view.findViewById<FrameLayout>(R.id.contentLayout),true)
                5 -> LayoutInflater.from(mContext).inflate(R.layout.item_question_music,view.findViewById<FrameLayout>(R.id.contentLayout),true)
            }
            // every row gets the answer picture grid set up, whatever its question type, since any
            // row may need it for an answer of type 2.
            view.findViewById<RecyclerView>(R.id.pictureRecycler1).layoutManager = GridLayoutManager(mContext,3)
            view.findViewById<RecyclerView>(R.id.pictureRecycler1).addItemDecoration(GridDecoration(mContext).setSize(8f,8f))
            view.findViewById<RecyclerView>(R.id.pictureRecycler1).isNestedScrollingEnabled = false
            view.findViewById<RecyclerView>(R.id.pictureRecycler1).adapter = PictureGridAdapter(mContext)

            return RecyclerHolder(view)
        }

        /**
         * listeners are set again on every bind, so a recycled row never keeps actions tied to its
         * previous bean.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: MyQuestioningListBean.QuestioningList) {
            holder.itemView.setOnClickListener(AnswerDetailsClickListener(this, bean))
            holder.itemView.findViewById<ImageView>(R.id.ivAvatar).setOnClickListener(UserDetailsClickListener(this, bean))
            holder.itemView.findViewById<ImageView>(R.id.ivAvatar1).setOnClickListener(UserDetailsAnswerClickListener(this, bean))
            // the bounty (tv_1) and evaluate (tv_2) buttons appear only when the question's
            // yunxinid matches the logged-in user's yunxinId.
            if (bean.yunxinid == MyApplication.getLoginData()?.yunxinId) {
                holder.itemView.findViewById<TextView>(R.id.tv_1).setVisibility(View.VISIBLE)
                holder.itemView.findViewById<TextView>(R.id.tv_2).setVisibility(View.VISIBLE)
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_1).setVisibility(View.GONE)
                holder.itemView.findViewById<TextView>(R.id.tv_2).setVisibility(View.GONE)
            }

            holder.itemView.findViewById<TextView>(R.id.tvTitle).text = bean.title
            GlideUtil.loadAvatar(mContext, bean.imgUrl, holder.itemView.findViewById(R.id.ivAvatar))
            holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.nickName
            holder.itemView.findViewById<TextView>(R.id.tvCompany).text = bean.company
            holder.itemView.findViewById<TextView>(R.id.tvId).text = bean.post
            holder.itemView.findViewById<TextView>(R.id.tvId).visibility= bean.isproCert!!
            holder.itemView.findViewById<ImageView>(R.id.ivVip).visibility= bean.isidCert!!
            holder.itemView.findViewById<TextView>(R.id.tvCompany).visibility= bean.isentCert!!
            holder.itemView.findViewById<TextView>(R.id.tvDate).text = bean.createTime ?: ""

            // the answer's header fields mirror the question header above, but with the views
            // suffixed 1.
            val answer = bean.appAnswerVO
            GlideUtil.loadAvatar(mContext, answer?.imgUrl, holder.itemView.findViewById(R.id.ivAvatar1))
            if (answer?.evaluation.isNullOrEmpty()){
                holder.itemView.findViewById<TextView>(R.id.tvEvaluate1).visibility=View.GONE
            }else{
                holder.itemView.findViewById<TextView>(R.id.tvEvaluate1).visibility=View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvEvaluate1).text = answer?.evaluation
            }
            holder.itemView.findViewById<TextView>(R.id.tvName1).text = answer?.nickName
            holder.itemView.findViewById<TextView>(R.id.tvCompany1).text = answer?.company
            holder.itemView.findViewById<TextView>(R.id.tvId1).text = answer?.post
            holder.itemView.findViewById<TextView>(R.id.tvId1).visibility= answer?.isproCert!!
            holder.itemView.findViewById<ImageView>(R.id.ivVip1).visibility= answer.isidCert!!
            holder.itemView.findViewById<TextView>(R.id.tvCompany1).visibility= answer.isentCert!!
            holder.itemView.findViewById<TextView>(R.id.tvReward1).visibility= answer.isHadRewardAmt!!
            // the answer time is passed with an empty-string fallback and the pattern yyyy.MM.dd
            // HH:mm:ss.
            holder.itemView.findViewById<TextView>(R.id.tvDate1).text = CommonUtil.time(answer?.createTime?:"","yyyy.MM.dd HH:mm:ss")

            // a recycled row lets go of the audio it played before
            for (block in arrayOf(R.id.item_music_iv, R.id.music_ll)) players.remove(holder.itemView.findViewById(block))?.release()
            // bean.type is also the view type, so each branch finds the views that
            // onCreateViewHolder inflated for that type.
            when(bean.type){
                0 -> holder.itemView.findViewById<TextView>(R.id.tvContent).text = bean.content
                1 -> GlideUtil.loadRound(mContext, "${bean.img1Url}", holder.itemView.findViewById<ImageView>(R.id.ivBigPicture), 5f)
                2 -> {
                    val adapter = (holder.itemView.findViewById<RecyclerView>(R.id.pictureRecycler).adapter as? PictureGridAdapter)
                    adapter?.resetNotify(bean.pictures)
                    // touches on the inner grid are forwarded to the row, so a tap on a picture
                    // still reaches the row's click listener.
                    holder.itemView.findViewById<RecyclerView>(R.id.pictureRecycler).setOnTouchListener { _, event -> holder.itemView.onTouchEvent(event) }
                }
                3 -> {
                    holder.itemView.findViewById<TextView>(R.id.goodstvName).text = bean.goodsTitle
                    holder.itemView.findViewById<TextView>(R.id.goodstvPrice).text = "￥${bean.goodsPrice}"
                    GlideUtil.loadRound(mContext, bean.goodsMianUrl, holder.itemView.findViewById<ImageView>(R.id.ivCommodity),5F)
                }
                4 -> {
                    GlideUtil.load( mContext, bean.videoUrl, holder.itemView.findViewById<ImageView>(R.id.ivVideo))
                    holder.itemView.findViewById<ImageView>(R.id.ivVideo).setOnClickListener {
                        bean.videoUrl?.let { url ->
                            mContext.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"))
                        }
                    }
                }
                5 -> {
                    // with no audio URL, no player is made; any old player for this view was
                    // already released above.
                    if (!bean.audioUrl.isNullOrEmpty()){
                        var anim: AnimationDrawable = holder.itemView.findViewById<ImageView>(R.id.item_music_iv).drawable as AnimationDrawable
                        var player = MediaPlayer()
                        // registering the player under its view lets the next bind of this row, or
                        // onDestroy, release it.
                        players[holder.itemView.findViewById(R.id.item_music_iv)] = player
                        player.setDataSource(bean.audioUrl)
                        player.prepareAsync()
                        // preparation is asynchronous, so play and pause are wired up only after
                        // it completes.
                        player.setOnPreparedListener {
                            holder.itemView.findViewById<ImageView>(R.id.item_music_iv).setOnClickListener {
                                if (player.isPlaying) player.pause() else player.start()
                            }
                        }

                    }
                }
            }

            // a recycled row shows only this answer's block
            for (block in arrayOf(R.id.tvContent1, R.id.image_ll, R.id.pictureRecycler1, R.id.video_ll, R.id.music_ll))
                holder.itemView.findViewById<View>(block).visibility = View.GONE
            // answer types 3 and null, like any other value, match no branch, so all answer blocks
            // stay hidden.
            when(answer?.type){
                0 -> {
                    holder.itemView.findViewById<TextView>(R.id.tvContent1).visibility= View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tvContent1).text = answer.content
                }
                1 -> {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.image_ll).visibility= View.VISIBLE
                    GlideUtil.load(mContext, answer.img1Url, holder.itemView.findViewById<ImageView>(R.id.ivBigPicture1))
                }
                2 -> {
                    holder.itemView.findViewById<RecyclerView>(R.id.pictureRecycler1).visibility = View.VISIBLE
                    val adapter = (holder.itemView.findViewById<RecyclerView>(R.id.pictureRecycler1).adapter as? PictureGridAdapter)
                    adapter?.resetNotify(answer.pictures)
                    holder.itemView.findViewById<RecyclerView>(R.id.pictureRecycler1).setOnTouchListener { _, event -> holder.itemView.onTouchEvent(event) }
                }
                4 -> {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.video_ll).visibility = View.VISIBLE
                    GlideUtil.load( mContext, answer.videoUrl, holder.itemView.findViewById<ImageView>(R.id.ivVideo1))
                    holder.itemView.findViewById<ImageView>(R.id.ivVideo1).setOnClickListener {
                        // the URL is read again from bean when the click happens, not captured
                        // from answer.
                        bean.appAnswerVO?.videoUrl?.let { url ->
                            mContext.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"))
                        }
                    }
                }
                5 -> {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.music_ll).visibility = View.VISIBLE
                    if (!answer.audioUrl.isNullOrEmpty()){
                        var player = MediaPlayer()
                        // stored under music_ll, the answer's own key, so the question's and the
                        // answer's players can coexist in one row.
                        players[holder.itemView.findViewById(R.id.music_ll)] = player
                        player.setDataSource(answer.audioUrl)
                        player.prepareAsync()
                        player.setOnPreparedListener {
                            holder.itemView.findViewById<ConstraintLayout>(R.id.music_ll).setOnClickListener {
                                if (player.isPlaying) player.pause() else player.start()
                            }
                        }

                        Log.e("aaa",answer.audioUrl)
                    }
                }
            }


            if (answer?.evaluation.isNullOrEmpty()){
                holder.itemView.findViewById<TextView>(R.id.tvEvaluate1).visibility=View.GONE
            }else{
                holder.itemView.findViewById<TextView>(R.id.tvEvaluate1).visibility=View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvEvaluate1).text = answer?.evaluation
            }

            // the evaluate button reflects whether this answer already has an evaluation; once it
            // does, the button is disabled so it cannot be pressed again.
            if (!(answer?.evaluation?:"").isNullOrEmpty()){
                holder.itemView.findViewById<TextView>(R.id.tv_2).setText("已评价")
                holder.itemView.findViewById<TextView>(R.id.tv_2).setEnabled(false)
            }else{
                holder.itemView.findViewById<TextView>(R.id.tv_2).setText("评价")
                holder.itemView.findViewById<TextView>(R.id.tv_2).setEnabled(true)
            }



            // the evaluate listener gets the holder, so a successful evaluation can update this
            // row's tv_2 in place.
            holder.itemView.findViewById<TextView>(R.id.tv_1).setOnClickListener(BountyClickListener(this, bean))
            holder.itemView.findViewById<TextView>(R.id.tv_2).setOnClickListener(EvaluateClickListener(this, bean, holder))


        }

        /**
         * qusId, objectId and the logged-in user's token must be non-null, because each `!!`
         * throws otherwise. The parameters are sent in the URL with an empty JSON body. On
         * success, tv_2 is set to the same evaluated state that onBindViewHolder gives it, so the
         * row stays correct until the next bind.
         */
        fun AddAnswerEvaluate(content:String,qusId:String?,objectId:String?,tv_2:TextView) {
            val parameter = hashMapOf<String,Any?>()
            parameter["content"] =content
            parameter["qusId"] = qusId!!
            parameter["objectId"] = objectId!!
            parameter["token"] = MyApplication.getLoginData()?.token!!
            jsonHttp(HttpConfig.createUrl("http://www.qa-host.example:8090/wenda/api/appComment/addQusAnswer",parameter), JsonObject(),{ success, result ->
                val resultBean = JsonUtil.getBean(result, BaseBean::class.java)
                if (success && resultBean != null && resultBean.httpCheck()) {
                    tv_2.text = "已评价"
                    tv_2.isEnabled = false
                } else {
                    showToast(getError(result, resultBean))
                }
            })
        }

        /**
         * follows the same preconditions and request shape as AddAnswerEvaluate. On success, it
         * updates no single row; it asks pullView to refresh, the same call onCreate uses to start
         * the first load.
         */
        fun addAnswerAskThanks(content: String, qusId: String?, answerId: String?) {
            val parameter = hashMapOf<String, Any?>()
            parameter["content"] = content
            parameter["qusId"] = qusId!!
            parameter["answerId"] = answerId!!
            parameter["token"] = MyApplication.getLoginData()?.token!!
            jsonHttp(HttpConfig.createUrl("http://www.qa-host.example:8090/wenda/api/appComplaint/addAnswerAskThanks", parameter), JsonObject(), { success, result ->
                val resultBean = JsonUtil.getBean(result, BaseBean::class.java)
                if (success && resultBean != null && resultBean.httpCheck()) {
                    ui.pullView.pullRefreshing(true)
                } else {
                    showToast(getError(result, resultBean))
                }
            })
        }

    }



}
