/*
 * Builds banner platform views. The creation args are cast to a map, and anything that is not a
 * map is treated as an empty map. The activity is fetched when each view is created, and an
 * IllegalStateException is thrown if none is attached.
 */
package com.lanvadex.plugin.view

import android.app.Activity
import android.content.Context
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class ToponBannerAdViewFactory(
    private val activityProvider: () -> Activity?
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val params = args as? Map<String, Any> ?: emptyMap()
        val currentActivity = activityProvider()
        if (currentActivity == null) {
            throw IllegalStateException("Activity is null when creating ToponBannerAdPlatformView")
        }
        return ToponBannerAdPlatformView(currentActivity, params)
    }
}
