/*
 * Binds each path of the explorer's list to a row with a name, an icon and a check box. It also
 * keeps the explorer's selection and its two selection buttons in step. Rows are recycled, so each
 * bind resets visibility, check state and listener from the shared lists rather than trusting the
 * old view.
 */
package com.bralenex.eagle.eagle_file_look

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import java.io.File

/**
 * explorer's list: one row per path in explorer.fileList. While explorer.isSelect is on, file rows
 * have a check box that adds or removes the path in explorer.selectList. Created before onCreate,
 * so the constructor touches nothing of the context.
 */
class FileAdapter(val explorer: explorer) : BaseAdapter() {

    override fun getCount(): Int = explorer.fileList.size

    override fun getItem(position: Int): Any = explorer.fileList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.file_row, parent, false)
        val path = explorer.fileList[position]
        val file = File(path)
        view.findViewById<TextView>(R.id.filename).text = file.name
        // The folder test comes first, so a folder whose name ends in ".EBE" still shows the
        // folder icon. The suffix test is case sensitive.
        view.findViewById<ImageView>(R.id.fileicon).setImageResource(when {
            file.isDirectory -> R.drawable.folder
            file.name.endsWith(".EBE") -> R.drawable.locked
            else -> R.drawable.file
        })
        val check = view.findViewById<CheckBox>(R.id.filecheck)
        check.visibility = if (explorer.isSelect && file.isFile) View.VISIBLE else View.GONE
        // The check state is read from selectList, so a recycled row shows the state of its
        // current path, not of the one it showed before.
        check.isChecked = explorer.selectList.contains(path)
        check.setOnClickListener {
            if (check.isChecked) explorer.selectList.add(path) else explorer.selectList.remove(path)
            showSelectButtons()
        }
        return view
    }

    /** "null" drops the selection: no row shows a check and the selection buttons hide. */
    fun setSelectType(type: String) {
        if (type == "null") explorer.selectList.clear()
        showSelectButtons()
    }

    private fun showSelectButtons() {
        // INVISIBLE keeps the buttons' space in the layout, so the list does not shift as the
        // selection fills and empties.
        val visibility = if (explorer.selectList.isEmpty()) View.INVISIBLE else View.VISIBLE
        explorer.findViewById<View>(R.id.explorer_lockselected).visibility = visibility
        explorer.findViewById<View>(R.id.explorer_deletselected).visibility = visibility
    }
}
