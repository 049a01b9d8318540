/*
 * Builds native ad platform views. It pulls posId, width and height from the creation args and
 * fetches the current activity at creation time. Flutter's platform view id is passed on, so size
 * reports can name their view.
 */
package com.lanvadex.plugin.view

import android.app.Activity
import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class ToponNativeAdViewFactory(
    private val activityProvider: () -> Activity?,
    private val messenger: BinaryMessenger
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val params = args as? Map<String, Any?> ?: emptyMap()
        val posId = params["posId"]?.toString() ?: ""
        // Accepts a Number or a numeric string. For example, "320.5" becomes 320.0 and then 320;
        // any other value gives 0.
        val width = (params["width"] as? Number)?.toInt()
            ?: params["width"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0
        val height = (params["height"] as? Number)?.toInt()
            ?: params["height"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0

        val currentActivity = activityProvider()
        if (currentActivity == null) {
            // Thrown when no activity is attached, because the native view cannot load an ad
            // without one.
            throw IllegalStateException("Activity is null when creating ToponNativeAdPlatformView")
        }
        return ToponNativeAdPlatformView(currentActivity, context, posId, width, height, messenger, viewId)
    }
}
