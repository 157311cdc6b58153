/*
 * Builds the rows of a progress list from database records whose status is not -1. Eight parallel
 * string lists hold one entry per record. They are filled in the constructor and refilled by
 * notifyDataSetChanged, which swaps in newly queried lists under the adapter's lock and sets the
 * owning activity's isrefreshdon flag once no record is in state "1". getView reads one index of
 * every list to fill a row: the name, mode, percentage bar, processed and total size formatted by
 * getMSize, and a colour and label chosen by the status code.
 */
package com.bralenex.eagle.eagle_file_look

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import java.io.File

class ProcessAdapter(var context: ProcessActivity) : BaseAdapter() {

    /**
     * Parallel lists: index n of each one belongs to the same record, taken from columns 0 to 7 of
     * one query row. All eight stay the same length, so getCount can use filename alone.
     */
    var id = ArrayList<String>()
    var filename = ArrayList<String>()
    var key = ArrayList<String>()
    var cipher = ArrayList<String>()
    var status = ArrayList<String>()
    var isHide = ArrayList<String>()
    var percentage = ArrayList<String>()
    var fileSize = ArrayList<String>()

    init {
        val dbp = DBP(context)
        // Uses the same query as notifyDataSetChanged; with no rows the lists stay empty and the
        // list shows nothing.
        val rs = dbp.getData("where status != -1  ")
        if (rs.count > 0) {
            while (rs.moveToNext()) {
                id.add(rs.getString(0))
                filename.add(rs.getString(1))
                key.add(rs.getString(7))
                cipher.add(rs.getString(6))
                status.add(rs.getString(4))
                isHide.add(rs.getString(5))
                percentage.add(rs.getString(3))
                fileSize.add(rs.getString(2))
            }
        }
        rs.close()
        dbp.close()
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return filename.size
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val view = inflater.inflate(R.layout.process_lay, null)
        val cip = cipher[position]
        val name = File(filename[position]).name
        val per = percentage[position]
        // The stored size and percentage must both parse as numbers; a non-numeric string throws
        // NumberFormatException here.
        val fsize = fileSize[position].toDouble()

        val fsizeString = getMSize(fsize)
        val runnigPer = per.toDouble()
        // bytes already processed, from the stored percentage
        val doneSize = (runnigPer / 100 * fsize)
        val runingSizeString = getMSize(doneSize)

        val textName = view.findViewById<TextView>(R.id.processfilename)
        textName.text=name
        // Only cipher value 1 changes the mode label; any other value keeps the layout's default
        // text.
        if (cip.toInt() == 1) {
            val textView = view.findViewById<TextView>(R.id.process_mode)
            textView.text = context.getString(R.string.lockfile)
        }
        val percentText = view.findViewById<TextView>(R.id.processnumber)
        percentText.text=per
        val progress = view.findViewById<ProgressBar>(R.id.processbar)
        // ProgressBar takes an Int, so the percentage string must be a whole number here; a value
        // such as "12.5" throws NumberFormatException.
        progress.progress = per.toInt()

        val size = view.findViewById<TextView>(R.id.filesize)
        // For example, a 2500-byte file at 40 percent shows "1000.0byte/2.44 KB ", since 1000
        // stays in bytes and 2500 is shown in KB.
        size.text = runingSizeString + "/" + fsizeString

        // Status codes 0 to 3 pick the background colour and label; any other code leaves the
        // layout defaults. Code -1 never arrives here because the query excludes it.
        when (status[position]) {
            "0" -> {
                view.findViewById<LinearLayout>(R.id.processllin).setBackgroundResource(R.color.yellow)
                val statusText = view.findViewById<TextView>(R.id.filestatus)
                statusText.text = context.getString(R.string.wait)

            }
            "1" -> {
                view.findViewById<LinearLayout>(R.id.processllin).setBackgroundResource(R.color.blu)
                val statusText = view.findViewById<TextView>(R.id.filestatus)
                statusText.text = context.getString(R.string.processing1)
            }
            "2" -> {
                view.findViewById<LinearLayout>(R.id.processllin).setBackgroundResource(R.color.green)
                val statusText = view.findViewById<TextView>(R.id.filestatus)
                statusText.text = context.getString(R.string.don)
            }
            "3" -> {
                view.findViewById<LinearLayout>(R.id.processllin).setBackgroundResource(R.color.rad)
                val statusText = view.findViewById<TextView>(R.id.filestatus)
                statusText.text = context.getString(R.string.cancel)
            }

        }


        return view
    }

    /**
     * Reads the whole query result into local lists first, so the fields are replaced only after
     * every row has been read.
     */
    override fun notifyDataSetChanged() {
        var id = ArrayList<String>()
        var filename = ArrayList<String>()
        var key = ArrayList<String>()
        var cipher = ArrayList<String>()
        var status = ArrayList<String>()
        var isHide = ArrayList<String>()
        var percentage = ArrayList<String>()
        var fileSize = ArrayList<String>()
        // refreshing is done once no entry is in the processing state ("1")
        var isrefreshdon = true
        val dbp = DBP(context)
        val rs = dbp.getData("where status != -1  ")
        if (rs.count > 0) {
            while (rs.moveToNext()) {
                id.add(rs.getString(0))
                filename.add(rs.getString(1))
                key.add(rs.getString(7))
                cipher.add(rs.getString(6))
                status.add(rs.getString(4))
                if (rs.getString(4) == "1"){
                    isrefreshdon = false
                }
                isHide.add(rs.getString(5))
                percentage.add(rs.getString(3))
                fileSize.add(rs.getString(2))

            }
        }
        // swapped under the adapter's lock, so a worker that reads the lists under it gets one snapshot
        synchronized(this) {
            this.id = id
            this.filename = filename
            this.key = key
            this.cipher = cipher
            this.status = status
            this.isHide = isHide
            this.percentage = percentage
            this.fileSize = fileSize
        }
        // The activity flag is only ever set to true here; a refresh that finds a record in state
        // "1" leaves it unchanged.
        if (isrefreshdon) context.isrefreshdon = true

        rs.close()
        dbp.close()
        // Runs after the swap so the list redraws from the new lists.
        super.notifyDataSetChanged()
    }

    /**
     * Divides by 1024 up to three times, stepping from byte to KB, MB and GB. It then cuts the
     * fraction to two digits, rounding on the third.
     */
    fun getMSize(siz: Double): String {
        var size = siz
        var unit = "byte"
        var i = 0
        while (i < 3) {
            // The threshold is 1023 while the divisor is 1024, so 1023.5 bytes is promoted to
            // 0.99951171875 KB.
            if (size >= 1023) {
                size /= 1024f
                unit = when (i) {
                    0 -> "KB"
                    1 -> "MB"
                    2 -> "GB"
                    else -> unit
                }
            } else {
                break
            }
            i++
        }
        // keep two decimals, rounding on the third one
        val parts = size.toString().split('.')
        // Double.toString always contains a '.', so parts[1] exists. Fractions of two digits or
        // fewer return with no space before the unit; longer ones get "number unit " with a
        // trailing space.
        if (parts[1].length >= 3) {
            val tenths = parts[1][0].toString()
            var hundredths= parts[1][1].toString()
            val thousandths= parts[1][2].toString()


            // A third digit of 5 or more adds 0.01, carrying into the digits before it. Digits
            // after the third are ignored.
            if (thousandths.toIntOrNull()!=null && hundredths.toIntOrNull()!=null && thousandths.toInt()>=5){
               // Continuing that example, the fraction digits 9, 9 and 9 give 0.99 plus 0.01,
               // which returns "1.00 KB ".
               return ((parts[0] + "." + tenths + hundredths).toBigDecimal() + "0.01".toBigDecimal()).toPlainString() + " " + unit + " "
            }

            // For 2500 bytes, 2.44140625 KB has a third fraction digit of 1, so this returns "2.44
            // KB ".
            return parts[0] + "." + tenths + hundredths + " " + unit + " "
        } else {
            // For 1536 bytes, 1.5 KB has a single fraction digit and returns "1.5KB".
            return size.toString() + unit
        }

    }


}
