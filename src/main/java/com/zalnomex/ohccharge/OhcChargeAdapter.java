/*
 * Feeds a RecyclerView with event cards and a footer row. When design.e is "user" it also adds a
 * header row at position 0. getItemViewType picks each row's kind from its position and the design
 * fields, and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder fills
 * event rows, shifting the position down by one when the header is present. Event ids stored under
 * "cpi_event" are loaded once in the constructor; they change a CPI event's button text to "확인",
 * which applyDesign and the card click then act on.
 */
package com.zalnomex.ohccharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OhcChargeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set by the constructor to the most recently built adapter, so other code can reach it
     * statically; it keeps the Context it was given.
     */
    public static OhcChargeAdapter instance;

    List<EventData> events = Collections.emptyList();
    /**
     * Snapshot read once in the constructor; ids stored later only affect rows after a new adapter
     * is built.
     */
    ArrayList<String> cpiEventIds = new ArrayList<>();
    DesignData design;
    Context context;
    RequestManager requestManager;

    DbHelper dbHelper;

    SharedPreferences prefs;

    /**
     * Read from the "adInfo" preferences when the adapter is built.
     */
    String viewType;
    /**
     * Codes returned by getItemViewType and switched on in onCreateViewHolder; the header and
     * footer use 9 and 8, so they stay distinct from these.
     */
    public final int typeBig = 0, typeBasic = 1, typeGrid = 2, typeMixed = 3;
    private final int typeHeader = 9;
    private final int typeFooter = 8;

    /**
     * Besides storing its arguments, this registers the adapter in instance, opens a DbHelper and
     * queries the stored CPI ids, so it reads the database on the calling thread.
     */
    public OhcChargeAdapter(List<EventData> events, DesignData design, Context context, RequestManager requestManager) {
        this.events = events;
        this.design = design;
        this.context = context;
        this.requestManager = requestManager;
        instance = OhcChargeAdapter.this;
        dbHelper = new DbHelper(context);
        cpiEventIds = dbHelper.queryEventIds("cpi_event");
        prefs = context.getSharedPreferences("adInfo", Context.MODE_PRIVATE);
        viewType = prefs.getString("viewType", "");
    }

    /**
     * Styles one event card from design: title and card colors, elevation, corner radius, and the
     * button's text and outline color. design.h, design.k and design.d must parse as colors, and
     * design.i and design.g as floats, or parsing throws. The button's background must be a
     * GradientDrawable for the cast.
     */
    private void applyDesign(OhcChargeHolder holder) {
        // background drawable of the action button, its stroke is colored below
        GradientDrawable gradientDrawable = (GradientDrawable)holder.actionButton.getBackground();
        //Setting Title, card background and border colors
        holder.titleView.setTextColor(Color.parseColor(design.k + ""));
        ViewGroup.MarginLayoutParams newParams;
        holder.card.setCardBackgroundColor(Color.parseColor(design.h + ""));
        // Any elevation other than "0" also gives the card 10-pixel margins on every side; "0"
        // leaves its layout params as they are.
        if (!design.i.equals("0")) {
            // Copies the card's current layout params, so only the margins change.
            newParams = new ViewGroup.MarginLayoutParams(holder.card.getLayoutParams());
            newParams.setMargins(10, 10, 10, 10);
            holder.card.setLayoutParams(newParams);
        }
        holder.card.setCardElevation(Float.parseFloat(design.i));
        holder.card.setRadius(Float.parseFloat(design.g));

        // Reads the text set in onBindViewHolder, so the CPI check there must run first. A "확인"
        // button gets the fixed green #27AE60; every other button uses design.d.
        if (holder.actionButton.getText().toString().equals("확인")){
            holder.actionButton.setTextColor(Color.parseColor("#27AE60"));
            gradientDrawable.setStroke(5, Color.parseColor("#27AE60"));
        }else {
            gradientDrawable.setStroke(5, Color.parseColor(design.d + ""));
            holder.actionButton.setTextColor(Color.parseColor(design.d + ""));
        }

        // A design.q longer than two characters rounds the button outline to a 30-pixel radius;
        // shorter values keep the drawable's own radius.
        if( design.q.length()>2) {
            gradientDrawable.setCornerRadius(30F);
        }
    }

    /**
     * Opens EventDialog for the event at position, which is an index into events already adjusted
     * for the header. The new-task flag lets this start from a Context that is not an activity.
     */
    public void openEvent(int position, String eventBtn) {
        Intent intent = new Intent(context, EventDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("advr_link_url", events.get(position).advrLinkUrl);
        intent.putExtra("eventName", events.get(position).eventName);
        intent.putExtra("image", events.get(position).image);
        intent.putExtra("price", events.get(position).price);
        intent.putExtra("manual", events.get(position).manual);
        intent.putExtra("explain", events.get(position).explain);
        intent.putExtra("eId", events.get(position).eId);

        // A button reading "확인" passes that text on; otherwise the event's own eventBtn is sent,
        // not the price shown on the button.
        if(eventBtn.equals("확인")){
            intent.putExtra("eventBtn", eventBtn);
        }else{
            intent.putExtra("eventBtn", events.get(position).eventBtn);
        }

        // The position travels as a String extra, so the receiver must read it as a string.
        intent.putExtra("position", String.valueOf(position));

        intent.putExtra("ads_package", events.get(position).adsPackage);
        intent.putExtra("event_type", events.get(position).eventType);
        intent.putExtra("event_type_name", events.get(position).eventTypeName);

        intent.putExtra("btnColor", design.a);
        context.startActivity(intent);
    }

    /**
     * Each refresh call has its own try, so if one static reference is null or its call throws,
     * the exception is swallowed and the other call still runs.
     */
    public void refreshViews() {
        try {
            OhcChargeActivity.instance.refreshAdapter();
        }catch (Exception e){}

        try {
            OhcChargeFragment.currentFragment.refresh();
        }catch (Exception e){}
    }

    @Override
    public int getItemCount() {
        // One footer row always, plus one header row in "user" mode. For example, 5 events give 7
        // rows with a header and 6 without.
        if(design.e.equals("user")){
            return events.size() + 2;
        }
        else {
            return events.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the last row: index events.size()+1 with a header, events.size() without.
        // It is checked first, so the last row is never read as an event.
        boolean isFooterPosition = false;
        if(design.e.equals("user")) {
            if (position == events.size() + 1)
                isFooterPosition = true;
        }else {
            if (position == events.size())
                isFooterPosition = true;
        }

        if (isFooterPosition){
            return typeFooter;
        }

        if(position == 0) {
            if (design.e.equals("user")) {
                return typeHeader;
            }
        }
        // Each check accepts design.e or design.f, tested in the order big, grid, basic, mixed,
        // and the first match applies to every event row. For example, e "user" with f "grid"
        // gives grid rows.
        if(design.e.equals("big") || design.f.equals("big")) {
            return typeBig;
        }else if(design.e.equals("grid") || design.f.equals("grid")){
            return typeGrid;
        } else if(design.e.equals("basic") || design.f.equals("basic")){
            return typeBasic;
        }else if(design.e.equals("mixed") || design.f.equals("mixed")){
            // mixed: events without a big image are shown in the basic layout
            if(design.e.equals("user")){
                // the header takes position 0
                position = position - 1;
            }
            // A bigImage that is null, empty or the text "null" counts as missing;
            // onBindViewHolder uses the same test to size the image.
            if(events.get(position).bigImage == null || events.get(position).bigImage.equals("") || events.get(position).bigImage.equals("null"))
            {
                return typeBasic;
            }
            else
                return typeBig;
        }
        else return typeBasic;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows get nothing bound here; only their holder type is checked.
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
        }
        else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        }
        else {
            boolean isEventPosition = false;
            if(design.e.equals("user")) {
                // With a header, event rows sit at 1..events.size() and are shifted down by one
                // below; without one, 0..events.size()-1 map directly.
                if (events.size() >= position && position >= 0)
                    isEventPosition = true;
            }else {
                if (events.size() > position && position >= 0)
                    isEventPosition = true;
            }

            if (isEventPosition) {
                if (design.e.equals("user")){
                    // the header takes position 0
                    position = position - 1;
                }
                OhcChargeHolder viewHolder = (OhcChargeHolder) holder;
                // 이벤트 제목 입력
                viewHolder.titleView.setText(events.get(position).eventName);
                viewHolder.typeNameView.setText(events.get(position).eventTypeName);

                // The thumbnail is requested at 80x80 pixels, center-cropped and cached on disk.
                requestManager.load(events.get(position).image)
                        .centerCrop().override(80, 80).diskCacheStrategy(DiskCacheStrategy.ALL).thumbnail(1f)
                        .into(viewHolder.thumbnail);

                // Wrapped so that an image-setup failure, such as layout params that are not
                // RelativeLayout params, leaves the row without its image instead of crashing the
                // bind.
                try {
                    if (events.get(position).bigImage == null || events.get(position).bigImage.equals("") || events.get(position).bigImage.equals("null")) {

                        Resources r = viewHolder.itemView.getContext().getResources();
                        // Converts 110dp to pixels for the screen density; at density 2.0 this
                        // gives 220 px.
                        int pxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, r.getDisplayMetrics());
                        int pxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, r.getDisplayMetrics());

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();
                        // Without a big image, the small image is centered at 110dp square rather
                        // than filling the card.
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        layoutParams.width = pxWidth;
                        layoutParams.height = pxHeight;
                        viewHolder.image.setLayoutParams(layoutParams);

                        requestManager.load(events.get(position).image)
                                .override(720, 360)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .thumbnail(1f)
                                .into(viewHolder.image);
                    }else {
                        // With a big image, the view is reset to fill its parent, replacing
                        // centered 110dp params a recycled holder may still carry.
                        viewHolder.image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                        requestManager.load(events.get(position).bigImage)
                                .override(720, 360)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .thumbnail(1f)
                                .into(viewHolder.image);
                    }
                } catch (Exception e) {
                }

                // 참여하기 버튼 입력
                viewHolder.actionButton.setText(events.get(position).price);

                // For a CPI event whose id is in cpiEventIds, the price text is replaced by "확인".
                if (events.get(position).eventType.equals("CPI")) {
                    for (int i = 0; i < cpiEventIds.size(); i++) {
                        if (events.get(position).eId.equals(cpiEventIds.get(i))) {
                            viewHolder.actionButton.setText("확인");
                        }
                    }
                }

                // Runs only after the button text is final, because the coloring depends on that
                // text.
                applyDesign(viewHolder);
                // 카드 클릭 시 이벤트 화면을 연다
                final int pos = position;
                viewHolder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the button text at click time, so openEvent gets "확인" for stored
                        // CPI events.
                        openEvent(pos, viewHolder.actionButton.getText().toString());
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder vh = null;
        // typeBasic and typeMixed both inflate R.layout.m; only the header and footer get their
        // own holder classes.
        switch (viewType) {
            case typeBig:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.k, parent, false);
                vh = new OhcChargeHolder(v);
                break;
            case typeBasic:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.m, parent, false);
                vh = new OhcChargeHolder(v);
                break;
            case typeGrid:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.l, parent, false);
                vh = new OhcChargeHolder(v);
                break;
            case typeMixed:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.m, parent, false);
                vh = new OhcChargeHolder(v);
                break;
            case typeHeader:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.e, parent, false);
                // The header receives design.f, and the footer receives design.a, design.b and
                // design.r when it is created.
                vh = new HeaderViewHolder(v, parent.getContext(), design.f);
                break;
            case typeFooter:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.d, parent, false);
                vh = new FooterViewHolder(v, design.a, design.b, design.r);
                break;
            default:
                break;
        }
        return vh;
    }
}
