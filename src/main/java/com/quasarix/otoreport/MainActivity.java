package com.quasarix.otoreport;

import app.home.HomeFragment;
import app.home.HomeFragment2;
import home.SessionViewModel;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;

/**
 * The launcher: the home in two tabs, HomeFragment2 and HomeFragment, for the stored member.
 * Started with keluar=true it closes at once; with logout=true it clears the stored session first.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("keluar", false)) {
            finish();
            return;
        }
        SessionViewModel session = new ViewModelProvider(this).get(SessionViewModel.class);
        if (getIntent().getBooleanExtra("logout", false)) session.clear();
        setContentView(R.layout.activity_main);

        String memberCode = session.sessionData().getValue().getMemberCode();
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.home_container, index == 0
                                ? HomeFragment2.newInstance(index, memberCode)
                                : HomeFragment.newInstance(index, memberCode))
                        .commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Adding the first tab selects it, which shows HomeFragment2.
        tabs.addTab(tabs.newTab().setText(R.string.tab_home));
        tabs.addTab(tabs.newTab().setText(R.string.tab_tools));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.jadwal) {
            Intent intent = new Intent(this, JadwalTrxActivity.class);
            intent.putExtra("back", "main");
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
