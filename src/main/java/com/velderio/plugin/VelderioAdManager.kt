/*
 * Connects a Flutter MethodChannel to the SSP ad SDK. Each load method creates one AdClient for a
 * request and stores it in adClients under the caller's viewId. The SDK's lifecycle events for
 * that request are sent to Dart as maps holding type, viewId and action, through the single
 * "onAdCallback" method on the main thread. The request's client is released when the ad is
 * dismissed or closed, or when it fails. initSdk and login do not use that path: they answer their
 * own MethodChannel.Result once. Events are delivered only while channel is non-null.
 */
package com.velderio.plugin

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velderio.ssp.ad.bean.SSPAd
import com.velderio.ssp.ad.core.AdClient
import com.velderio.ssp.ad.listener.AdLoadAdapter
import com.velderio.ssp.ad.listener.RewardVideoAdAdapter
import com.velderio.ssp.base.listener.LoginCallback
import com.velderio.ssp.core.SSPSdk
import io.flutter.plugin.common.MethodChannel

/**
 * 全局广告管理器（单例 object）。
 * - 维护 activity / channel 引用。
 * - SSPSdk 初始化（一次性）。
 * - AdClient 生命周期管理（一个广告请求创建一个 AdClient，释放时回收）。
 * - 所有广告加载都通过本 manager，回调统一由 sendCallback 派发到主线程。
 */
object VelderioAdManager {

    /**
     * Tag shared by every log line here, so one logcat filter shows init, login and all ad types.
     */
    private const val TAG = "VelderioAd"

    var activity: Activity? = null
    /**
     * Read only when a posted callback runs; if it is null at that moment the event is dropped and
     * nothing queues it for later.
     */
    var channel: MethodChannel? = null
    /**
     * Becomes true only after SSPSdk.init and setReqPermission both return without throwing, so a
     * failed init can be retried by calling initSdk again.
     */
    private var isInitialized = false

    /**
     * Bound to the main looper so that SDK callbacks arriving on any thread reach the Flutter
     * channel and MethodChannel.Result on the platform thread, which Flutter requires.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // 存储活跃的 AdClient，便于释放
    private val adClients = mutableMapOf<String, AdClient>()

    /**
     * Removes the entry before releasing it, so a second call for the same viewId finds nothing
     * and does nothing. An exception from release() is logged and swallowed so the caller's
     * callback still goes out.
     */
    internal fun releaseClient(viewId: String) {
        adClients.remove(viewId)?.apply {
            try {
                release()
                Log.d(TAG, "释放AdClient: viewId=$viewId")
            } catch (e: Exception) {
                Log.e(TAG, "释放AdClient异常: ${e.message}")
            }
        }
    }

    /**
     * Posts instead of calling directly, which keeps event order as posted and reads channel at
     * run time, not at post time.
     */
    internal fun sendCallback(data: Map<String, Any>) {
        mainHandler.post {
            channel?.invokeMethod("onAdCallback", data)
        }
    }

    // ============ 初始化 ============
    fun initSdk(context: Context, appId: String, channelName: String, debug: Boolean, result: MethodChannel.Result) {
        // A repeat call answers status true without touching the SDK, so a different appId or
        // debug flag passed later has no effect.
        if (isInitialized) {
            result.success(mapOf("status" to true, "message" to "already initialized"))
            return
        }
        try {
            SSPSdk.init(context, appId, channelName, debug)
            SSPSdk.setReqPermission(false)
            isInitialized = true
            Log.d(TAG, "SDK初始化成功, appId=$appId")
            result.success(mapOf("status" to true, "message" to "success"))
        } catch (e: Exception) {
            Log.e(TAG, "SDK初始化失败: ${e.message}")
            // Failure is still reported through success() with status false, so Dart receives a
            // map rather than a PlatformException; message may be null if the exception has none.
            result.success(mapOf("status" to false, "message" to e.message))
        }
    }

    // ============ 横幅 ============
    fun loadBannerAdIntoView(
        activity: Activity,
        adId: String,
        viewId: String,
        container: ViewGroup,
        w: Int = 0,
        h: Int = 0,
    ) {
        Log.d(TAG, "[Banner] 请求广告, adId=$adId, viewId=$viewId, w=$w, h=$h")
        // A second request with the same viewId overwrites the map entry, and releaseClient then
        // reaches only the newer client.
        val adClient = AdClient(activity).also { adClients[viewId] = it }

        adClient.requestBannerAd(container, adId, object : AdLoadAdapter() {
            override fun onAdLoad(ssAdEntity: SSPAd) {
                super.onAdLoad(ssAdEntity)
                sendCallback(mapOf("type" to "bannerAd", "viewId" to viewId, "action" to "onAdLoad"))
            }

            override fun onAdShow(ssAdEntity: SSPAd) {
                super.onAdShow(ssAdEntity)
                // 触发重新测量布局
                container.getChildAt(0)?.post {
                    container.getChildAt(0)?.requestLayout()
                    container.requestLayout()
                }
                sendCallback(mapOf("type" to "bannerAd", "viewId" to viewId, "action" to "onAdShow"))
            }

            override fun onAdClick(ssAdEntity: SSPAd) {
                super.onAdClick(ssAdEntity)
                sendCallback(mapOf("type" to "bannerAd", "viewId" to viewId, "action" to "onAdClick"))
            }

            override fun onAdDismiss(ssAdEntity: SSPAd) {
                super.onAdDismiss(ssAdEntity)
                // The client is released before onAdClose is posted, so by the time Dart sees the
                // close event, this viewId has no entry in adClients.
                releaseClient(viewId)
                sendCallback(mapOf("type" to "bannerAd", "viewId" to viewId, "action" to "onAdClose"))
            }

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
                Log.e(TAG, "[Banner] onError: code=$code, msg=$message")
                releaseClient(viewId)
                // A null SDK message becomes "unknown error", so every error map carries a
                // non-null message along with the numeric code.
                sendCallback(mapOf(
                    "type" to "bannerAd",
                    "viewId" to viewId,
                    "action" to "onError",
                    "code" to code,
                    "message" to (message ?: "unknown error")
                ))
            }
        })
    }

    // ============ 插屏 ============
    fun loadInterstitialAd(activity: Activity, adId: String, viewId: String) {
        Log.d(TAG, "[插屏] 请求广告, adId=$adId, viewId=$viewId")
        val adClient = AdClient(activity).also { adClients[viewId] = it }

        // No onAdLoad override is given here, so Dart's first event for an interstitial is
        // onAdShow or onError.
        adClient.requestInteractionAd(adId, object : AdLoadAdapter() {
            override fun onAdShow(ssAdEntity: SSPAd) {
                super.onAdShow(ssAdEntity)
                sendCallback(mapOf("type" to "interstitialAd", "viewId" to viewId, "action" to "onAdShow"))
            }

            override fun onAdClick(ssAdEntity: SSPAd) {
                super.onAdClick(ssAdEntity)
                sendCallback(mapOf("type" to "interstitialAd", "viewId" to viewId, "action" to "onAdClick"))
            }

            override fun onAdDismiss(ssAdEntity: SSPAd) {
                super.onAdDismiss(ssAdEntity)
                releaseClient(viewId)
                sendCallback(mapOf("type" to "interstitialAd", "viewId" to viewId, "action" to "onAdClose"))
            }

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
                Log.e(TAG, "[插屏] onError: code=$code, msg=$message")
                releaseClient(viewId)
                sendCallback(mapOf(
                    "type" to "interstitialAd",
                    "viewId" to viewId,
                    "action" to "onError",
                    "code" to code,
                    "message" to (message ?: "unknown error")
                ))
            }
        })
    }

    // ============ 信息流 ============
    fun loadNativeAdIntoView(
        activity: Activity,
        adId: String,
        viewId: String,
        container: ViewGroup,
        w: Int = 0,
        h: Int = 0,
    ) {
        Log.d(TAG, "[信息流] 请求广告, adId=$adId, viewId=$viewId, w=$w, h=$h")
        val adClient = AdClient(activity).also { adClients[viewId] = it }

        adClient.requestExpressAd(container, adId, object : AdLoadAdapter() {
            override fun onAdLoad(ssAdEntity: SSPAd) {
                super.onAdLoad(ssAdEntity)
                sendCallback(mapOf("type" to "nativeAd", "viewId" to viewId, "action" to "onAdLoad"))
            }

            override fun onAdShow(ssAdEntity: SSPAd) {
                super.onAdShow(ssAdEntity)
                // Only runs if the SDK has already put a view into the container; otherwise
                // onAdShow is sent with no size follow-up.
                container.getChildAt(0)?.let { adView ->
                    // 触发重新测量布局
                    adView.post {
                        adView.requestLayout()
                        container.requestLayout()
                        // 延迟200ms后读取广告实际高度并通知尺寸变化
                        adView.postDelayed({
                            val density = container.context.resources.displayMetrics.density
                            val dpHeight = if (adView.height > 0) adView.height / density else 0f
                            Log.d(TAG, "[信息流] 广告实际尺寸: ${adView.width}x${adView.height}px, ${dpHeight}dp")
                            if (dpHeight > 0) {
                                sendCallback(mapOf("type" to "nativeAd", "viewId" to viewId, "action" to "onAdSizeChanged", "height" to dpHeight))
                            }
                        }, 200)
                    }
                }
                // Posted straight away, so Dart receives onAdShow before any onAdSizeChanged,
                // which comes at least 200 ms later.
                sendCallback(mapOf("type" to "nativeAd", "viewId" to viewId, "action" to "onAdShow"))
            }

            override fun onAdClick(ssAdEntity: SSPAd) {
                super.onAdClick(ssAdEntity)
                sendCallback(mapOf("type" to "nativeAd", "viewId" to viewId, "action" to "onAdClick"))
            }

            override fun onAdDismiss(ssAdEntity: SSPAd) {
                super.onAdDismiss(ssAdEntity)
                releaseClient(viewId)
                sendCallback(mapOf("type" to "nativeAd", "viewId" to viewId, "action" to "onAdClose"))
            }

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
                Log.e(TAG, "[信息流] onError: code=$code, msg=$message")
                releaseClient(viewId)
                sendCallback(mapOf(
                    "type" to "nativeAd",
                    "viewId" to viewId,
                    "action" to "onError",
                    "code" to code,
                    "message" to (message ?: "unknown error")
                ))
            }
        })
    }

    // ============ 激励视频 ============
    fun loadRewardAd(activity: Activity, adId: String, viewId: String) {
        Log.d(TAG, "[激励] 请求广告, adId=$adId, viewId=$viewId")
        val adClient = AdClient(activity).also { adClients[viewId] = it }

        adClient.requestRewardAd(adId, object : RewardVideoAdAdapter() {
            override fun loadRewardAdSuc(ad: SSPAd) {
                super.loadRewardAdSuc(ad)
                sendCallback(mapOf("type" to "rewardAd", "viewId" to viewId, "action" to "onAdLoad"))
            }

            // Unlike the other error maps, this one has no "code" key; a null err becomes "load
            // reward ad failed".
            override fun loadRewardAdFail(err: String?) {
                super.loadRewardAdFail(err)
                Log.e(TAG, "[激励] loadRewardAdFail: $err")
                releaseClient(viewId)
                sendCallback(mapOf(
                    "type" to "rewardAd",
                    "viewId" to viewId,
                    "action" to "onError",
                    "message" to (err ?: "load reward ad failed")
                ))
            }

            // The two integers are carried only inside the message text, not as separate keys.
            override fun loadRewardVideoFail(what: Int, extra: Int) {
                super.loadRewardVideoFail(what, extra)
                Log.e(TAG, "[激励] loadRewardVideoFail: what=$what, extra=$extra")
                releaseClient(viewId)
                sendCallback(mapOf(
                    "type" to "rewardAd",
                    "viewId" to viewId,
                    "action" to "onError",
                    "message" to "video load failed: what=$what, extra=$extra"
                ))
            }

            // The video being ready sends nothing to Dart; onAdLoad has already come from
            // loadRewardAdSuc.
            override fun loadRewardVideoSuc() {
                super.loadRewardVideoSuc()
            }

            override fun startPlayRewardVideo() {
                super.startPlayRewardVideo()
                sendCallback(mapOf("type" to "rewardAd", "viewId" to viewId, "action" to "onAdShow"))
            }

            // The reward client is released only here or on a load failure, not on reward or
            // completion, so it stays alive through playback.
            override fun rewardVideoClosed() {
                super.rewardVideoClosed()
                releaseClient(viewId)
                sendCallback(mapOf("type" to "rewardAd", "viewId" to viewId, "action" to "onAdClose"))
            }

            override fun onReward(type: Int) {
                super.onReward(type)
                Log.d(TAG, "[激励] onReward, type=$type")
                // isReward is always true in this map; rewardType passes on the SDK's integer
                // unchanged.
                sendCallback(mapOf("type" to "rewardAd", "viewId" to viewId, "action" to "onReward", "isReward" to true, "rewardType" to type))
            }

            override fun rewardVideoClick() {
                super.rewardVideoClick()
                sendCallback(mapOf("type" to "rewardAd", "viewId" to viewId, "action" to "onAdClick"))
            }

            override fun playRewardVideoCompleted(type: Int) {
                super.playRewardVideoCompleted(type)
                Log.d(TAG, "[激励] playRewardVideoCompleted, type=$type")
                // Completion does not release the client; rewardVideoClosed does that afterwards.
                sendCallback(mapOf("type" to "rewardAd", "viewId" to viewId, "action" to "onVideoComplete"))
            }
        })
    }

    // ============ 开屏 ============
    fun loadSplashAd(activity: Activity, adId: String, viewId: String) {
        Log.d(TAG, "[开屏] 请求广告, adId=$adId, viewId=$viewId")
        // The splash is drawn into a new full-screen FrameLayout added on top of the activity's
        // content root. It is taken off again on dismiss or error.
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        val adContainer = FrameLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        root.addView(adContainer)

        val adClient = AdClient(activity).also { adClients[viewId] = it }
        adClient.requestSplashAd(adContainer, adId, object : AdLoadAdapter() {
            // Load success sends nothing to Dart for splash; the first event it gets is onAdShow
            // or onError.
            override fun onAdLoad(ssAdEntity: SSPAd) {
                super.onAdLoad(ssAdEntity)
            }

            override fun onAdShow(ssAdEntity: SSPAd) {
                super.onAdShow(ssAdEntity)
                sendCallback(mapOf("type" to "splashAd", "viewId" to viewId, "action" to "onAdShow"))
            }

            override fun onAdClick(ssAdEntity: SSPAd) {
                super.onAdClick(ssAdEntity)
                sendCallback(mapOf("type" to "splashAd", "viewId" to viewId, "action" to "onAdClick"))
            }

            override fun onAdDismiss(ssAdEntity: SSPAd) {
                super.onAdDismiss(ssAdEntity)
                // An exception from removeView is ignored so that releaseClient and the onAdClose
                // callback still run.
                try { root.removeView(adContainer) } catch (_: Exception) {}
                releaseClient(viewId)
                sendCallback(mapOf("type" to "splashAd", "viewId" to viewId, "action" to "onAdClose"))
            }

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
                Log.e(TAG, "[开屏] onError: code=$code, msg=$message")
                // The same cleanup as on dismiss, so a failed splash does not leave an empty
                // overlay covering the content.
                try { root.removeView(adContainer) } catch (_: Exception) {}
                releaseClient(viewId)
                sendCallback(mapOf(
                    "type" to "splashAd",
                    "viewId" to viewId,
                    "action" to "onError",
                    "code" to code,
                    "message" to (message ?: "unknown error")
                ))
            }
        })
    }

    // ============ 登录 ============
    fun login(userId: String, result: MethodChannel.Result) {
        // Each SDK callback answers the Result once, on the main thread through mainHandler. A
        // failure still goes through success() with status false, and the string given to suc is
        // returned under "uid".
        SSPSdk.login(userId, object : LoginCallback {
            override fun fail(fail: String?) {
                mainHandler.post {
                    Log.e(TAG, "登录失败: $fail")
                    result.success(mapOf("status" to false, "message" to fail))
                }
            }

            override fun suc(msg: String?) {
                mainHandler.post {
                    Log.d(TAG, "登录成功, uid=$msg")
                    result.success(mapOf("status" to true, "uid" to msg))
                }
            }
        })
    }
}
