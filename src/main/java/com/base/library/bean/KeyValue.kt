package com.base.library.bean

/**
 * A shown text (key) and the value it stands for; lists show toString(), the key.
 */
class KeyValue(val key: String?, val value: String?) {
    override fun toString() = key ?: ""
}
