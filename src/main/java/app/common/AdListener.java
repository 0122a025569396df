package app.common;

import com.smartads.ads.AdType;

/** Told by the ad plug-in when an ad has loaded or was closed. */
public interface AdListener {
    void onAdLoaded(String azItem, AdType adType);

    void onAdClosed(String azItem, AdType adType);
}
