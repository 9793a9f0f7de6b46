/*
 * The pager has three pages: settings at 0, then two SecondFragmentOptions pages. The delete
 * dialog is given the page-1 fragment and the cube type stored under "ScrambleType". timesFragment
 * is captured in instantiateItem, not in getItem, so it is also set when the fragment manager
 * restores pages. A MyDialog that survives re-creation is found by its tag and pointed at the new
 * fragment.
 */
package com.braletro.lolix.rubiccubezone;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Options screen: a pager with the settings, the times records and the duel records, and a
 * button that erases records through MyDialog.
 */
public class Options extends FragmentActivity {

    /**
     * Set only in instantiateItem for position 1; it stays null until the pager creates that page.
     */
    private SecondFragmentOptions timesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //set fullscreen

        ViewPager viewPager = (ViewPager) findViewById(R.id.optionsPager);
        viewPager.setAdapter(new OptionsPagerAdapter(getSupportFragmentManager()));
    }

    public void openDeleteDialog(View v) {
        MyDialog dialog = new MyDialog();
        dialog.setFragment(timesFragment);
        // Falls back to "3x3x3" when no cube type has been stored.
        dialog.setCubeType(getSharedPreferences(Tools.MyPREFERENCES, Context.MODE_PRIVATE).getString("ScrambleType", "3x3x3"));
        // The tag "MyDialog" is the one instantiateItem looks up, through the same framework
        // fragment manager.
        dialog.show(getFragmentManager(), "MyDialog");
    }

    private class OptionsPagerAdapter extends FragmentPagerAdapter {

        public OptionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return FirstFragmentOptions.newInstance("FirstFragment, Instance 1");
                case 1:
                    return SecondFragmentOptions.newInstance("SecondFragment, Instance 1");
                default:
                    // With getCount() at 3, this branch serves only position 2.
                    return SecondFragmentOptions.newInstance("SecondFragment, Instance 2");
            }
        }

        // Also called for fragments the manager restored, which getItem never sees.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment the manager already holds for this position, and
            // calls getItem only when there is none.
            Object fragment = super.instantiateItem(container, position);
            if (position == 1) {
                timesFragment = (SecondFragmentOptions) fragment;
                MyDialog dialog = (MyDialog) getFragmentManager().findFragmentByTag("MyDialog");
                if (dialog != null) {
                    dialog.setFragment(timesFragment);  // a dialog kept across a rotation
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixes the positions at 0, 1 and 2.
            return 3;
        }
    }
}
