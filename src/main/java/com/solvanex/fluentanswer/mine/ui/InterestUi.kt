/*
 * Screen that lets the user pick interest tags from a paged server list and hands them back to the
 * caller as one comma-separated string. onCreate wires the pull-to-refresh list to loadHobbyList,
 * which fetches pages of categories and then either resets or appends them in InterestAdapter.
 * Each category row holds a nested flexbox list driven by a LabelAdapter, and tapping a tag flips
 * the isSelected flag on its HobbyItem. rightClick later walks those same flags across every
 * loaded category to build the result, so selection state lives only in the bean objects the
 * adapters hold.
 */
package com.solvanex.fluentanswer.mine.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.ui.BaseUI
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.showToast
import com.base.library.getError
import com.google.android.flexbox.FlexboxLayoutManager
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.HobbyBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.shihang.pulltorefresh.PullRecyclerView

class InterestUi : WhiteActionBarUI(){
    companion object {
        /**
         * Launches the screen for a result. The caller receives RESULT_OK with the "InteresTAG"
         * extra in onActivityResult under requestCode.
         */
        fun start(context: BaseUI, requestCode: Int) {
            context.startActivityForResult(
                Intent(
                    context,
                    InterestUi::class.java
                ), requestCode
            )
        }
    }

    /**
     * Assigned in onCreate. rightClick reads its datas, so rightClick must not run before
     * onCreate.
     */
    private lateinit var  adapter: InterestAdapter
    override fun rightClick(v: View) {
        // Selected tag texts joined with commas
        var interests=""
        // Only categories already loaded through paging are scanned, so pages that were never
        // loaded add no tags.
        adapter.datas?.let {
            for (i in 0..it.size - 1) {
                var item = it.get(i);
                item.children?.let {
                    for (hobby in it) {
                        if (hobby.isSelected) {
                            interests += "${hobby.itemText},"
                        }
                    }
                }
                // On the last category the trailing comma is trimmed, so "a,b," becomes "a,b". If
                // datas is null or empty, interests stays empty.
                if (i == it.size - 1) {
                    if (interests != "") {
                        interests = interests.substring(0, interests.length - 1)
                    }
                }
            }
        }
        // When no tag is selected, a toast prompt is shown and the screen stays open without
        // setting a result.
        if (interests == ""){
            showToast("请至少选择一种兴趣")
            return
        }
        // The launching intent is reused to carry the result back.
        intent.putExtra("InteresTAG",interests)
        setResult(Activity.RESULT_OK, intent)
        finish()
        super.rightClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_interest)
        setNightStatus()
        titleHelper.showRightImage(false, 0)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "兴趣")
        titleHelper.showRightText(true, "确定")
        titleHelper.tvRight?.setTextColor(Color.parseColor("#0bbe60"))

        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = InterestAdapter(this)
        findViewById<PullRecyclerView>(R.id.pullView).adapter = adapter
        findViewById<PullRecyclerView>(R.id.pullView).pullListener =
            object : PullRecyclerView.PullListener {
                override fun onLoadData(isRefresh: Boolean, page: Int) {
                    loadHobbyList(isRefresh, page)
                }
            }
        loadHobbyList(true)
    }

    /**
     * Requests pages of 10 items, with pageNo and pageSize sent as strings. The default page of 1
     * serves the first load from onCreate.
     */
    private fun loadHobbyList(isRefresh: Boolean, page: Int = 1) {
        var subMap = HashMap<String, Any>()
        subMap.put("pageNo", page.toString())
        subMap.put("pageSize", 10.toString())
        jsonHttp(HttpConfig.createUrl("http://www.api-host.example:8090/wenda/api/appUser/hobbyList", subMap), null, callback = {isSuccess,json->
            var bean = JsonUtil.getBean(json, HobbyBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck()&& bean.result!=null) {
                // hasNext is passed to loadFinish so the pull view knows whether it can request
                // another page.
                findViewById<PullRecyclerView>(R.id.pullView).loadFinish(isRefresh,bean.result!!.hasNext())
                // A refresh replaces the whole list and drops the beans that held earlier
                // selections, while later pages are appended.
                if (isRefresh) {
                    adapter.resetNotify(bean.result!!.records)
                }else{
                    adapter.addNotify(bean.result!!.records)
                }
            }else{
                var error=getError(json, bean)
                // A toast is shown only when a refresh fails. A failed load-more is reported only
                // to the pull view.
                findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
                if (isRefresh){
                    showToast(error)
                }
            }
        })
    }

    /**
     * Declared inner so it shares the activity. Each item is a category whose children are the
     * selectable tags.
     */
    inner class InterestAdapter(context: Context) : BaseRecyclerAdapter<HobbyBean.Hobby>(context) {

        private lateinit var labelAdapter: LabelAdapter

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            var holder = RecyclerHolder(
                LayoutInflater.from(mContext)
                    .inflate(R.layout.item_mall_interest, parent, false)
            )
            // Each newly created row gets its own LabelAdapter installed in its nested list. The
            // field keeps only the most recently created one.
            labelAdapter = LabelAdapter(mContext)
            holder.itemView.findViewById<RecyclerView>(R.id.interest_rv).adapter = labelAdapter
            // Nested scrolling is turned off so the inner tag list sits inside the outer list's
            // scrolling.
            holder.itemView.findViewById<RecyclerView>(R.id.interest_rv).isNestedScrollingEnabled =
                false
            holder.itemView.findViewById<RecyclerView>(R.id.interest_rv).layoutManager =
                FlexboxLayoutManager(mContext)
            holder.itemView.findViewById<RecyclerView>(R.id.interest_rv).addItemDecoration(
                GridDecoration(mContext).setDivider(
                    DisplayUtil.dp2px(10f),
                    DisplayUtil.dp2px(5f)
                )
            )
            return holder;
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: HobbyBean.Hobby) {
            holder.itemView.findViewById<TextView>(R.id.interest_tv).text = bean.dictName
            // Each row owns its own label adapter
            val rowLabelAdapter =
                holder.itemView.findViewById<RecyclerView>(R.id.interest_rv).adapter as? LabelAdapter
                    ?: labelAdapter
            // A recycled row reuses the adapter attached when it was created and only swaps in
            // this category's children.
            rowLabelAdapter.resetNotify(bean.children);
            super.onBindViewHolder(holder, bean)
        }
    }

    class LabelAdapter(context: Context) : BaseRecyclerAdapter<HobbyBean.HobbyItem>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(mContext).inflate(
                    R.layout.item_interest_tag,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: HobbyBean.HobbyItem) {
            holder.itemView.findViewById<TextView>(R.id.tvTag).text = bean.itemText
            // Selection is restored from the bean because row views are recycled between tags.
            holder.itemView.isSelected = bean.isSelected
            // The click writes the new state back to the bean, which is the flag rightClick reads.
            holder.itemView.setOnClickListener {
                holder.itemView.isSelected = !holder.itemView.isSelected;
                bean.isSelected = holder.itemView.isSelected
            }
        }

    }
}
