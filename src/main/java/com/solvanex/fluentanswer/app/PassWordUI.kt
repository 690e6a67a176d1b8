/*
 * Shows a pay-password screen that, for a user with a login token, asks the server whether a pay
 * password already exists, then collects digits from an on-screen keypad into a PayPsdInputView.
 * Once the field is full, the entered value is either checked against the server as the old
 * password, leading to PassWordEditUI, or handed to PassWordPostUI as a new one. The shared flag
 * hasPayPassword picks between these two paths, so it must be set by checkPayPassword before input
 * finishes.
 */
package com.solvanex.fluentanswer.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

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
import com.shihang.pulltorefresh.PullRecyclerView
import kotlinx.android.synthetic.main.password_ui.*

import java.util.HashMap

class PassWordUI : WhiteActionBarUI() {
    companion object{
        fun start(context : Context){
            context.startActivity(Intent(context , PassWordUI::class.java))
        }
    }

    /**
     * Set only from the checkPayPassword response; stays false until that request succeeds.
     */
    private var hasPayPassword : Boolean = false
    private lateinit var adapter : KeyBoardAdapter
    /**
     * Matched in onActivityResult to decide whether to refresh.
     */
    private val editRequestCode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.password_ui)
        // Content stays hidden until checkPayPassword gets a good response, so the keypad is not
        // shown before hasPayPassword is known.
        contentLayout.visibility = View.GONE
        btnPost.visibility = View.GONE
        titleHelper.showRightImage(false, 0)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "支付密碼")

        // Fires with the whole entered string once the password field is complete.
        etPayPass.setPasswordListener(object : PayPsdInputView.onPasswordListener{
            override fun inputFinished(s: String) {
                if(hasPayPassword){
                    checkOldPayPasswrd(s)
                }else{
                    PassWordPostUI.start(this@PassWordUI , s)
                    // Finishing means going back from the next screen skips this one.
                    finish()
                }
            }
        })
        // Text reaches the field only through the keypad adapter, via append and setText.
        etPayPass.editble(false)
        etPayPass.clean()

        adapter = KeyBoardAdapter()
        // One dp converted to pixels serves as the divider width both ways and as the top border.
        val padding = DisplayUtil.dp2px(1f)
        // Three columns over the adapter's 12 cells give four rows of keys.
        keyboardRecycler.layoutManager = GridLayoutManager(this , 3)
        keyboardRecycler.addItemDecoration(
            GridDecoration(this).setColor("#d3d3d3").setDivider(padding,padding).setBorder(0, padding, 0, 0)
        )
        keyboardRecycler.adapter = adapter
        checkPayPassword()
    }
    private fun checkPayPassword(){
        val jsonObject = JsonObject()
        val map = HashMap<String, Any>()
        // The !! throws if there is no login data or its token is null.
        map.put("token", MyApplication.getLoginData()?.token!!)
        dialogJsonHttp(true , HttpConfig.createUrl("http://api.host.example:8090/wenda/api/appOrders/checkPayPassword" , map) ,jsonObject , {isSuccess, response ->
            val bean  = JsonUtil.getBean(response, CheckSmsCodeBean::class.java)
            if(isSuccess && bean != null && bean.httpCheck()){
                contentLayout.visibility = View.VISIBLE
                // Any result other than exactly false counts as an existing pay password.
                if(bean.result != false){
                     hasPayPassword = true
                     tv1.text = "请输入支付密码，验证身份"
                }else{
                    hasPayPassword = false
                    tv1.text = "请设置账户余额支付密码，用于支付验证"
                }
            }else{
                // On a failed request or an unparsable or rejected bean, the content stays hidden
                // and the error is shown.
                closeLoadingDialog()
                showError(response, bean)
            }
        }, true)
    }

    private fun checkOldPayPasswrd(oldPass : String){
        val jsonObject = JsonObject()
        val map = HashMap<String, Any>()
        map.put("token", MyApplication.getLoginData()?.token!!)
        // The server gets the MD5 digest of the entered digits, while the plain digits go on to
        // PassWordEditUI.
        map.put("oldPayPassword" ,MD5Util.getMd5ValueSmall(oldPass))
        dialogJsonHttp(true , HttpConfig.createUrl("http://api.host.example:8090/wenda/api/appOrders/checkOldPayPasswrd" , map) ,jsonObject , {isSuccess, response ->
            val bean  = JsonUtil.getBean(response, CheckSmsCodeBean::class.java)
            if(isSuccess && bean != null && bean.httpCheck()){
                contentLayout.visibility = View.VISIBLE
                if (bean.result != false){
                    PassWordEditUI.start(this ,oldPass)
                    finish()
                }else{
                    showToast(bean.getMessage())
                }
            }else{
                closeLoadingDialog()
                showError(response, bean)
            }
        }, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refreshes only when the request code is 1 and the result is OK.
        if(requestCode == editRequestCode && resultCode == Activity.RESULT_OK){
            findViewById<PullRecyclerView>(R.id.pullView).pullRefreshing(true)
        }
    }

    /**
     * Holds no data list: each of the 12 cells gets its label and behaviour from its position
     * alone.
     */
    inner class KeyBoardAdapter() : BaseRecyclerAdapter<String>(this@PassWordUI){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val holder = RecyclerHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_mall_keyboard, parent, false)
            )
            when(viewType){
                // Position 9 is the blank key, disabled so it takes no clicks.
                9-> {
                    holder.itemView.isEnabled = false
                }
                11->{
                    holder.itemView.setBackgroundColor(Color.parseColor("#e0e0e0"))
                    holder.itemView.findViewById<TextView>(R.id.tvText).setBackgroundResource(R.mipmap.mall_keyboard_del)
                }
            }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            val itemViewType = getItemViewType(position)
            if(itemViewType!=9 && itemViewType != 11){
                // Labels follow position + 1, except position 10, which shows "0": position 0
                // shows "1", position 8 shows "9".
                holder.itemView.findViewById<TextView>(R.id.tvText).text = if(position==10) ("0") else ((position+1).toString())
            }
            holder.itemView.setOnClickListener (object : View.OnClickListener  {
                override fun onClick(v: View?) {
                    // The type is looked up again from the bound position at click time.
                    when(getItemViewType(position)){
                        9->{

                        }
                        11->{
                            // An empty field is ignored; otherwise the last character is dropped,
                            // so "123" becomes "12".
                            if(etPayPass.length()>0){
                                etPayPass.setText(etPayPass.text.toString().substring(0 , etPayPass.length()-1))
                            }
                        }
                        else->{
                            // Appends the cell's own label, so the digit shown is the digit
                            // entered.
                            etPayPass.append(holder.itemView.findViewById<TextView>(R.id.tvText).text)
                        }
                    }
                }

            })

        }

        override fun getItemCount(): Int {
            // Fixed at 12: nine digits, a blank key, zero and delete.
            return 12
        }

        // position 9 is the blank key, position 11 the delete key
        override fun getItemViewType(position: Int): Int {
            return if(position == 9){
                9
            }else if(position == 11){
                11
            }else{
                0
            }
        }

    }
}
