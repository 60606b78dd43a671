// Stand-in for the Google Maps fragment, a renderer that needs the Play services app, which can't
// run here: it draws nothing and hands its GoogleMap, which keeps what the app gives it, to the
// callback.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Calls back before returning, whereas the real MapFragment calls back later, once the map
        // is ready.
        callback.onMapReady(map);
    }
}
