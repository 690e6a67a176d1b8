/*
 * Edits an existing goods listing. On creation it fetches the goods record named by the "GoodsId"
 * extra, fills the form, cover image and gallery adapter, and a location manager fills the
 * shipping address fields. Picked images come back through onActivityResult: the new cover path is
 * kept in the cover ImageView's contentDescription and the gallery list lives in the adapter.
 * Pressing post validates the form and builds postmap, then either uploads local images through
 * OSSHelper and calls editPost from the upload callback, or calls editPost directly when nothing
 * needs uploading. postmap, GoodsTypeId, the location fields and Imagesize are shared state that
 * these callbacks write and editPost reads when sending.
 */
package com.solvanex.fluentanswer.mall.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.LocationManager
import com.baidu.location.BDLocation
import com.base.library.bean.BaseBean
import com.base.library.bean.KeyValue
import com.base.library.config.divider.GridDecoration
import com.base.library.expansion.isEmpty
import com.base.library.expansion.moneyStyle
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.oss.OSSHelper
import com.solvanex.fluentanswer.app.oss.OssImage
import com.solvanex.fluentanswer.app.oss.UpLoadListener
import com.solvanex.fluentanswer.base.PostActionBarUI
import com.solvanex.fluentanswer.bean.GoodsBean
import com.solvanex.fluentanswer.bean.GoodsTypeBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.dialog.SingleDialog
import com.solvanex.fluentanswer.mall.adapter.GalleryOssAddAdapter
import com.imagepicker.showImagePicker

class CommodityReleaseResEditUi : PostActionBarUI() {

    /**
     * Request codes passed to showImagePicker and matched in onActivityResult to tell a cover pick
     * from a gallery pick.
     */
    private val caseCoverCode = 0x01
    private val caseImageCode = 0x02

    /**
     * Gallery adapter created with 5 as its second argument; its list order decides which img1Url
     * to img5Url slot each image is posted under.
     */
    private lateinit var imageAdapter: GalleryOssAddAdapter

    /**
     * Created lazily by showGoodsTypePicker; its options are filled by getType.
     */
    private var singleDialog: SingleDialog<GoodsTypeBean.GoodsType>? = null

    private lateinit var ossHelper: OSSHelper

    private lateinit var locationManager: LocationManager

    private var typeSingleDialog: SingleDialog<KeyValue>? = null

    /**
     * Shipping location filled once by onReceiveLocation; each one is sent as an empty string
     * while it is still null.
     */
    private var addr: String? = null
    private var province: String? = null
    private var city: String? = null
    private var area: String? = null
    private var longitude: String? = null  //经度
    private var latitude: String? = null  //纬度
    private var fileTypeId: String? = null

    /**
     * Request parameters, rebuilt on each post press and completed by the upload callback and
     * editPost before sending.
     */
    private var postmap: HashMap<String, Any>? = null
    /**
     * Category id sent as typeId; it is seeded from the loaded goods record and replaced when the
     * user picks from the category dialog.
     */
    private var GoodsTypeId: String? = null
    /**
     * Becomes true once getType has loaded the category list, so later picker opens show the
     * dialog without a new request.
     */
    private var load: Boolean = false

    companion object {
        /**
         * The id is stored as the "GoodsId" extra, which getGoodsInfo reads for the query and the
         * post handler reads again as the "id" of the edit.
         */
        fun start(context: Context, goodsId:String?=null) {
            val intent = Intent(context, CommodityReleaseResEditUi::class.java)
            intent.putExtra("GoodsId", goodsId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_commodity_release_res)

        findViewById<TextView>(R.id.tvTitle).text = "商品修改"

        // The form stays hidden until the record loads, and the response fills the fields
        // asynchronously.
        getGoodsInfo()

        findViewById<ImageView>(R.id.ivIcon).setOnClickListener {
            // Single pick for the cover; the result arrives in onActivityResult under
            // caseCoverCode.
            showImagePicker(caseCoverCode, 1)
        }

        findViewById<RecyclerView>(R.id.imageRecycler).apply {
            layoutManager = GridLayoutManager(this@CommodityReleaseResEditUi, 3)
            setNestedScrollingEnabled(false)
            addItemDecoration(GridDecoration(this@CommodityReleaseResEditUi).setSize(10f, 10f))
        }
        // The adapter's add callback receives the current list and reopens the picker, using the
        // adapter's getMax as the limit and passing that list.
        imageAdapter = GalleryOssAddAdapter(this, 5, R.mipmap.mall_gallery_add) { list ->
            showImagePicker(caseImageCode, imageAdapter.getMax(), list)
        }
        findViewById<RecyclerView>(R.id.imageRecycler).adapter = imageAdapter
        ossHelper = OSSHelper(this)

        findViewById<TextView>(R.id.btnPost).setOnClickListener {
            // Checks run in form order and stop at the first failure, showing that field's hint as
            // a toast, or a fixed message for the category.
            if (findViewById<EditText>(R.id.mall_et).isEmpty()) {
                showToast(findViewById<EditText>(R.id.mall_et).hint)
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.etContent).isEmpty()) {
                showToast(findViewById<EditText>(R.id.etContent).hint)
                return@setOnClickListener
            }
            if (findViewById<TextView>(R.id.btn_goods_type).isEmpty()) {
                showToast("请选择商品分类")
                return@setOnClickListener
            }
            if (findViewById<TextView>(R.id.btn_file_type).isEmpty()) {
                showToast(findViewById<TextView>(R.id.btn_file_type).hint)
                return@setOnClickListener
            }
            // The price must parse as a Double: "12.5" passes, while "" or "12.5.1" toast the
            // hint.
            if (findViewById<EditText>(R.id.btn_goods_postage).text.toString().toDoubleOrNull() == null) {
                showToast(findViewById<EditText>(R.id.btn_goods_postage).hint)
                return@setOnClickListener
            }

            // A new map is made on each press, so fields from an earlier attempt do not carry
            // over.
            postmap = java.util.HashMap()

            postmap?.put("goodsTitle", findViewById<EditText>(R.id.mall_et).text.toString())
            postmap?.put("goodsDesc", findViewById<EditText>(R.id.etContent).text.toString())
            postmap?.put("goodsPrice", findViewById<EditText>(R.id.btn_goods_postage).text.toString().toDouble())
            postmap?.put("goodsType", "1")
            postmap?.put("token", MyApplication.loginData?.token!!)
            postmap?.put("addr", addr ?: "")
            postmap?.put("province", province ?: "")
            postmap?.put("city", city ?: "")
            postmap?.put("area", area ?: "")
            postmap?.put("typeId", GoodsTypeId ?: "")
            postmap?.put("fileType", findViewById<TextView>(R.id.btn_file_type).text.toString())
            postmap?.put("lon", longitude ?: "")
            postmap?.put("lat", latitude ?: "")
            postmap?.put("token", MyApplication.loginData?.token!!)
            // The goods id from the launching intent marks which record the edit updates.
            postmap?.put("id", intent.getStringExtra("GoodsId"))

            val images = mutableListOf<OssImage>()

            // contentDescription is set only when a new cover is picked in onActivityResult, so
            // non-null means the cover changed and must be uploaded under "mianUrl"; otherwise
            // postmap gets no cover field.
            if (findViewById<ImageView>(R.id.ivIcon).contentDescription!=null){
                val coverUrl = findViewById<ImageView>(R.id.ivIcon).contentDescription.toString()
                images.add(OssImage("mianUrl", coverUrl))
                Log.e("aaa","修改主图")
            }else{
                Log.e("aaa","不修改主图")
            }

            // only local images (not already remote "http" ones) need uploading
            imageAdapter.getDatas()?.forEachIndexed { index, image ->
                Log.e("aaa","上传适配器图片")
                Log.e("aaa",image.imagePath.substring(0,4))
                // The key uses the image's adapter position, so the third item becomes img3Url;
                // the upload callback finds the adapter item again by this key.
                if(image.imagePath.substring(0,4)!="http"){
                    images.add(OssImage("img${index + 1}Url", image.imagePath))
                    Log.e("aaa","上传适配器图片111${index + 1}")
                }

            }

            // With nothing to upload, editPost sends at once; otherwise upLoad calls editPost
            // after a successful upload.
            if (images.size != 0) {
                upLoad(images)
            } else {
                editPost()
            }
        }

        findViewById<TextView>(R.id.btn_goods_type).setOnClickListener {
            showGoodsTypePicker()
        }
        findViewById<TextView>(R.id.btn_file_type).setOnClickListener {
            showFileType()
        }
        // The location callback feeds onReceiveLocation, and the lambda given to start finishes
        // the screen when start calls it.
        locationManager = LocationManager(this, ::onReceiveLocation, 1000)

        locationManager.start {
            finish()
        }
        findViewById<EditText>(R.id.btn_goods_postage).moneyStyle()
    }



    /**
     * Loads the goods record and fills the form; on failure the form stays hidden and the error is
     * shown.
     */
    private fun getGoodsInfo() {
        findViewById<LinearLayout>(R.id.contentView).visibility = View.GONE
        val map = java.util.HashMap<String, Any>()
        map["id"] =  intent.getStringExtra("GoodsId")
        dialogJsonHttp(true, HttpConfig.createUrl("http://mall-api.example:8090/wenda/api/appGoods/queryApiById", map),
            null,
            isCallbackInMainThread = true,
            callback = { b: Boolean, result: String ->
                val bean = JsonUtil.getBean(result, GoodsBean::class.java)
                if (b && (bean != null && bean.httpCheck())) {
                    findViewById<LinearLayout>(R.id.contentView).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.mall_et).setText(bean.result?.goodsTitle)
                    findViewById<EditText>(R.id.etContent).setText(bean.result?.goodsDesc)
                    // The existing cover is only displayed and contentDescription stays null, so
                    // the post leaves the cover out unless a new one is picked.
                    GlideUtil.load(this@CommodityReleaseResEditUi,bean.result!!.mianUrl,findViewById<ImageView>(R.id.ivIcon))
                    findViewById<TextView>(R.id.btn_goods_type).setText(bean.result?.typeName)
                    findViewById<TextView>(R.id.btn_file_type).setText(bean.result?.fileType)
                    findViewById<EditText>(R.id.btn_goods_postage).setText(bean.result?.goodsPrice)
                    GoodsTypeId = bean.result?.typeId

                    // Only non-empty slots are added, in slot order. For example, a record with
                    // img1Url and img3Url gives a two-item list, and editPost later posts them by
                    // list position as img1Url and img2Url.
                    val images = mutableListOf<OssImage>()
                    if (!bean.result!!.img1Url.isNullOrEmpty()){
                        images.add(OssImage("img1Url","").apply {
                            remotePath = bean.result!!.img1Url!!
                        })
                    }
                    if (!bean.result!!.img2Url.isNullOrEmpty()){
                        images.add(OssImage("img2Url","").apply {
                            remotePath = bean.result!!.img2Url!!
                        })
                    }
                    if (!bean.result!!.img3Url.isNullOrEmpty()){
                        images.add(OssImage("img3Url","").apply {
                            remotePath = bean.result!!.img3Url!!
                        })
                    }
                    if (!bean.result!!.img4Url.isNullOrEmpty()){
                        images.add(OssImage("img4Url","").apply {
                            remotePath = bean.result!!.img4Url!!
                        })
                    }
                    if (!bean.result!!.img5Url.isNullOrEmpty()){
                        images.add(OssImage("img5Url","").apply {
                            remotePath = bean.result!!.img5Url!!
                        })
                    }
                    // Remembers how many images the record had, so editPost can blank the slots
                    // beyond the current list size.
                    Imagesize = images.size

                    imageAdapter.resetNotify(images)

                } else {
                    showError(result, bean)
                }
            })
    }

    // Imagesize 抓图片长度
private var Imagesize:Int =0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            // "selectItems" carries the picked paths, and the cover case uses only the first one.
            val resultData = data.getStringArrayListExtra("selectItems")
            if (requestCode == caseCoverCode) {
                GlideUtil.load(this, resultData[0], findViewById<ImageView>(R.id.ivIcon))
                // contentDescription doubles as the marker of a newly picked cover, which the post
                // handler reads.
                findViewById<ImageView>(R.id.ivIcon).contentDescription = resultData[0]
            } else if (requestCode == caseImageCode) {
                // A gallery result replaces the whole adapter list, with keys numbered from
                // img1Url in pick order.
                val images = mutableListOf<OssImage>()
                Log.e("aaa",resultData.size.toString())
                resultData.forEachIndexed { index, path ->
                    images.add(OssImage("img${index + 1}Url", path))
                }
                imageAdapter.resetNotify(images)


                    images.forEachIndexed{ index, ossImage ->
                        Log.e("aaa","$index${ossImage.path}"+ossImage.remotePath+ossImage.isUp   )
                    }



            }
        }
    }
    /**
     * The first call creates the dialog and loads categories through getType, which shows the
     * dialog once they arrive; after load is true, calls show it directly.
     */
    private fun showGoodsTypePicker() {
        if (singleDialog == null) {
            singleDialog = SingleDialog(this) {
                findViewById<TextView>(R.id.btn_goods_type).text = it.typeName
                // A selection writes both the visible category name and GoodsTypeId, which is
                // posted as typeId.
                GoodsTypeId = it.id!!
            }
        }
        if (load) {
            singleDialog!!.show()
        } else {
            getType()
        }
    }

    /**
     * The dialog is created once with three fixed options. Choosing one writes its key text (ppt,
     * word or excel) to the button, and the post handler sends that text as fileType.
     */
    private fun showFileType() {
        if (typeSingleDialog == null) {
            typeSingleDialog =
                SingleDialog<KeyValue>(this) {
                    findViewById<TextView>(R.id.btn_file_type).text = it.key
                    fileTypeId = it.key!!
                }.apply {
                    setData("请选择文件类型", mutableListOf(KeyValue("ppt", "1"), KeyValue("word", "2"),
                        KeyValue("excel", "3")))
                }
        }
        typeSingleDialog!!.show()
    }

    private fun onReceiveLocation(bdLocation: BDLocation) {
        // Fixes without a city are ignored, so the first fix that has one stops the manager and
        // fills the address fields once.
        if (bdLocation.city == null || bdLocation.city.isEmpty()) return
        locationManager.stop()
        findViewById<TextView>(R.id.btnAddress).text = "发货地:" + "${bdLocation.province}${bdLocation.city}${bdLocation.district}"
        // addr joins province, city and district with no separator, the same text shown after the
        // label.
        addr = bdLocation.province + bdLocation.city + bdLocation.district
        province = bdLocation.province
        city = bdLocation.city
        area = bdLocation.district
        longitude = bdLocation.longitude.toString()
        latitude = bdLocation.latitude.toString()
    }

    override fun onDestroy() {
        // Stops location updates before the activity is torn down.
        locationManager.stop()
        super.onDestroy()
    }


    /**
     * Requests the first page of up to 10 categories; on success it sets load, then fills and
     * shows singleDialog, which showGoodsTypePicker created beforehand.
     */
    private fun getType() {
        val map = java.util.HashMap<String, Any>()
        map["pageNo"] = "1"
        map["pageSize"] = 10.toString()
        dialogJsonHttp(true, HttpConfig.createUrl("http://mall-api.example:8090/wenda/api/appGoods/goodsTypeList", map),
            null,
            isCallbackInMainThread = true,
            callback = { b: Boolean, result: String ->
                val bean = JsonUtil.getBean(result, GoodsTypeBean::class.java)
                if (b && (bean != null && bean.httpCheck()) && bean.result != null) {
                    load = true
                    singleDialog?.setData("请选择商品分类", bean.result!!.records)
                    singleDialog!!.show()
                } else {
                    closeLoadingDialog()
                    showError(result, bean)
                }
            })
    }

    /**
     * Sends postmap to the add endpoint; on success it shows the server message and closes,
     * otherwise it closes the loading dialog and shows the error.
     */
    private fun post() {
        dialogJsonHttp(true, HttpConfig.createUrl("http://mall-api.example:8090/wenda/api/appGoods/add", postmap),
            com.google.gson.JsonObject(), isCallbackInMainThread = true, callback = { b, result ->
                val bean = JsonUtil.getBean(result, BaseBean::class.java)
                if (b && (bean != null && bean.httpCheck())) {
                    showToast(bean.getMessage())
                    finish()
                } else {
                    closeLoadingDialog()
                    showError(result, bean)
                }
            })
    }
    /**
     * Fills the image slots from the adapter by position, blanks slots left over from the loaded
     * record, then sends postmap to the edit endpoint and closes the screen on success.
     */
    private fun editPost() {

        imageAdapter.getDatas()?.forEachIndexed { index, ossImage ->
            if (!ossImage.isUp) {
                val URL = ossImage.imagePath

                val lastSlashIndex = URL.lastIndexOf('/')
                val imageName = if (lastSlashIndex != -1) {
                    URL.substring(lastSlashIndex + 1)
                } else {
                    ""
                }
                postmap?.put("img${index + 1}Url", imageName)
            } else {
                postmap?.put("img${index + 1}Url", ossImage.imagePath)
            }
        }

        // clear the slots of images that were removed since loading
        for (i in imageAdapter.getDatas()!!.size until Imagesize){
            // For example, with Imagesize 4 and two images left in the adapter, img3Url and
            // img4Url are sent as empty strings.
            postmap?.put("img${1+i}Url", "")

            Log.e("bbb",i.toString())

        }


        dialogJsonHttp(true, HttpConfig.createUrl("http://mall-api.example:8090/wenda/api/appGoods/edit", postmap),
            com.google.gson.JsonObject(), isCallbackInMainThread = true, callback = { b, result ->
                val bean = JsonUtil.getBean(result, BaseBean::class.java)
                if (b && (bean != null && bean.httpCheck())) {
                    showToast(bean.getMessage())
                    finish()
                } else {
                    closeLoadingDialog()
                    showError(result, bean)
                    }
            })
    }

    /**
     * Shows a cancellable loading dialog and uploads through OSSHelper, reporting progress as
     * successCount/count; cancelling the dialog cancels the helper.
     */
    private fun upLoad(images: MutableList<OssImage>) {
        val dialog = showLoadingDialog(true, false)
        dialog.setOnCancelListener {
            ossHelper.cancel()
            dialog.resetCancelListener()
        }
        ossHelper.upLoadList(images, object : UpLoadListener {
            override fun progress(successCount: Int, count: Int) {
                dialog.setMessage("正在上传$successCount/$count")
            }

            override fun callback(success: Boolean, urlList: MutableList<OssImage>?, message: String) {
                // On failure a toast shows, the dialog closes and editPost is not called.
                if (!success) {
                    showToast(R.string.service_error)
                    dialog.resetCancelListener()
                    dialog.cancel()
                    return
                }
                urlList?.forEach {
                    // The cover's returned imagePath goes straight into postmap under mianUrl.
                    if (it.key.equals("mianUrl")) {
                        postmap?.put(it.key!!, it.imagePath)
                    }else{
                        val key = it.key
                        val remotePath = it.remotePath
                        // Gallery results are matched to adapter items by key, which marks them
                        // isUp with their remotePath for editPost to read.
                        imageAdapter.getDatas()?.forEach { data ->
                            if (key == data.key) {
                                data.remotePath = remotePath
                                data.isUp = true
                            }
                        }
                    }
                }

                // editPost runs only after every returned image has been recorded.
                editPost()
            }

        })
    }
}
