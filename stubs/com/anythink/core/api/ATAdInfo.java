// Stand-in for the Topon ad SDK: no ad service is reached; plain placeholders stand for the ads.
package com.anythink.core.api;

/** Describes a shown ad; the callers only pass it along. */
public class ATAdInfo {
}
