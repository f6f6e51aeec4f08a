package com.obmemex.mobile.hktsmartline.Log

import android.util.Log
import com.obmemex.mobile.hktsmartline.util.Constants

object PrintLog {
    fun print(content: String?) {
        // Logs only in non-release builds, where content must be non-null.
        if (!Constants.release) Log.d("On-the-go", content!!)
    }
}
