/*
 * Hosts a banner ad in a FrameLayout that Flutter embeds as a platform view, and loads it once at
 * construction through VelderioAdManager. The container is the only view handed to Flutter, and
 * dispose empties it.
 */
package com.velderio.plugin.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.velderio.plugin.VelderioAdManager

import io.flutter.plugin.platform.PlatformView

/**
 * 通过 PlatformView 将 SDK 横幅广告嵌入 Flutter 布局。
 * 使用 velderio_banner_ad_view，传入 posId、width、height（单位 dp）。
 */
class VelderioBannerAdPlatformView(
    private val activity: Activity,
    context: Context,
    private val posId: String,
    private val widthDp: Int,
    private val heightDp: Int
) : PlatformView {

    private val container: FrameLayout = FrameLayout(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    init {
        // An empty posId leaves the container empty and makes no load call.
        if (posId.isNotEmpty()) {
            // Converts dp to pixels and uses 0 for any non-positive size. At density 2.75, a width
            // of 320 dp becomes 880 px.
            val density = context.resources.displayMetrics.density
            val wPx = if (widthDp > 0) (widthDp * density).toInt() else 0
            val hPx = if (heightDp > 0) (heightDp * density).toInt() else 0
            // Combines the current time with this object's hash code to build a string id for this
            // view.
            val viewId = "banner_${System.currentTimeMillis()}_${hashCode()}"
            VelderioAdManager.loadBannerAdIntoView(activity, posId, viewId, container, wPx, hPx)
        }
    }

    override fun getView(): View = container

    override fun dispose() {
        container.removeAllViews()
    }
}
