/*
 * Tracks activities through one ActivityLifecycleCallbacks object. Creation pushes an activity
 * onto the activities stack, and destruction cancels its HTTP requests by tag and removes it.
 * Resume and pause move a counter that drives appInForeground. None of this happens until the
 * callbacks object is registered with the Application.
 */
package com.base.library

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.base.library.http.HttpManager
import com.base.library.utils.LogUtil

/**
 *  应用管理
 */
object AppManager {

    /**
     * Counts resumed activities: up on each resume, down on each pause. When activity A hands over
     * to B, A pauses before B resumes, so the count goes 1 to 0 to 1.
     */
    private var resumed: Int = 0

    /**
     *判断应用是否在前台
     */
    fun appInForeground() = resumed > 0

    /**
     * token失效监听
     */
    var tokenInvalidListener: TokenInvalidListener? = null

    val activities = ArrayList<Activity>()//界面栈

    /**
     * 获取前台ui
     */
    fun getForegroundActivity() = activities[activities.size - 1]

    /**
     *应用内部的生命周期监听
     */
    val activityLifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            LogUtil.i("UiLifeCycle", "${activity.getLogTag()}: onCreate(${activity.hashCode()})")
            activities.add(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            LogUtil.i("UiLifeCycle", "${activity.getLogTag()}: onStart(${activity.hashCode()})")
        }

        override fun onActivityResumed(activity: Activity) {
            LogUtil.i("UiLifeCycle", "${activity.getLogTag()}: onResume(${activity.hashCode()})")
            resumed++
        }

        override fun onActivityPaused(activity: Activity) {
            LogUtil.i("UiLifeCycle", "${activity.getLogTag()}: onPause(${activity.hashCode()})")
            resumed--
        }

        override fun onActivityStopped(activity: Activity) {
            LogUtil.i("UiLifeCycle", "${activity.getLogTag()}: onStop(${activity.hashCode()})")
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            LogUtil.i("UiLifeCycle", "${activity.getLogTag()}: saveInstanceState(${activity.hashCode()})")
        }

        override fun onActivityDestroyed(activity: Activity) {
            HttpManager.cancelHttpWithTag(activity)
            LogUtil.i("UiLifeCycle", "${activity.getLogTag()}: onDestroy(${activity.hashCode()})")
            activities.remove(activity)
        }
    }

    interface TokenInvalidListener {
        fun tokenInvalid(context: Activity)
    }
}
