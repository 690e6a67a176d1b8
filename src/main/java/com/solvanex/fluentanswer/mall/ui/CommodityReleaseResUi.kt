/*
 * Lets the user publish a new goods listing or edit an existing one. On the post button it checks
 * the form, fills postmap from the inputs and the last location fix, then uploads the cover and
 * gallery images through OSSHelper. When the upload succeeds, the remote image paths are merged
 * into postmap and sent to the add or edit endpoint, depending on whether a "GoodsId" extra was
 * passed. The category list is fetched from the server the first time its picker opens. The file
 * type picker uses a fixed list.
 */
package com.solvanex.fluentanswer.mall.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.LocationManager
import com.baidu.location.BDLocation
import com.base.library.expansion.isEmpty
import com.base.library.expansion.moneyStyle
import com.base.library.showError
import com.base.library.showToast
import com.base.library.bean.BaseBean
import com.base.library.bean.KeyValue
import com.base.library.config.divider.GridDecoration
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
import org.greenrobot.eventbus.EventBus

class CommodityReleaseResUi : PostActionBarUI() {
    /**
     * Becomes true only after the category list loads, so later opens of the category picker skip
     * the request.
     */
    private var load = false
    /**
     * Set from the picked category's id and sent as "typeId". An empty string is sent if nothing
     * was picked.
     */
    private var GoodsTypeId: String? = null
    private var singleDialog: SingleDialog<GoodsTypeBean.GoodsType>? = null
    /**
     * Request codes given to the image picker and matched again in onActivityResult to tell cover
     * results from gallery results.
     */
    private val caseCoverCode = 1
    private val caseImageCode = 2
    private lateinit var imageAdapter: GalleryAddAdapter
    private lateinit var ossHelper: OSSHelper
    /**
     * Rebuilt on each post click. The upload callback adds the image path keys, and editPost adds
     * "id", before it is sent.
     */
    private var postmap: HashMap<String, Any>? = null
    /**
     * The location fields stay null until onReceiveLocation gets a fix with a city. Until then
     * they are posted as empty strings.
     */
    private var addr: String? = null
    private var province: String? = null
    private var city: String? = null
    private var area: String? = null
    private var longitude: String? = null
    private var latitude: String? = null
    private var fileTypeId: String? = null
    private var typeSingleDialog: SingleDialog<KeyValue>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_commodity_release_res)
        findViewById<TextView>(R.id.tvTitle).text = "商品发布"

        findViewById<ImageView>(R.id.ivIcon).setOnClickListener {
            // Allows one selection. The path comes back under caseCoverCode.
            showImagePicker(this, caseCoverCode, 1)
        }

        GridLayoutManager(this@CommodityReleaseResUi, 3).apply {
            findViewById<RecyclerView>(R.id.imageRecycler).layoutManager = this
        }
        findViewById<RecyclerView>(R.id.imageRecycler).isNestedScrollingEnabled = false

        findViewById<RecyclerView>(R.id.imageRecycler).addItemDecoration(GridDecoration(this)
                .setSize(10f, 10f))
        // The click lambda runs only on a later tap, after imageAdapter is assigned. It opens the
        // picker with the adapter's max and the images already chosen, so those can be kept.
        imageAdapter = GalleryAddAdapter(this, 5, R.mipmap.mall_gallery_add) { datas ->

            showImagePicker(this, caseImageCode, imageAdapter.getMax(), datas)
        }
        findViewById<RecyclerView>(R.id.imageRecycler).adapter = imageAdapter

        ossHelper = OSSHelper(this)
        findViewById<TextView>(R.id.btnPost).setOnClickListener {
            val mall_et: EditText = findViewById(R.id.mall_et)
            // Checks run in this order: title, content, category, file type, price, cover. The
            // first failure shows a toast and stops the post.
            if (mall_et.isEmpty()) {
                showToast(this, mall_et.hint)
                return@setOnClickListener
            }
            val etContent: EditText = findViewById(R.id.etContent)
            if (etContent.isEmpty()) {
                showToast(this, etContent.hint)
                return@setOnClickListener
            }

            val btnGoodsType: TextView = findViewById(R.id.btn_goods_type)
            if (btnGoodsType.isEmpty()) {
                showToast(this, "请选择商品分类")
                return@setOnClickListener
            }

            val btnFileType: TextView = findViewById(R.id.btn_file_type)
            if (btnFileType.isEmpty()) {
                showToast(this, btnFileType.hint)
                return@setOnClickListener
            }
            val btnGoodsPostage: EditText = findViewById(R.id.btn_goods_postage)
            if (btnGoodsPostage.text.toString().toDoubleOrNull() == null) {
                showToast(this, btnGoodsPostage.hint)
                return@setOnClickListener
            }
            val ivIcon: ImageView = findViewById(R.id.ivIcon)
            // contentDescription holds the local path of the chosen cover, set in
            // onActivityResult. Null means no cover has been picked yet.
            if (ivIcon.contentDescription == null) {
                showToast(this, "请选择主图")
                return@setOnClickListener
            }
            postmap = HashMap<String, Any>()
            postmap!!["goodsTitle"] = mall_et.text.toString()
            postmap!!["goodsDesc"] = etContent.text.toString()
            postmap!!["goodsPrice"] = btnGoodsPostage.text.toString().toDouble()
            postmap!!["goodsType"] = "1"
            // Needs a logged-in user. With no login data the !! throws.
            postmap!!["token"] = MyApplication.loginData?.token!!
            postmap!!["addr"] = addr?:""
            postmap!!["province"] = province?:""
            postmap!!["city"] = city?:""
            postmap!!["area"] = area?:""
            postmap!!["typeId"] = GoodsTypeId?:""
            postmap!!["fileType"] = fileTypeId?:""
            postmap!!["lon"] = longitude?:""
            postmap!!["lat"] = latitude?:""

            // The cover goes first under "mianUrl", then gallery images in adapter order as
            // img1Url, img2Url and so on. With two gallery images the keys are mianUrl, img1Url,
            // img2Url. After upload these same keys carry the remote paths in postmap.
            val list = ArrayList<OssImage>()
            //封面图片
            list.add(OssImage("mianUrl", ivIcon.contentDescription.toString()))

            imageAdapter.getDatas()?.forEachIndexed { index, s ->
                list.add(OssImage("img${index + 1}Url", s))
            }
            upLoad(list)
        }
        findViewById<TextView>(R.id.btn_goods_type).setOnClickListener {
            showGoodsTypePicker()
        }
        findViewById<TextView>(R.id.btn_file_type).setOnClickListener {
            showFileType()
        }
        // Fixes arrive in onReceiveLocation. The lambda passed to start closes this screen when
        // LocationManager invokes it.
        locationManager = LocationManager(this, this::onReceiveLocation, 1000)
        locationManager.start {
            this@CommodityReleaseResUi.finish()
        }

        // Only the title changes here. The add-or-edit choice is made again in the upload callback
        // with the same check.
        if (intent.getStringExtra("GoodsId").isNullOrEmpty()){
        }else{
            findViewById<TextView>(R.id.tvTitle).text = "商品修改"
        }

        moneyStyle(findViewById(R.id.btn_goods_postage))
    }

    companion object {
        /**
         * A null or empty goodsId opens the screen in add mode. Any other value makes it edit that
         * goods id.
         */
        fun start(context: Context, goodsId: String? = null) {
            val intent = Intent(context, CommodityReleaseResUi::class.java)
            intent.putExtra("GoodsId", goodsId)
            context.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty results are ignored. Both request codes read the chosen paths from
        // "selectItems".
        if (resultCode == Activity.RESULT_OK && data != null) {
            val list = data.getStringArrayListExtra("selectItems")
            when (requestCode) {
                caseCoverCode -> {
                    // Only the first path is used. Storing it in contentDescription is what lets
                    // the post check and the upload list find it.
                    GlideUtil.load(this, list!![0], findViewById(R.id.ivIcon))
                    findViewById<ImageView>(R.id.ivIcon).contentDescription = list!![0]
                }
                caseImageCode -> {
                    imageAdapter.resetNotify(list)
                }
            }
        }
    }

    private lateinit var locationManager: LocationManager
    private fun showGoodsTypePicker() {
        // The dialog is built once. A pick writes the category name into the button and keeps its
        // id for the request.
        if (singleDialog == null) {
            singleDialog = SingleDialog(this) {
                findViewById<TextView>(R.id.btn_goods_type).text = it.typeName
                GoodsTypeId = it.id!!
            }
        }
        // Before the first successful load, getType fetches the list and shows the dialog itself.
        // After that the existing data is shown directly.
        if (load)
            singleDialog!!.show()
        else {
            getType()
        }
    }

    private fun showFileType() {
        // The dialog is built once with three fixed options. A pick shows the option's key in the
        // button.
        if (typeSingleDialog == null) {
            typeSingleDialog = SingleDialog(this) {
                findViewById<TextView>(R.id.btn_file_type).text = it.key
                fileTypeId = it.key!!
            }
            typeSingleDialog!!.setData("请选择文件类型",
                    mutableListOf(KeyValue("ppt","1")
                            ,KeyValue("word","2")
                            ,KeyValue("excel","3")))
        }
        typeSingleDialog!!.show()
    }

    private fun onReceiveLocation(bdLocation: BDLocation) {
        // Fixes without a city are ignored and updates keep running. The first fix with a city
        // stops updates. Province, city and district are then joined into addr and shown on the
        // address button.
        if (bdLocation.city.isNullOrEmpty()) {
            return
        }
        locationManager.stop()
        findViewById<TextView>(R.id.btnAddress).apply {
            text = "发货地:" + bdLocation.province + bdLocation.city + bdLocation.district
            addr = (bdLocation.province + bdLocation.city + bdLocation.district)
            province = bdLocation.province
            city = bdLocation.city
            area = bdLocation.district
            longitude = bdLocation.longitude.toString()
            latitude = bdLocation.latitude.toString()
        }
    }

    override fun onDestroy() {
        // Stops location updates so no callbacks reach this screen after it is destroyed.
        locationManager.stop()
        super.onDestroy()
    }

    private fun getType() {
        val map = HashMap<String, Any>()
        // Asks for page 1 with a page size of 10, so the picker lists only the categories on that
        // page.
        map["pageNo"] = "1"
        map["pageSize"] = 10.toString()
        dialogJsonHttp(true,
                HttpConfig.createUrl("http://www.mall-service.example:8090/wenda/api/appGoods/goodsTypeList", map),
                null, { success, string ->
            val bean = JsonUtil.getBean(string, GoodsTypeBean::class.java)
            // load is set only on a full success, so after any failure the next picker open
            // requests the list again.
            if (success && bean != null && bean.httpCheck() && bean.result != null) {
                load = true
                singleDialog?.setData("请选择商品分类", bean.result!!.records)
                singleDialog!!.show()
            } else {
                closeLoadingDialog()
                showError(this, string, bean)
            }
        }, true)
    }

    private fun post() {
        // All fields go as URL parameters built from postmap, with an empty JSON body. On success
        // the EventBus event is posted before the screen closes.
        dialogJsonHttp(true,
                HttpConfig.createUrl("http://www.mall-service.example:8090/wenda/api/appGoods/add", postmap),
                JsonObject(), { success, string ->
            val bean = JsonUtil.getBean(string, BaseBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                showToast(this, bean.getMessage())
                EventBus.getDefault().post(MallReleaseDialog.GoodsReleaseEvent())
                finish()
            } else {
                closeLoadingDialog()
                showError(this, string, bean)
            }
        }, true)
    }

    private fun editPost() {
        // upLoad calls this only when the extra is non-empty, so the !! holds on that path.
        postmap!!["id"] = intent.getStringExtra("GoodsId")!!
        dialogJsonHttp(true,
                HttpConfig.createUrl("http://www.mall-service.example:8090/wenda/api/appGoods/edit", postmap),
                JsonObject(), { success, string ->
            val bean = JsonUtil.getBean(string, BaseBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                showToast(this, bean.getMessage())
                finish()
            } else {
                closeLoadingDialog()
                showError(this, string, bean)
            }
        }, true)
    }

    private fun upLoad(images: List<OssImage>) {
        // Cancelling the loading dialog stops the running upload.
        val dialog = showLoadingDialog(true, false)
        dialog.setOnCancelListener {
            ossHelper.cancel()
            dialog.resetCancelListener()
        }
        ossHelper.upLoadList(images, object : UpLoadListener {
            override fun progress(successCount: Int, count: Int) {
                // Shows uploaded against total, for example "2/3".
                dialog.setMessage("正在上传$successCount/$count")
            }

            override fun callback(success: Boolean, urlList: MutableList<OssImage>?, message: String) {
                // On failure a toast is shown, the dialog is closed, and no add or edit request is
                // sent.
                if (!success) {
                    showToast(this@CommodityReleaseResUi, R.string.service_error)
                    dialog.resetCancelListener()
                    dialog.cancel()
                    return
                }
                // Each uploaded image's remote path is stored under its key, for example mianUrl.
                // Then add or edit is chosen by the "GoodsId" extra.
                urlList?.forEach {
                    postmap?.put(it.key, it.remotePath!!)
                }
                if (getIntent().getStringExtra("GoodsId").isNullOrEmpty()){
                    post()
                }else{
                    editPost()
                }
            }
        })
    }
}
