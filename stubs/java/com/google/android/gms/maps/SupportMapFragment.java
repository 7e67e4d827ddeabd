// Stand-in for Google Maps (play-services-maps, whose map needs Google Play services that
// Robolectric lacks). The fragment shows a plain rendering of its GoogleMap: one line per marker
// ("title: snippet"; a tap on it is a tap on the marker's info window) and one per circle, redrawn
// on every change. getMapAsync hands the map to the
// callback once the fragment's view exists, on the main thread.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(this::render);
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private LinearLayout canvas;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        canvas = new LinearLayout(inflater.getContext());
        canvas.setOrientation(LinearLayout.VERTICAL);
        render();
        return canvas;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : callbacks) deliver(callback);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (canvas == null) pending.add(callback);
        else deliver(callback);
    }

    private void deliver(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    private void render() {
        if (canvas == null) return;
        canvas.removeAllViews();
        for (Marker marker : map.markers) {
            TextView line = new TextView(canvas.getContext());
            String snippet = marker.getSnippet();
            line.setText(marker.getTitle() + (snippet == null || snippet.isEmpty() ? "" : ": " + snippet));
            line.setOnClickListener(v -> {
                if (map.infoWindowClickListener != null) map.infoWindowClickListener.onInfoWindowClick(marker);
            });
            canvas.addView(line);
        }
        for (Circle circle : map.circles) {
            TextView line = new TextView(canvas.getContext());
            line.setText("circle " + circle.getRadius() + " m around " + circle.getCenter());
            canvas.addView(line);
        }
    }
}
