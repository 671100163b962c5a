/*
 * Lists the events saved under fourthList that are not yet recorded in the database, all set up in
 * onCreateView. The JSON list is read from the eventList preferences first. Only if it holds
 * events is the design parsed, the background colored, and each event dropped whose code appears
 * among the ids DbHelper returns for error_event or cpi_result. Survivors feed an OhcChargeAdapter
 * in a two-column grid or a vertical list chosen by the design; a missing or empty list returns
 * the bare layout.
 */
package com.zalnomex.ohccharge.fragment;

import static android.content.Context.MODE_PRIVATE;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnomex.ohccharge.DbHelper;
import com.zalnomex.ohccharge.DesignData;
import com.zalnomex.ohccharge.EventData;
import com.zalnomex.ohccharge.OhcChargeAdapter;
import com.zalnomex.ohccharge.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FourthFragment extends Fragment {

    private LinearLayoutManager layoutManager;
    private DividerItemDecoration dividerDecoration;
    private OhcChargeAdapter adapter;
    /**
     * Field that survives view recreation; it is cleared before each refill and passed to the
     * adapter itself.
     */
    List<EventData> events = new ArrayList<>();
    ArrayList<String> errorIds = new ArrayList<>();
    ArrayList<String> resultIds = new ArrayList<>();
    RecyclerView recyclerView;
    SharedPreferences eventPrefs;
    SharedPreferences designPrefs;
    DbHelper dbHelper;
    DesignData designData;

    @Override
    public void onCreate(
            @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_event_list, container, false);

        Gson gson = new Gson();
        eventPrefs = getContext().getSharedPreferences("eventList", MODE_PRIVATE);
        designPrefs = getContext().getSharedPreferences("design", MODE_PRIVATE);
        dbHelper = new DbHelper(getContext());
        String json = eventPrefs.getString("fourthList", "");
        // Captures ArrayList<EventData> as a runtime type, so Gson can build EventData elements
        // despite erasure.
        Type type = new TypeToken<ArrayList<EventData>>() {
        }.getType();
        List<EventData> storedEvents = gson.fromJson(json, type);
        // An absent key gives the empty default, which Gson parses to null. Both that case and an
        // empty array return the layout without reading the design prefs.
        if (storedEvents == null || storedEvents.size() == 0) {
            return fragmentView;
        } else {
            designData = gson.fromJson(designPrefs.getString("design", ""), DesignData.class);
            recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recycler_view);
            recyclerView.setBackgroundColor(Color.parseColor(designData.backgroundColor + ""));
            errorIds = dbHelper.queryEventIds("error_event");
            resultIds = dbHelper.queryEventIds("cpi_result");

            // Keep only events not yet recorded as errors or results
            events.clear();
            // Event codes must be non-null, as equals is called on them. With codes X, Y, Z, error
            // ids [Z] and result ids [X], events becomes [Y].
            for (int i = 0; i < storedEvents.size(); i++) {
                // Only whether matches is zero matters, so matching several ids or appearing in both
                // tables counts the same as one match.
                int matches = 0;
                for (int j = 0; j < errorIds.size(); j++) {
                    if (storedEvents.get(i).code.equals(errorIds.get(j))) {
                        matches++;
                    }
                }
                for (int k = 0; k < resultIds.size(); k++) {
                    if (storedEvents.get(i).code.equals(resultIds.get(k))) {
                        matches++;
                    }
                }
                if (matches == 0) {
                    events.add(storedEvents.get(i));
                }
            }

            // The grid wins if either layoutType or viewType is grid; otherwise dividerWidth must
            // parse as a float.
            if (designData.layoutType.equals("grid") || designData.viewType.equals("grid")) {
                // This local hides the field of the same name, leaving that field null when the
                // grid is used.
                GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 2);

                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The adapter field is assigned below before setAdapter, so it is set when
                        // layout asks for spans. Types 8 and 9 span both columns and all others
                        // span one, so types 1, 1, 8 make a pair, then a full-width row.
                        switch (adapter.getItemViewType(position)) {
                            case 8:
                            case 9:
                                return 2;
                            default:
                                return 1;
                        }
                    }
                });

                recyclerView.setLayoutManager(layoutManager);
            } else {
                float w = Float.parseFloat(designData.dividerWidth);
                layoutManager = new LinearLayoutManager(recyclerView.getContext());
                // Only an exact zero width adds the divider drawable.
                if (w == 0) {
                    dividerDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
                    dividerDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
                    recyclerView.addItemDecoration(dividerDecoration);
                }
                recyclerView.setLayoutManager(layoutManager);
            }
            // Gets the filtered list itself, the design, the context and a Glide request manager
            // made from that context.
            adapter = new OhcChargeAdapter(events, designData, getContext(), Glide.with(getContext()));
            recyclerView.setAdapter(adapter);

            return fragmentView;
        }
    }
}
