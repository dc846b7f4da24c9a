package com.belrazo.binder.ui.meet;

/**
 * The meet's sharing area (file presenting, screen share or co-browse) with its annotation
 * toolbar; all of it is AbsLiveSharingFragment's.
 */
public class LiveSharingFragment extends AbsLiveSharingFragment {
}
