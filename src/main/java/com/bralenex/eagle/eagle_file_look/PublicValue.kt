/*
 * Keeps one process-wide context and a percentage per id in the companion object, so every
 * instance shares them. Ids and percentages sit in two parallel lists that are searched in order.
 * setPercent does nothing until setContext has supplied a context.
 */
package com.bralenex.eagle.eagle_file_look

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
class PublicValue {

    companion object {

        private var instant: PublicValue? = null
        private  var context:Context? = null
        private val percentId = java.util.ArrayList<String>()
        private val percent = java.util.ArrayList<String>()

        fun getInstans(): PublicValue {
            if (instant == null) {
                instant = PublicValue()
            }
            return instant!!
        }

    }

    public fun getContext():Context?{
        return context
    }
    public fun setContext(con:Context?){
        context = con
    }
    /**
     * Returns the first matching percentage, or the string "null" when the id was never set.
     */
    public fun getPercent(id: String): String {

        if (percentId.size > 0) {


            var i = 0
            for (x in percentId) {
                if (x == id) {
                    return percent[i]
                }
                i++
            }

        }
        return "null"
    }

    /**
     * An id already in the list only has its in-memory value replaced. A new id is appended, and
     * its percentage is also written through DBP to the PERCENTAGE column of the row with that ID.
     */
    public fun setPercent(id: String, per: String) {
        if (context==null) return
        if (percentId.size > 0) {
            var i = 0
            for (x in percentId) {
                if (x == id) {
                    percent[i]=per
                    return
                }
                i++
            }
        }
        percentId.add(id)
        percent.add(per)
        DBP(context!!).update(arrayOf("PERCENTAGE"), arrayOf(per), arrayOf("ID", id))
    }

}
