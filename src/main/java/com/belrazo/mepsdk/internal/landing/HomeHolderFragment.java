/*
 * Empty fragment whose class marks the optional home tab slot in TabsProvider.
 */
package com.belrazo.mepsdk.internal.landing;

import androidx.fragment.app.Fragment;

public class HomeHolderFragment extends Fragment {

}
