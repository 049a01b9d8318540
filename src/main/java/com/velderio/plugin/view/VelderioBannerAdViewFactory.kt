/*
 * Builds banner platform views from the creation arguments Flutter sends. It takes the Activity
 * from the provider at creation time, not when the factory is registered.
 */
package com.velderio.plugin.view

import android.app.Activity
import android.content.Context

import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * 横幅广告 PlatformView 工厂。
 * 与 VelderioNativeAdViewFactory 类似，按 posId、width、height 加载一条横幅广告。
 */
class VelderioBannerAdViewFactory(
    private val activityProvider: () -> Activity?
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val params = args as? Map<String, Any?> ?: emptyMap()
        // posId takes precedence over adId. If both are absent, posId is empty and the view loads
        // nothing.
        val posId = params["posId"]?.toString() ?: params["adId"]?.toString() ?: ""
        // Any Number is truncated to Int, so 320.7 becomes 320. A missing or non-numeric value
        // gives 0, which the view turns into a 0 px size.
        val width = (params["width"] as? Number)?.toInt() ?: 0
        val height = (params["height"] as? Number)?.toInt() ?: 0
        // Creation throws instead of returning a view when no Activity is attached.
        val activity = activityProvider() ?: throw IllegalStateException("Activity is null")
        return VelderioBannerAdPlatformView(activity, context, posId, width, height)
    }
}
