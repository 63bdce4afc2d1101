// Stand-in for Google Maps' SupportMapFragment (play-services-maps), not the real library: a plain fragment whose
// view holds no map tiles, only the my-location button (tagged "GoogleMapMyLocationButton" as on the real map). It
// hands getMapAsync callers one stand-in GoogleMap once its view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private boolean ready;

    public static SupportMapFragment newInstance() { return new SupportMapFragment(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        ImageView myLocation = new ImageView(inflater.getContext());
        myLocation.setTag("GoogleMapMyLocationButton");
        myLocation.setImageResource(android.R.drawable.ic_menu_mylocation);
        root.addView(myLocation, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ready = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnMapReadyCallback c : new ArrayList<>(pending)) c.onMapReady(map);
            pending.clear();
        });
    }

    /** Calls back on the main thread once the view exists (at once, posted, if it already does). */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (ready) new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        else pending.add(callback);
    }
}
