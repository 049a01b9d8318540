// Stand-in for the Velderio ad SDK: the loaded-ad bean handed to the listeners; it carries nothing here.
package com.velderio.ssp.ad.bean;

public class SSPAd {
}
