// Stand-in for the Topon ad SDK: no ad service is reached; plain placeholders stand for the ads.
package com.anythink.splashad.api;

/** Extra details of a splash dismissal; the callers only receive it. */
public class ATSplashAdExtraInfo {
}
