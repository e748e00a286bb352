/*
 * Runs the home screen as two child fragment slots: the top is chosen from the model's top content
 * mode, and the bottom from the selected grand prix. Phones select through a button that opens an
 * overlay list backed by SessionsAdapter; tablets and large screens use a GrandPrixSelector. Both
 * report an index where 0 means latest and n means list entry n-1. showTopFragment and
 * showBottomFragment keep one fragment per key, hiding the current one and adding or showing the
 * target in a transaction that is executed at once. A Handler rechecks the top mode 10 seconds
 * after creation and then every 60 seconds until onDestroyView.
 */
package com.sybelia.videopass;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.sybelia.videopass.data.SessionTimeline;
import com.sybelia.videopass.view.GrandPrixSelector;
import com.sybelia.videopass.view.HotFixRecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends Fragment
{
    /**
     * Only set on phones; the tablet layout uses GrandPrixSelector instead, so refreshGpSelector
     * checks this for null.
     */
    private SessionsAdapter gpAdapter;
    private Fragment topFragment;
    private Fragment bottomFragment;
    /**
     * Fragments are cached by key for the life of this HomeFragment, so each one is instantiated
     * at most once; later switches only hide and show it, and it keeps its state.
     */
    private HashMap<String, Fragment> topFragments = new HashMap<>();
    private HashMap<String, Fragment> bottomFragments = new HashMap<>();

    private Handler handler;
    /**
     * Last top content mode acted on. The timer compares it with TextUtils.equals, which also
     * catches changes to or from null.
     */
    private String category;

    public HomeFragment()
    {

    }

    /**
     * With a null mode, no top fragment is shown. "gplive" and "gplive_test" share the live
     * fragment, and any unknown mode falls back to TopOfSeason, like "mostviewed".
     */
    private void updateTopFragment()
    {
        if (this.category != null)
        {
            if (this.category.equals("mostviewed"))
            {
                this.showTopFragment("TopOfSeason");
            }
            else if (this.category.equals("gplive") || this.category.equals("gplive_test"))
            {
                this.showTopFragment("TopLive");
            }
            else if (this.category.equals("postgp"))
            {
                this.showTopFragment("TopPost");
            }
            else if (this.category.equals("pregp"))
            {
                this.showTopFragment("TopPre");
            }
            else
            {
                this.showTopFragment("TopOfSeason");
            }
        }
    }

    /**
     * On the first call, the target is added or shown. Later, nothing changes if the target is
     * already current, and an empty transaction is committed. Otherwise, the current fragment is
     * hidden and the target is added on first use or shown.
     */
    private void showTopFragment(String fragmentContext)
    {
        Fragment fragment = this.topFragments.get(fragmentContext);

        android.support.v4.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (this.topFragment == null)
        {
            if (fragment == null)
            {
                fragment = Fragment.instantiate(getActivity(), this.fragmentClassName(fragmentContext));
                this.topFragments.put(fragmentContext, fragment);
                ft.add(R.id.top_frame_layout, fragment, fragmentContext);
            }
            else
            {
                ft.show(fragment);
            }

            this.topFragment = fragment;
        }
        else if (this.topFragment != fragment)
        {
            if (this.topFragment != null)
            {
                ft.hide(this.topFragment);
            }

            if (fragment == null)
            {
                fragment = Fragment.instantiate(getActivity(), this.fragmentClassName(fragmentContext));
                this.topFragments.put(fragmentContext, fragment);
                ft.add(R.id.top_frame_layout, fragment, fragmentContext);
            }
            else
            {
                ft.show(fragment);
            }

            this.topFragment = fragment;
        }

        ft.commit();
        // Executing at once means the fragment is already added when callers act on it;
        // updateBottomFragment relies on the same order in showBottomFragment.
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Index 0 shows the latest videos. Any other index n selects list entry n-1; for example, 3
     * selects entry 2. That entry gets the sessions fragment while the server date is before its
     * end reference, and the finished-race fragment otherwise. If the list is not loaded, the
     * bottom slot does not change.
     */
    private void updateBottomFragment(int gpIndex)
    {
        if (gpIndex == 0)
        {
            this.showBottomFragment("BottomLatest");
        }
        else
        {
            // index 0 is the "latest" entry, grand prix entries follow it
            int index = gpIndex - 1;
            ArrayList<SessionTimeline> gpList = (ArrayList<SessionTimeline>) VideoPassModel.getInstance().getGrandPrixList();
            if (gpList != null)
            {
                SessionTimeline session = gpList.get(index);
                Date now = VideoPassModel.getInstance().getCurrentServerDate();
                if (now.before(session.getEndReference()))
                {
                    this.showBottomFragment("BottomSessions");
                    // The cast holds because showBottomFragment has just set bottomFragment to the
                    // fragment for this key.
                    BottomSessionsFragment sessions = (BottomSessionsFragment)this.bottomFragment;
                    sessions.selectGp(index);
                }
                else
                {
                    this.showBottomFragment("BottomFinished");
                    FinishedRaceFragment finished = (FinishedRaceFragment)this.bottomFragment;
                    finished.selectRace(index);
                }

            }
        }
    }

    private void showBottomFragment(String fragmentContext)
    {
        Fragment fragment = this.bottomFragments.get(fragmentContext);

        android.support.v4.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (this.bottomFragment == null)
        {
            if (fragment == null)
            {
                fragment = Fragment.instantiate(getActivity(), this.fragmentClassName(fragmentContext));
                this.bottomFragments.put(fragmentContext, fragment);
                ft.add(R.id.bottom_frame_layout, fragment, fragmentContext);
            }
            else
            {
                ft.show(fragment);
            }

            this.bottomFragment = fragment;
        }
        else if (this.bottomFragment != fragment)
        {
            if (this.bottomFragment != null)
            {
                ft.hide(this.bottomFragment);
            }

            if (fragment == null)
            {
                fragment = Fragment.instantiate(getActivity(), this.fragmentClassName(fragmentContext));
                this.bottomFragments.put(fragmentContext, fragment);
                ft.add(R.id.bottom_frame_layout, fragment, fragmentContext);
            }
            else
            {
                ft.show(fragment);
            }

            this.bottomFragment = fragment;
        }

        ft.commit();
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Maps slot keys to the class names given to Fragment.instantiate. Every key that
     * showTopFragment and showBottomFragment receive from this class is listed; any other key
     * returns an empty string.
     */
    private String fragmentClassName(String category)
    {
        if (category.equals("TopLive"))
        {
            return LiveGrandPrixFragment.class.getName();
        }
        else if (category.equals("TopOfSeason"))
        {
            return HomeOffSeasonFragment.class.getName();
        }
        else if (category.equals("TopPost"))
        {
            return PostGpFragment.class.getName();
        }
        else if (category.equals("TopPre"))
        {
            return PreGpFragment.class.getName();
        }
        else if (category.equals("BottomLatest"))
        {
            return BottomLatestFragment.class.getName();
        }
        else if (category.equals("BottomFinished"))
        {
            return FinishedRaceFragment.class.getName();
        }
        else if (category.equals("BottomSessions"))
        {
            return BottomSessionsFragment.class.getName();
        }
        else
        {
            return "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        // The mode is read before updateTopFragment, so the top slot is filled as the view is
        // created; the timer handles later changes.
        this.category = VideoPassModel.getInstance().getTopContentMode();
        this.updateTopFragment();

        // On phones, the selector button first reads "latest" and opens the overlay. A click on
        // the overlay hides it again. The adapter receives both the button and the overlay.
        if (!AppUtils.isTablet(this.getActivity()) && !AppUtils.isLargeScreen(this.getActivity()))
        {
            View provisionalLabel = v.findViewById(R.id.provisional_calendar_label);
            boolean isProvisional = VideoPassModel.getInstance().isCalendarProvisional();
            provisionalLabel.setVisibility(isProvisional ? View.VISIBLE : View.GONE);

            Button gpSelector = (Button)v.findViewById(R.id.gp_phone_selector);
            gpSelector.setText(getActivity().getResources().getString(R.string.latest));
            gpSelector.setOnClickListener(new ShowOverlayListener());

            View selectorOverlay = v.findViewById(R.id.gp_selector_overlay);
            selectorOverlay.setOnClickListener(new HideOverlayListener());
            selectorOverlay.setVisibility(View.GONE);

            HotFixRecyclerView recycler = (HotFixRecyclerView) v.findViewById(R.id.events_list);

            LinearLayoutManager llm = new LinearLayoutManager(this.getActivity());
            recycler.setLayoutManager(llm);

            ArrayList<SessionTimeline> grandPrixList = (ArrayList<SessionTimeline>) VideoPassModel.getInstance().getGrandPrixList();
            this.gpAdapter = new SessionsAdapter(grandPrixList, R.layout.list_item_gp_selector, gpSelector, (FrameLayout) selectorOverlay);
            this.gpAdapter.setOnSessionSelectedListener(new GrandPrixSelectListener());
            recycler.setAdapter(this.gpAdapter);
        }
        else
        {
            GrandPrixSelector gpSelector = (GrandPrixSelector)v.findViewById(R.id.gp_new_selector);
            gpSelector.setShowLatest(true);

            boolean isProvisional = VideoPassModel.getInstance().isCalendarProvisional();
            gpSelector.setCalendarProvisional(isProvisional);

            gpSelector.setOnGpChangedListener(new GrandPrixChangedListener());
        }

        // The latest fragment is shown here, and refreshGpSelector below asks for index 0 again;
        // that second call finds it already current and commits an empty transaction.
        this.showBottomFragment("BottomLatest");

        this.refreshGpSelector(v);

        this.handler = new Handler();
        // The first check runs after 10 seconds, then every 60 seconds while the handler field is
        // non-null. The top fragment is switched only when the mode string has changed.
        this.handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                String category = VideoPassModel.getInstance().getTopContentMode();

                if (!TextUtils.equals(HomeFragment.this.category, category))
                {
                    HomeFragment.this.category = category;
                    HomeFragment.this.updateTopFragment();
                }

                if (HomeFragment.this.handler != null)
                {
                    HomeFragment.this.handler.postDelayed(this, 60 * 1000);
                }
            }
        }, 10 * 1000);


        return v;
    }

    /**
     * Resets selection to the latest entry on both layouts and shows the latest bottom fragment.
     * On phones, it resets the button text and the adapter's selected position 0. On tablets, it
     * passes the current grand prix list to the selector and selects index 0 with false.
     */
    public void refreshGpSelector(View v)
    {
        List<SessionTimeline> grandPrixList = VideoPassModel.getInstance().getGrandPrixList();

        if (!AppUtils.isTablet(this.getActivity()) && !AppUtils.isLargeScreen(this.getActivity()))
        {
            Button gpSelector = (Button)v.findViewById(R.id.gp_phone_selector);
            gpSelector.setText(getString(R.string.latest));

            if (this.gpAdapter != null)
            {
                this.gpAdapter.setSelectedPosition(0);
                this.gpAdapter.refreshItem(0);
            }

            this.updateBottomFragment(0);
        }
        else
        {
            GrandPrixSelector gpSelector = (GrandPrixSelector)v.findViewById(R.id.gp_new_selector);

            gpSelector.setGrandPrixList(grandPrixList);
            gpSelector.selectGrandPrix(0, false);

            this.updateBottomFragment(0);
        }


    }

    @Override
    public void onDestroyView()
    {
        // Only the tablet and large-screen layout has the GrandPrixSelector, so it is paused there
        // alone before the handler is stopped.
        if (AppUtils.isTablet(this.getActivity()) || AppUtils.isLargeScreen(this.getActivity()))
        {
           View root = this.getView();
            if (root != null)
            {
                GrandPrixSelector gpSelector = (GrandPrixSelector) root.findViewById(R.id.gp_new_selector);
                gpSelector.pause();
            }
        }

        if (this.handler != null)
        {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        super.onDestroyView();
    }

    private class ShowOverlayListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Shows the overlay that holds the grand prix list; the overlay's own click listener
            // hides it.
            getView().findViewById(R.id.gp_selector_overlay).setVisibility(View.VISIBLE);
        }
    }

    private class HideOverlayListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            getView().findViewById(R.id.gp_selector_overlay).setVisibility(View.GONE);
        }
    }

    /**
     * Both selection listeners pass the index on unchanged; updateBottomFragment handles the shift
     * that makes 0 mean latest.
     */
    private class GrandPrixSelectListener implements SessionsAdapter.OnSessionSelectedListener
    {
        @Override
        public void onSelected(int index)
        {
            updateBottomFragment(index);
        }
    }

    private class GrandPrixChangedListener implements GrandPrixSelector.OnGpChangedListener
    {
        @Override
        public void onGpChanged(int index)
        {
            updateBottomFragment(index);
        }
    }
}
