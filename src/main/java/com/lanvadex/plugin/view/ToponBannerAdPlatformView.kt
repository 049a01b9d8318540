/*
 * Shows one banner ad inside a transparent FrameLayout, which is the view Flutter embeds.
 * Construction starts loading at once: it creates an ATBannerView, adds it to the container, sets
 * the placement id from the creation params, attaches the listener and calls loadAd. The listener
 * forwards the SDK's load, failure, click, show and close events to ToponAdManager.sendCallback,
 * tagged with this view's viewId and "bannerAd". dispose destroys the banner and empties the
 * container.
 */
package com.lanvadex.plugin.view

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.anythink.banner.api.ATBannerListener
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.lanvadex.plugin.ToponAdManager
import io.flutter.plugin.platform.PlatformView

/**
 * Topon Banner Ad PlatformView (横幅广告)
 */
class ToponBannerAdPlatformView(
    private val activity: Activity,
    private val creationParams: Map<String, Any>
) : PlatformView {

    private val container = FrameLayout(activity)
    /**
     * A missing or non-string value in the creation params becomes an empty string.
     */
    private val adId: String = creationParams["adId"] as? String ?: ""
    private val viewId: String = creationParams["viewId"] as? String ?: ""

    private var bannerView: ATBannerView? = null
    private var isAdLoaded = false

    init {
        container.setBackgroundColor(Color.TRANSPARENT)
        // Runs while the view is being constructed, so loading begins as soon as Flutter creates
        // the view, before getView is called.
        loadBannerAd()
    }

    private fun loadBannerAd() {
        // 创建 Banner View
        val atBannerView = ATBannerView(activity)
        bannerView = atBannerView

        // 设置布局参数
        atBannerView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }

        container.addView(atBannerView)

        atBannerView.setPlacementId(adId)

        // 设置监听器
        atBannerView.setBannerAdListener(BannerAdListener(this))

        atBannerView.loadAd()

        // 广告加载成功后会自动展示，不需要手动调用 show()
    }

    override fun getView(): View {
        return container
    }

    override fun dispose() {
        // The banner is destroyed and then nulled, so a second dispose skips the destroy call.
        bannerView?.destroy()
        bannerView = null
        container.removeAllViews()
        isAdLoaded = false
    }

    /**
     * Banner 广告 Listener
     */
    private class BannerAdListener(
        private val view: ToponBannerAdPlatformView
    ) : ATBannerListener {
        override fun onBannerLoaded() {
            view.isAdLoaded = true
            ToponAdManager.sendCallback(view.viewId, "bannerAd", "onAdLoad", emptyMap())
        }

        override fun onBannerFailed(adError: AdError?) {
            // When the SDK passes a null error, Flutter receives code -1 and the message "unknown
            // error".
            ToponAdManager.sendCallback(view.viewId, "bannerAd", "onError", mapOf(
                "code" to (adError?.code ?: -1),
                "message" to (adError?.desc ?: "unknown error")
            ))
        }

        override fun onBannerClicked(entity: ATAdInfo?) {
            ToponAdManager.sendCallback(view.viewId, "bannerAd", "onAdClick", emptyMap())
        }

        override fun onBannerShow(entity: ATAdInfo?) {
            ToponAdManager.sendCallback(view.viewId, "bannerAd", "onAdShow", emptyMap())
        }

        override fun onBannerClose(entity: ATAdInfo?) {
            ToponAdManager.sendCallback(view.viewId, "bannerAd", "onAdClose", emptyMap())
        }

        /**
         * Auto-refresh results are not forwarded, so Flutter hears only about the first load and
         * the show, click and close events.
         */
        override fun onBannerAutoRefreshed(entity: ATAdInfo?) {
            // 自动刷新成功
        }

        override fun onBannerAutoRefreshFail(adError: AdError?) {
            // 自动刷新失败
        }
    }
}
