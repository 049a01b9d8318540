/*
 * Connects a Flutter method channel to VelderioAdManager for SDK setup, login and full-screen ad
 * loads, and registers the native and banner platform view factories. At engine attach it creates
 * both channels, stores them in static fields on VelderioAdManager and
 * VelderioNativeAdPlatformView, and keeps the application Context. The Activity arrives later,
 * through the ActivityAware callbacks. Each factory gets a lambda that reads the activity field
 * only when a view is created, so a view requested while no Activity is attached fails inside the
 * factory. Calls that need an Activity answer NO_ACTIVITY until one is attached.
 */
package com.velderio.plugin

import android.app.Activity
import android.content.Context

import com.velderio.plugin.view.VelderioBannerAdViewFactory
import com.velderio.plugin.view.VelderioNativeAdPlatformView
import com.velderio.plugin.view.VelderioNativeAdViewFactory

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Bridges the "velderio_plugin" method channel to VelderioAdManager and registers both ad view
 * factories. It tracks the current Activity because ad loads and ad views need one.
 */
class VelderioPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    /**
     * Application context from the engine binding. initSdk needs only this, so it can proceed
     * before any Activity is attached.
     */
    private var context: Context? = null
    /**
     * Null before onAttachedToActivity and after either detach callback. The load branches and
     * both view factories read it at call time, not at registration.
     */
    private var activity: Activity? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "velderio_plugin")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
        // Kept in shared static fields, so VelderioAdManager and every native ad view talk over
        // the same channel instances.
        VelderioAdManager.channel = channel
        val sizeChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "velderio_native_ad_size")
        VelderioNativeAdPlatformView.sizeChannel = sizeChannel
        flutterPluginBinding.platformViewRegistry.registerViewFactory(
            "velderio_native_ad_view",
            VelderioNativeAdViewFactory { this.activity }
        )
        flutterPluginBinding.platformViewRegistry.registerViewFactory(
            "velderio_banner_ad_view",
            VelderioBannerAdViewFactory { this.activity }
        )
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "initSdk" -> {
                // Missing arguments fall back to defaults instead of failing: appId becomes empty,
                // channel becomes ch_official and isDebug becomes false.
                val appId = call.argument<String>("appId") ?: ""
                val channelName = call.argument<String>("channel") ?: "ch_official"
                val isDebug = call.argument<Boolean>("isDebug") ?: false
                val ctx = context
                if (ctx != null) {
                    // The result is handed to VelderioAdManager instead of being answered here.
                    VelderioAdManager.initSdk(ctx, appId, channelName, isDebug, result)
                } else {
                    result.error("NO_CONTEXT", "Context is null", null)
                }
            }
            "login" -> {
                // A missing userId is sent on as "1".
                val userId = call.argument<String>("userId") ?: "1"
                VelderioAdManager.login(userId, result)
            }
            "loadSplashAd" -> {
                val adId = call.argument<String>("adId") ?: ""
                val viewId = call.argument<String>("viewId") ?: ""
                val act = activity
                if (act != null) {
                    VelderioAdManager.loadSplashAd(act, adId, viewId)
                    // true is sent as soon as loadSplashAd returns. It reflects only that an
                    // Activity was present and the call was made, not that an ad loaded or showed.
                    result.success(true)
                } else {
                    result.error("NO_ACTIVITY", "Activity is null", null)
                }
            }
            "loadRewardAd" -> {
                val adId = call.argument<String>("adId") ?: ""
                val viewId = call.argument<String>("viewId") ?: ""
                val act = activity
                if (act != null) {
                    // Same reply contract as loadSplashAd: true means only that the call was made
                    // with an attached Activity.
                    VelderioAdManager.loadRewardAd(act, adId, viewId)
                    result.success(true)
                } else {
                    result.error("NO_ACTIVITY", "Activity is null", null)
                }
            }
            "loadInterstitialAd" -> {
                val adId = call.argument<String>("adId") ?: ""
                val viewId = call.argument<String>("viewId") ?: ""
                val act = activity
                if (act != null) {
                    // Same reply contract as loadSplashAd.
                    VelderioAdManager.loadInterstitialAd(act, adId, viewId)
                    result.success(true)
                } else {
                    result.error("NO_ACTIVITY", "Activity is null", null)
                }
            }
            else -> result.notImplemented()
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        // VelderioAdManager keeps its own Activity reference, so both attach paths update it
        // together with the local field.
        VelderioAdManager.activity = activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // Only the local field is cleared here. VelderioAdManager keeps the previous Activity
        // until onReattachedToActivityForConfigChanges replaces it.
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
        VelderioAdManager.activity = activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Stops routing method calls to this plugin. The static channel references set at attach
        // are not cleared here.
        channel.setMethodCallHandler(null)
    }
}
