package com.sybelia.videopass;

import android.support.v4.app.Fragment;

/**
 * The "MyPendingList" section, which no menu button opens yet.
 */
public class MyPendingListFragment extends Fragment {
}
