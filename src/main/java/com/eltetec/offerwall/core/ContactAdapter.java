/*
 * List adapter for the contact dialog that shows one text row per ContactApp, filled with its app
 * name. When no list is given, it builds its own from the five contact type strings, in the order
 * of CONTACT_TYPES, each as a name-only entry.
 */
package com.eltetec.offerwall.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltetec.offerwall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the contact dialog: the given offers, or, when there are none (null), the contact types
 * as name-only entries.
 */
public class ContactAdapter extends BaseAdapter {
    private static final int[] CONTACT_TYPES = {
            R.string.eltetec_offerwall_contact_type2, R.string.eltetec_offerwall_contact_type3,
            R.string.eltetec_offerwall_contact_type4, R.string.eltetec_offerwall_contact_type5,
            R.string.eltetec_offerwall_contact_type6};

    private final Context context;
    private final List<ContactApp> items;

    public ContactAdapter(Context context, List<ContactApp> contacts) {
        this.context = context;
        // Only null triggers the defaults; an empty list gives an empty dialog.
        if (contacts == null) {
            contacts = new ArrayList<>();
            for (int type : CONTACT_TYPES) {
                contacts.add(new ContactApp(context.getString(type)));
            }
        }
        // The given list is kept, not copied, so later changes to that list change the rows.
        this.items = contacts;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContactApp getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is offered and inflates a new one otherwise.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.eltetec_list_item_contact_dialog, parent, false);
        TextView text = view.findViewById(R.id.eltetec_title);
        text.setText(getItem(position).getAppName());
        return view;
    }
}
