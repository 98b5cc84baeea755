package com.zenlenor.radiomars.fragments;

import android.support.v4.app.Fragment;

/**
 * Screen for posting new content.
 */
public class NewContentFragment extends Fragment {
}
