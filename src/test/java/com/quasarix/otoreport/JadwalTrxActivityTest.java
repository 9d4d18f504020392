package com.quasarix.otoreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JadwalTrxActivityTest {

    @Test
    public void startsWithItsLayoutToolbarSheetAndMenuWithNoSession() {
        JadwalTrxActivity activity = Robolectric.buildActivity(JadwalTrxActivity.class).setup().get();

        assertNotNull(activity.getSupportActionBar());
        Toolbar toolbar = activity.findViewById(R.id.trx02_toolbar);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.oto_find_filter));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertNotNull(toolbar.getMenu().findItem(R.id.searchbtn).getActionView());
        assertEquals(0, ((ListView) activity.findViewById(R.id.listoto)).getCount());
    }
}
