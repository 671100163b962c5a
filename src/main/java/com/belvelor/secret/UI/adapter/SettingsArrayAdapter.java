/*
 * Shows a list of SettingsModel entries as rows with one text on the left and one on the right,
 * built from the list_item layout. getView reuses a recycled row when the list passes one in. It
 * keeps the row's two TextViews in a ViewHolder stored as the row's tag, so the id lookups happen
 * only once per inflated row.
 */
package com.belvelor.secret.UI.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvelor.secret.R;
import com.belvelor.secret.UI.model.SettingsModel;

import java.util.List;

public class SettingsArrayAdapter extends ArrayAdapter<SettingsModel> {
    
  static class ViewHolder {
    protected TextView textLeft;
    protected TextView textRight;
  }

    private final Activity activity;
    private final List<SettingsModel> settings;

    public SettingsArrayAdapter(Activity activity, List<SettingsModel> settings) {
        super(activity, R.layout.list_item, settings);
        this.activity = activity;
        this.settings = settings;
    }

    public List<SettingsModel> getSettings() {
        return settings;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflator = activity.getLayoutInflater();
            view = inflator.inflate(R.layout.list_item, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.textLeft = (TextView)view.findViewById(R.id.text_left);
            viewHolder.textRight = (TextView)view.findViewById(R.id.text_right);
            view.setTag(viewHolder);
        }
        // Every row reaching here carries a ViewHolder tag, set just above or when the row was
        // first inflated, so the cast cannot see a bare view.
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.textLeft.setText(settings.get(position).getLeftText());
        holder.textRight.setText(settings.get(position).getRightText());

        return view;
    }
}
