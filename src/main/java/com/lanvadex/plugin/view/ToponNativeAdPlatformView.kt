package com.lanvadex.plugin.view

import android.app.Activity
import android.widget.FrameLayout
import com.lanvadex.plugin.ToponAdManager
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * Topon Native Ad PlatformView.
 * Uses MethodChannel to report ad content size back to Flutter for dynamic layout.
 */
class ToponNativeAdPlatformView(
    private val activity: Activity,
    context: android.content.Context,
    private val posId: String,
    private val widthDp: Int,
    private val heightDp: Int,
    messenger: io.flutter.plugin.common.BinaryMessenger,
    private val platformViewId: Int
) : PlatformView {

    private val container = FrameLayout(context).apply {
        layoutParams = android.view.ViewGroup.LayoutParams(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private val sizeChannel = MethodChannel(messenger, "topon_native_ad_size")

    /** The size listener, kept so that dispose can remove it before the height settles. */
    private var layoutListener: android.view.ViewTreeObserver.OnGlobalLayoutListener? = null

    init {
        val density = context.resources.displayMetrics.density
        // Time plus identity hash keeps keys distinct between instances created in the same
        // millisecond.
        val generateKey = "native_${System.currentTimeMillis()}_${hashCode()}"

        // Listen to layout changes to detect when ad content is rendered
        container.viewTreeObserver.addOnGlobalLayoutListener(object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
            private var lastHeight = 0
            private var stableCount = 0
            private var sent = false

            // Each layout pass measures the content. A changed height is sent at once and resets
            // the counter. After three more passes at the same height, that height is sent once
            // more as final and the listener is removed.
            override fun onGlobalLayout() {
                if (sent) {
                    // Remove listener after reporting
                    try {
                        container.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    } catch (_: Exception) {}
                    return
                }

                // Search through all child views to find the bottom-most content
                val contentHeight = getMaxChildBottom(container)

                // A zero height, meaning no children or nothing laid out yet, never advances the
                // counter.
                if (contentHeight > 0) {
                    if (contentHeight == lastHeight) {
                        stableCount++
                    } else {
                        stableCount = 0
                        lastHeight = contentHeight
                        // Converts pixels to dp, e.g. 880 px at density 2.75 gives 320.0.
                        val heightDp = (contentHeight / density).toDouble()
                        // Send intermediate size updates too
                        sendSizeToFlutter(heightDp)
                    }

                    // Height stable for 3 consecutive checks - report final size
                    if (stableCount >= 3 && !sent) {
                        sent = true
                        val finalHeight = (contentHeight / density).toDouble()
                        sendSizeToFlutter(finalHeight)

                        // Remove the listener to stop further callbacks
                        try {
                            container.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        } catch (_: Exception) {}
                    }
                }
            }
        }.also { layoutListener = it })

        // The width is converted to pixels, e.g. 360 dp at density 3.0 gives 1080. The height is
        // always passed as 0, so heightDp is not used here.
        ToponAdManager.loadNativeAdIntoView(
            activity, posId, generateKey, container,
            (widthDp * density).toInt(), 0
        )
    }

    /**
     * Recursively find the maximum bottom edge of all child views.
     */
    private fun getMaxChildBottom(viewGroup: android.view.ViewGroup): Int {
        var maxBottom = 0
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            val bottom = child.bottom
            if (bottom > maxBottom) {
                maxBottom = bottom
            }
            // Recursively check child's children for more precise detection
            if (child is android.view.ViewGroup && child.childCount > 0) {
                val childMaxBottom = getMaxChildBottom(child)
                // A nested bottom is relative to its parent, so the parent's top is added to place
                // it in this level's coordinates.
                val absoluteBottom = child.top + childMaxBottom
                if (absoluteBottom > maxBottom) {
                    maxBottom = absoluteBottom
                }
            }
        }
        return maxBottom
    }

    /**
     * Send the measured height back to Flutter via MethodChannel.
     */
    private fun sendSizeToFlutter(heightLogicalPixels: Double) {
        try {
            // Every native view sends on the same channel name, so viewId tells Flutter which view
            // resized. Send failures are ignored.
            sizeChannel.invokeMethod("onAdSizeChanged", mapOf(
                "viewId" to platformViewId,
                "height" to heightLogicalPixels
            ))
        } catch (_: Exception) {}
    }

    override fun getView(): android.view.View {
        return container
    }

    override fun dispose() {
        container.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        container.removeAllViews()
    }
}
