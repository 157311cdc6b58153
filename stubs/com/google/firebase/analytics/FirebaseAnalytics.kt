// Stand-in for Firebase Analytics (an analytics service, not rebuilt here): only the member the
// app calls. It records nothing.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics private constructor() {
    companion object {
        /**
         * Gives a new object per call; Firebase's getInstance returns one shared instance.
         */
        @JvmStatic
        fun getInstance(context: Context) = FirebaseAnalytics()
    }
}
