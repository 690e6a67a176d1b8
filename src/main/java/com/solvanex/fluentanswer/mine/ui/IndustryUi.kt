/*
 * Shows a paged list of industry categories loaded from a remote endpoint and returns the chosen
 * label text to the caller as an activity result. Tapping a category name expands or collapses its
 * labels. Each category row hosts its own LabelAdapter, whose click callback clears the selected
 * flag of every label in every category before the tapped label is marked, so one label stays
 * selected. Pressing the right title text joins the selected label texts and finishes with
 * RESULT_OK, or shows a toast if none is selected.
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
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.getError
import com.base.library.showToast
import com.base.library.ui.BaseUI
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.google.android.flexbox.FlexboxLayoutManager
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.IndustryBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.shihang.pulltorefresh.PullRecyclerView
import kotlinx.android.synthetic.main.item_industry_category.view.*
import kotlinx.android.synthetic.main.item_interest_tag.view.*
import kotlinx.android.synthetic.main.ui_mall_industry.*
import java.util.HashMap

class IndustryUi : WhiteActionBarUI() {
    companion object {
        /**
         * Launches for a result, so the caller gets the joined label text under "IndustryTAG" in
         * onActivityResult with the same requestCode.
         */
        fun start(context: BaseUI, requestCode: Int) {
            val intent = Intent(context, IndustryUi::class.java)
            context.startActivityForResult(intent, requestCode)
        }
    }


    class industry

    /**
     * Walks every category's children and appends the itemText of each selected label followed by
     * a comma. The trailing comma is cut only on the last category, so labels "A" and "B" give
     * "A,B," and then "A,B". A null or empty list leaves the string empty.
     */
    override fun rightClick(v: View) {
        var industries = ""
        adapter.datas?.forEachIndexed { i, t ->
            adapter.datas!![i].children?.forEach {
                if (it.isSelected) {
                    industries += "${it.itemText}" + ","
                }
            }
            if (i == adapter.datas!!.size - 1) {
                if (industries != "") {
                    industries = industries.substring(0, industries.length - 1)
                }
            }
        }
        // With nothing selected the screen stays open and no result is set.
        if (industries == "") {
            showToast("请选择行业")
            return
        }

        // The result is put on this activity's own launch intent, which is then handed back with
        // RESULT_OK.
        intent.putExtra("IndustryTAG", industries)
        setResult(Activity.RESULT_OK, intent)
        finish()
        super.rightClick(v)
    }

    /**
     * Set to the adapter position of the last tapped category name, even when that category has no
     * labels.
     */
    var selectedPosition: Int? = null
    private lateinit var adapter: IndustryAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_industry)
        setNightStatus()
        titleHelper.showRightImage(false, 0)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "行业")
        titleHelper.showRightText(true, "确定")
        titleHelper.tvRight?.setTextColor(Color.parseColor("#0bbe60"))
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = IndustryAdapter(this)
        pullView.setAdapter(adapter)
        pullView.setPullEnable(false, true)

        // Later page requests from the pull view are forwarded with their page number; the first
        // page is requested directly below.
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadIndustryList(isRefresh, page)
            }
        })
        loadIndustryList(true, 1)
    }

    /**
     * Requests pages of ten records. On success it tells the pull view whether another page
     * exists, then replaces the list on refresh or appends otherwise. On failure the error text is
     * toasted only for a refresh, so a failed later page fails silently.
     */
    private fun loadIndustryList(isRefresh: Boolean, page: Int = 1) {
        val params = HashMap<String, Any?>()
        params["pageNo"] = page.toString()
        params["pageSize"] = 10.toString()
        jsonHttp(HttpConfig.createUrl("http://qa-service.example:8090/wenda/api/appUser/professionalList", params), null, { isSuc: Boolean, json: String ->
            var bean = JsonUtil.getBean(json, IndustryBean::class.java)
            if (isSuc && bean?.httpCheck() == true && bean.result != null) {
                pullView.loadFinish(isRefresh, bean.result!!.hasNext())
                if (isRefresh) {
                    adapter.resetNotify(bean.result!!.records)
                } else {
                    adapter.addNotify(bean.result!!.records)
                }
            } else {
                val msg = getError(json, bean)
                pullView.loadError(isRefresh)
                if (isRefresh) showToast(msg)
            }
        })
    }

    inner class IndustryAdapter(context: Context) : BaseRecyclerAdapter<IndustryBean.Industry>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            // One LabelAdapter is created per row holder and reused for every category bound to
            // that row.
            val holder = RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_industry_category, parent, false))
            // Clears every label in all categories so that only the tapped one stays selected
            holder.itemView.interest_rv.setAdapter(LabelAdapter(mContext) {
                datas?.forEach {
                    it.children?.forEach {
                        it.isSelected = false
                    }
                }
                // Rebinding all rows resets each row's LabelAdapter with its children, so cleared
                // labels redraw in every category.
                notifyDataSetChanged()
            })
            holder.itemView.interest_rv.isNestedScrollingEnabled = false
            holder.itemView.interest_rv.layoutManager = FlexboxLayoutManager(mContext)
            holder.itemView.interest_rv.addItemDecoration(GridDecoration(mContext).setDivider(DisplayUtil.dp2px(10f), DisplayUtil.dp2px(5f)))
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: IndustryBean.Industry) {
            holder.itemView.interest_tv.text = bean.dictName
            // This cast depends on onCreateViewHolder having set a LabelAdapter on the row.
            val adapter = holder.itemView.interest_rv.adapter as LabelAdapter
            adapter.resetNotify(bean.children)
            // The category's isSelected flag means expanded, not chosen; it only controls
            // visibility and the arrow icon.
            if (bean.isSelected) {
                holder.itemView.interest_rv.visibility = View.VISIBLE
                holder.itemView.indu_iv.setImageResource(R.mipmap.industry_more_up)
            } else {
                holder.itemView.interest_rv.visibility = View.GONE
                holder.itemView.indu_iv.setImageResource(R.mipmap.industry_more)
            }

            holder.itemView.interest_tv.setOnClickListener {
                selectedPosition = holder.adapterPosition
                // A category with an empty label list does not expand
                if (bean.children.isNullOrEmpty()) {
                    return@setOnClickListener
                }
                // Toggles expansion; the full notify rebinds every row, including this one.
                bean.isSelected = !bean.isSelected
                notifyDataSetChanged()
            }


            super.onBindViewHolder(holder, bean)
        }
    }

    /**
     * The callback is given the tapped position, but the one passed in by IndustryAdapter ignores
     * it.
     */
    class LabelAdapter(context: Context, val onLabelClick: (position: Int) -> Unit) : BaseRecyclerAdapter<IndustryBean.IndustryItem>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_interest_tag, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: IndustryBean.IndustryItem) {
            holder.itemView.tvTag.text = bean.itemText
            holder.itemView.isSelected = bean.isSelected

            holder.itemView.setOnClickListener {
                // The callback runs first because it clears every label, this one included;
                // marking the label before the call would have its selection cleared straight
                // away.
                onLabelClick.invoke(holder.adapterPosition)
                holder.itemView.isSelected = true
                bean.isSelected = holder.itemView.isSelected

                // Redraws this category's labels so the new selection shows.
                notifyDataSetChanged()

            }
        }
    }
}
