/*
 * Edits an existing goods listing: it loads the item by the "GoodsId" extra, fills the form, and
 * lets the user replace the cover and gallery images, pick a category and pick up a shipping
 * location. On submit, the click handler checks the required fields and starts a fresh postmap
 * holding the category and location. It then uploads only the images that are local files through
 * OSSHelper, and editPost sends the edit request once every upload is done. The shared state is
 * postmap and the adapter's OssImage list: the upload callback marks entries with isUp and
 * remotePath, and editPost reads those marks to choose each img key's value.
 */
package com.solvanex.fluentanswer.mall.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.baidu.LocationManager
import com.baidu.location.BDLocation
import com.base.library.showError
import com.base.library.showToast
import com.base.library.bean.BaseBean
import com.base.library.config.divider.GridDecoration
import com.base.library.expansion.isEmpty
import com.base.library.expansion.moneyStyle
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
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
import kotlinx.android.synthetic.main.ui_mall_commodity_release.*

class CommodityReleaseEditUi : PostActionBarUI() {
    // Request codes that tell picker results apart in onActivityResult; the cover picker is opened
    // with a limit of one image.
    private val caseCoverCode = 1
    private val caseImageCode = 2
    // Holds the gallery entries; its datas list is read at submit, updated by the upload callback
    // and read again in editPost.
    private lateinit var imageAdapter: GalleryOssAddAdapter
    private lateinit var locationManager: LocationManager
    private lateinit var ossHelper: OSSHelper
    private var singleDialog: SingleDialog<GoodsTypeBean.GoodsType>? = null
    // Set only after the category list loads successfully, so later taps reopen the same dialog
    // without fetching again.
    private var load = false
    private var goodsTypeId: String? = null
    //位置信息
    private var addr: String? = null
    private var province: String? = null
    private var city: String? = null
    private var area: String? = null
    private var longitude: String? = null
    private var latitude: String? = null
    // Built anew on each valid submit, then filled by the upload callback (main image) and by
    // editPost; every write uses ?. so a null map drops the entries without error.
    private var postmap: HashMap<String, Any?>? = null
    private var ossMain: OssImage?=null //主图oss
    // Number of gallery images the server returned; editPost uses it to blank out slots that are
    // no longer filled, e.g. 4 loaded and 2 left sends img3Url and img4Url as empty strings.
    private var imageSize: Int= 0 //原有图片数量
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_commodity_release)
        tvTitle.text="商品修改"
        // The request hides the form until the item data arrives.
        getGoodsInfo()

        ivIcon.setOnClickListener {
            showImagePicker(this@CommodityReleaseEditUi, caseCoverCode, 1)
        }

        imageRecycler.layoutManager = GridLayoutManager(this@CommodityReleaseEditUi, 3)
        //适配RecyclerView滑动的问题
        imageRecycler.isNestedScrollingEnabled = false
        imageRecycler.addItemDecoration(GridDecoration(this@CommodityReleaseEditUi).setSize(10f, 10f))
        // The adapter is capped at 5 images; tapping its add tile opens the picker with the
        // adapter's max and the list it passes in, and the result comes back under caseImageCode.
        imageAdapter = GalleryOssAddAdapter(this, 5, R.mipmap.mall_gallery_add) { list ->
            showImagePicker(this, caseImageCode, imageAdapter.max, list)
        }
        imageRecycler.adapter = imageAdapter

        ossHelper = OSSHelper(this@CommodityReleaseEditUi)

        // Fields are checked in a fixed order (title, description, category, stock, price); the
        // first empty one shows its hint or a message and stops the submit.
        btnPost.setOnClickListener {
                if (mall_et.isEmpty()) {
                showToast(this, mall_et.hint)
                return@setOnClickListener
            }
                if (etContent.isEmpty()) {
                    showToast(this, etContent.hint)
                    return@setOnClickListener
                }
                if (btn_goods_type.isEmpty()) {
                    showToast(this, "请选择商品分类")
                    return@setOnClickListener
                }
                if (btn_goods_sku.isEmpty()) {
                    showToast(this, btn_goods_sku.hint)
                    return@setOnClickListener
                }
                if (btn_goods_postage.isEmpty()) {
                    showToast(this, btn_goods_postage.hint)
                    return@setOnClickListener
                }
                // A new map per attempt keeps keys from an earlier failed attempt from carrying
                // over; a type or location not yet known is sent as "".
                postmap = HashMap()
                postmap?.put("typeId", goodsTypeId?: "")
                postmap?.put("addr", addr?: "")
                postmap?.put("province", province?: "")
                postmap?.put("city", city?: "")
                postmap?.put("area", area?: "")
                postmap?.put("lon", longitude?: "")
                postmap?.put("lat", latitude?: "")
                val uploadImages = mutableListOf<OssImage>()
                // contentDescription is set only when a new cover is picked in onActivityResult,
                // so non-null means a local cover that must be uploaded under "mianUrl".
                if (ivIcon.contentDescription!=null){
                    val mainImagePath = ivIcon.contentDescription.toString()
                    uploadImages.add(OssImage("mianUrl", mainImagePath))
                    Log.e("aaa","修改主图")
                } else {
                    Log.e("aaa","不修改主图")
                }
                // Paths that start with "http" count as already on the server and are skipped; the
                // rest are queued under a key taken from their position, e.g. index 0 gives
                // "img1Url".
                imageAdapter.datas?.forEachIndexed { i,ossImage ->
                    Log.e("aaa","上传适配器图片")
                    val c=ossImage.imagePath.substring(0,4)
                    Log.e("aaa",c)
                    if (ossImage.imagePath.substring(0,4)!="http")
                    {
                        val key = "img" +( i+1)+ "Url"
                        val smallImagePath = ossImage.imagePath
                        uploadImages.add(OssImage(key, smallImagePath))
                        Log.e("aaa","上传适配器图片111"+(i+1))
                    }
                }
                // With anything to upload, editPost runs from the upload callback; otherwise the
                // edit is posted at once.
                if (uploadImages.size != 0) {
                    upLoad(uploadImages)
                    return@setOnClickListener
                }
                //图片没有改动过，直接进行编辑
            editPost()
        }

        btn_goods_type.setOnClickListener {
            showGoodsTypePicker()
        }

        //定位城市选择
        locationManager = LocationManager(this, ::onReceiveLocation, 1000)
        // The lambda passed to start closes the screen when LocationManager invokes it.
        locationManager.start { finish() }

        //发布价格格式处理
        btn_goods_postage.moneyStyle()
    }

    // On success the form is shown and filled; on failure the error is shown and the form stays
    // hidden.
    private fun getGoodsInfo() {
        contentView.visibility=View.GONE
        val map = HashMap<String, Any?>()
        map["id"] = intent.getStringExtra("GoodsId")
        val url = HttpConfig.createUrl("http://api.shop.example:8090/wenda/api/appGoods/queryApiById", map)
        dialogJsonHttp(true, url, null, { success, value ->
            val bean = JsonUtil.getBean(value, GoodsBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                contentView.visibility=View.VISIBLE
                mall_et.setText(bean.result?.goodsTitle)
                etContent.setText(bean.result?.goodsDesc)
                loadGoodsContent(this@CommodityReleaseEditUi,bean.result!!)
            } else {
                showError(this, value, bean)
            }
        }, true)
    }

    // The cover is only displayed and contentDescription stays null, so an unchanged cover is not
    // uploaded again. Each non-empty img1Url..img5Url becomes an entry with an empty local path
    // and the server URL as remotePath. Gaps close up: img1 and img3 present become positions 0
    // and 1, and are later posted as img1Url and img2Url.
    private fun loadGoodsContent(activity: Activity, data: GoodsBean.Goods) {
        GlideUtil.load(activity, data.mianUrl, ivIcon)
        btn_goods_type.text=data.typeName
        btn_goods_sku.setText(data.goodsNum)
        btn_goods_postage.setText(data.goodsPrice)
        goodsTypeId=data.typeId
        //图片
        val addRemoteImage = mutableListOf<OssImage>()
        val img1Url = data.img1Url
        if (!img1Url.isNullOrEmpty()) {
            addRemoteImage.add(OssImage("img1Url", "").apply { this.remotePath = img1Url })
        }
        val img2Url = data.img2Url
        if (!img2Url.isNullOrEmpty()) {
            addRemoteImage.add(OssImage("img2Url", "").apply { this.remotePath = img2Url })
        }
        val img3Url = data.img3Url
        if (!img3Url.isNullOrEmpty()) {
            addRemoteImage.add(OssImage("img3Url", "").apply { this.remotePath = img3Url })
        }
        val img4Url = data.img4Url
        if (!img4Url.isNullOrEmpty()) {
            addRemoteImage.add(OssImage("img4Url", "").apply { this.remotePath = img4Url })
        }
        val img5Url = data.img5Url
        if (!img5Url.isNullOrEmpty()) {
            addRemoteImage.add(OssImage("img5Url", "").apply { this.remotePath = img5Url })
        }
        imageSize=addRemoteImage.size
        imageAdapter.resetNotify(addRemoteImage)
        //ossImage.remotePath 网络地址，imagePath 本地地址
    }


    // The picker returns the chosen paths in the "selectItems" extra; anything other than
    // RESULT_OK with data is ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            val items = data.getStringArrayListExtra("selectItems")!!
            // The path is kept in contentDescription as the marker the submit handler checks.
            if (requestCode == caseCoverCode){
                GlideUtil.load(this, items[0], ivIcon)
                ivIcon.contentDescription=items[0]
            }else if (requestCode==caseImageCode){
                // A gallery pick replaces the whole adapter list, with keys given by selection
                // order (the first item is "img1Url").
                val addLocalImage = mutableListOf<OssImage>()
                Log.e("aaa", items.size.toString())
                items.forEachIndexed { i, image ->
                    val key = "img" + (i + 1) + "Url"
                    addLocalImage.add(OssImage(key, image))
                }
                imageAdapter.resetNotify(addLocalImage)
                addLocalImage.forEachIndexed { index, ossImage ->
                    Log.e("aaa", index.toString() + ossImage.path + ossImage.remotePath + ossImage.isUp)
                }
            }
        }
    }

    //选择分类
    private fun showGoodsTypePicker() {
        // The dialog is created once; a choice updates the button text and goodsTypeId, which the
        // next submit sends as typeId.
        if (singleDialog == null) {
            singleDialog = SingleDialog(this) {
                btn_goods_type.text = it.typeName
                goodsTypeId=it.id!! //分类id
            }
        }
        // Before the first successful load, getType fetches the list and opens the dialog itself.
        if (load) {
            singleDialog!!.show()
        } else {
            getType()
        }
    }

    // Asks for page 1 with 10 categories; on failure load stays false, so the next tap tries
    // again.
    private fun getType() {
        val map = HashMap<String, Any?>()
        map["pageNo"] = "1"
        map["pageSize"] = 10.toString()
        val url = HttpConfig.createUrl("http://api.shop.example:8090/wenda/api/appGoods/goodsTypeList", map)
        dialogJsonHttp(true, url, null, { success, value ->
            val bean = JsonUtil.getBean(value, GoodsTypeBean::class.java)
            if (success && bean != null && bean.httpCheck() && bean.result != null) {
                load = true
                singleDialog?.setData("请选择商品分类", bean.result!!.records)
                singleDialog!!.show()
            } else {
                closeLoadingDialog()
                showError(this, value, bean)
            }
        }, true)
    }

    /**
     * 编辑操作
     */
    private fun editPost() {
        // Adds the text fields, the fixed goodsType "0", the login token and the item id to the
        // map already built at submit.
        postmap?.put("goodsTitle", mall_et.text.toString())
        postmap?.put("goodsDesc", etContent.text.toString())
        postmap?.put("goodsNum", btn_goods_sku.text.toString())
        postmap?.put("goodsPrice", btn_goods_postage.text.toString())
        postmap?.put("goodsType", "0")
        postmap?.put("token", MyApplication.loginData?.token!!)
        postmap?.put("id",intent.getStringExtra("GoodsId"))

        // Entries marked isUp by the upload callback send imagePath; the others send only the part
        // after the last '/', e.g. "a/b/c.jpg" gives "c.jpg", and a path with no '/' gives "".
        imageAdapter.datas?.forEachIndexed { index, ossImage ->
            //通过是否上传判断新增图片和原有图片集合
            if (ossImage.isUp){
                postmap?.put("img" + (index + 1) + "Url", ossImage.imagePath)
            }else{
            //原始图片
            postmap?.put("img" + (index + 1) + "Url", ossImage.imagePath.substringAfterLast('/', ""))
            }
        }
        // Runs only when fewer images remain than were loaded; with as many or more, the range is
        // empty.
        for (i in imageAdapter.datas!!.size until imageSize){
            postmap?.put("img" + (i + 1) + "Url","")
            Log.e("bbb",(i).toString())
        }
        // On success it shows the server message and closes the screen; on failure it closes the
        // loading dialog and shows the error, so the user can submit again.
        dialogJsonHttp(true, HttpConfig.createUrl("http://api.shop.example:8090/wenda/api/appGoods/edit", postmap), JsonObject(),
            { success, value ->
                val bean = JsonUtil.getBean(value, BaseBean::class.java)
                if (success && bean != null && bean.httpCheck()) {
                    showToast(this@CommodityReleaseEditUi, bean.getMessage())
                    finish()
                } else {
                    closeLoadingDialog()
                    showError(this@CommodityReleaseEditUi, value, bean)
                }
            }, true)
    }

    // Cancelling the loading dialog stops the OSS upload in progress.
    private fun upLoad(images: List<OssImage>) {
        val dialog = showLoadingDialog(true, false)
        //OSS取消上传
        dialog.setOnCancelListener {
            ossHelper.cancel()
            dialog.resetCancelListener()
        }
        ossHelper.upLoadList(images, object : UpLoadListener {

            // Shows how many of the queued images have finished uploading, e.g. "2/3".
            override fun progress(successCount: Int, count: Int) {
                dialog.setMessage("正在上传$successCount/$count")

            }

            // On failure it shows an error, resets the cancel listener, dismisses the dialog and
            // skips editPost, so nothing is posted.
            override fun callback(success: Boolean, urlList: MutableList<OssImage>?, message: String) {
                if (!success) {
                    //上传失败
                    showToast(this@CommodityReleaseEditUi, R.string.service_error)
                    dialog.resetCancelListener()
                    dialog.cancel()
                    return
                }
                // The main image result goes straight into postmap under its key. Gallery results
                // are matched to adapter entries by key, and each match gets its remotePath and
                // isUp set so editPost treats it as newly uploaded.
                urlList?.forEach {
                    if (it.key=="mianUrl"){
                        postmap?.put(it.key, it.imagePath)
                    }else{
                    val key = it.key
                    val remoteUrl = it.remotePath
                        imageAdapter.datas?.forEach {image->
                            if (key==image.key){
                                image.remotePath=remoteUrl
                                image.isUp=true
                            }
                        }
                    }
                }
                //  图片地址已经进入结果词典，发布数据
                editPost()
            }
        })
    }

    // Fixes with no city are ignored and updates keep coming. The first fix that has a city stops
    // the updates, then shows and stores the province, city, district and coordinates as strings.
    private fun onReceiveLocation(bdLocation: BDLocation) {
        if (bdLocation.city.isNullOrEmpty()) {
            return
        }
        locationManager.stop()
        btnAddress.text = "发货地:" + bdLocation.province + bdLocation.city + bdLocation.district
        addr = bdLocation.province + bdLocation.city + bdLocation.district
        province = bdLocation.province
        city = bdLocation.city
        area = bdLocation.district
        longitude = bdLocation.longitude.toString()
        latitude = bdLocation.latitude.toString()
    }

    // Stops location updates in case no fix with a city arrived before the screen closed.
    override fun onDestroy() {
        locationManager.stop()
        super.onDestroy()
    }

    companion object {
        /**
         * The id may be null; getGoodsInfo and editPost both read it from the "GoodsId" extra.
         */
        fun start(context: Context, goodsId: String? = null) {
            val intent = Intent(context, CommodityReleaseEditUi::class.java)
            intent.putExtra("GoodsId", goodsId)
            context.startActivity(intent)
        }
    }
}
