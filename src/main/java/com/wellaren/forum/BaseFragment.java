package com.wellaren.forum;

import android.support.v4.app.Fragment;

/** The base of the forum's fragments. */
public abstract class BaseFragment extends Fragment {
}
