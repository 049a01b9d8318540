/*
 * Connects the Dart side to the native ad code over the "topon_plugin" method channel.
 * onAttachedToEngine must run first: it opens the channel, sets up ToponAdManager's callback
 * channel and registers the native and banner platform view factories. The activity comes from the
 * ActivityAware callbacks, and the factories read it through a lambda each time they build a view.
 * onMethodCall checks the arguments and hands each request to ToponAdManager. The load methods
 * reply success(null) right after the hand-off, and that reply carries no load outcome.
 */
package com.lanvadex.plugin

import android.app.Activity
import com.lanvadex.plugin.view.ToponBannerAdViewFactory
import com.lanvadex.plugin.view.ToponNativeAdViewFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class ToponPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  private lateinit var channel : MethodChannel
  /**
   * Set and cleared only by the ActivityAware callbacks. It is null between a detach and the next
   * attach, and then every method call is rejected and both factories throw.
   */
  private var activity: Activity? = null
  private var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    this.flutterPluginBinding = flutterPluginBinding
    // The channel name must match the one the Dart side opens, or calls never arrive here.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "topon_plugin")
    channel.setMethodCallHandler(this)
    
    // Set up the channel for ad callbacks
    ToponAdManager.setupChannel(flutterPluginBinding.binaryMessenger)
    
    // Register Native Ad Platform View Factory (信息流广告 PlatformView)
    flutterPluginBinding.platformViewRegistry.registerViewFactory(
      "topon_native_ad_view",
      ToponNativeAdViewFactory(
        activityProvider = { activity },
        messenger = flutterPluginBinding.binaryMessenger
      )
    )
    
    // Register Banner Ad Platform View Factory (横幅广告 PlatformView)
    flutterPluginBinding.platformViewRegistry.registerViewFactory(
      "topon_banner_ad_view",
      ToponBannerAdViewFactory(
        activityProvider = { activity }
      )
    )
  }


  override fun onMethodCall(call: MethodCall, result: Result) {
    // A local copy gives a non-null snapshot for the whole call, because a mutable property cannot
    // be smart-cast.
    val currentActivity = activity
    // This is checked before the method name, so while detached even an unknown method gets
    // NO_ACTIVITY instead of notImplemented.
    if (currentActivity == null) {
      result.error("NO_ACTIVITY", "Activity is null", null)
      return
    }

    when (call.method) {
      "initSdk" -> {
        val appId = call.argument<String>("appId")
        if (appId != null) {
          val initSuccess = ToponAdManager.initSdk(currentActivity, appId)
          // The reply wraps whatever initSdk returned under "status", for example {"status":
          // true}.
          result.success(mapOf("status" to initSuccess))
        } else {
          result.error("INVALID_PARAMS", "appId is required", null)
        }
      }
      "loadInterstitialAd" -> {
        val adId = call.argument<String>("adId")
        val viewId = call.argument<String>("viewId")
        if (adId != null && viewId != null) {
          ToponAdManager.loadInterstitialAd(currentActivity, adId, viewId)
          result.success(null)
        } else {
          result.error("INVALID_PARAMS", "adId and viewId are required", null)
        }
      }
      "loadRewardAd" -> {
        val adId = call.argument<String>("adId")
        val viewId = call.argument<String>("viewId")
        // userId and extraInfo are optional and pass through as null when absent; only adId and
        // viewId are required.
        val userId = call.argument<String>("userId")
        val extraInfo = call.argument<String>("extraInfo")
        if (adId != null && viewId != null) {
          ToponAdManager.loadRewardAd(currentActivity, adId, viewId, userId, extraInfo)
          result.success(null)
        } else {
          result.error("INVALID_PARAMS", "adId and viewId are required", null)
        }
      }
      "loadSplashAd" -> {
        val adId = call.argument<String>("adId")
        val viewId = call.argument<String>("viewId")
        if (adId != null && viewId != null) {
          ToponAdManager.loadSplashAd(currentActivity, adId, viewId)
          result.success(null)
        } else {
          result.error("INVALID_PARAMS", "adId and viewId are required", null)
        }
      }

      else -> {
        result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Removing the handler stops further calls from reaching this instance before
    // ToponAdManager.cleanup runs.
    channel.setMethodCallHandler(null)
    ToponAdManager.cleanup()
  }

  override fun onDetachedFromActivityForConfigChanges() {
    // Cleared during a configuration change until onReattachedToActivityForConfigChanges supplies
    // the new activity.
    activity = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onDetachedFromActivity() {
    activity = null
  }
}
