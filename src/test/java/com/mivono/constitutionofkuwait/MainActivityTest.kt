package com.mivono.constitutionofkuwait

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Screens that a test started; destroyed after it, so that a later night mode switch recreates none of them. */
val screens = ArrayList<ActivityController<out Activity>>()

fun <T : Activity> start(screen: Class<T>, intent: Intent): T {
    return Robolectric.buildActivity(screen, intent).setup().also { screens.add(it); idle(it.get()) }.get()
}

/** Starts the app as Android does: the manifest's launcher intent for the package. */
fun launchApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    return start(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
}

/** Runs the main looper for a second and draws the screen once, which lets the drawer's animation end. */
fun idle(screen: Activity) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    screen.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /** The main screen after a start, with the intro that the first start opens put aside. */
    private fun main() = (launchApp() as MainActivity).also { shadowOf(app).clearNextStartedActivities() }

    private fun drawerOpen(main: Activity) = main.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)

    private fun rows(main: Activity) = main.findViewById<RecyclerView>(R.id.recycler_view)

    private fun select(main: Activity, id: Int) {
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        idle(main)
    }

    private fun tap(list: RecyclerView, position: Int) {
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.left + 1f, row.top + 1f, 0))
        }
    }

    private fun search(main: Activity): SearchView {
        val item = main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)
        item.expandActionView()
        return item.actionView as SearchView
    }

    private fun <T : Activity> open(screen: Class<T>): T {
        val intent = started()!!
        assertEquals(screen.name, intent.component!!.className)
        return start(screen, intent)
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @After
    fun destroyScreens() {
        screens.forEach { it.pause().stop().destroy() }
        screens.clear()
    }

    @Test
    fun firstStartOpensIntroAndDrawerOnce() {
        val first = launchApp()
        assertEquals(app.getString(R.string.app_name), first.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(drawerOpen(first))
        assertTrue(open(PagerActivity::class.java).intent.getBooleanExtra("user_first_time", false))
        assertFalse(drawerOpen(launchApp()))
    }

    @Test
    fun introPagesToTheEndAndIsNotShownAfterItWasFinished() {
        launchApp()
        val pager = open(PagerActivity::class.java)
        val next = pager.findViewById<Button>(R.id.next)
        repeat(2) { next.performClick() }
        assertEquals(2, pager.findViewById<ViewPager2>(R.id.pager).currentItem)
        next.performClick()
        assertTrue(pager.isFinishing)
        launchApp()
        assertNull(started())
    }

    @Test
    fun introductionFromDrawerOpensIntroWithoutStoringIt() {
        val main = main()
        select(main, R.id.nav_introduction)
        val pager = open(PagerActivity::class.java)
        repeat(3) { pager.findViewById<Button>(R.id.next).performClick() }
        assertTrue(pager.isFinishing)
        assertEquals("true", IntroPreference.read(app))
    }

    @Test
    fun listShowsOneRowPerEntry() {
        val list = rows(main())
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Article 3", list.getChildAt(2).findViewById<TextView>(R.id.title).text)
    }

    @Test
    fun searchFiltersByTitleLettersTitleAndPartButNotLetters() {
        val main = main()
        val searchView = search(main)
        val list = rows(main).adapter!!
        for ((query, count) in listOf("ARTICLE 2" to 1, "rights" to 1, "part two" to 1, "third article" to 0, "" to 3)) {
            searchView.setQuery(query, false)
            assertEquals(query, count, list.itemCount)
        }
        searchView.setQuery("rights", false)
        main.findViewById<Toolbar>(R.id.toolbar).collapseActionView()
        assertEquals(3, list.itemCount)
    }

    @Test
    fun tappingFilteredRowOpensItsEntry() {
        val main = main()
        search(main).setQuery("rights", false)
        idle(main)
        tap(rows(main), 0)
        val entry = open(NameInfo::class.java)
        assertEquals(
            listOf("Article 3", "Sample text of the third article.", "Chapter Three: Rights", "Part Two"),
            listOf(R.id.title, R.id.letters, R.id.letters_title, R.id.parts).map { text(entry, it) }
        )
    }

    @Test
    fun homeButtonOpensDrawerAndBackClosesItThenFinishes() {
        val main = main()
        main.onBackPressedDispatcher.onBackPressed()
        idle(main)
        assertFalse(drawerOpen(main))
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        idle(main)
        assertTrue(drawerOpen(main))
        main.onBackPressedDispatcher.onBackPressed()
        idle(main)
        assertFalse(drawerOpen(main))
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun shareOffersAppNameAndStoreLinkAndClosesDrawer() {
        val main = main()
        select(main, R.id.nav_share)
        val chooser = started()!!
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("''" + app.getString(R.string.app_name) + "''"))
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.mivono.constitutionofkuwait"))
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT)!!.endsWith(app.getString(R.string.app_name)))
        assertFalse(drawerOpen(main))
    }

    @Test
    fun rateWithoutStoreShowsToast() {
        val main = main()
        shadowOf(app).checkActivities(true)
        select(main, R.id.nav_rate)
        assertEquals(app.getString(R.string.store_not_found), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun contactSendsMailWithAddressAndSubject() {
        select(main(), R.id.nav_contact)
        val email = started()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", email.type)
        assertEquals("contact@developer.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertEquals(app.getString(R.string.contact_subject) + app.packageName, email.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun moreAppsAndPrivacyOpenTheirLinks() {
        val main = main()
        for ((id, link) in listOf(
            R.id.nav_more_apps to "https://play.google.com/store/apps/dev?id=",
            R.id.nav_privacy to "https://developer.example/privacypolicyconstitutionofkuwait.html"
        )) {
            select(main, id)
            val intent = started()!!
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertTrue(intent.dataString!!.startsWith(link))
        }
    }

    @Test
    fun themeSwitchesNightModeBothWays() {
        val day = main()
        day.onBackPressed()
        idle(day)
        select(day, R.id.nav_theme)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val night = screens.last().get()
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        select(night, R.id.nav_theme)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun disclaimerAndForegroundShowTheirText() {
        val main = main()
        select(main, R.id.nav_disclaimer)
        assertEquals(app.getString(R.string.disclaimer_text), text(open(Disclaimer::class.java), R.id.text))
        select(main, R.id.nav_foreground)
        assertEquals(app.getString(R.string.foreground_text), text(open(Foreground::class.java), R.id.text))
    }
}
