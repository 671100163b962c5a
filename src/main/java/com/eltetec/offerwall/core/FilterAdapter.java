/*
 * Adapter for the search dialog's filter lists that keeps its own selection. Each bound row shows
 * the item's label. A tap stores that row's position and redraws the list so the highlight moves;
 * the choice is read back through getSelectedPosition.
 */
package com.eltetec.offerwall.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.eltetec.offerwall.R;

import java.util.List;

/**
 * Rows of one list of the ticket search dialog (DateFilter or ConditionFilter); a tap selects the
 * row, and the selected row is drawn in the theme colour.
 */
public class FilterAdapter<T> extends BaseAdapter {
    private final Context context;
    private final OfferData offerData;
    private final List<T> items;
    /**
     * Position of the highlighted row; a value outside 0..count-1 highlights no row.
     */
    private int selectedPosition;

    public FilterAdapter(Context context, OfferData offerData, List<T> items, int selectedPosition) {
        this.context = context;
        this.offerData = offerData;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private String labelOf(T item) {
        if (item instanceof DateFilter) {
            return ((DateFilter) item).getLabel();
        } else if (item instanceof ConditionFilter) {
            return ((ConditionFilter) item).getLabel();
        }
        // Any other type shows its toString, and a null item shows "null".
        return String.valueOf(item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.eltetec_list_item_ticket_serach_dialog, parent, false);
        TextView text = view.findViewById(R.id.eltetec_condition);
        text.setText(labelOf(getItem(position)));
        boolean selected = position == selectedPosition;
        // Selected state and colour are set on every bind because a recycled view may still carry
        // the previous row's state.
        text.setSelected(selected);
        text.setTextColor(selected ? OfferwallUtils.getThemeColorOrDefault(offerData)
                : ContextCompat.getColor(context, R.color.eltetec_black));
        // The listener is replaced on each bind so a reused view captures the position it now
        // shows.
        view.setOnClickListener(v -> {
            selectedPosition = position;
            // Redraws all rows so the previously selected one turns black again.
            notifyDataSetChanged();
        });
        return view;
    }
}
