/*
 * Connects a Flutter method channel to DalvovexAdManager. Attaching to the engine opens the
 * channel, lets the manager set up its own messaging on the same messenger, and registers a view
 * factory that reads the current activity only when a view is created. The activity callbacks only
 * store or clear that activity, so a call that arrives between a config-change detach and the
 * reattach fails with NO_ACTIVITY. The load methods answer success once the request is handed to
 * the manager, not when an ad arrives. Detaching from the engine removes the handler and has the
 * manager clean up.
 */
package com.dalvovex.plugin

import android.app.Activity
import com.dalvovex.plugin.view.DalvovexNativeAdViewFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Bridges the "dalvovex_plugin" channel to DalvovexAdManager and registers the native ad view
 * factory. Every method call is refused while no activity is attached.
 */
class DalvovexPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
  /**
   * Set in onAttachedToEngine; if onDetachedFromEngine ran before that, reading it would throw
   * UninitializedPropertyAccessException.
   */
  private lateinit var channel: MethodChannel
  /**
   * Read by onMethodCall and, through the factory's lambda, at view creation, so both see the
   * activity that is current at that moment.
   */
  private var activity: Activity? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "dalvovex_plugin")
    channel.setMethodCallHandler(this)
    DalvovexAdManager.setupChannel(flutterPluginBinding.binaryMessenger)
    flutterPluginBinding.platformViewRegistry.registerViewFactory(
      "dalvovex_native_ad_view",
      DalvovexNativeAdViewFactory { activity }
    )
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    // Copied to a local so that Kotlin can smart-cast it to non-null; a mutable property cannot be
    // smart-cast.
    val currentActivity = activity
    if (currentActivity == null) {
      result.error("NO_ACTIVITY", "Activity is null", null)
      return
    }

    when (call.method) {
      "initSdk" -> {
        val mediaId = call.argument<String>("mediaId")
        if (mediaId != null) {
          // A missing debugMode counts as false.
          DalvovexAdManager.initSdk(currentActivity, mediaId, call.argument<Boolean>("debugMode") ?: false)
          result.success(null)
        } else {
          result.error("INVALID_PARAMS", "mediaId is required", null)
        }
      }
      "loadInterstitialAd", "loadRewardAd", "loadSplashAd" -> {
        val adId = call.argument<String>("adId")
        val viewId = call.argument<String>("viewId")
        // Both are needed for all three formats; for example {"adId":"a"} without a viewId is
        // rejected before the manager is called.
        if (adId == null || viewId == null) {
          result.error("INVALID_PARAMS", "adId and viewId are required", null)
          return
        }
        // The outcome arrives later as "onAdCallback" events keyed by viewId.
        when (call.method) {
          "loadInterstitialAd" -> DalvovexAdManager.loadInterstitialAd(currentActivity, adId, viewId)
          "loadRewardAd" -> DalvovexAdManager.loadRewardAd(currentActivity, adId, viewId)
          else -> DalvovexAdManager.loadSplashAd(currentActivity, adId, viewId)
        }
        result.success(null)
      }
      else -> result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // The handler is removed first, so no new call reaches the manager while it cleans up.
    channel.setMethodCallHandler(null)
    DalvovexAdManager.cleanup()
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onDetachedFromActivityForConfigChanges() {
    activity = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onDetachedFromActivity() {
    activity = null
  }
}
