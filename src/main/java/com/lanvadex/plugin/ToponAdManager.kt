/*
 * Loads and shows splash, rewarded video, interstitial and native ads through the ad SDK for a
 * Flutter plugin, and reports each ad's lifecycle back to Dart over a method channel. Each load
 * call builds an SDK ad object with a listener that captures a caller-supplied viewId, stores most
 * ad types in a per-type map keyed by that viewId, and starts loading. Listeners show full-screen
 * ads as soon as they load and forward events through sendCallback tagged with the viewId.
 * setupChannel has to run before any event can reach Dart, because sendCallback drops events while
 * the channel is null. All state lives in this singleton and is reset by cleanup.
 */
package com.lanvadex.plugin

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialListener
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeEventListener
import com.anythink.nativead.api.ATNativeNetworkListener
import com.anythink.nativead.api.ATNativeView
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashAdListener
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

object ToponAdManager {
    private const val TAG = "ToponAd"
    private const val CALLBACK_CHANNEL = "topon_plugin/callback"

    private var callbackChannel: MethodChannel? = null
    private var isInitialized = false
    /**
     * Keeps each ad object referenced by viewId while it loads or shows; entries are removed on
     * load failure or close, and a reload with the same viewId replaces the entry.
     */
    private val rewardVideoAds = mutableMapOf<String, ATRewardVideoAd>()
    private val interstitialAds = mutableMapOf<String, ATInterstitial>()
    private val splashAds = mutableMapOf<String, ATSplashAd>()
    /**
     * viewIds whose current rewarded load has already reported onReward; it suppresses repeat
     * rewards and lets onRewardedVideoAdPlayEnd tell rewarded plays from unrewarded ones.
     */
    private val rewardSentViewIds = mutableSetOf<String>()
    /**
     * viewIds whose rewarded video has started playing and not yet closed; a load that completes
     * for such an id is neither reported nor shown.
     */
    private val shownViewIds = mutableSetOf<String>()
    /**
     * The full-screen overlay for the splash ad; only one is tracked, so showing a second splash
     * before the first dismisses replaces this reference.
     */
    private var splashContainer: FrameLayout? = null

    /**
     * Until this runs, and again after cleanup, every sendCallback call is dropped.
     */
    fun setupChannel(messenger: BinaryMessenger) {
        callbackChannel = MethodChannel(messenger, CALLBACK_CHANNEL)
    }

    /**
     * Returns true at once when already initialized, so later calls with other credentials have no
     * effect until cleanup resets the flag; returns false if any SDK call throws.
     */
    fun initSdk(context: Context, appIdWithKey: String): Boolean {
        if (isInitialized) return true

        return try {
            // Format is "appId:appKey"
            val parts = appIdWithKey.split(":")
            // split always yields at least one element, so parts[0] always exists; for "a1:k2"
            // appId is "a1" and appKey is "k2", and with no colon the whole string becomes the
            // appId.
            val appId = if (parts.isNotEmpty()) parts[0] else appIdWithKey
            val appKey = if (parts.size > 1) parts[1] else ""

            android.util.Log.i(TAG, "初始化SDK: appId=$appId")

            // Network debug logging is turned on for every build.
            ATSDK.setNetworkLogDebug(true)
            ATSDK.init(context, appId, appKey)
            ATSDK.start()
            // Set only after both init and start return without throwing.
            isInitialized = true
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * When the splash ad loads it is shown at once over the activity's content; every event
     * reaches Dart under viewId.
     */
    fun loadSplashAd(activity: Activity, posId: String, viewId: String) {
        android.util.Log.i(TAG, "加载开屏广告: posId=$posId, viewId=$viewId")
        val splashAd = ATSplashAd(activity, posId, object : ATSplashAdListener {
            // The loaded flag is not checked, so every onAdLoaded call reports ready and shows the
            // ad.
            override fun onAdLoaded(loaded: Boolean) {
                sendCallback(viewId, "onAdReady", mapOf("success" to true))
                showSplashAd(activity, viewId)
            }

            override fun onAdLoadTimeout() {
                sendCallback(viewId, "onAdError", mapOf("success" to false, "error" to "加载超时"))
            }

            override fun onNoAdError(adError: AdError) {
                splashAds.remove(viewId)
                sendCallback(viewId, "onAdError", mapOf(
                    "success" to false,
                    "error" to (adError.fullErrorInfo ?: "加载失败"),
                    "errorCode" to adError.code,
                    "errorMessage" to adError.desc
                ))
            }

            override fun onAdShow(info: ATAdInfo) {
                sendCallback(viewId, "onAdShow", mapOf("success" to true))
            }

            override fun onAdClick(info: ATAdInfo) {
                sendCallback(viewId, "onAdClick", mapOf("success" to true))
            }

            // The overlay is detached from its parent before the reference is cleared, so the
            // white full-screen layer does not stay over the app after the ad closes.
            override fun onAdDismiss(info: ATAdInfo, data: ATSplashAdExtraInfo) {
                splashContainer?.let { (it.parent as? ViewGroup)?.removeView(it) }
                splashContainer = null
                splashAds.remove(viewId)
                sendCallback(viewId, "onAdClose", mapOf("success" to true))
            }
        })
        // Must be stored before loadAd, because showSplashAd looks the ad up by viewId and does
        // nothing if it is missing.
        splashAds[viewId] = splashAd
        splashAd.loadAd()
    }

    private fun showSplashAd(activity: Activity, viewId: String) {
        // Shows the splash ad of the viewId whose load just finished.
        val splashAd = splashAds[viewId] ?: return
        // android.R.id.content is the activity's content frame; a MATCH_PARENT child added there
        // covers the app's UI, and the white background hides it until the ad draws.
        val root = activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
        val container = FrameLayout(activity).apply {
            setBackgroundColor(android.graphics.Color.WHITE)
        }
        splashContainer = container
        root.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        splashAd.show(activity, splashContainer)
    }

    /**
     * The user id and custom data are attached as local extras only when non-empty, and
     * setLocalExtra is skipped entirely when both are missing.
     */
    fun loadRewardAd(activity: Activity, posId: String, viewId: String, userId: String?, userCustomData: String?) {
        android.util.Log.i(TAG, "加载激励视频: posId=$posId, viewId=$viewId")
        val ad = ATRewardVideoAd(activity, posId)
        val localExtra = mutableMapOf<String, Any>()
        if (!userId.isNullOrEmpty()) localExtra["user_id"] = userId
        if (!userCustomData.isNullOrEmpty()) localExtra["user_custom_data"] = userCustomData
        if (localExtra.isNotEmpty()) ad.setLocalExtra(localExtra)
        ad.setAdListener(object : ATRewardVideoListener {
            // Clearing the reward flag starts a fresh reward cycle for this viewId, so a reload
            // can report onReward again. While the viewId is still marked as playing, the new load
            // is neither reported nor shown, so it never covers the running video.
            override fun onRewardedVideoAdLoaded() {
                rewardSentViewIds.remove(viewId)
                if (!shownViewIds.contains(viewId)) {
                    sendCallback(viewId, "onAdReady", mapOf("success" to true))
                    ad.show(activity)
                }
            }

            override fun onRewardedVideoAdFailed(adError: AdError) {
                rewardVideoAds.remove(viewId)
                sendCallback(viewId, "onAdError", mapOf(
                    "success" to false,
                    "error" to (adError.fullErrorInfo ?: "加载失败"),
                    "errorCode" to adError.code,
                    "errorMessage" to adError.desc
                ))
            }

            // Marks the viewId as playing from here until onRewardedVideoAdClosed.
            override fun onRewardedVideoAdPlayStart(info: ATAdInfo) {
                shownViewIds.add(viewId)
                sendCallback(viewId, "onAdShow", mapOf("success" to true))
            }

            override fun onRewardedVideoAdPlayEnd(info: ATAdInfo) {
                // An error only when the play ended with no reward reported for this load.
                if (!rewardSentViewIds.contains(viewId)) {
                    sendCallback(viewId, "onAdError", mapOf("success" to false, "error" to "播放结束未领取奖励"))
                }
            }

            // Falls back to a play-failure text instead of the load-failure text; the ad stays
            // stored until close.
            override fun onRewardedVideoAdPlayFailed(adError: AdError, info: ATAdInfo) {
                sendCallback(viewId, "onAdError", mapOf(
                    "success" to false,
                    "error" to (adError.fullErrorInfo ?: "播放失败"),
                    "errorCode" to adError.code,
                    "errorMessage" to adError.desc
                ))
            }

            // Ending the playing state lets a later load for this viewId report and show again;
            // the reward flag is left set until that load completes.
            override fun onRewardedVideoAdClosed(info: ATAdInfo) {
                shownViewIds.remove(viewId)
                sendCallback(viewId, "onAdClose", mapOf("success" to true))
                rewardVideoAds.remove(viewId)
            }

            override fun onRewardedVideoAdPlayClicked(info: ATAdInfo) {
                sendCallback(viewId, "onAdClick", mapOf("success" to true))
            }

            // Only the first onReward of a load reaches Dart, and the flag it sets stops
            // onRewardedVideoAdPlayEnd from reporting an error.
            override fun onReward(info: ATAdInfo) {
                if (!rewardSentViewIds.contains(viewId)) {
                    rewardSentViewIds.add(viewId)
                    sendCallback(viewId, "onReward", mapOf("success" to true))
                }
            }
        })
        // Holds the ad until it closes or fails to load; a second load with the same viewId replaces
        // the stored ad.
        rewardVideoAds[viewId] = ad
        ad.load()
    }

    /**
     * Follows the same pattern as the other full-screen ads: the listener shows the ad from its
     * own loaded callback through the captured reference, and the map holds it until load failure
     * or close.
     */
    fun loadInterstitialAd(activity: Activity, posId: String, viewId: String) {
        android.util.Log.i(TAG, "加载插屏广告: posId=$posId, viewId=$viewId")
        val ad = ATInterstitial(activity, posId)
        ad.setAdListener(object : ATInterstitialListener {
            override fun onInterstitialAdLoaded() {
                sendCallback(viewId, "onAdReady", mapOf("success" to true))
                ad.show(activity)
            }

            override fun onInterstitialAdLoadFail(adError: AdError) {
                interstitialAds.remove(viewId)
                sendCallback(viewId, "onAdError", mapOf(
                    "success" to false,
                    "error" to (adError.fullErrorInfo ?: "加载失败"),
                    "errorCode" to adError.code,
                    "errorMessage" to adError.desc
                ))
            }

            override fun onInterstitialAdClicked(info: ATAdInfo) {
                sendCallback(viewId, "onAdClick", mapOf("success" to true))
            }

            override fun onInterstitialAdShow(info: ATAdInfo) {
                sendCallback(viewId, "onAdShow", mapOf("success" to true))
            }

            override fun onInterstitialAdClose(info: ATAdInfo) {
                sendCallback(viewId, "onAdClose", mapOf("success" to true))
                interstitialAds.remove(viewId)
            }

            // Video start, end and error events for interstitials are not forwarded to Dart.
            override fun onInterstitialAdVideoStart(info: ATAdInfo) {}
            override fun onInterstitialAdVideoEnd(info: ATAdInfo) {}
            override fun onInterstitialAdVideoError(adError: AdError) {}
        })
        interstitialAds[viewId] = ad
        ad.load()
    }

    /**
     * Renders a native ad into the caller's container and sends onAdReady only once the rendered
     * view has a non-zero size, passing that size to Dart. Unlike the other ad types, the ATNative
     * is not kept in a map; only its listener captures it.
     */
    fun loadNativeAdIntoView(activity: Activity, posId: String, viewId: String, container: FrameLayout, width: Int, height: Int) {
        android.util.Log.i(TAG, "加载信息流广告到容器: posId=$posId, width=$width, height=$height")
        // lateinit because the listener refers to atNative before the constructor returns; the
        // listener only fires after makeAdRequest, by which time atNative is assigned.
        lateinit var atNative: ATNative
        // Shared with the layout listener so onAdReady is sent only once
        val renderingCompleted = Ref.BooleanRef()
        atNative = ATNative(activity, posId, object : ATNativeNetworkListener {
            override fun onNativeAdLoaded() {
                // When the SDK returns no ad object, nothing is reported to Dart.
                val nativeAd = atNative.nativeAd ?: return
                val nativeView = ATNativeView(activity)
                nativeAd.setNativeEventListener(NativeEventListener(viewId))
                // A view just created and added has not been laid out yet, so its width and height
                // read 0 and the report is left to NativeLayoutListener.
                addNativeView(container, nativeView, renderingCompleted, viewId)
                nativeAd.renderAdContainer(nativeView, null)
                nativeAd.prepare(nativeView, null)
            }

            override fun onNativeAdLoadFail(adError: AdError) {
                sendCallback(viewId, "onAdError", mapOf(
                    "success" to false,
                    "error" to (adError.fullErrorInfo ?: "加载失败"),
                    "errorCode" to adError.code,
                    "errorMessage" to adError.desc
                ))
            }

            private fun addNativeView(
                container: FrameLayout,
                nativeView: ATNativeView,
                renderingCompleted: Ref.BooleanRef,
                viewId: String) {
                // Removes any earlier ad so the container holds only this native view.
                container.removeAllViews()
                container.addView(nativeView)

                // When the size is already known, onAdReady is posted 100 ms later and reads the
                // width and height again at that moment.
                if (nativeView.width > 0 && nativeView.height > 0) {
                    if (!renderingCompleted.element) {
                        renderingCompleted.element = true
                        nativeView.postDelayed({
                            android.util.Log.i(TAG, "信息流-广告View尺寸已确定: ${nativeView.width}x${nativeView.height}")
                            sendCallback(viewId, "onAdReady", mapOf(
                                "success" to true,
                                "width" to nativeView.width,
                                "height" to nativeView.height
                            ))
                        }, 100)
                    }
                } else {
                    nativeView.viewTreeObserver.addOnGlobalLayoutListener(
                        NativeLayoutListener(nativeView, renderingCompleted, viewId)
                    )
                }
            }
        })

        // Height values of 0 or below are sent as 0, so -1 becomes 0; width is passed through as
        // given.
        val localExtra = mapOf<String, Any>(
            "key_width" to width,
            "key_height" to if (height > 0) height else 0
        )
        atNative.setLocalExtra(localExtra)
        atNative.makeAdRequest()
    }

    /**
     * Afterwards initSdk runs the SDK setup again, and no event reaches Dart until setupChannel is
     * called again.
     */
    fun cleanup() {
        rewardVideoAds.clear()
        interstitialAds.clear()
        splashAds.clear()
        splashContainer = null
        callbackChannel = null
        isInitialized = false
        rewardSentViewIds.clear()
        shownViewIds.clear()
    }

    /**
     * Each event becomes a Dart method call named after the event, with the arguments {viewId,
     * data}; every listener in this object uses this form.
     */
    internal fun sendCallback(viewId: String, method: String, data: Map<String, Any?>) {
        callbackChannel?.invokeMethod(method, mapOf("viewId" to viewId, "data" to data))
    }

    /**
     * Sends every event under the single method name onAdEvent and carries the ad type and event
     * name inside the arguments instead.
     */
    fun sendCallback(viewId: String, adType: String, event: String, data: Map<String, Any?>) {
        sendCallbackInternal(hashMapOf("viewId" to viewId, "adType" to adType, "event" to event, "data" to data))
    }

    private fun sendCallbackInternal(args: HashMap<String, Any>) {
        callbackChannel?.invokeMethod("onAdEvent", args)
    }

    /**
     * Waits for a layout pass that gives the native view a non-zero size, then sends onAdReady
     * once and unregisters itself.
     */
    private class NativeLayoutListener(
        private val nativeView: ATNativeView,
        private val renderingCompleted: Ref.BooleanRef,
        private val viewId: String
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Layout passes with a zero width or height are ignored, and the listener stays
            // registered.
            if (nativeView.width <= 0 || nativeView.height <= 0) return
            // The flag is shared with the direct path in addNativeView for the same load, so at
            // most one of the two reports onAdReady.
            if (!renderingCompleted.element) {
                renderingCompleted.element = true
                nativeView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                android.util.Log.i(TAG, "信息流-广告View尺寸已确定: ${nativeView.width}x${nativeView.height}")
                sendCallback(viewId, "onAdReady", mapOf(
                    "success" to true,
                    "width" to nativeView.width,
                    "height" to nativeView.height
                ))
            }
        }
    }

    /**
     * Forwards impressions as onAdShow and clicks as onAdClick; native video events are ignored.
     */
    private class NativeEventListener(private val viewId: String) : ATNativeEventListener {
        override fun onAdImpressed(view: ATNativeAdView, info: ATAdInfo) {
            sendCallback(viewId, "onAdShow", mapOf("success" to true))
        }
        override fun onAdClicked(view: ATNativeAdView, info: ATAdInfo) {
            sendCallback(viewId, "onAdClick", mapOf("success" to true))
        }
        override fun onAdVideoStart(view: ATNativeAdView) {}
        override fun onAdVideoProgress(view: ATNativeAdView, progress: Int) {}
        override fun onAdVideoEnd(view: ATNativeAdView) {}
    }
}
