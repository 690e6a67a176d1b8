package com.base.library.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcel
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Values kept in the app's shared preferences; objects are stored as Base64 text of their
 * serialized (or parcelled) bytes.
 */
object PreferenceUtils {
    private fun prefs(context: Context): SharedPreferences = context.getSharedPreferences("base_library", Context.MODE_PRIVATE)

    fun getPrefString(context: Context, key: String): String? = prefs(context).getString(key, null)

    fun setPrefString(context: Context, key: String, value: String?) = prefs(context).edit().putString(key, value).apply()

    fun getPrefBoolean(context: Context, key: String, def: Boolean) = prefs(context).getBoolean(key, def)

    fun setPrefBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()

    /** Stores the object, or removes the key for null. */
    fun saveObject(context: Context, key: String, value: Serializable?) {
        if (value == null) return prefs(context).edit().remove(key).apply()
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(value) } }.toByteArray()
        setPrefString(context, key, Base64.encodeToString(bytes, Base64.NO_WRAP))
    }

    /** The stored object, or null when there is none or it no longer reads (e.g. its class changed). */
    fun getObject(context: Context, key: String): Any? {
        val text = getPrefString(context, key) ?: return null
        return try {
            ObjectInputStream(ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP))).use { it.readObject() }
        } catch (e: Exception) {
            null
        }
    }

    /** The stored Parcelable, rebuilt by create from its parcel; null when none is stored. */
    fun <T> getParcelable(context: Context, key: String, create: (Parcel) -> T): T? {
        val bytes = Base64.decode(getPrefString(context, key) ?: return null, Base64.NO_WRAP)
        val parcel = Parcel.obtain()
        return try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            create(parcel)
        } finally {
            parcel.recycle()
        }
    }
}
