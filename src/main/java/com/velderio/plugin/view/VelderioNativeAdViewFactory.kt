/*
 * Builds native ad platform views from Flutter's creation arguments. It passes Flutter's integer
 * view id through, so each view's height reports can name that view on the shared size channel.
 */
package com.velderio.plugin.view

import android.app.Activity
import android.content.Context

import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * 信息流广告 PlatformView 工厂。
 * args 包含 posId（或 adId）、width、height（dp），由 VelderioNativeAdPlatformView 按 posId 请求广告展示。
 */
class VelderioNativeAdViewFactory(
    private val activityProvider: () -> Activity?
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val params = args as? Map<String, Any?> ?: emptyMap()
        // posId takes precedence over adId. With neither present, the view is still created but
        // requests no ad.
        val posId = params["posId"]?.toString() ?: params["adId"]?.toString() ?: ""
        // Sizes are truncated to Int and default to 0 when missing or not numeric.
        val width = (params["width"] as? Number)?.toInt() ?: 0
        val height = (params["height"] as? Number)?.toInt() ?: 0
        // Throws when no Activity is attached, because the view builds its AdClient from the
        // Activity.
        val activity = activityProvider() ?: throw IllegalStateException("Activity is null")
        return VelderioNativeAdPlatformView(activity, context, posId, width, height, viewId)
    }
}
