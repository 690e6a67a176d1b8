/*
 * Shows the details of a single question, fetched by its id. The screen is opened through startUI,
 * which puts the id under the "ID" extra. onCreate sets up the title bar and a vertical image
 * list, then calls getQuestioninfo. That method requests the question and keeps the content hidden
 * until a valid response arrives. It then fills the text fields and the video thumbnail, and
 * passes up to three image URLs to the adapter.
 */
package com.solvanex.fluentanswer.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.showError
import com.base.library.utils.DisplayUtil
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.QuestionInfoBean
import com.solvanex.fluentanswer.config.HttpConfig
import kotlinx.android.synthetic.main.ui_question_details.*

/**
 * 问题信息
 */
class QuestionDetailsUI:WhiteActionBarUI(){


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_question_details)
        getTitleHelper().showBack(true, 0)
        getTitleHelper().showTitle(true,"问题详情")
        getTitleHelper().setActionBarLine(true)
        imageRecycler.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        imageRecycler.addItemDecoration(LinearDecoration(this).setDivider(DisplayUtil.dp2px(5f)))
        // The adapter must be assigned before the request starts, because the response callback
        // calls resetNotify on this lateinit property.
        imageadapter = GoodsImageListAdapter(this)
        imageRecycler.adapter = imageadapter
        getQuestioninfo()
    }

    private fun getQuestioninfo() {
        // Content stays hidden until a successful response, and stays hidden on failure.
        contentView.visibility = View.GONE
        val map = HashMap<String, Any?>()
        // Reads the id written by startUI; it is null if the screen was started without that
        // extra.
        map.put("id", intent.getStringExtra("ID"))
        jsonHttp(HttpConfig.createUrl("http://api.example:8090/wenda/api/appQuestions/queryById",map),null,{ isOk: Boolean, data:String ->
            var bean:QuestionInfoBean? = JsonUtil.getBean(data,QuestionInfoBean::class.java)
            // Three things must all hold: the request succeeded, the JSON parsed into a bean, and
            // the bean's httpCheck passed. Otherwise showError receives the raw data and the
            // possibly null bean.
            if(isOk && bean != null && bean!!.httpCheck()){
                contentView.visibility = View.VISIBLE
                tvTitle.text = bean!!.result?.title
                tvContent.text = bean!!.result?.content
                // A missing createTime leaves only the label prefix.
                tvDate.text = "发布时间："+(bean!!.result?.createTime?:"")
                tvName.text = bean!!.result?.nickName
                tvCompany.text = bean!!.result?.company
                tvLabel.text = bean!!.result?.post

                tvLabel.visibility = bean!!.result?.isproCert()!!
                btnReply.setOnClickListener {
                    // Users who are not logged in go to the login screen; the others open the
                    // reply screen with this question's id and title.
                    if(MyApplication.loginData == null)
                        openUI(LoginUI::class.java)
                    else
                        QuestionReplyPostUI.startUI(this,bean!!.result?.id,bean!!.result?.title);
                }

                //视频
                if(bean!!.result?.videoUrl.isNullOrEmpty()) video_ll.visibility=View.GONE
                else GlideUtil.loadRound(this, bean!!.result?.videoUrl, ivVideo,5F)
                // 图片
                val images:ArrayList<String> = ArrayList<String>()
                // URLs are added in order 1, 2, 3, and empty ones are skipped. For example, an
                // empty img1 with img2 and img3 set gives a two-item list starting with img2.
                if(!bean!!.result?.img1Url.isNullOrEmpty()) images.add(bean!!.result?.img1Url!!)
                if(!bean!!.result?.img2Url.isNullOrEmpty()) images.add(bean!!.result?.img2Url!!)
                if(!bean!!.result?.img3Url.isNullOrEmpty()) images.add(bean!!.result?.img3Url!!)
                imageadapter.resetNotify(images)

            }else
                showError(data,bean)
        })
    }
    private lateinit var imageadapter:GoodsImageListAdapter
    inner class GoodsImageListAdapter(context: Context):BaseRecyclerAdapter<String>(context){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_goods_image_list,parent,false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
            // Each item is an image URL, loaded into the row's iv view.
            GlideUtil.load(mContext,bean,holder.itemView.findViewById(R.id.iv));
        }
    }

    companion object {
        /**
         * A null id is still stored under "ID".
         */
        fun startUI(context:Context,id:String?):Unit{
            val intent = Intent(context,QuestionDetailsUI::class.java)
            intent.putExtra("ID",id)
            context.startActivity(intent)
        }
    }

}
