package com.obmemex.mobile.hktsmartline.Log

import android.util.Log
import com.obmemex.mobile.hktsmartline.util.Constants

object PrintLog {
    fun print(content: String?) {
        // Logs only in non-release builds; null content is logged as "null".
        if (!Constants.release) Log.d("On-the-go", content.toString())
    }
}
