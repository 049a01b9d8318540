/*
 * Embeds a template-style native ad in a FrameLayout platform view and reports its height to
 * Flutter. Construction with a non-empty posId creates an AdClient that renders into the
 * container. The load and show callbacks poll the first child's measured height, while the dismiss
 * and error callbacks send a height of 0. Every height update goes out on the static sizeChannel
 * as onAdSizeChanged, tagged with Flutter's view id. dispose empties the container and releases
 * the client.
 */
package com.velderio.plugin.view

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.velderio.ssp.ad.bean.SSPAd
import com.velderio.ssp.ad.core.AdClient
import com.velderio.ssp.ad.listener.AdLoadAdapter

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * 通过 PlatformView 将 SDK 信息流（模板）广告嵌入 Flutter 布局。
 * 使用 velderio_native_ad_view，传入 posId、width、height（单位 dp）。
 */
class VelderioNativeAdPlatformView(
    private val activity: Activity,
    context: Context,
    private val posId: String,
    private val widthDp: Int,
    private val heightDp: Int,
    private val viewId: Int
) : PlatformView {

    private val container: FrameLayout = FrameLayout(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Held so that dispose can release it. It is null when posId was empty, and again after
     * dispose.
     */
    private var adClient: AdClient? = null

    init {
        if (posId.isNotEmpty()) {
            loadAd(context)
        }
    }

    private fun loadAd(context: Context) {
        adClient = AdClient(activity).apply {
            // The SDK renders the ad into container. Callbacks report the height in dp to Flutter
            // through the shared sizeChannel, with the platform view id that tells the views apart.
            requestExpressAd(container, posId, object : AdLoadAdapter() {
                override fun onAdLoad(ad: SSPAd) {
                    super.onAdLoad(ad)
                    // onAdLoad and onAdShow each start their own polling chain, so the height can
                    // be reported twice.
                    reportAdHeight(context, 0)
                }

                override fun onAdShow(ad: SSPAd) {
                    super.onAdShow(ad)
                    reportAdHeight(context, 0)
                }

                override fun onAdClick(ad: SSPAd) {
                    super.onAdClick(ad)
                }

                override fun onAdDismiss(ad: SSPAd) {
                    super.onAdDismiss(ad)
                    // 广告被关闭时高度置 0
                    // The channel call is posted to the main looper, which is the thread Flutter
                    // channels must be invoked on.
                    Handler(Looper.getMainLooper()).post {
                        sizeChannel?.invokeMethod("onAdSizeChanged", mapOf("viewId" to viewId, "height" to 0.0f))
                    }
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Handler(Looper.getMainLooper()).post {
                        // Errors report the same 0 height as a dismiss.
                        sizeChannel?.invokeMethod("onAdSizeChanged", mapOf("viewId" to viewId, "height" to 0.0f))
                    }
                }
            })
        }
    }

    /**
     * Caps the number of polling attempts. Because the delays rise with each attempt, the last
     * check runs about 3000 ms after the first one was scheduled.
     */
    private val maxRetries = 5

    private fun reportAdHeight(context: Context, retry: Int) {
        // retry counts up from 0. Once it reaches maxRetries, polling ends with no report sent.
        if (retry >= maxRetries) {
            return
        }
        container.postDelayed({
            if (container.childCount > 0) {
                val child = container.getChildAt(0)
                // 强制重新布局，确保子视图已经完成测量
                child?.requestLayout()
                container.requestLayout()
                
                // The height is read in a further post, which gives the layout requests above a
                // chance to complete first.
                child?.post {
                    val density = context.resources.displayMetrics.density
                    val heightPx = child.height
                    // Converts px to dp. At density 2.75, a 275 px child is 100 dp, while 0 px
                    // gives 0.
                    val heightDp = if (heightPx > 0) heightPx / density else 0f
                    
                    // 如果高度有效，上报；否则继续重试
                    if (heightDp > 10) {
                        // heightDp is sent as a Float in dp, matching the 0.0f sent on dismiss and
                        // error.
                        Handler(Looper.getMainLooper()).post {
                            sizeChannel?.invokeMethod("onAdSizeChanged", mapOf("viewId" to viewId, "height" to heightDp))
                        }
                    } else {
                        // 继续重试
                        reportAdHeight(context, retry + 1)
                    }
                }
            } else {
                // 如果还没有子视图，继续重试
                reportAdHeight(context, retry + 1)
            }
        }, (retry + 1) * 200L) // 递增延迟：200ms, 400ms, 600ms, 800ms, 1000ms
    }

    override fun getView(): View = container

    override fun dispose() {
        container.removeAllViews()
        // Exceptions from release are swallowed, so dispose still clears adClient.
        adClient?.let { client ->
            try {
                client.release()
            } catch (_: Exception) {}
        }
        adClient = null
    }

    companion object {
        /**
         * Set by the plugin at engine attach and shared by every native view. While it is null,
         * the ?. calls drop every height report.
         */
        var sizeChannel: MethodChannel? = null
    }
}
