/*
 * Supplies the two pages of the main pager, both CardHolderFragment instances told apart by the
 * tab ID 0 or 1 passed to setMyTabID, plus each tab's icon. Each fragment is created on first
 * request and cached in a public field, so later getItem calls for that position return the same
 * instance.
 */
package com.zenvetia.bcr.worldcard.interfaces.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderFragment;
import com.zenvetia.bcr.worldcard.salesforce.R;

public class MainFragmentPagerAdapter extends FragmentStatePagerAdapter {

    public static int[] mTabIconIDs = {R.drawable.selector_uploaded_contacts_tab, R.drawable.selector_unuploaded_contacts_tab};

    public CardHolderFragment mUploadedFragment = null;
    public CardHolderFragment mUnuploadedFragment = null;

    public MainFragmentPagerAdapter(final FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(final int position) {
        switch (position) {
            case 0:
                if (this.mUploadedFragment == null) {
                    this.mUploadedFragment = CardHolderFragment.newInstance();
                    this.mUploadedFragment.setMyTabID(0);
                }

                return this.mUploadedFragment;
            case 1:
                if (this.mUnuploadedFragment == null) {
                    this.mUnuploadedFragment = CardHolderFragment.newInstance();
                    this.mUnuploadedFragment.setMyTabID(1);
                }

                return this.mUnuploadedFragment;
            default:
                return null;
        }
    }

    @Override
    public int getItemPosition(final Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, and
        // getItem then hands back the cached instance.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 2;
    }

    public int getTabIconID(final int position) {
        // Index order matches getItem, so 0 is the uploaded tab; any position other than 0 or 1
        // throws ArrayIndexOutOfBoundsException.
        return mTabIconIDs[position];
    }
}
