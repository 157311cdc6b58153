// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members the
// app calls. It loads and shows no ads.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, appId: String) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

/**
 * A plain View here, whereas the SDK's AdView is a ViewGroup.
 */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {}
}
