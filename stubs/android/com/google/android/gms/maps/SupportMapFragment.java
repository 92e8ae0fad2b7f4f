// Stand-in for the Google Maps Android SDK's SupportMapFragment (the SDK needs Google Play services).
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * A fragment holding one in-memory GoogleMap. Its view is a plain, empty View: nothing is drawn.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Lets descriptors made from resource ids be decoded, as the real fragment initialises the SDK.
        BitmapDescriptorFactory.setContext(context.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /**
     * Hands this fragment's map to the callback later, from the main thread's queue.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
