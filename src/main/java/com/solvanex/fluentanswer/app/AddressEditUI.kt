/*
 * Lets the user create a new delivery address or edit an existing one, then sends it to the
 * server. A shared parameter map collects province, city and area from one of three sources: the
 * loaded record, the area picker or a location fix. Saving adds the typed fields and the default
 * flag to the same map, builds the request URL from it, and on success notifies listeners over
 * EventBus and returns RESULT_OK. Passing an "ID" extra switches the screen into edit mode, where
 * the form stays hidden until the stored record has loaded.
 */
package com.solvanex.fluentanswer.app

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.LocationManager
import com.baidu.location.BDLocation
import com.base.library.bean.BaseBean
import com.base.library.expansion.isEmpty
import com.base.library.isMobile
import com.base.library.showError
import com.base.library.showToast
import com.base.library.ui.BaseUI
import com.base.library.utils.JsonUtil
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.AddressInfoBean
import com.solvanex.fluentanswer.bean.City
import com.solvanex.fluentanswer.bean.CityBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.factory.PickerFactory
import com.solvanex.fluentanswer.mall.bean.Address
import com.solvanex.fluentanswer.mall.event.AddressEvent
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

class AddressEditUI : WhiteActionBarUI() {

    /**
     * Created in onCreate and stopped in onDestroy, so any method that runs after onCreate can use
     * it.
     */
    private lateinit var locationManager: LocationManager
    /**
     * Request parameters shared by every source of region data and by the save request; values
     * persist across picker choices, so a later choice overwrites an earlier one.
     */
    private var map: HashMap<String, Any> = HashMap()
    /**
     * Cached after the first successful region download, so later taps on the area field reuse it
     * instead of fetching again.
     */
    private var areaPicker: OptionsPickerView<City>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_app_address_edit)
        titleHelper.showRightImage(false)
        titleHelper.showBack(true)
        titleHelper.showTitle(true, "地址管理")
        titleHelper.showRightText(true, "保存")
        titleHelper.tvRight?.setTextColor(Color.parseColor("#0bbe60"))
        // The selected state of the area field serves as the "region chosen" flag that the save
        // check reads; it starts false for a new address.
        findViewById<TextView>(R.id.tvArea).isSelected = false
        val id = intent.getStringExtra("ID")

        // Edit mode: the content view is hidden until loadAddressInfo fills it, and the region
        // counts as chosen because the stored record already has one.
        if (id != null) {
            findViewById<ConstraintLayout>(R.id.contentView).run {
                visibility = View.GONE
            }

            findViewById<TextView>(R.id.tvArea).isSelected = true
            loadAddressInfo(id)
        }

        findViewById<ImageView>(R.id.btn_address_check).setOnClickListener {
            findViewById<ImageView>(R.id.btn_address_check).isSelected =
                !findViewById<ImageView>(R.id.btn_address_check).isSelected
        }

        findViewById<TextView>(R.id.tvArea).setOnClickListener {

            // The first tap downloads the region list and builds the picker; later taps only show
            // the cached picker.
            areaPicker?.run {
                show()
            } ?: loadArea()


        }

        // Location results arrive in onReceiveLocation.
        locationManager = LocationManager(this, ::onReceiveLocation, 1000)

        findViewById<TextView>(R.id.bt_Location).setOnClickListener {
            locationManager.start {
                finish()
            }
        }

    }

    /**
     * The right-hand title text acts as the save button.
     */
    override fun rightClick(v: View) {
        AddAddress()
    }

    private fun loadAddressInfo(id: String) {
        // This local map shadows the field, so the callback below writes region values through
        // this.map.
        val map = HashMap<String, Any>()
        map["id"] = id

        dialogJsonHttp(true, HttpConfig.createUrl("http://api.service.example:8090/wenda/api/appAddr/queryApiById", map), null, { b, t ->

            val addressInfo: AddressInfoBean? =
                JsonUtil.getBean(
                    t,
                    AddressInfoBean::class.java
                )

            // The form is revealed only when both the request and the response check succeed and a
            // record is present; otherwise it stays hidden and the error is shown.
            if (b && addressInfo != null && addressInfo.httpCheck() && addressInfo.result != null) {

                findViewById<ConstraintLayout>(R.id.contentView).run {
                    visibility = View.VISIBLE
                }

                findViewById<EditText>(R.id.etConsignee).setText(addressInfo.result!!.consignee)
                findViewById<EditText>(R.id.etPhone).setText(addressInfo.result!!.phone)

                findViewById<TextView>(R.id.tvArea).setText("${addressInfo.result!!.province}${addressInfo.result!!.city}${addressInfo.result!!.area}")
                // Null region parts are stored as empty strings so the save request always carries
                // all three keys.
                this.map["province"] = addressInfo.result!!.province ?: ""
                this.map["city"] = addressInfo.result!!.city ?: ""
                this.map["area"] = addressInfo.result!!.area ?: ""
                findViewById<EditText>(R.id.etAddress).setText(addressInfo.result!!.addr)

                // The server flag "1" maps to the checked state; any other value, including null,
                // leaves it unchecked.
                findViewById<ImageView>(R.id.btn_address_check).isSelected =
                    addressInfo.result?.hadDefault == "1"

            } else {
                closeLoadingDialog()
                this.showError(t, addressInfo)
            }
        }, true)
    }

    private fun AddAddress() {

        // Fields are checked in screen order, and only the first failure is reported. An empty
        // field shows its own hint as the message, and the phone number must also pass isMobile.
        if (findViewById<EditText>(R.id.etConsignee).isEmpty()) {

            showToast(findViewById<EditText>(R.id.etConsignee).hint)
            return
        }

        if (findViewById<EditText>(R.id.etPhone).isEmpty()) {

            showToast(findViewById<EditText>(R.id.etPhone).hint)
            return
        }

        if (!findViewById<EditText>(R.id.etPhone).text.isMobile()) {
            showToast("请输入正确的手机号")
            return
        }

        // Relies on the flag set in onCreate, in the picker callback or in onReceiveLocation
        // rather than on the text of the field.
        if (!findViewById<TextView>(R.id.tvArea).isSelected) {

            showToast("请选择地区")
            return
        }

        if (findViewById<EditText>(R.id.etAddress).isEmpty()) {

            showToast(findViewById<EditText>(R.id.etAddress).hint)
            return
        }

        map["consignee"] = findViewById<EditText>(R.id.etConsignee).text.toString()
        map["phone"] = findViewById<EditText>(R.id.etPhone).text.toString()
        map["addr"] = findViewById<EditText>(R.id.etAddress).text.toString()
        map["hadDefault"] = if (findViewById<ImageView>(R.id.btn_address_check).isSelected)
            "1" else "0"
        // Requires a logged-in session; a null loginData or token throws here.
        map["token"] = MyApplication.loginData?.token!!
        var url = HttpConfig.createUrl("http://api.service.example:8090/wenda/api/appAddr/add", map)

        val id = intent.getStringExtra("ID")
        // The id goes into the map before the edit URL is built, so it appears only in edit
        // requests, which also reuse every other parameter.
        if (id != null) {
            map["id"] = id
            url = HttpConfig.createUrl("http://api.service.example:8090/wenda/api/appAddr/edit", map)
        }


        // All parameters travel in the URL; the JSON body is empty.
        dialogJsonHttp(true, url, JsonObject(), { b, t ->

            val baseBean: BaseBean? =
                JsonUtil.getBean(
                    t,
                    BaseBean::class.java
                    )

            if (b && baseBean != null && baseBean.httpCheck()) {
                showToast(baseBean.getMessage())

                // A blank Address with code 0 is posted so other screens refresh their address
                // lists.
                EventBus.getDefault().post(AddressEvent(0, Address()))

                setResult(Activity.RESULT_OK)
                finish()
            } else {
                // The loading dialog is closed before the error is shown, so the user can retry.
                closeLoadingDialog()
                this.showError(t, baseBean)
            }
        }, true)
    }

    private fun loadArea() {
        dialogJsonHttp(true, HttpConfig.createUrl("http://api.service.example:8090/wenda/api/appAddr/getAllList", null), null, { b, t ->

            val mCityBean =
                JsonUtil.getBean(
                    t,
                    CityBean::class.java
                )
            // parse runs on any bean that deserialised, before the success check.
            mCityBean?.parse()

            if (b && mCityBean != null && mCityBean.httpCheck() && mCityBean.data != null) {

                // The call asks for three picker levels, with the given colour as the accent.
                areaPicker = PickerFactory.getAreaPicker(
                    this,
                    mCityBean.data!!,
                    object : PickerFactory.DataSelect<City> {
                        // Only the province is required. A missing city or area becomes an empty
                        // string in both the map and the label, so choosing province "A" with no
                        // city shows "A" and stores city "".
                        override fun choose(province: City, city: City?, area: City?) {
                            map["province"] = province.regionName!!
                            map["city"] = city?.regionName ?: ""
                            map["area"] = area?.regionName ?: ""
                            findViewById<TextView>(R.id.tvArea).setText(
                                String.format(
                                    "${province.regionName}${city?.regionName ?: ""}${area?.regionName ?: ""}"
                                )
                            )
                            findViewById<TextView>(R.id.tvArea).isSelected = true
                        }
                    }, 3, "#00b1ff")

                areaPicker!!.show()

            } else {
                this.showError(t, mCityBean)
            }
        })
    }

    private fun onReceiveLocation(bdLocation: BDLocation) {

        val city: String? = bdLocation.city

        // Fixes without a city are ignored and the service keeps running until a usable fix
        // arrives.
        if (city == null || city.isEmpty()) {
            return
        }
        //停止定位服务
        locationManager.stop()

        findViewById<TextView>(R.id.tvArea).setText("${bdLocation.province}${bdLocation.city}${bdLocation.district}")

        map["province"] = bdLocation.province
        map["city"] = bdLocation.city
        map["area"] = bdLocation.district

        findViewById<TextView>(R.id.tvArea).isSelected = true
    }

    override fun onDestroy() {
        // Stops the location service before the activity goes away.
        locationManager.stop()
        super.onDestroy()
    }


    companion object {

        /**
         * Passing a null id opens the screen for a new address; any id opens that record for
         * editing. The result code reaches the caller through onActivityResult.
         */
        fun start(context: BaseUI, requestCode: Int, id: String? = null) {
            val intent =
                Intent(context, AddressEditUI::class.java)
            intent.putExtra("ID", id)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
