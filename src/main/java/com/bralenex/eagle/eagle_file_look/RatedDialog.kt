/*
 * Shows a rating prompt with three ways out. Cancel only dismisses the dialog. "No thanks" stores
 * "rate" as "200" through setValue and then dismisses. Any change of the rating bar opens the
 * app's store page, stores the same value and dismisses.
 */
package com.bralenex.eagle.eagle_file_look

import android.app.DialogFragment
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView

class RatedDialog : DialogFragment() {
    lateinit var form: View
    override fun onCreateView(inflater: LayoutInflater?,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        setLanguage(activity)
        super.onCreateView(inflater, container, savedInstanceState)
        form = inflater?.inflate(R.layout.rated, container, false) ?: form
        form.findViewById<TextView>(R.id.rate_cancel).setOnClickListener { v ->
            dismiss()
        }
        form.findViewById<TextView>(R.id.nothank).setOnClickListener { v ->
            setValue(activity, "rate", "200")
            dismiss()
        }
        val ratingBar = form.findViewById<RatingBar>(R.id.ratingBar)
        // Fires on any rating change, whether or not fromUser is set, and ignores the rating
        // value.
        ratingBar.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            val uri = Uri.parse("market://details?id=" + activity.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NO_HISTORY keeps the store activity out of the back stack, and NEW_DOCUMENT with
            // MULTIPLE_TASK opens it in a task of its own.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + activity.packageName)))
            }
            setValue(activity, "rate", "200")
            dismiss()
        }
        return form
    }

}
