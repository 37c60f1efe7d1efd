package com.mivono.constitutionofkuwait

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class InformationAdapter(private var items: List<Information>) : RecyclerView.Adapter<InformationAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val lettersTitle: TextView = view.findViewById(R.id.letters_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_information, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = items[position].title
        holder.lettersTitle.text = items[position].lettersTitle
    }

    override fun getItemCount(): Int = items.size

    fun getItem(position: Int): Information = items[position]

    // Shows another list: the filtered one while searching, the full one on collapse.
    fun updateList(list: List<Information>) {
        items = list
        notifyDataSetChanged()
    }
}
