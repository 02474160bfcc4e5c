package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the Maps SDK's SupportMapFragment (com.google.android.gms:play-services-maps),
 * which can't be had here: an AndroidX fragment whose view is a plain FrameLayout. It holds one
 * GoogleMap and hands it to each getMapAsync callback on the main looper once its view exists.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap googleMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        googleMap.handPending();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        googleMap.handOver(callback, getView() != null);
    }
}
