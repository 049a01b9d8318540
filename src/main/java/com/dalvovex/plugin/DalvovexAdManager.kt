/*
 * Bridges an ad SDK to Flutter. Each load method starts an SDK request for one ad type and
 * forwards each overridden adapter callback to Dart as an "onAdCallback" call on the
 * "dalvovex_plugin" channel. Every callback is a map tagged with the caller's viewId, the ad type
 * and an action name, and is posted to the main looper before the channel is invoked. setupChannel
 * must run first; before it, and after cleanup, channel is null and callbacks are dropped. The
 * splash path lays an overlay over the activity content and sets a 5-second timeout. On timeout or
 * SDK error it removes the overlay and, by reflection on WindowManagerGlobal, any root windows
 * attached since the request began.
 */
package com.dalvovex.plugin

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.dalvovex.sspad.sdk.YLAdSdk
import com.dalvovex.sspad.sdk.bean.AdInfo
import com.dalvovex.sspad.sdk.listener.YLAdLoadAdapter
import com.dalvovex.sspad.sdk.listener.YLRewardAdAdapter
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import java.util.ArrayList

/**
 * Process-wide singleton, so every caller shares the channel and maps. Per-request data such as
 * viewId lives only in each listener's closure.
 */
object DalvovexAdManager {
    private var channel: MethodChannel? = null
    /**
     * Main-looper handler, so channel invocations run on the main thread whichever thread the SDK
     * calls back on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    
    // 原生广告容器管理
    private val nativeAdContainers = mutableMapOf<String, ViewGroup>()
    // 原生广告信息
    private val nativeAdInfos = mutableMapOf<String, AdInfo>()

    /**
     * Replaces any existing channel. The posted send tasks read channel when they run, so they use
     * whichever channel is current at that moment.
     */
    fun setupChannel(messenger: BinaryMessenger) {
        channel = MethodChannel(messenger, "dalvovex_plugin")
    }
    
    /**
     * 统一回调发送方法，保证所有回调都发送到 "onAdCallback" 方法
     * @param viewId 视图ID
     * @param type 广告类型("interstitialAd", "nativeAd", "splashAd", "rewardAd")
     * @param action 动作("onAdLoad", "onAdShow", "onAdClick", "onAdClose", "onError", "onReward" 等)
     * @param extraData 额外数据（可选，如 isReward 等）
     */
    fun sendCallback(viewId: String, type: String, action: String, extraData: Map<String, Any?> = emptyMap()) {
        // Base keys go in first and extraData is merged over them, so an extraData key named
        // "type", "viewId" or "action" would overwrite the base value. Example: sendCallback("v1",
        // "rewardAd", "onReward", mapOf("isReward" to true)) yields {type=rewardAd, viewId=v1,
        // action=onReward, isReward=true}.
        val data: HashMap<String, Any?> = hashMapOf(
            "type" to type,
            "viewId" to viewId,
            "action" to action
        )
        data.putAll(extraData)
        
        sendCallbackInternal(data)
    }
    
    /**
     * 内部方法：发送回调到 Flutter
     */
    private fun sendCallbackInternal(data: Map<String, Any?>) {
        // Posting defers the send to the main thread. Because channel is read inside the task, a
        // cleanup() that runs before the task executes turns it into a no-op.
        mainHandler.post {
            channel?.invokeMethod("onAdCallback", data)
        }
    }
    
    /**
     * 清理资源
     */
    fun cleanup() {
        // After this, pending and later callbacks are dropped until setupChannel runs again. Ad
        // requests already started are not cancelled here.
        channel = null
        nativeAdContainers.clear()
        nativeAdInfos.clear()
    }

    fun initSdk(activity: Activity, mediaId: String, debugMode: Boolean) {
        println("[SDK] initSdk called, mediaId=$mediaId (Application.onCreate已先行初始化)")
        YLAdSdk.init(activity.applicationContext, mediaId, debugMode)
    }

    /**
     * Each adapter callback is forwarded one-to-one under type "interstitialAd". The AdInfo
     * argument is ignored, so Dart receives only viewId and action.
     */
    fun loadInterstitialAd(activity: Activity, adId: String, viewId: String) {
        println("[插屏] 开始请求广告，adId=$adId, viewId=$viewId")
        YLAdSdk.loadInteractionAd(activity, adId, object : YLAdLoadAdapter() {
            override fun onAdLoad(info: AdInfo?) {
                sendCallback(viewId, "interstitialAd", "onAdLoad")
            }
            
            override fun onAdShow(info: AdInfo?) {
                sendCallback(viewId, "interstitialAd", "onAdShow")
            }
            
            override fun onAdClick(info: AdInfo?) {
                sendCallback(viewId, "interstitialAd", "onAdClick")
            }
            
            override fun onAdClose(info: AdInfo?) {
                sendCallback(viewId, "interstitialAd", "onAdClose")
            }
            
            // A null SDK message becomes "unknown error", so Dart always gets a string. The
            // native, reward and splash error handlers use the same mapping.
            override fun onError(code: Int, msg: String?) {
                println("[插屏] onError 广告错误: code=$code, msg=$msg")
                sendCallback(viewId, "interstitialAd", "onError", mapOf(
                    "code" to code,
                    "message" to (msg ?: "unknown error")
                ))
            }
        })
    }

    /**
     * 带宽高参数的原生广告加载方法
     */
    fun loadNativeAdIntoView(activity: Activity, adId: String, viewId: String, container: ViewGroup, adWidth: Int = 0, adHeight: Int = 0) {
        println("[信息流] 开始请求广告，adId=$adId, viewId=$viewId")
        // The caller-supplied container is passed to the SDK as the render target. This method
        // neither adds it to nor removes it from the view tree.
        YLAdSdk.loadExpressAd(activity, container, adId, object : YLAdLoadAdapter() {
            override fun onAdLoad(info: AdInfo?) {
                // These three lines only log the container at load time and change no state.
                println("[信息流] 容器子View数量: ${container.childCount}")
                println("[信息流] 容器尺寸: ${container.width}x${container.height}")
                println("[信息流] 容器可见性: ${container.visibility}")
                sendCallback(viewId, "nativeAd", "onAdLoad")
            }
            
            override fun onAdShow(info: AdInfo?) {
                // 调试：检查广告view的尺寸
                if (container.childCount > 0) {
                    val adView = container.getChildAt(0)
                    println("[信息流] 广告View: ${adView.javaClass.simpleName}, 初始尺寸=${adView.width}x${adView.height}")
                    // Posting waits until the current layout pass is done. It then asks both the
                    // ad view and its container to lay out again, so a view that reported 0x0 at
                    // show time can pick up its measured size.
                    adView.post {
                        // 强制刷新
                        adView.requestLayout()
                        container.requestLayout()
                    }
                }
                sendCallback(viewId, "nativeAd", "onAdShow")
            }
            
            override fun onAdClick(info: AdInfo?) {
                sendCallback(viewId, "nativeAd", "onAdClick")
            }
            
            override fun onAdClose(info: AdInfo?) {
                sendCallback(viewId, "nativeAd", "onAdClose")
            }
            
            override fun onError(code: Int, msg: String?) {
                println("[信息流] onError 广告错误: code=$code, msg=$msg")
                sendCallback(viewId, "nativeAd", "onError", mapOf(
                    "code" to code,
                    "message" to (msg ?: "unknown error")
                ))
            }
        })
    }

    fun loadRewardAd(activity: Activity, adId: String, viewId: String) {
        println("[激励视频] 开始请求广告，adId=$adId, viewId=$viewId")
        // Reward callbacks are renamed for Dart: onAdStart is sent as "onAdShow" and onAdEnd as
        // "onVideoComplete". Dart therefore sees the same show action as other ad types.
        YLAdSdk.loadRewardAd(activity, adId, object : YLRewardAdAdapter() {
            override fun onAdLoad(info: AdInfo?) {
                sendCallback(viewId, "rewardAd", "onAdLoad")
            }
            
            override fun onAdStart(info: AdInfo?) {
                sendCallback(viewId, "rewardAd", "onAdShow")
            }
            
            override fun onAdEnd(info: AdInfo?) {
                // 视频播放完成
                sendCallback(viewId, "rewardAd", "onVideoComplete")
            }
            
            override fun onAdClick(info: AdInfo?) {
                sendCallback(viewId, "rewardAd", "onAdClick")
            }
            
            override fun onAdClose(info: AdInfo?) {
                sendCallback(viewId, "rewardAd", "onAdClose")
            }
            
            override fun onError(code: Int, msg: String?) {
                println("[激励视频] onError 广告错误: code=$code, msg=$msg")
                sendCallback(viewId, "rewardAd", "onError", mapOf(
                    "code" to code,
                    "message" to (msg ?: "unknown error")
                ))
            }
            
            // Only rewardVerify reaches Dart, as "isReward". The extra map and AdInfo are dropped.
            override fun onReward(info: AdInfo?, rewardVerify: Boolean, extra: Map<String, Any?>?) {
                println("[激励视频] onReward 获得奖励，rewardVerify=$rewardVerify")
                sendCallback(viewId, "rewardAd", "onReward", mapOf(
                    "isReward" to rewardVerify
                ))
            }
        })
    }

    fun loadSplashAd(activity: Activity, adId: String, viewId: String) {
        println("[开屏] 开始请求广告，adId=$adId, viewId=$viewId")
        
        // 在 Activity 的 ContentView 上叠加一个全屏容器作为开屏广告容器
        val container = activity.findViewById<ViewGroup>(android.R.id.content)
        // A fresh overlay is created for each splash request. Only onAdClose, onError or the
        // timeout remove it; onAdLoad and onAdShow leave it in place.
        val adLayout = FrameLayout(activity)
        // Added last to android.R.id.content, the overlay covers the content area above existing
        // views.
        adLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        container.addView(adLayout)

        // Root windows already attached before this request are not the ad's; the cleanups below
        // leave them in place.
        val windowsBefore = try {
            // The reflective snapshot is taken before the SDK is called, and toList() copies it so
            // later attachments do not appear in it. If any reflective step fails or the cast
            // misses, the list is empty, and the sweeps below then treat every root except the
            // activity's decor as removable.
            val wmgClass = Class.forName("android.view.WindowManagerGlobal")
            val mViewsField = wmgClass.getDeclaredField("mViews")
            mViewsField.isAccessible = true
            (mViewsField.get(wmgClass.getDeclaredMethod("getInstance").invoke(null)) as? ArrayList<View>)?.toList()
        } catch (e: Exception) {
            null
        } ?: emptyList()

        // Set by onAdLoad, onAdShow, onAdClose and onError, but not by onAdClick. Once it is true,
        // the timeout runnable does nothing even if it has already been dequeued.
        var isHandled = false
        // removeCallbacks matches by runnable identity, so cancelling affects only this request's
        // timeout.
        val handler = Handler(Looper.getMainLooper())
        // 定义超时任务
        val timeoutRunnable = Runnable {
            if (!isHandled) {
                // 尝试移除广告容器
                try {
                    // Removing the overlay also detaches whatever the SDK placed inside adLayout.
                    // removeView has no effect if adLayout is no longer a child, so a second
                    // removal does nothing.
                    container.removeView(adLayout)
                } catch (e: Exception) {
                    println("[开屏] 移除容器失败: ${e.message}")
                }

                // 延迟处理 Window 移除和刷新
                activity.window?.decorView?.postDelayed({
                    try {
                        // 尝试移除开屏广告的 Window
                        val wm = activity.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                        // mDecor gives this activity's own decor view so the sweep skips it. If
                        // the field cannot be read, the whole sweep falls into the outer catch and
                        // nothing is removed.
                        val mDecorField = activity.window.javaClass.getDeclaredField("mDecor")
                        mDecorField.isAccessible = true
                        val mainDecorView = mDecorField.get(activity.window) as? View

                        val wmgClass = Class.forName("android.view.WindowManagerGlobal")
                        val getInstanceMethod = wmgClass.getDeclaredMethod("getInstance")
                        val wmgInstance = getInstanceMethod.invoke(null)
                        val mViewsField = wmgClass.getDeclaredField("mViews")
                        mViewsField.isAccessible = true
                        val mViewsList = mViewsField.get(wmgInstance) as? ArrayList<View>

                        // Iterates a copy because removeViewImmediate shrinks mViews; this removes
                        // the roots attached since the request, except this activity's decor view.
                        mViewsList?.toList()?.forEach { v ->
                            if (v != mainDecorView && v.parent != null && v !in windowsBefore) {
                                // A window is removed only if it is not this activity's decor, has
                                // a parent and was absent from the snapshot. A failure on one
                                // window is swallowed so the remaining windows are still tried.
                                try {
                                    wm?.removeViewImmediate(v)
                                    println("[开屏] (超时)已移除Window: ${v.javaClass.simpleName}")
                                } catch (e: Exception) {
                                    // ignore
                                }
                            }
                        }
                    } catch (e: Exception) {
                        println("[开屏] (超时)反射移除Window失败: ${e.message}")
                    }

                    // 刷新窗口
                    try {
                        // Asks the activity to lay out and redraw after windows were removed.
                        // postInvalidate queues the redraw instead of invalidating in place.
                        activity.window?.decorView?.requestLayout()
                        activity.window?.decorView?.postInvalidate()
                    } catch (e: Exception) {
                        println("[开屏] (超时)刷新窗口失败: ${e.message}")
                    }
                }, 100)

                // Sent right away, before the 100 ms sweep runs, with code -1 and message
                // "timeout". This matches the shape of an SDK onError.
                sendCallback(viewId, "splashAd", "onError", mapOf(
                    "code" to -1,
                    "message" to "timeout"
                ))
            }
        }

        // 5秒后超时
        handler.postDelayed(timeoutRunnable, 5000)

        // The timeout is set before the load starts, so a callback delivered during this call can
        // still cancel it. Load alone cancels it, so an ad that loads but never shows within 5 s
        // is not timed out.
        YLAdSdk.loadSplashAd(activity, adLayout, adId, object : YLAdLoadAdapter() {
            override fun onAdLoad(info: AdInfo?) {
                isHandled = true
                handler.removeCallbacks(timeoutRunnable)
                sendCallback(viewId, "splashAd", "onAdLoad")
            }
            
            override fun onAdShow(info: AdInfo?) {
                isHandled = true
                handler.removeCallbacks(timeoutRunnable)
                sendCallback(viewId, "splashAd", "onAdShow")
            }
            
            override fun onAdClick(info: AdInfo?) {
                sendCallback(viewId, "splashAd", "onAdClick")
            }
            
            override fun onAdClose(info: AdInfo?) {
                isHandled = true
                handler.removeCallbacks(timeoutRunnable)
                // 清理开屏广告
                try {
                    // Close removes only the overlay. Unlike onError and the timeout, it does not
                    // sweep extra windows or refresh the decor.
                    container.removeView(adLayout)
                } catch (e: Exception) {
                    println("[开屏] 移除容器失败: ${e.message}")
                }
                sendCallback(viewId, "splashAd", "onAdClose")
            }
            
            // Repeats the timeout's cleanup (overlay removal, delayed window sweep, relayout) but
            // forwards the SDK's own code and message.
            override fun onError(code: Int, msg: String?) {
                isHandled = true
                handler.removeCallbacks(timeoutRunnable)
                println("[开屏] onError 广告错误: code=$code, msg=$msg")
                // 移除广告容器
                try {
                    container.removeView(adLayout)
                } catch (e: Exception) {
                    println("[开屏] 移除容器失败: ${e.message}")
                }

                // 延迟处理 Window 移除和刷新
                activity.window?.decorView?.postDelayed({
                    try {
                        // 尝试移除开屏广告的 Window
                        val wm = activity.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                        val mDecorField = activity.window.javaClass.getDeclaredField("mDecor")
                        mDecorField.isAccessible = true
                        val mainDecorView = mDecorField.get(activity.window) as? View

                        val wmgClass = Class.forName("android.view.WindowManagerGlobal")
                        val getInstanceMethod = wmgClass.getDeclaredMethod("getInstance")
                        val wmgInstance = getInstanceMethod.invoke(null)
                        val mViewsField = wmgClass.getDeclaredField("mViews")
                        mViewsField.isAccessible = true
                        val mViewsList = mViewsField.get(wmgInstance) as? ArrayList<View>

                        // Uses the same filter as the timeout path: skip this activity's decor,
                        // roots without a parent and roots already present before the request.
                        mViewsList?.toList()?.forEach { v ->
                            if (v != mainDecorView && v.parent != null && v !in windowsBefore) {
                                try {
                                    wm?.removeViewImmediate(v)
                                    println("[开屏] (onError)已移除Window: ${v.javaClass.simpleName}")
                                } catch (e: Exception) {
                                    // ignore
                                }
                            }
                        }
                    } catch (e: Exception) {
                        println("[开屏] (onError)反射移除Window失败: ${e.message}")
                    }

                    // 刷新窗口
                    try {
                        activity.window?.decorView?.requestLayout()
                        activity.window?.decorView?.postInvalidate()
                    } catch (e: Exception) {
                        println("[开屏] (onError)刷新窗口失败: ${e.message}")
                    }
                }, 100)

                sendCallback(viewId, "splashAd", "onError", mapOf(
                    "code" to code,
                    "message" to (msg ?: "unknown error")
                ))
            }
        })
    }
}
