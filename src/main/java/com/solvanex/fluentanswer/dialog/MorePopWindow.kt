/*
 * Shows a wrap-content popup menu of six fixed entries in a vertical RecyclerView, and turns a tap
 * on an entry into navigation from the hosting BaseUI. The init block fills menus, inflates
 * pop_more, sets up the window and wires MenuAdapter. The adapter's item click passes the entry's
 * name back to the when block in init and then dismisses the popup. Every entry first checks
 * MyApplication.loginData and opens LoginUI when it is null, so no target screen opens without it.
 * Touches on the content view are consumed, and a release outside its bounds dismisses the window.
 */
package com.solvanex.fluentanswer.dialog

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager

import com.base.library.setMultipleClick
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.ui.BaseUI
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.LoginUI
import com.solvanex.fluentanswer.app.QuestionPostUI
import com.solvanex.fluentanswer.app.TopicPostUI
import com.solvanex.fluentanswer.mine.ui.MyPublishUI
import com.solvanex.fluentanswer.mine.ui.MyQuestionUI
import com.solvanex.fluentanswer.mine.ui.MyReplyQuestionUI
import com.solvanex.fluentanswer.mine.ui.MyTopicUI
import kotlinx.android.synthetic.main.item_pop_menu.view.*
import kotlinx.android.synthetic.main.pop_more.view.*

/**菜单弹框**/
class MorePopWindow(val context: BaseUI) : PopupWindow(context) {

    // List order is display order. The names also serve as the keys matched by the when block and
    // by onBindViewHolder, so renaming an entry means changing all three places.
    private val menus = arrayListOf<PopBean>()

    init {
        menus.add(PopBean(R.mipmap.home_pop1, "我要提问"))
        menus.add(PopBean(R.mipmap.home_pop2, "发个话题"))
        menus.add(PopBean(R.mipmap.home_pop3, "我的提问"))
        menus.add(PopBean(R.mipmap.home_pop4, "我的回答"))
        menus.add(PopBean(R.mipmap.home_pop5, "我的话题"))
        menus.add(PopBean(R.mipmap.home_pop6, "我的商品"))

        // Inflated with a null parent, so the root's own layout params are not applied, and the
        // size comes from the width and height set next.
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_more, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        // The transparent drawable gives the window a background without painting anything behind
        // the menu layout.
        setBackgroundDrawable(context.resources.getDrawable(android.R.color.transparent))
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED

        contentView.menuRecycler.layoutManager = LinearLayoutManager(context)
        // The lambda receives the tapped entry's name; a name not listed below falls through and
        // does nothing.
        contentView.menuRecycler.adapter = MenuAdapter(menus) {
            when (it) {
                "我的商品" -> {
                    //跳转我的商品
                    if (MyApplication.loginData == null) {
                        context.openUI(LoginUI::class.java)
                    } else {
                        context.openUI(MyPublishUI::class.java)
                    }
                }
                "我的话题" -> {
                    //跳转我的话题
                    if (MyApplication.loginData == null) {
                        context.openUI(LoginUI::class.java)
                    } else {
                        context.openUI(MyTopicUI::class.java)
                    }
                }
                "发个话题" -> {
                    //跳转发布话题
                    if (MyApplication.loginData == null) {
                        context.openUI(LoginUI::class.java)
                    } else {
                        context.openUI(TopicPostUI::class.java)
                    }
                }
                "我的提问" -> {
                    //跳转我的提问
                    if (MyApplication.loginData == null) {
                        context.openUI(LoginUI::class.java)
                    } else {
                        context.openUI(MyQuestionUI::class.java)
                    }
                }
                "我的回答" -> {
                    //跳转我的回答
                    if (MyApplication.loginData == null) {
                        context.openUI(LoginUI::class.java)
                    } else {
                        context.openUI(MyReplyQuestionUI::class.java)
                    }
                }
                "我要提问" -> {
                    //跳转我要提问
                    if (MyApplication.loginData == null) {
                        context.openUI(LoginUI::class.java)
                    } else {
                        // Unlike the other entries, this one starts through QuestionPostUI.startUI
                        // with true rather than through openUI.
                        QuestionPostUI.startUI(context, true)
                    }
                }
            }
        }

        // The event's x and y are compared with the view's left, right, top and bottom. An
        // ACTION_UP outside that box dismisses, one inside does nothing, and returning true
        // consumes every touch either way.
        contentView.setOnTouchListener { _, event ->
            val x :Int= event.x.toInt()
            val y :Int= event.y.toInt()
            if(event.action==MotionEvent.ACTION_UP){
                if(x >=contentView.left && x <=contentView.right && y >=contentView.top && y <=contentView.bottom){
                }else{
                    dismiss()
                }
            }
            true
        }

    }

    // icon is a drawable resource id shown in home_pop_iv; name is both the visible label and the
    // click key.
    class PopBean(val icon: Int, val name: String)


    // Inner so it can inflate with the outer context and call the popup's dismiss after a click.
    inner class MenuAdapter(menus: List<PopBean>, val menuClick: (String) -> Unit) :
        BaseRecyclerAdapter<PopBean>(context, menus) {
        override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int): RecyclerHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_pop_menu, parent, false)
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: PopBean) {
            // Only the 我的商品 entry, which is added last to menus, hides home_pop_view.
            if (bean.name == "我的商品") {
                holder.itemView.home_pop_view.visibility = View.GONE
            }
            holder.itemView.home_pop_iv.setImageResource(bean.icon)
            holder.setText(R.id.home_pop_tv, bean.name)
            // menuClick runs before dismiss, so navigation starts while the popup is still
            // showing.
            holder.itemView.setMultipleClick {
                menuClick.invoke(bean.name)
                dismiss()
            }
        }

    }
}
