/*
 * Shows a contact chooser for picking a backup user and hands the chosen contact back to the
 * caller as an activity result. onCreate places a SelectContactsFragment in the layout, or reuses
 * the one the FragmentManager restored, and registers a click listener on it. Tapping a contact
 * converts it to a UserObjectVO, wraps it with Parcels under the "UserObjectVO" extra, sets
 * RESULT_OK and finishes. The search menu item sends each change of query text to the fragment,
 * and tells the fragment to show or hide its search view as the item expands or collapses.
 */
package com.belrazo.mepsdk.profile.presence

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import com.belrazo.binder.model.entity.UserObject
import com.belrazo.binder.ui.base.MXActivity
import com.belrazo.binder.ui.vo.ContactInfo
import com.belrazo.binder.ui.vo.UserObjectVO
import com.belrazo.mepsdk.R
import com.belrazo.mepsdk.chooser.ISelectContactsController
import com.belrazo.mepsdk.chooser.SelectContactsFragment
import org.parceler.Parcels

class AddBackupUserActivity : MXActivity() {

    private lateinit var selectContactFragment: Fragment
    private lateinit var searchMenuItem: MenuItem

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_backup_user)
        val toolbar: Toolbar = findViewById(R.id.toolbar_add_backup_user) as Toolbar
        setSupportActionBar(toolbar)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val args: Bundle = Bundle()
        args.putInt("invite_type", 24)
        val restoredFragment: Fragment? =
            getSupportFragmentManager().findFragmentById(R.id.layout_fragment)
        // After a configuration change the FragmentManager has already restored the fragment, so
        // it is reused; otherwise a new one is built from args.
        selectContactFragment = restoredFragment ?: SelectContactsFragment.newInstance(args, 0, 1)
        // The fragment is added only when newly created, because adding it again would put a
        // second chooser into the same container.
        if (restoredFragment == null) {
            getSupportFragmentManager().beginTransaction().add(
                R.id.layout_fragment,
                selectContactFragment
            ).commit()
        }
        (selectContactFragment as SelectContactsFragment).setOnContactItemListener(object :
            ISelectContactsController.OnContactItemListener {
            override fun onContactItemClick(contactInfo: ContactInfo<*>?) {
                // Collapsing first also fires onMenuItemActionCollapse, which hides the fragment's
                // search view before the activity finishes.
                if (searchMenuItem.isActionViewExpanded()) {
                    searchMenuItem.collapseActionView()
                }
                var userObject: UserObject? = contactInfo?.toUserObject()
                // If the contact is null or cannot be turned into a UserObject, nothing is
                // returned and the chooser stays open.
                if (userObject != null) {
                    val intent: Intent = Intent()
                    intent.putExtra("UserObjectVO", Parcels.wrap(UserObjectVO.from(userObject)))
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }

            override fun isContactEmpty(empty: Boolean) {}
        })
    }

    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        getMenuInflater().inflate(R.menu.menu_search, menu)
        // The menu item is kept in a field because the contact click listener collapses it later.
        searchMenuItem = menu!!.findItem(R.id.menu_item_search)
        val searchView: SearchView = MenuItemCompat.getActionView(searchMenuItem) as SearchView
        val plateView: View? = searchView.findViewById(androidx.appcompat.R.id.search_plate)
        if (plateView != null) {
            // The default background of the search plate is cleared; when the view is not found,
            // the plate keeps its default look.
            plateView.background = null
        }
        searchView.setQueryHint(getString(R.string.Search_))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning true marks the submit as handled, so SearchView runs no default
                // action; filtering happens in onQueryTextChange as the user types.
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (selectContactFragment is SelectContactsFragment) {
                    (selectContactFragment as SelectContactsFragment).search(newText)
                }
                return true
            }
        })
        searchMenuItem.setChecked(true)
        searchMenuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                if (selectContactFragment is SelectContactsFragment) {
                    (selectContactFragment as SelectContactsFragment).showSearchView(true)
                }
                // Returning true lets the expand go ahead.
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                if (selectContactFragment is SelectContactsFragment) {
                    (selectContactFragment as SelectContactsFragment).showSearchView(false)
                }
                // Returning true lets the collapse go ahead.
                return true
            }
        })
        return true
    }

    companion object {
        const val TAG: String = "AddBackupUser"

        @JvmStatic
        fun getStartIntent(context: Context): Intent {
            val intent: Intent = Intent(context, AddBackupUserActivity::class.java)
            return intent
        }
    }
}
