// Stand-in for Facebook Audience Network (not served here): what FacebookUtils calls; no load fills.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
