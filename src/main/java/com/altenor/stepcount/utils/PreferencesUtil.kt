/*
 * Stores and reads simple settings in one private preferences file named stepcount, which is
 * looked up through the application instance on every access.
 */
package com.altenor.stepcount.utils

import android.content.Context
import android.content.SharedPreferences
import com.altenor.stepcount.StepApp

/**
 * The app's SharedPreferences, read and written by key; the second argument of each getter is
 * the value when nothing is saved.
 */
object PreferencesUtil {
    private val prefs: SharedPreferences
        get() = StepApp.instance!!.getSharedPreferences("stepcount", Context.MODE_PRIVATE)

    fun saveValue(key: String, value: Any) {
        val editor = prefs.edit()
        // Types other than Boolean, Int, Long and Float are saved as their toString(), so they can
        // only be read back with getString.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    fun getInt(key: String, def: Int): Int = prefs.getInt(key, def)

    fun getLong(key: String, def: Long): Long = prefs.getLong(key, def)

    fun getFloat(key: String, def: Float): Float = prefs.getFloat(key, def)

    /**
     * The platform call may return null; the default is returned instead.
     */
    fun getString(key: String, def: String): String = prefs.getString(key, def) ?: def
}
