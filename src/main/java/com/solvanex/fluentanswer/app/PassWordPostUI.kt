/*
 * A screen that takes a second entry of a payment password from an on-screen number pad and sends
 * it to the server along with the first entry. The first password, and optionally an old one,
 * arrive as intent extras written by start. The submit button checks the length, then calls
 * setPayPassword or resetPayPasswrd depending on whether an old password was passed. Both calls
 * send MD5 hashes as URL parameters. The pad is a RecyclerView whose KeyBoardAdapter edits
 * etPayPass directly.
 */
package com.solvanex.fluentanswer.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.base.library.showError
import com.base.library.showToast
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.expansion.editble
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.utils.MD5Util
import com.base.library.view.PayPsdInputView
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.CheckSmsCodeBean
import com.solvanex.fluentanswer.config.HttpConfig
import kotlinx.android.synthetic.main.item_mall_keyboard.view.*
import kotlinx.android.synthetic.main.password_ui.*

class PassWordPostUI : WhiteActionBarUI() {

    private lateinit var adapter: KeyBoardAdapter
    private val editRequestCode = 0x01

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.password_ui)

        titleHelper.showRightImage(false, 0)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true,"支付密碼")

        etPayPass.setPasswordListener(object :PayPsdInputView.onPasswordListener{
            override fun inputFinished(inputPsd: String?) {

            }
        })

        // Input reaches this field through the KeyBoardAdapter click handlers, which call append
        // and setText on it.
        etPayPass.editble(false)
        etPayPass.clean()
        adapter = KeyBoardAdapter()

        val lineHeight = DisplayUtil.dp2px(1f)
        // Three columns over the adapter's 12 cells give a 4 by 3 phone-style pad.
        keyboardRecycler.layoutManager = GridLayoutManager(this, 3)
        // A 1dp grey divider between cells, plus a 1dp top border separating the pad from the
        // content above.
        keyboardRecycler.addItemDecoration(GridDecoration(this).setColor("#d3d3d3").setDivider(lineHeight, lineHeight).setBorder(0, lineHeight, 0, 0))
        keyboardRecycler.adapter = adapter

        tv1.text = "请再次填写以确认"

        // The checks run in order: empty input first, then fewer than 6 characters. Only input
        // that passes both reaches a network call.
        btnPost.setOnClickListener {
            if(etPayPass.text.toString().isEmpty()){
                showToast("请输入支付密码")
                return@setOnClickListener
            }

            if(etPayPass.text.toString().length <6){
                showToast("请完整输入支付密码")
                return@setOnClickListener
            }

            // A missing or empty "OldPassWord" extra means a first-time set; any other value sends
            // the reset request with the old password.
            if(intent.getStringExtra("OldPassWord").isNullOrEmpty() ){
                setPayPassword()
            }else{
                resetPayPasswrd()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refreshes pullView only when the returning activity used editRequestCode and reported
        // RESULT_OK.
        if(requestCode == editRequestCode && resultCode == Activity.RESULT_OK){
            pullView.pullRefreshing(true)
        }
    }

    // Sends the first entry from the "PassWord" extra and the current pad entry as payPassword and
    // rePayPassword, each hashed with MD5Util.getMd5ValueSmall.
    private fun setPayPassword(){
        val dataJson = JsonObject()
        val param:java.util.HashMap<String, Any> = hashMapOf()
        param["payPassword"] = MD5Util.getMd5ValueSmall(intent.getStringExtra("PassWord"))
        param["rePayPassword"] = MD5Util.getMd5ValueSmall(etPayPass.text.toString())
        // The !! throws if MyApplication.loginData or its token is null.
        param["token"] = MyApplication.loginData?.token!!
        // All values travel as URL parameters built by createUrl; dataJson stays an empty JSON
        // object.
        dialogJsonHttp(true, HttpConfig.createUrl("http://www.server.example:8090/wenda/api/appOrders/payPasswrd",param), dataJson,{ success ,result->
            val mBeanR = JsonUtil.getBean(result, CheckSmsCodeBean::class.java)
            // When the server answers with result false, only the message is shown and the screen
            // stays open so the user can retry. Any other result shows the message and closes the
            // screen.
            if (success && mBeanR != null && mBeanR.httpCheck()){
                if (mBeanR.result == false){
                    showToast(mBeanR.getMessage())
                }else {
                    showToast(mBeanR.getMessage())
                    finish()
                }
            } else {
                // The loading dialog is closed explicitly only on this failure path.
                closeLoadingDialog()
                showError(result, mBeanR)
            }
        }, true)
    }

    // Works like setPayPassword but adds oldPayPassword, also hashed, taken from the "OldPassWord"
    // extra.
    private fun resetPayPasswrd(){
        val dataJson = JsonObject()
        val param:java.util.HashMap<String, Any> = hashMapOf()
        param["payPassword"] = MD5Util.getMd5ValueSmall(intent.getStringExtra("PassWord"))//新密碼
        param["oldPayPassword"] = MD5Util.getMd5ValueSmall(intent.getStringExtra("OldPassWord"))//舊密碼
        param["rePayPassword"] = MD5Util.getMd5ValueSmall(etPayPass.text.toString())//確認密碼

        param["token"] = MyApplication.loginData?.token!!
        dialogJsonHttp(true, HttpConfig.createUrl("http://www.server.example:8090/wenda/api/appOrders/resetPayPasswrd",param), dataJson,{ success ,result->
            val mBeanR = JsonUtil.getBean(result, CheckSmsCodeBean::class.java)
            if (success && mBeanR != null && mBeanR.httpCheck()){
                if (mBeanR.result == false){
                    showToast(mBeanR.getMessage())
                }else {
                    showToast(mBeanR.getMessage())
                    finish()
                }
            } else {
                closeLoadingDialog()
                showError(result, mBeanR)
            }
        }, true)
    }

    // A fixed pad of 12 cells that ignores any list data.
    inner class KeyBoardAdapter() : BaseRecyclerAdapter<String>(this@PassWordPostUI) {

        override fun getItemCount(): Int {
            return 12
        }

        /**
         * Cell 9 is disabled and left blank. Cell 11 gets a grey background and the delete icon.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val holder = RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_keyboard, parent, false))
            when (viewType) {
                9 -> holder.itemView.isEnabled = false
                11 -> {
                    holder.itemView.setBackgroundColor(Color.parseColor("#e0e0e0"))
                    holder.itemView.tvText.setBackgroundResource(R.mipmap.mall_keyboard_del)
                }
            }
            return holder
        }

        /**
         * Positions 0 to 8 are digits 1 to 9, 9 is the blank cell, 10 is zero, and 11 is delete.
         * Every cell except 9 and 11 shares type 0.
         */
        override fun getItemViewType(index: Int): Int {
            when (index) {
                9 -> return 9
                11 -> return 11
                else -> return 0
            }
        }

        /**
         * Digit labels come from the position, so position 4 shows "5" and position 10 shows "0".
         */
        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            when (getItemViewType(position)) {
                9, 11 -> {
                }
                else -> holder.itemView.tvText.text = if (position == 10) "0" else "${position + 1}"
            }

            // The digit appended is read back from the cell's label, so what is typed always
            // matches what is shown.
            holder.itemView.setOnClickListener {
                when (getItemViewType(position)) {
                    9 -> {}
                    11 -> {
                        // Deleting from an empty field does nothing. Otherwise "123" becomes "12".
                        if( etPayPass.length() > 0){
                            etPayPass.setText(etPayPass.text.toString().substring(0, etPayPass.length() - 1))
                        }
                    }
                    else -> etPayPass.append(holder.itemView.tvText.text)
                }
            }
        }
    }

    companion object{
        /**
         * Passing no oldPayPassword stores a null extra, which selects the set flow at submit
         * time.
         */
        fun start(context: Context, password: String,oldPayPassword:String? = null) {
            val intent = Intent(context, PassWordPostUI::class.java)
            intent.putExtra("PassWord", password)
            intent.putExtra("OldPassWord", oldPayPassword)
            context.startActivity(intent)
        }
    }
}
