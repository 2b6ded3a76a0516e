/*
 * Builds the launcher screen from activity_pager: a ViewPager whose adapter holds exactly one
 * page, a PageFragmentApps, and gonews, a click handler that starts NewsActivity.
 */
package com.dormefen.apps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher: a pager holding the Apps page, and a button that opens the news.
 */
public class PagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Pager positions start at 0 and page numbers at 1, so the single page, at
                // position 0, is created as page 1.
                return PageFragmentApps.newInstance(position + 1);
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
    }

    public void gonews(View v) {
        startActivity(new Intent(this, NewsActivity.class));
    }
}
