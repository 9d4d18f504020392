package com.quasarix.otoreport;

import app.home.HomeFragment;
import app.home.HomeFragment2;
import home.SessionViewModel;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;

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
        // Both homes stay alive while the other tab shows, so a server reply on its way still finds
        // its fragment. The pages change by their tabs only: the banners take the horizontal swipes.
        ViewPager2 pages = findViewById(R.id.home_pages);
        pages.setUserInputEnabled(false);
        pages.setOffscreenPageLimit(1);
        pages.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return 2;
            }

            @Override
            public Fragment createFragment(int index) {
                return index == 0 ? HomeFragment2.newInstance(index, memberCode) : HomeFragment.newInstance(index, memberCode);
            }
        });
        new TabLayoutMediator(findViewById(R.id.tabs), pages,
                (tab, index) -> tab.setText(index == 0 ? R.string.tab_home : R.string.tab_tools)).attach();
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
