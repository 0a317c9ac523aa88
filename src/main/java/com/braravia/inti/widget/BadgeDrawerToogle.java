package com.braravia.inti.widget;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drawer toggle of the dashboard toolbar. It carries a BadgeDrawerArrowDrawable (given with
 * setDrawerArrowDrawable) and is meant to be subclassed to react when the drawer opens or closes.
 */
public class BadgeDrawerToogle extends ActionBarDrawerToggle {

    public BadgeDrawerToogle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                             int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    }
}
