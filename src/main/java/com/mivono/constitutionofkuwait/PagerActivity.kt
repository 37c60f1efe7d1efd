package com.mivono.constitutionofkuwait

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * The intro: pages through intro_pages; the button goes on, and on the last page finishes.
 */
class PagerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pager)

        val pages = resources.getStringArray(R.array.intro_pages)
        val pager = findViewById<ViewPager2>(R.id.pager)
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_page, parent, false)) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = pages[position]
            }

            override fun getItemCount(): Int = pages.size
        }

        findViewById<Button>(R.id.next).setOnClickListener {
            if (pager.currentItem < pages.size - 1) {
                pager.currentItem = pager.currentItem + 1
            } else {
                // Only the intro of a first start stores that it was seen; from the drawer it only closes.
                if (intent.getBooleanExtra("user_first_time", false)) {
                    IntroPreference.save(this, "false")
                }
                finish()
            }
        }
    }
}
