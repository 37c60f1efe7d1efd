package com.mivono.constitutionofkuwait

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command, not a test: starts the app in Robolectric, its host here, from the
 * manifest's launcher intent and prints what the main screen shows. The test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val main = launchApp()
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)
        println("Toolbar: " + main.findViewById<Toolbar>(R.id.toolbar).title)
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println("Row: " + row.findViewById<TextView>(R.id.title).text + " - " + row.findViewById<TextView>(R.id.letters_title).text)
        }
        println("Drawer open: " + main.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
        println("Opened on top: " + shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.shortClassName)
    }
}
