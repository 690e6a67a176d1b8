/*
 * Holds a category response whose data is a list of categories, where each category can nest more
 * categories through children, forming a tree of any depth.
 */
package com.solvanex.fluentanswer.mall.bean

import com.base.library.bean.BaseBean

class MallCategoryBean : BaseBean() {
    var data: MutableList<Category>? = null

    /**
     * parentId and levels are plain strings, so nothing here checks them against where a category
     * actually sits in the children tree; isSelect starts false.
     */
    class Category {
        /**
         * 分类id
         */
        var goodsCateId: String? = null

        /**
         * 父级id
         */
        var parentId: String? = null

        /**
         * 类别
         */
        var category: String? = null

        /**
         * 显示图片
         */
        var icon: String? = null

        /**
         * 显示图片
         */
        var unIcon: String? = null

        /**
         * 类别名
         */
        var name: String? = null

        /**
         * 级别
         */
        var levels: String? = null

        /**
         * 子分类
         */
        var children: MutableList<Category>? = null

        /**
         * 是否选种
         */
        var isSelect = false
    }
}
