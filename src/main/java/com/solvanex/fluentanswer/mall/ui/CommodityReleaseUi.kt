/*
 * Screen for publishing a new goods listing or editing an existing one, chosen by the "GoodsId"
 * extra. Tapping post validates the form, builds postmap from the fields, category and location,
 * then uploads the main image and gallery images through OSSHelper. The upload callback writes
 * each remote path into postmap under its image key and then calls post() or editPost(). Location
 * fixes fill the address fields, and the category list is fetched once and then reused by the
 * picker dialog.
 */
package com.solvanex.fluentanswer.mall.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.baidu.LocationManager
import com.baidu.location.BDLocation
import com.base.library.bean.BaseBean
import com.base.library.config.divider.GridDecoration
import com.base.library.expansion.moneyStyle
import com.base.library.expansion.isEmpty
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.oss.OSSHelper
import com.solvanex.fluentanswer.app.oss.OssImage
import com.solvanex.fluentanswer.app.oss.UpLoadListener
import com.solvanex.fluentanswer.base.PostActionBarUI
import com.solvanex.fluentanswer.bean.GoodsTypeBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.dialog.SingleDialog
import com.solvanex.fluentanswer.mall.adapter.GalleryAddAdapter
import com.solvanex.fluentanswer.mall.dialog.MallReleaseDialog
import com.imagepicker.showImagePicker
import kotlinx.android.synthetic.main.ui_mall_commodity_release.*
import org.greenrobot.eventbus.EventBus

/**
 * 商品发布/修改界面
 */
class CommodityReleaseUi : PostActionBarUI() {
    /**
     * Request codes for the image picker, matched in onActivityResult to decide whether a result
     * sets the main image or the gallery.
     */
    private val caseCoverCode = 1 //主图标
    private val caseImageCode = 2 //商品图片
    private lateinit var locationManager: LocationManager

    private lateinit var ossHelper: OSSHelper
    /**
     * Rebuilt on every post tap, given image URLs by the upload callback, then read by post() or
     * editPost().
     */
    private var postmap: HashMap<String, Any>? = null
    /**
     * The address and coordinate fields stay null until onReceiveLocation gets a fix with a city,
     * and are sent as "" until then.
     */
    private var addr: String? = null
    private var province: String? = null//省
    private var city: String? = null//市
    private var area: String? = null//区

    private var longitude: String? = null//经度
    private var latitude: String? = null//纬度
    private lateinit var imageAdapter: GalleryAddAdapter

    private var singleDialog: SingleDialog<GoodsTypeBean.GoodsType>? = null
    /**
     * Becomes true after the first successful category fetch, so later picker taps show the dialog
     * without a network call.
     */
    private var load: Boolean = false

    /**
     * Set together with the category button text by the dialog callback, so passing the button
     * check means this is normally filled.
     */
    private var GoodsTypeId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_commodity_release)
        tvTitle.text = "商品发布"
        ivIcon.setOnClickListener {
            showImagePicker(caseCoverCode, 1)
        }

        //设置数据
        imageRecycler.layoutManager = GridLayoutManager(this, 3)
        imageRecycler.isNestedScrollingEnabled = false
        imageRecycler.addItemDecoration(
            GridDecoration(this).setSize(
                10f, 10f
            )
        )
        // The add callback opens the picker under caseImageCode, and the chosen list comes back
        // through onActivityResult to resetNotify.
        imageAdapter = GalleryAddAdapter(
            this@CommodityReleaseUi, 5,
            R.mipmap.mall_gallery_add
        ) {
            showImagePicker(caseImageCode, imageAdapter.getMax(), it)
        }
        imageRecycler.adapter = imageAdapter

        ossHelper = OSSHelper(this)
        // Checks run in order, and the first empty or invalid field shows its toast and stops the
        // submit.
        btnPost.setOnClickListener {
            if (mall_et.isEmpty()) {
                showToast(mall_et.hint)
                return@setOnClickListener
            }

            if (etContent.isEmpty()) {
                showToast(etContent.hint)
                return@setOnClickListener
            }
            if (btn_goods_type.isEmpty()) {
                this@CommodityReleaseUi.showToast("请选择商品分类")
                return@setOnClickListener
            }
            if (btn_goods_sku.isEmpty()) {
                this@CommodityReleaseUi.showToast(btn_goods_sku.hint)
                return@setOnClickListener
            }
            if (btn_goods_postage.text.toString().toDoubleOrNull() == null) {
                this@CommodityReleaseUi.showToast(btn_goods_postage.hint)
                return@setOnClickListener
            }

            //主图标
            if (ivIcon.contentDescription == null) {
                showToast("请选择主图")
                return@setOnClickListener
            }


            // A fresh map on each tap drops image keys left from an earlier failed upload.
            postmap = HashMap()
            postmap?.put("typeId", GoodsTypeId ?: "") // 分类id

            postmap?.put(
                "goodsTitle",
                mall_et.text.toString()
            ) // 商品标题
            postmap?.put(
                "goodsDesc",
                etContent.text.toString()
            ) // 描述
            postmap?.put(
                "goodsNum",
                btn_goods_sku.text.toString()
            ) // 库存
            postmap?.put(
                "goodsPrice",
                btn_goods_postage.text.toString().toDouble()
            ) // 价格
            postmap?.put(
                "goodsType",
                "0"
            )

            //获取用户信息
            val token = MyApplication.loginData?.token!!
            postmap?.put(
                "token",
                token
            )
            postmap?.put(
                "addr",
                addr ?: ""
            )
            postmap?.put(
                "province",
                province ?: ""
            )
            postmap?.put(
                "city",
                city ?: ""
            )
            postmap?.put(
                "area",
                area ?: ""
            )
            postmap?.put(
                "lon",
                longitude ?: ""
            )
            postmap?.put(
                "lat",
                latitude ?: ""
            )

            // Keys are "mianUrl" for the main image, then "img1Url", "img2Url" and so on for
            // gallery items; with three gallery images the list is mianUrl, img1Url, img2Url,
            // img3Url. These keys become postmap keys after upload.
            val images = ArrayList<OssImage>()
            val str = ivIcon.contentDescription.toString()
            images.add(OssImage("mianUrl", str))

            //商品图片
            imageAdapter.datas?.forEachIndexed { i, url ->
                images.add(OssImage("img${i + 1}Url", url))
            }

            // Submission continues only from the upload callback once every image has a remote
            // path.
            upLoad(images)
        }

        btn_goods_type.setOnClickListener {
            showGoodsTypePicker()
        }
        // Fixes go to onReceiveLocation; if start invokes its lambda, the screen closes.
        locationManager = LocationManager(this, this::onReceiveLocation, 1000)
        locationManager.start {
            finish()
        }

        // The same GoodsId test in the upload callback chooses editPost() over post().
        if (!intent.getStringExtra("GoodsId")
                .isNullOrEmpty()
        ) tvTitle.text = "商品修改"

        btn_goods_postage.moneyStyle()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {

            var selectItems = data.getStringArrayListExtra("selectItems")

            when (requestCode) {
                caseCoverCode -> {
                    GlideUtil.load(this, selectItems[0], ivIcon)
                    // This stored path is the main image later uploaded and checked by the post
                    // button.
                    ivIcon.contentDescription = selectItems[0]
                }
                caseImageCode -> {
                    // Replaces the gallery contents with the new selection.
                    imageAdapter.resetNotify(selectItems)
                }
            }
        }
    }

    /**
     * 商品分类选择
     */
    private fun showGoodsTypePicker() {
        // The dialog is created once; its callback keeps the button text and GoodsTypeId in step.
        if (singleDialog == null) {
            singleDialog = SingleDialog<GoodsTypeBean.GoodsType>(this) {
                btn_goods_type.text = it.typeName
                GoodsTypeId = it.id!!
            }
        }

        // On the first tap the dialog is shown from getType() after data arrives.
        if (!load) {
            getType()
        } else {
            singleDialog!!.show()
        }
    }

    private fun getType() {

        val hashMap = HashMap<String, Any>()
        // Only the first page of 10 categories is requested, so any further categories never
        // appear in the picker.
        hashMap["pageNo"] = 1.toString()
        hashMap["pageSize"] = 10.toString()
        val url = HttpConfig.createUrl("http://www.shop-api.example:8090/wenda/api/appGoods/goodsTypeList", hashMap)

        dialogJsonHttp(true, url, null, { isSuccess, s ->
            val typeBean = JsonUtil.getBean(s, GoodsTypeBean::class.java)
            // On failure load stays false, so the next tap on the category button fetches again.
            if (isSuccess && typeBean != null && typeBean.httpCheck() && typeBean.result != null) {
                load = true
                singleDialog?.setData(
                    "请选择商品分类",
                    typeBean.result!!.records
                )
                singleDialog!!.show()
            } else {
                closeLoadingDialog()
                showError(s, typeBean)
            }
        }, true)
    }

    private fun post() {
        // Every postmap entry goes into the URL, and an empty JsonObject is sent as the body.
        val url = HttpConfig.createUrl("http://www.shop-api.example:8090/wenda/api/appGoods/add", postmap)

        dialogJsonHttp(true, url, JsonObject(), { isSuccess, s ->
            val bean = JsonUtil.getBean(s, BaseBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck()) {
                showToast(bean.getMessage())
                // Subscribers to GoodsReleaseEvent hear of the new listing before the screen
                // closes.
                EventBus.getDefault().post(MallReleaseDialog.GoodsReleaseEvent())
                finish()
            } else {
                closeLoadingDialog()
                showError(s, bean)
            }
        }, true)
    }

    /**
     * Overwrites the text fields in the map already built by the post tap, which still holds
     * typeId, location and image URLs, then adds the goods id. Unlike the add path, goodsPrice is
     * put here as raw text rather than a Double, and no release event is posted.
     */
    private fun editPost() {

        postmap?.put(
            "goodsTitle",
            mall_et.text.toString()
        ) // 商品标题
        postmap?.put(
            "goodsDesc",
            etContent.text.toString()
        ) // 描述
        postmap?.put(
            "goodsNum",
            btn_goods_sku.text.toString()
        ) // 库存
        postmap?.put(
            "goodsPrice",
            btn_goods_postage.text.toString()
        ) // 价格
        postmap?.put(
            "goodsType",
            "0"
        )

        //获取用户信息
        val token = MyApplication.loginData?.token!!
        postmap?.put(
            "token",
            token
        )
        postmap?.put(
            "id",
            intent.getStringExtra("GoodsId")
        )
        val url = HttpConfig.createUrl("http://www.shop-api.example:8090/wenda/api/appGoods/edit", postmap)

        dialogJsonHttp(true, url, JsonObject(), { isSuccess, s ->
            val bean = JsonUtil.getBean(s, BaseBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck()) {
                showToast(bean.getMessage())
                finish()
            } else {
                closeLoadingDialog()
                showError(s, bean)
            }
        }, true)
    }

    /***
     * 文件上传
     */
    private fun upLoad(images: List<OssImage>) {
        // Cancelling the loading dialog also cancels the running upload.
        var dialog = showLoadingDialog(true, false)
        dialog.setOnCancelListener {
            ossHelper.cancel()
            dialog.resetCancelListener()
        }

        ossHelper.upLoadList(images, object : UpLoadListener {
            override fun progress(successCount: Int, count: Int) {
                // With two of four images done, the dialog reads "正在上传2/4".
                dialog.setMessage("正在上传$successCount/$count")
            }

            override fun callback(
                success: Boolean,
                urlList: MutableList<OssImage>?,
                message: String
            ) {
                if (success) {
                    urlList?.forEach {
                        // Each image key maps to its remote path, for example "img1Url" to the
                        // uploaded URL; this throws if remotePath is null.
                        postmap?.set(it.key, it.remotePath!!)
                    }
                    if (intent.getStringExtra("GoodsId")
                            .isNullOrEmpty()
                    ) post() else editPost()
                } else {
                    // On failure the dialog closes and nothing is submitted; the next tap rebuilds
                    // postmap from scratch.
                    showToast(R.string.service_error)
                    dialog.resetCancelListener()
                    dialog.cancel()
                }
            }
        })
    }

    private fun onReceiveLocation(location: BDLocation) {
        // Fixes without a city are skipped, and the first fix with a city stops updates, so these
        // fields are set only once.
        if (location.city.isNullOrEmpty()) return

        locationManager.stop()
        btnAddress.text = "发货地:${location.province + location.city + location.district}"
        // Province, city and district joined, so "A" + "B" + "C" gives "ABC".
        addr = location.province + location.city + location.district
        province = location.province
        city = location.city
        area = location.district
        longitude = location.longitude.toString()
        latitude = location.latitude.toString()
    }

    override fun onDestroy() {
        // Stops location updates when the screen is destroyed.
        locationManager.stop()
        super.onDestroy()
    }

    companion object {

        /**
         * A null or empty goodsId opens the screen in publish mode, and any other value opens it
         * in edit mode for that goods item.
         */
        fun start(context: Context, goodsId: String? = null) {
            val intent = Intent(context, CommodityReleaseUi::class.java)
            intent.putExtra("GoodsId", goodsId)
            context.startActivity(intent)
        }
    }
}
