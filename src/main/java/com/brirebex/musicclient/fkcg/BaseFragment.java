package com.brirebex.musicclient.fkcg;

import android.support.v4.app.Fragment;

import com.brirebex.musicclient.api.MusicTrack;

/**
 * A page of the track screen; it shows the track handed to loadData.
 */
public abstract class BaseFragment extends Fragment {
	public abstract void loadData(MusicTrack track);
}
