/*
 * Shows a searchable list of entries built from four parallel string-array resources, opens a
 * detail screen for a tapped row with a shared-element transition, and hosts a navigation drawer
 * of app actions. onCreate runs in a fixed order: splash and transition setup before
 * super.onCreate, then the intro pager check, layout inflation, view wiring, toolbar tinting and
 * the first-launch drawer check. The items list stays the unfiltered source: each search change
 * runs filterItems over it and hands the result to the adapter, and collapsing search hands items
 * back. Drawer state is shared by the back callback, the home button, navigation selections and a
 * default-preferences flag that records whether the drawer has already been auto-opened once.
 */
package com.mivono.constitutionofkuwait

import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.util.Pair
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback
import java.util.Locale

/**
 * Acts as its own navigation listener, so setUpViews can register this activity directly on the
 * NavigationView.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * A fixed literal, used to build the store, share and contact texts.
     */
    private val packageName = "com.mivono.constitutionofkuwait"
    /**
     * Extra key under which launchPagerIfNeeded passes the intro flag to PagerActivity.
     */
    val userFirstTimeKey = "user_first_time"
    /**
     * Preference key for the drawer-shown flag, read by isDrawerShown and written by
     * saveDrawerShown.
     */
    private val firstTimeKey = "first_time"
    /**
     * Combined with SRC_ATOP in iconColorFilter, so every drawn pixel of a toolbar image button
     * becomes white while its transparent areas stay transparent.
     */
    private val iconColor = Color.WHITE
    /**
     * Mirrors the stored preference after isDrawerShown or saveDrawerShown runs.
     */
    private var drawerShown = false
    /**
     * Filled once in setUpViews; the adapter is built on this same list, and search collapse
     * restores it.
     */
    private val items = ArrayList<Information>()

    private var adapter: InformationAdapter? = null
    private var iconColorFilter: PorterDuffColorFilter? = null

    private var drawerLayout: DrawerLayout? = null
    private var toolbar: Toolbar? = null
    private var drawerToggle: ActionBarDrawerToggle? = null

    // Touch listener for RecyclerView items
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * Detects taps on rows by watching the intercepted events without consuming them:
     * onInterceptTouchEvent returns false, so scrolling and the row views still receive every
     * event.
     */
    class ItemTouchListener(context: Context, private val listener: OnItemClickListener?) : RecyclerView.OnItemTouchListener {
        /**
         * Fed every intercepted event. The detector returns true only when TapListener reports a
         * single tap, on the up event that ends it.
         */
        private val gestureDetector = GestureDetector(context, TapListener())

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            // A touch in empty space below the last row finds no child, so no click is reported.
            val childView = rv.findChildViewUnder(e.x, e.y)
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView, rv.getChildAdapterPosition(childView))
            }
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            // Not implemented
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            // Not implemented
        }

        /**
         * Only onSingleTapUp returns true, so scrolls, flings and long presses give false from the
         * detector and fire no click.
         */
        private class TapListener : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen library requires this call before super.onCreate.
        installSplashScreen()
        // The exit shared-element callback and the overlay setting are applied before the window
        // content is created.
        setupTransitions()
        super.onCreate(savedInstanceState)

        // The intro is started on top of this activity, which keeps building its own screen
        // underneath rather than finishing.
        launchPagerIfNeeded()

        setContentView(R.layout.activity_main)
        LayoutSetup.setUp(this)

        setUpViews()
        // Runs after setUpViews, because the toolbar's navigation ImageButton exists only once the
        // action bar is set and home-as-up is enabled.
        tintToolbarButtons()
        // Needs drawerLayout, which setUpViews assigns.
        handleFirstLaunch()

        // Handle back button
        onBackPressedDispatcher.addCallback(this, backCallback)
    }

        /**
         * Enabled from the start, so it takes every back press: an open drawer is closed,
         * otherwise the activity finishes. It reads drawerLayout only when back is pressed, after
         * onCreate has set it.
         */
        private val backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout!!.closeDrawer(GravityCompat.START)
                } else {
                    finish()
                }
            }
        }

        override fun onConfigurationChanged(newConfig: Configuration) {
            super.onConfigurationChanged(newConfig)
            // Lets the toggle update its state for the new configuration; setUpViews must have
            // created it.
            drawerToggle!!.onConfigurationChanged(newConfig)
        }

        private fun setUpViews() {
            // Initialize toolbar
            toolbar = findViewById(R.id.toolbar)
            setSupportActionBar(toolbar)

            // Built here so tintToolbarButtons, which runs later, can apply it.
            iconColorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)

            // Setup navigation view
            val navigationView = findViewById<NavigationView>(R.id.nav_view)
            navigationView.setNavigationItemSelectedListener(this)
            // Disables the overscroll glow on the NavigationView's direct children, which hold its
            // scrolling menu list.
            for (i in 0 until navigationView.childCount) {
                navigationView.getChildAt(i).overScrollMode = View.OVER_SCROLL_NEVER
            }

            // Setup drawer
            drawerLayout = findViewById(R.id.drawer_layout)
            // Built without the toolbar, so the toolbar's navigation button stays the action bar's
            // home button.
            drawerToggle = ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
            drawerLayout!!.addDrawerListener(drawerToggle!!)
            drawerToggle!!.syncState()
            // The hamburger indicator is turned off after syncState, so the home button shows the
            // theme's homeAsUpIndicator. The home button is handled in onOptionsItemSelected, which
            // opens the drawer itself.
            drawerToggle!!.isDrawerIndicatorEnabled = false
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)

            // Load data
            val titles = resources.getStringArray(R.array.title_array)
            // The four arrays are parallel: index i in each describes the same entry.
            val letters = resources.getStringArray(R.array.letters_array)
            val lettersTitle = resources.getStringArray(R.array.letters_title_array)
            val parts = resources.getStringArray(R.array.parts_array)

            // Only indices present in all four arrays become rows. With 10 titles and 9 parts, for
            // example, 9 items are built and the tenth title is dropped.
            for (i in titles.indices) {
                if (i < letters.size && i < lettersTitle.size && i < parts.size) {
                    val information = Information().apply {
                        this.title = titles[i]
                        this.letters = letters[i]
                        this.lettersTitle = lettersTitle[i]
                        this.parts = parts[i]
                    }
                    items.add(information)
                }
            }

            // Setup RecyclerView
            val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.itemAnimator = DefaultItemAnimator()

            // The adapter is created only while none exists, so it keeps the list it was first
            // given.
            if (adapter == null) {
                adapter = InformationAdapter(items)
                recyclerView.adapter = adapter
            }

            // Setup touch listener
            recyclerView.addOnItemTouchListener(ItemTouchListener(this, object : OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The position is looked up through the adapter rather than in items, because
                    // during a search the adapter may hold a filtered list from updateList.
                    val information = adapter!!.getItem(position)

                    // Create the Intent
                    val intent = Intent(this@MainActivity, NameInfo::class.java)

                    // Each field is sent under a key named after the array resource it came from.
                    intent.putExtra("title_array", information.title)
                    intent.putExtra("letters_array", information.letters)
                    intent.putExtra("letters_title_array", information.lettersTitle)
                    intent.putExtra("parts_array", information.parts)

                    // Shared element transition on the tapped row
                    val options = ActivityOptions.makeSceneTransitionAnimation(
                        this@MainActivity,
                        Pair(view, "shared_element_container")
                    )

                    // Start activity with the options
                    startActivity(intent, options.toBundle())
                }
            }))
        }

        private fun setupTransitions() {
            setExitSharedElementCallback(MaterialContainerTransformSharedElementCallback())
            // Shared elements are drawn within their own view hierarchy rather than the window
            // overlay during the transition.
            window.setSharedElementsUseOverlay(false)
        }

        private fun launchPagerIfNeeded() {
            // toBoolean gives true only for the text "true" in any letter case; any other text
            // means the intro is skipped.
            val userFirstTime = IntroPreference.read(this).toBoolean()

            // The intent is always built, with the flag as an extra, but it is started only when
            // the flag is true.
            Intent(this, PagerActivity::class.java).apply {
                putExtra(userFirstTimeKey, userFirstTime)
                if (userFirstTime) {
                    startActivity(this)
                }
            }
        }

        /**
         * isDrawerShown() returns true once the drawer has been shown. The stored flag defaults to
         * false, so only the first launch opens the drawer and then writes true.
         */
        private fun handleFirstLaunch() {
            if (!isDrawerShown()) {
                openDrawer() // auto-open drawer
                saveDrawerShown()
            } else {
                // On later launches the drawer is closed explicitly, so it never starts open.
                closeDrawer() // ensure closed
            }
        }

        // ------------------------------------------------------------------------
        // Search Menu Setup
        // ------------------------------------------------------------------------

        override fun onCreateOptionsMenu(menu: Menu): Boolean {
            // Inflate the menu; this adds items to the action bar if it is present.
            menuInflater.inflate(R.menu.menu_main, menu)

            val searchItem = menu.findItem(R.id.action_search)
            // Search setup is skipped if the menu has no search item.
            searchItem?.let { item ->
                val searchView = item.actionView as SearchView
                // Lets the expanded search field take the full toolbar width.
                searchView.maxWidth = Int.MAX_VALUE
                searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        // Submitting adds nothing, because the list is already filtered on every
                        // text change.
                        return true
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        // Each change filters the full items list, not the previous result, so
                        // deleting characters widens the results. Empty text matches every item,
                        // because contains("") is true.
                        val filteredItems = filterItems(items, newText)
                        adapter!!.updateList(filteredItems)
                        return true
                    }
                })
            }

            searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    // Returning true lets the search view expand.
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    // Collapsing search restores the full, unfiltered list.
                    adapter!!.updateList(items)
                    return true
                }
            })

            return true
        }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            // The drawer indicator is disabled in setUpViews, so this branch is what opens the
            // drawer from the home button.
            if (item.itemId == android.R.id.home) {
                drawerLayout!!.openDrawer(GravityCompat.START)
                return true
            }
            return super.onOptionsItemSelected(item)
        }

        // ------------------------------------------------------------------------
        // Navigation Menu Setup
        // ------------------------------------------------------------------------

        override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
            // Each branch starts an activity or changes the night mode; afterwards the drawer is
            // closed for every item.
            when (menuItem.itemId) {
                R.id.nav_share -> { // Share
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"

                    // The app name is placed between two pairs of apostrophes, followed by the
                    // share message, a blank line and the store link for packageName.
                    val textToShare = "''" + getString(R.string.app_name) + "'' " + getString(R.string.share_message) +
                            "\n\nhttps://play.google.com/store/apps/details?id=" + packageName

                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "${getString(R.string.share_subject)} ${getString(R.string.app_name)}")
                    shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare)
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)))
                }

                R.id.nav_rate -> { // Rate us
                    try {
                        // The market: scheme needs an app that can handle it; if none exists,
                        // startActivity throws ActivityNotFoundException and a toast is shown. The
                        // adjacent-launch flag lets the store open beside this app in
                        // split-screen.
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=$packageName")
                            ).addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT)
                        )
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(applicationContext, getString(R.string.store_not_found), Toast.LENGTH_SHORT).show()
                    }
                }

                R.id.nav_introduction -> { // Introduction
                    startActivity(Intent(this, PagerActivity::class.java))
                }

                R.id.nav_theme -> { // Change theme
                    // Only the night bits of uiMode are compared, and the mode is flipped to the
                    // opposite. If they are undefined, neither branch matches and nothing changes.
                    when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                        Configuration.UI_MODE_NIGHT_YES -> AppCompatDelegate.setDefaultNightMode(
                            AppCompatDelegate.MODE_NIGHT_NO
                        )
                        Configuration.UI_MODE_NIGHT_NO -> AppCompatDelegate.setDefaultNightMode(
                            AppCompatDelegate.MODE_NIGHT_YES
                        )
                    }
                }

                R.id.nav_more_apps -> { // More apps
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")
                        ).addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT)
                    )
                }

                R.id.nav_contact -> { // Contact us
                    // A mailto: URI with the message/rfc822 type limits the chooser to apps that
                    // handle email.
                    val emailIntent = Intent(Intent.ACTION_SEND).setDataAndType(
                        Uri.parse("mailto:"),
                        "message/rfc822"
                    )

                    emailIntent.putExtra(
                        Intent.EXTRA_EMAIL,
                        arrayOf("contact@developer.example")
                    )
                    // The package name is appended directly after the subject string, with no
                    // separator.
                    emailIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        getString(R.string.contact_subject) + packageName
                    )
                    emailIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        getString(R.string.contact_body)
                    )
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)))
                }

                R.id.nav_privacy -> { // Privacy
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://developer.example/privacypolicyconstitutionofkuwait.html")
                        ).addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT)
                    )
                }

                R.id.nav_disclaimer -> { // Disclaimer
                    startActivity(Intent(this, Disclaimer::class.java))
                }

                R.id.nav_foreground -> {
                    startActivity(Intent(this, Foreground::class.java))
                }
            }

            // Looks the drawer up again by id; this is the same view that drawerLayout holds.
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            return true
        }

        // ------------------------------------------------------------------------
        // Helper Methods
        // ------------------------------------------------------------------------

        private fun isDrawerShown(): Boolean {
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            // Defaults to false when the key has never been written, which is what makes the first
            // launch open the drawer.
            drawerShown = preferences.getBoolean(firstTimeKey, false)

            return drawerShown
        }

        private fun saveDrawerShown() {
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            // Writes true to the preference and to the drawerShown field in one expression.
            preferences.edit().putBoolean(firstTimeKey, true.also { drawerShown = it }).apply()
        }

        private fun tintToolbarButtons() {
            // Only direct ImageButton children of the toolbar are tinted.
            for (i in 0 until toolbar!!.childCount) {
                val view = toolbar!!.getChildAt(i)
                if (view is ImageButton) {
                    view.colorFilter = iconColorFilter
                }
            }
        }

        private fun openDrawer() {
            drawerLayout!!.openDrawer(GravityCompat.START)
        }

        private fun closeDrawer() {
            drawerLayout!!.closeDrawer(GravityCompat.START)
        }

        /**
         * Matches a case-insensitive substring against title, lettersTitle and parts, but not
         * letters. It returns a new list and leaves the input unchanged. For example, "Art"
         * becomes "art" and matches a title "Article 1".
         */
        private fun filterItems(items: ArrayList<Information>, text: String): ArrayList<Information> {
            // The query and every field are lowercased with the same default locale, so their case
            // rules agree.
            val lowercaseText = text.lowercase(Locale.getDefault())
            val filteredList = ArrayList<Information>()

            for (item in items) {
                val title = item.title?.lowercase(Locale.getDefault())
                val lettersTitle = item.lettersTitle?.lowercase(Locale.getDefault())
                val parts = item.parts?.lowercase(Locale.getDefault())

                // An item is kept as soon as any one of the three fields contains the query.
                if ((title?.contains(lowercaseText)!! ||
                            lettersTitle?.contains(lowercaseText)!!) ||
                    parts?.contains(lowercaseText)!!) {
                    filteredList.add(item)
                }
            }
            return filteredList
        }
    }
