/*
 * Stand-in for DuoNavigationDrawer's DuoDrawerToggle. Ties a support Toolbar's navigation button
 * to a DuoDrawerLayout: with the indicator enabled the button shows a drawer icon (hamburger,
 * arrow while open) and a tap toggles the drawer; with it disabled the toolbar keeps the icon it
 * had when the toggle was made (the app's back arrow). Register it with
 * DuoDrawerLayout.setDrawerListener to have onDrawerOpened/onDrawerClosed called.
 */
package nl.psdcompany.duonavigationdrawer.widgets;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;

public class DuoDrawerToggle implements DuoDrawerLayout.DrawerListener {
    private final DuoDrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openRes;
    private final int closeRes;
    private final Drawable homeIcon;
    private final DrawerArrowDrawable drawerIcon;
    private boolean indicatorEnabled = true;

    public DuoDrawerToggle(Activity activity, DuoDrawerLayout drawerLayout, Toolbar toolbar,
                           int openRes, int closeRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openRes = openRes;
        this.closeRes = closeRes;
        this.homeIcon = toolbar.getNavigationIcon();
        float dp = activity.getResources().getDisplayMetrics().density;
        drawerIcon = new DrawerArrowDrawable(toolbar.getContext());
        drawerIcon.setColor(Color.WHITE);
        drawerIcon.setBarLength(18 * dp);
        drawerIcon.setBarThickness(2 * dp);
        drawerIcon.setGapSize(3 * dp);
        toolbar.setNavigationOnClickListener(v -> {
            if (indicatorEnabled) toggle();
        });
    }

    private void toggle() {
        if (drawerLayout.isDrawerOpen()) drawerLayout.closeDrawer();
        else drawerLayout.openDrawer();
    }

    /** Puts the icon matching the indicator flag and the drawer state on the toolbar. */
    public void syncState() {
        if (indicatorEnabled) {
            boolean open = drawerLayout.isDrawerOpen();
            drawerIcon.setProgress(open ? 1f : 0f);
            toolbar.setNavigationIcon(drawerIcon);
            toolbar.setNavigationContentDescription(open ? closeRes : openRes);
        } else {
            toolbar.setNavigationIcon(homeIcon);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    public boolean isDrawerIndicatorEnabled() {
        return indicatorEnabled;
    }

    /** Same as isDrawerIndicatorEnabled; lets Kotlin write `drawerIndicatorEnabled = ...` too. */
    public boolean getDrawerIndicatorEnabled() {
        return indicatorEnabled;
    }

    public void setDrawerIndicatorEnabled(boolean enabled) {
        indicatorEnabled = enabled;
        syncState();
    }

    /** Toggles the drawer for the home item while the indicator is enabled. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home && indicatorEnabled) {
            toggle();
            return true;
        }
        return false;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }
}
