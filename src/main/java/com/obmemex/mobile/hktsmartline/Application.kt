/*
 * Keeps the application context in a static field set once in onCreate, and registers the Android
 * log adapter so Logger calls write to logcat.
 */
package com.obmemex.mobile.hktsmartline

import android.content.Context
import androidx.multidex.MultiDexApplication
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

class Application : MultiDexApplication() {
    companion object {
        lateinit var context: Context
            private set
    }


    override fun onCreate() {
        super.onCreate()
        context = applicationContext

        Logger.addLogAdapter(AndroidLogAdapter())
    }

}
