/*
 * Runs the main screen: a drawer, a toolbar and a container. The video pages fragment is placed in
 * the container at creation, and the private, SD card or stream fragment is stacked over it
 * through the back stack. Each drawer choice pops any stacked page, then sets the toolbar title,
 * the floating button and the options menu; updateMenu picks the visible menu items by a mode
 * number. The back key closes the drawer, lets the SD card page go up, pops a stacked page, or
 * opens an exit dialog leading to confirmExit, which asks AdManager for an ad before ending the
 * process.
 */
package com.talrotra.videoplayer.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videoplayer.diamond.R;
import com.talrotra.videoplayer.database.VideoLauncher;
import com.talrotra.videoplayer.fragment.PrivateVideosFragment;
import com.talrotra.videoplayer.fragment.SdCardFragment;
import com.talrotra.videoplayer.fragment.StreamFragment;
import com.talrotra.videoplayer.fragment.VideoPagesFragment;
import com.talrotra.videoplayer.widget.MessageDialog;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;
    private Menu menu;
    private FloatingActionButton fab;

    private FragmentManager fragmentManager;
    private VideoPagesFragment contentFragment;

    /**
     * These tags name fragments in the manager and also pick the toolbar title in showFragment;
     * the private and SD card tags are how menu actions and back handling find stacked pages.
     */
    private final String tagVideo = "VIDEO";
    private final String tagPrivate = "PRIVATE";
    private final String tagStream = "STREAM";
    private final String tagSdcard = "SDCARD";

    /**
     * Set once the video fragment is shown; confirmExit tries an ad only while it is non-null and
     * reuses it as the exiting overlay.
     */
    private View lotteryLayout;

    private void showFragment(Fragment fragment, String tag, boolean reset) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // reset adds the page on top of the container and records it on the back stack, so a back
        // press or popBackStack removes it; otherwise the container's content is replaced with no
        // back entry.
        if (reset) {
            ft.add(R.id.fragment_container, fragment, tag);
            ft.addToBackStack(tag);
        } else {
            ft.replace(R.id.fragment_container, fragment, tag);
        }

        // Any tag but the three drawer pages, tagVideo included, gets the main title.
        if (tag.equals(tagPrivate)) {
            toolbar.setTitle(R.string.nav_private);
        } else if (tag.equals(tagStream)) {
            toolbar.setTitle(R.string.nav_stream);
        } else if (tag.equals(tagSdcard)) {
            toolbar.setTitle(R.string.nav_sdcard);
        } else {
            toolbar.setTitle(R.string.main_title);
        }
        // Allows committing after state is saved, at the cost of the change being lost if the
        // activity is restored.
        ft.commitAllowingStateLoss();
    }

    private void search(String query) {
        if (contentFragment != null) {
            contentFragment.search(query);
        }
    }

    private void showVideoFragment() {
        // One video fragment is kept and reused, since search, scan, reload and history calls all
        // go to this field.
        if (contentFragment == null)
            contentFragment = new VideoPagesFragment();
        showFragment(contentFragment, tagVideo, false);

        lotteryLayout = findViewById(R.id.lottery_layout);
    }

    private void confirmExit() {
        // Without the overlay view no ad is requested and the app ends at once.
        if (lotteryLayout != null) {
            // Passing true clears the interval, so a loaded ad shows on every exit attempt.
            AdManager.showAd(this, true, new AdManager.AdCallback() {
                @Override
                public void onResult(int resultCode) {
                    // 10001 means nothing was shown, and the app ends now; 10000 comes after the
                    // ad closes, and then the overlay text is set and shown for 1500 ms before
                    // ending.
                    if (resultCode == 10001) {
                        finishApp();
                    } else {
                        if (lotteryLayout != null) {
                            ((TextView) lotteryLayout.findViewById(R.id.loading_text)).setText(R.string.exiting);
                            lotteryLayout.setVisibility(View.VISIBLE);
                            lotteryLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finishApp();
                                }
                            }, 1500);
                        }
                    }
                }
            });
        } else {
            finishApp();
        }
    }

    private void finishApp() {
        finish();
        // finish() closes the activity, then the process itself is ended, so pending callbacks do
        // not continue.
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void onFabClick() {
        if (contentFragment != null) {
            contentFragment.startScan();
        }
    }

    /**
     * The GO button dismisses and opens the market page for the package named below; CANCEL only
     * dismisses.
     */
    public void showVipDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(MainActivity.this);
        builder.setTitle("Remove ADs");
        builder.setMessage("To be a premium user, you should download Video Player Premium, which is an AD free version of this app.");
        builder.setPositiveButton("GO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                VideoLauncher.openMarket(MainActivity.this, "com.video.player.premium");
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Last mode given to updateMenu; read only by its switch.
     */
    private int mode = 0;

    /**
     * Each call first collapses an open search, then hides all five mode items and shows one set.
     * Mode 0 or any unknown mode shows vip, 1 shows search, 2 shows delete, and 3 shows both
     * password items plus vip. With vipaccount false all five stay hidden.
     */
    public void updateMenu(int modeChanged, boolean vipaccount) {
        mode = modeChanged;

        if (searchExpanded) {
            toolbar.collapseActionView();
        }
        // menu is null until onCreateOptionsMenu runs, so earlier calls only record the mode.
        if (menu != null) {
            menu.findItem(R.id.action_vip).setVisible(false);
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_delete).setVisible(false);
            menu.findItem(R.id.action_change_password).setVisible(false);
            menu.findItem(R.id.action_forget_password).setVisible(false);
            if (vipaccount) {
                switch (mode) {
                    case 0:
                    default:
                        menu.findItem(R.id.action_vip).setVisible(true);
                        break;
                    case 1:
                        menu.findItem(R.id.action_search).setVisible(true);
                        break;
                    case 2:
                        menu.findItem(R.id.action_delete).setVisible(true);
                        break;
                    case 3:
                        menu.findItem(R.id.action_change_password).setVisible(true);
                        menu.findItem(R.id.action_forget_password).setVisible(true);
                        menu.findItem(R.id.action_vip).setVisible(true);
                        break;
                }
            }
        }
    }

    public void setFabVisible(boolean visible) {
        if (contentFragment != null) {
            if (visible) {
                if (!fab.isShown()) {
                    // The button is shown only when the folders page is not on top and no page is
                    // stacked; hiding has no such conditions.
                    if (!contentFragment.isFoldersPageAtTop()
                            && fragmentManager.getBackStackEntryCount() == 0) {
                        fab.show();
                    }
                }
            } else {
                if (fab.isShown()) {
                    fab.hide();
                }
            }
        }
    }

    /**
     * This and reloadContent do nothing until the video fragment exists.
     */
    public void notifyContentChanged() {
        if (contentFragment != null) {
            contentFragment.reloadLists();
        }
    }

    public void reloadContent() {
        if (contentFragment != null) {
            contentFragment.loadHistory();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initialized = true;

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Hidden at start; setFabVisible decides later when it may appear.
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFabClick();
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        // The toggle links the toolbar's drawer icon to the drawer, and syncState draws the icon
        // for the current open state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The video fragment goes in before fragmentManager is assigned, which works because
        // showFragment fetches the manager itself; the field must be set before any back or drawer
        // handling uses it.
        showVideoFragment();

        fragmentManager = getSupportFragmentManager();
        // Starts the first ad load only if no ad unit id is set yet.
        AdManager.preload(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.main, menu);
        // Mode 0 is applied here because only now does the menu exist for updateMenu to change.
        updateMenu(0, true);
        MenuItem menuItemSearch = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItemSearch);
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // false leaves submit to the search view; filtering already happens on each
                    // text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    search(newText);
                    return false;
                }
            });

            MenuItemCompat.setOnActionExpandListener(menuItemSearch, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    searchExpanded = true;
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    searchExpanded = false;
                    // An empty query clears the filter when the search view closes.
                    search("");
                    return true;
                }
            });

        }
        return true;
    }

    /**
     * Set by the expand listener so updateMenu knows when to collapse the search view.
     */
    private boolean searchExpanded = false;
    private boolean initialized = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // Order matters: an open drawer takes the back press first, then a stacked page, and
            // only then does the exit dialog appear.
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    // With nothing stacked and the video fragment reporting its folders page on
                    // top, the press is consumed with no further action here.
                    if (contentFragment != null && contentFragment.isFoldersPageAtTop()) {
                        return true;
                    }
                } else if (fragmentManager.getBackStackEntryCount() == 1) {
                    if (fragmentManager.findFragmentByTag(tagSdcard) != null
                            && ((SdCardFragment) fragmentManager.findFragmentByTag(tagSdcard)).goUp()) {
                        return true;
                    }
                    fragmentManager.popBackStack();
                    toolbar.setTitle(R.string.main_title);
                    fab.setVisibility(View.VISIBLE);
                    updateMenu(0, true);
                    return true;
                }

                // nothing left to go back to: ask before exiting
                exit.dialog.ExitDialog.show(this, true,
                        new exit.dialog.DialogCallback() {
                            // Both dialog callbacks run confirmExit, so either button proceeds to
                            // the exit path.
                            @Override
                            public void onClick(Dialog dialog) {
                                confirmExit();
                            }
                        },
                        new exit.dialog.DialogCallback() {
                            @Override
                            public void onClick(Dialog dialog) {
                                confirmExit();
                            }
                        }, null);
            }
            // Every back press is consumed here, even when it only closed the drawer.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.e("DEBUG", "aaaa: "+id);
        if (id == R.id.nav_video) {
            Log.e("DEBUG", "11111111111");
            // Popping first keeps at most one drawer page over the video fragment; the pop is
            // queued before the following add, so they run in that order.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
            Log.e("DEBUG", "2222222222");
            // Popping alone returns to the video fragment, which stays in the container under
            // stacked pages.
            fab.setVisibility(View.VISIBLE);
            toolbar.setTitle(R.string.main_title);
            updateMenu(0, true);
        } else if (id == R.id.nav_private) {
            Log.e("DEBUG", "3333333333");
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
            Log.e("DEBUG", "4444444444");
            showFragment(new PrivateVideosFragment(), tagPrivate, true);
            fab.setVisibility(View.GONE);
            // Mode 3 shows the password items used by the private page.
            updateMenu(3, true);
        } else if (id == R.id.nav_sdcard) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
            showFragment(new SdCardFragment(), tagSdcard, true);
            fab.setVisibility(View.GONE);
            updateMenu(0, true);
        } else if (id == R.id.nav_stream) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
            showFragment(new StreamFragment(), tagStream, true);
            fab.setVisibility(View.GONE);
            updateMenu(0, true);
        } else if (id == R.id.nav_share) {
            VideoLauncher.shareApp(this);
        } else if (id == R.id.nav_vip) {
            showVipDialog();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_vip) {
            showVipDialog();
        } else if (id == R.id.action_change_password) {
            // Password change goes to the stacked private page only while it is present.
            if (fragmentManager.findFragmentByTag(tagPrivate) != null) {
                PrivateVideosFragment fragment = (PrivateVideosFragment) fragmentManager.findFragmentByTag(tagPrivate);
                fragment.startChangePassword();
            }
        } else if (id == R.id.action_delete) {
            if (contentFragment != null) {
                contentFragment.clearRecentHistory();
            }
        } else if (id == R.id.action_forget_password) {
            // No reset is done here; the user only sees a message.
            Snackbar.make(fab, "Please reinstall this app to reset password.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // History reloads on each resume, so the list is refreshed every time the activity returns
        // to the foreground.
        reloadContent();
    }
}
