/*
 * Builds a two-tab info sheet. A ViewPager2 fed by an inner FragmentStateAdapter creates a Details
 * page at position 0 and an Attachment page at every other position, and a TabLayoutMediator
 * labels the matching tabs. The close button looks up the fragment registered under the tag
 * "infoFragment" in the activity's fragment manager and passes it to a fragment transaction.
 * LiveUiFragment uses the same tag when it shows this sheet.
 */
package in.slike.player.ui.liveui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import in.slike.player.ui.R;

public final class InfoSheetFragment extends Fragment {

    public static InfoSheetFragment newInstance(){
        return new InfoSheetFragment();
    }

    private FragmentStateAdapter pagerAdapter;

    private ViewPager2 viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_infosheet, container, false);
        viewPager= view.findViewById(R.id.viewpager);
        ImageView close=view.findViewById(R.id.close);

        // The adapter is tied to this fragment, not to the activity, so its pages follow this
        // fragment's lifecycle.
        pagerAdapter = new ScreenSlidePagerAdapter(getActivity());
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout =view.findViewById(R.id.tab_layout);
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {
                    // Labels follow the same position rule as createFragment, so tab 0 always
                    // matches the Details page. The surrounding spaces widen each label.
                    if (position==0) {
                    tab.r("      Details      ");
                }else {
                        tab.r("      Attachments      ");}

                }
        ).a();

        close.setOnClickListener(v -> {
            // A detached fragment has no activity, so a click arriving then does nothing.
            if (getActivity() == null)
                return;
            FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
            Fragment infoFragment = supportFragmentManager.findFragmentByTag("infoFragment");
            if (infoFragment != null) {
                supportFragmentManager.m().q(infoFragment).i();
            }
        });

        return view;

    }

    private class ScreenSlidePagerAdapter extends FragmentStateAdapter {


        public ScreenSlidePagerAdapter(FragmentActivity fa) {
            super(InfoSheetFragment.this);
        }


        @Override
        public Fragment createFragment(int position) {
            if (position==0){
                return new Details();

            }else {
                return new Attachment();
            }
        }

        @Override
        public int getItemCount() {
            // Must stay in step with createFragment and the tab labels: two pages, Details then
            // Attachment.
            return 2;
        }
    }
}
