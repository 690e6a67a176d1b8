/*
 * Shows a goods detail screen for the id passed in the "GoodsId" extra. onCreate sets up the
 * scroll, buy and share handlers and the image list, then asks the server for the goods. When the
 * goods response succeeds, its callback fills every view and stores goodsBean, which the buy and
 * share handlers read. The same callback also starts the review request, which shows the review
 * total and the first review. Until the goods response arrives, goodsBean is null, so buy and
 * share pass a null result.
 */
package com.solvanex.fluentanswer.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.MapFactory
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.dialog.MenuDialog
import com.base.library.getError
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.DisplayUtil
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.LoginUI
import com.solvanex.fluentanswer.app.QuestionPostUI
import com.solvanex.fluentanswer.app.UserDetailsUI
import com.solvanex.fluentanswer.bean.EvaluateBean
import com.solvanex.fluentanswer.bean.GoodsBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.view.RatingView
import com.umeng.library.ShareDialog

/**
 * Detail screen for one goods item; the scroll behaviour and the title bar come from
 * FaMallShadeActionBarUI.
 */
class GoodsDetailsUI : FaMallShadeActionBarUI() {
    companion object {
        /**
         * A null goodsId still puts the "GoodsId" extra, so both requests then send a null id.
         */
        fun start(context: Context, goodsId: String? = null) {
            context.startActivity(
                Intent(
                    context,
                    GoodsDetailsUI::class.java
                ).putExtra("GoodsId", goodsId)
            )
        }
    }

    private var shareDialog: ShareDialog? = null

    /**
     * Set only inside the successful goods callback; it stays null before the response arrives or
     * if the request fails.
     */
    var goodsBean: GoodsBean? = null
    private lateinit var imageadapter: GoodsImageListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setNightStatus()
        setContentView(R.layout.ui_mall_details)
        setTitle("商品详情")
        //商品详情公用布局滚动事件
        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            val dy = scrollY - oldScrollY
            // dy is positive when scrolling down and negative when scrolling up: a move from 100
            // to 140 gives 40.
            scroll(dy)
        }
        // 立即购买
        findViewById<TextView>(R.id.btnBuy).setOnClickListener {
            // Without login data the login screen opens; otherwise the order screen gets the
            // loaded result, which may still be null.
            if (MyApplication.loginData == null) openUI(LoginUI::class.java) else {
                val bean = this.goodsBean?.result
                OrderConfirmUI.start(this, bean)
            }
        }
        //商品详情右侧菜单分享功能
        titleHelper.btnMore.setOnClickListener {
            val bean = goodsBean?.result
            // Shares whatever goodsBean holds at tap time, so a tap before the response passes
            // null.
            GoodsShareUi.start(this, bean)
        }
        // The request starts before the image RecyclerView is configured; the callback that fills
        // the adapter runs later.
        getGoodsInfo()
        findViewById<RecyclerView>(R.id.goods_image_rv).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.goods_image_rv).addItemDecoration(
            LinearDecoration(this).setDivider(DisplayUtil.dp2px(5f))
                .setBorder(DisplayUtil.dp2px(5f), DisplayUtil.dp2px(5f), DisplayUtil.dp2px(5f), 0)
        )
        imageadapter = GoodsImageListAdapter(this)
        findViewById<RecyclerView>(R.id.goods_image_rv).adapter = imageadapter
    }

    private fun setRatingProgress(rb: RatingView, progress: Int) {
        // Both spacings are given in dp and converted to pixels before they reach the view.
        rb.setRatingGap(DisplayUtil.dp2px(5f), DisplayUtil.dp2px(10f))// 设置每颗星星间距
        rb.setRatingResource(R.drawable.mall_rating)// 设置满星状态资源图像
        rb.setCheckProgress(progress)// 设置评分进度
    }

    /**
     * Builds its menu from the map apps MapFactory reports; if there are none, it shows a toast
     * and no dialog.
     */
    internal fun showGpsMenuDialog(bean: GoodsBean?) {
        val menus = MapFactory.getMapApks(this)
        if (menus.isEmpty()) {
            showToast("没有可导航软件")
            return
        }
        MenuDialog(this).apply {
            // The tapped menu title is matched against each app's title. The destination is sent
            // as the address plus a "lon,lat" string, so lon 116.3 and lat 39.9 become
            // "116.3,39.9".
            this.setMenus(menus) { t ->
                when (t) {
                    MapFactory.MapApk.BaiDu.title -> {
                        //调用百度Gps
                        MapFactory.startBaiDuGps(
                            this@GoodsDetailsUI,
                            bean?.result?.addr,
                            "${bean?.result?.lon},${bean?.result?.lat}"
                        )
                    }
                    MapFactory.MapApk.GaoDe.title -> {
                        MapFactory.startGaoDeGps(
                            this@GoodsDetailsUI,
                            bean?.result?.addr,
                            "${bean?.result?.lon},${bean?.result?.lat}"
                        )
                    }
                    MapFactory.MapApk.Tencent.title -> {
                        MapFactory.startTencentGps(
                            this@GoodsDetailsUI,
                            bean?.result?.addr,
                            "${bean?.result?.lon},${bean?.result?.lat}"
                        )
                    }
                }
                // Runs after every choice, including a title that matches no branch, so the dialog
                // always closes.
                dismiss()
            }
            show()
        }
    }

    private fun getGoodsInfo() {
        // The whole content view stays hidden until the goods request succeeds.
        findViewById<LinearLayout>(R.id.contentView).visibility = View.GONE
        val kv = HashMap<String, Any?>()
        // The only query parameter is the goods id read from the launching intent.
        kv["id"] = intent.getStringExtra("GoodsId")
        dialogJsonHttp(true, HttpConfig.createUrl("http://www.server.example:8090/wenda/api/appGoods/queryApiById", kv), null, { s, js ->
            val bean = JsonUtil.getBean(js, GoodsBean::class.java)
            // Content is shown only when the call succeeded, the JSON parsed into a GoodsBean and
            // httpCheck passes; any other case goes to showError.
            if (s && bean != null && bean.httpCheck()) {
                // The review request reads the id from the intent, not from goodsBean, so starting
                // it before the assignment is fine.
                GetEvaluateList()
                goodsBean = bean
                findViewById<LinearLayout>(R.id.contentView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvName).text = bean.result?.goodsTitle
                // Previews only the main image, as a one-item list opened at index 0; a null main
                // URL becomes an empty string.
                findViewById<ImageView>(R.id.banner).setOnClickListener {
                    PreviewUI.start(
                        this,
                        ArrayList<String>().apply {
                            this.add(bean.result!!.mianUrl ?: "")
                        },
                        0
                    )
                }

                // 价格按最后一个小数点拆成两段显示
                val price = bean.result?.goodsPrice!!
                // Splits the price at its last dot, keeping the dot in the first part: "199.50"
                // becomes "199." and "50", and "1.2.3" becomes "1.2." and "3"; "199" stays whole.
                val index = price.indexOfLast { it == '.' }
                val integerPart = if (index != -1) {
                    price.substring(0, index + 1)
                } else {
                    price
                }
                val decimalPart = if (index == -1) {
                    ""
                }  else{
                    price.substring(index + 1)
                }
                // With "199.50", tv_goodsPrice shows "199." and tv_goodsPrice1 shows "50"; with
                // "199" the second view is empty.
                findViewById<TextView>(R.id.tv_goodsPrice).text = (integerPart)
                findViewById<TextView>(R.id.tv_goodsPrice1).text = decimalPart
                GlideUtil.load(this, "" + bean.result!!.mianUrl, findViewById(R.id.banner))


                findViewById<TextView>(R.id.mall_nickname).text = bean.result?.nickName
                findViewById<TextView>(R.id.mall_company_name).text = bean.result?.company
                findViewById<TextView>(R.id.mall_authentication_tv).text = bean.result?.post
                //认证标识
                findViewById<ConstraintLayout>(R.id.ll_authentication).visibility = bean.result!!.isproCert()
                //展示认证
                findViewById<ImageView>(R.id.mall_head_tag).visibility = bean.result!!.isidCert()
                //公司认证标签
                findViewById<TextView>(R.id.mall_company_name).visibility = bean.result!!.isentCert()
                //公司职位
                findViewById<TextView>(R.id.mall_authentication_tv).visibility = if ((bean.result?.post.isNullOrEmpty())) View.GONE else View.VISIBLE

                GlideUtil.loadAvatar(
                    this,
                    "" + bean.result!!.imgUrl,
                    findViewById(R.id.mall_head_iv)
                )
                // Opens the publisher's profile using yunxinid, with "1" as the second argument.
                findViewById<ImageView>(R.id.mall_head_iv).setOnClickListener {
                    UserDetailsUI.startUI(
                        this,
                        bean.result?.yunxinid,
                        "1"
                    )
                }
                // "More" opens the full review list for this goods id.
                findViewById<TextView>(R.id.mall_tv_more).setOnClickListener { EvaluateUi.start(this, bean.result!!.id) }
                // Asking a question needs login, like the buy button.
                findViewById<TextView>(R.id.btn_questions).setOnClickListener {
                    //问Ta
                    if (MyApplication.loginData == null) openUI(LoginUI::class.java) else QuestionPostUI.startUI(this, true, bean.result!!.id)
                }
                //商品图片
                val list = ArrayList<String>()
                // Only non-empty image URLs are kept, in order from 1 to 5. If only img1Url and
                // img3Url are set, the list has two entries.
                if (!bean.result!!.img1Url.isNullOrEmpty()) {
                    list.add(bean.result!!.img1Url ?: "")
                }
                if (!bean.result!!.img2Url.isNullOrEmpty()) {
                    list.add(bean.result!!.img2Url ?: "")
                }
                if (!bean.result!!.img3Url.isNullOrEmpty()) {
                    list.add(bean.result!!.img3Url ?: "")
                }
                if (!bean.result!!.img4Url.isNullOrEmpty()) {
                    list.add(bean.result!!.img4Url ?: "")
                }
                if (!bean.result!!.img5Url.isNullOrEmpty()) {
                    list.add(bean.result!!.img5Url ?: "")
                }

                // Every tap handler above captures this bean, so later taps use this response even
                // if goodsBean changes.
                imageadapter.resetNotify(list)
                findViewById<TextView>(R.id.tv_goodsDesc).text = bean.result!!.goodsDesc // 商品描述

                //地址
                findViewById<ConstraintLayout>(R.id.addr_ll).visibility = if (bean.result?.goodsType == "1") View.GONE else View.VISIBLE
                findViewById<TextView>(R.id.tv4).text = bean.result?.addr
                findViewById<ConstraintLayout>(R.id.addr_ll).setOnClickListener {
                    // Only lon is checked before navigation is offered; a missing lat would reach
                    // the map app as "null".
                    if (!bean.result?.lon.isNullOrEmpty()) {
                        showGpsMenuDialog(bean)
                    }
                }
            } else {
                // Parse failures and server rejections are both reported here; the content view
                // stays hidden.
                showError(js, bean)
            }
        }, true)
    }

    /**
     * Called only from the goods callback, with the default page 1.
     */
    private fun GetEvaluateList(pageIndex: Int = 1) {
        val kv = HashMap<String, Any?>()
        // Requests only the first page of 10; the count shown in the title is the total.
        kv["pageNo"] = "$pageIndex"
        kv["pageSize"] = 10.toString()
        kv["goodsId"] = intent.getStringExtra("GoodsId")
        jsonHttp(HttpConfig.createUrl("http://www.server.example:8090/wenda/api/appComment/list", kv), null, { s, js ->
            val bean = JsonUtil.getBean(js, EvaluateBean::class.java)
            // Besides success and httpCheck, this also needs a non-null result before any review
            // view changes.
            if (s && bean != null && bean.httpCheck() && (bean.result != null)) {
                // The title shows the server's total, for example "评价（23）", not the number of
                // records returned.
                findViewById<TextView>(R.id.tv_evaluate).text = "评价（${bean.result?.total}）"
                // An empty first page hides the avatar, nickname, text and rating, leaving only
                // the title with its count.
                if (bean.result?.records?.size == 0) {
                    findViewById<ImageView>(R.id.mall_evaluate_head_iv).visibility = View.GONE //头像
                    findViewById<TextView>(R.id.mall_evaluate_nickname).visibility = View.GONE //昵称
                    findViewById<TextView>(R.id.mall_evaluate_msg).visibility = View.GONE
                    findViewById<RatingView>(R.id.mall_goods_workRating).visibility = View.GONE
                } else {//展示第一条评价
                    GlideUtil.loadAvatar(
                        this,
                        bean.result?.records?.get(0)?.imgUrl,
                        findViewById(R.id.mall_evaluate_head_iv)
                    )
                    findViewById<TextView>(R.id.mall_evaluate_nickname).text = bean.result?.records?.get(0)?.nickName
                    findViewById<TextView>(R.id.mall_evaluate_msg).text = (bean.result?.records?.get(0)?.content)
                    // The first review's descLevel becomes the star progress.
                    setRatingProgress(findViewById(R.id.mall_goods_workRating), bean.result?.records?.get(0)?.descLevel!!)
                }
            } else showToast(getError(js, bean))
        })
    }


    /**
     * Inner class, so each list item is an image URL string; each row loads its URL into the iv
     * view.
     */
    inner class GoodsImageListAdapter(context: Context) : BaseRecyclerAdapter<String>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_image_list, parent, false)
            return RecyclerHolder(view)
        }

        /**
         * The bound string goes straight to GlideUtil as the image source.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
            val iv = holder.itemView.findViewById<ImageView>(R.id.iv)
            GlideUtil.load(mContext, bean, iv)
        }
    }


}
