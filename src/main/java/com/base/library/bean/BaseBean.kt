/*
 * Holds a server response's success flag, code and message, plus a nested paging holder;
 * getMessage falls back from the stored message (one specific server text becomes "") to the
 * caller's default, then to "success" or "failure" from httpCheck.
 */
package com.base.library.bean

open class BaseBean {

    private var success = false//服务端，请求是否成功
    open val code: String? = null
        get() = field ?: ""
    private var message: String? = null

    //请求是否成功校验
    open fun httpCheck(): Boolean = success

    //获取消息
    open fun getMessage(default: String? = null) = if ("登录信息不存在" == message) "" else message
            ?: (default ?: (if (httpCheck()) "success" else "failure"))

    open class Page<T> {
        var current = 0//当前页面
            private set
        var pages = 0//总页数
            private set
        var total: String? = null
        var records: MutableList<T>? = null
        //是否有下一页
        fun hasNext() = current < pages

        companion object {
            const val SIZE = 10//每页获取的数据个数
        }
    }
}
