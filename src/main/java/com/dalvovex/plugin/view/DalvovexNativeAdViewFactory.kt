/*
 * Turns creation params into a native ad load. Each created view is a new FrameLayout handed to
 * DalvovexAdManager, with a missing adId or viewId given as "" and a missing or non-numeric width
 * or height given as 0. The result is a PlatformView whose dispose only empties the container.
 */
package com.dalvovex.plugin.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.dalvovex.plugin.DalvovexAdManager
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Creates "dalvovex_native_ad_view" views: a container that DalvovexAdManager fills with a native
 * ad, from creation params {adId, viewId, width, height}.
 */
class DalvovexNativeAdViewFactory(
  private val activityProvider: () -> Activity?
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

  override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
    // A null or non-map argument becomes an empty map, so every field falls back to its default.
    val params = args as? Map<String, Any?> ?: emptyMap()
    // With no activity attached, creating the view fails instead of loading without one.
    val activity = activityProvider()
      ?: throw IllegalStateException("Activity is null when creating DalvovexNativeAdView")
    val container = FrameLayout(context)
    DalvovexAdManager.loadNativeAdIntoView(
      activity,
      params["adId"]?.toString() ?: "",
      params["viewId"]?.toString() ?: "",
      container,
      (params["width"] as? Number)?.toInt() ?: 0,
      (params["height"] as? Number)?.toInt() ?: 0
    )
    return object : PlatformView {
      override fun getView(): View = container
      override fun dispose() = container.removeAllViews()
    }
  }
}
