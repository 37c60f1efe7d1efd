package com.mivono.constitutionofkuwait

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * The entry screen: shows the four values of the tapped row, passed as extras by MainActivity.
 */
class NameInfo : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name_info)

        findViewById<TextView>(R.id.title).text = intent.getStringExtra("title_array")
        findViewById<TextView>(R.id.letters).text = intent.getStringExtra("letters_array")
        findViewById<TextView>(R.id.letters_title).text = intent.getStringExtra("letters_title_array")
        findViewById<TextView>(R.id.parts).text = intent.getStringExtra("parts_array")
    }
}
