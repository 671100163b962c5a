/*
 * Shows the saved inquiry events in a panel with a fixed width and a height that grows with the
 * number of events. onCreate counts the event ids in inquiry_event to size the panel. It reads the
 * design JSON from the design preferences with Gson, styles the close button and toolbar title
 * from it, and hands the same design to InquiryAdapter. The static instance lets that adapter
 * close this screen once it has launched InquiryInsert.
 */
package com.zalnomex.ohccharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;

public class InquiryDialog extends AppCompatActivity {

    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private InquiryAdapter adapter;
    private Toolbar toolbar;
    private DividerItemDecoration divider;
    /**
     * Set in onCreate and read by InquiryAdapter.startInquiry, it refers to the most recently
     * created dialog.
     */
    public static InquiryDialog instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.f);

        DbHelper dbHelper = new DbHelper(getApplicationContext());
        ArrayList<String> items = new ArrayList<>();
        items = dbHelper.queryEventIds("inquiry_event");

        LinearLayout layout = findViewById(R.id.r);
        //항목 수만큼 높이를 50씩 늘리되 400에 이르면 멈춘다
        int heightDp =100;
        // Worked values: no events keep 100dp, three events give 250dp, and six or more reach
        // 400dp, where the loop breaks.
        if(items.size()!=0){
            for(int i = 0; i< items.size(); i++){
                heightDp+=50;
                if(heightDp>=400){
                    break;
                }
            }
        }
        int widthDp=330;
        // Both sizes are converted from dp to pixels with the screen density, so the panel stays
        // 330dp wide on any screen.
        int pxwidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, getResources().getDisplayMetrics());
        int pxheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, getResources().getDisplayMetrics());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pxwidth,pxheight);
        layout.setLayoutParams(params);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("design", Context.MODE_PRIVATE);
        String designJson = prefs.getString("design", "");
        Gson gson = new Gson();
        DesignData design = gson.fromJson(designJson, DesignData.class);

        // Assigned before the adapter is attached, so any card tap finds it set.
        instance = this;
        recyclerView = (RecyclerView)findViewById(R.id.w);
        layoutManager = new LinearLayoutManager(recyclerView.getContext());

        // design.i is also the card elevation in the adapter. With zero elevation the cards cast
        // no shadow, so a drawable divider is drawn between rows instead.
        if(Float.parseFloat(design.i)==0){
            divider = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
            divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.d));
            recyclerView.addItemDecoration(divider);
        }

        Button closeBtn = (Button)findViewById(R.id.s);
        // The cast requires the close button's background to be a GradientDrawable, which is then
        // recoloured in place below.
        GradientDrawable shape_closeBtn = (GradientDrawable)closeBtn.getBackground();

        toolbar =(Toolbar)findViewById(R.id.u);
        toolbar.setVisibility(View.VISIBLE);

        final TextView toolbar_title = (TextView)findViewById(R.id.c);

        // The button fill and the title text share design.a, while design.b colours the button
        // label.
        shape_closeBtn.setColor(Color.parseColor(design.a));
        closeBtn.setTextColor(Color.parseColor(design.b));
        toolbar_title.setTextColor(Color.parseColor(design.a));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        // The application context passed here is why the adapter has to add NEW_TASK when it
        // starts InquiryInsert.
        adapter = new InquiryAdapter(design, getApplicationContext());
        recyclerView.setAdapter(adapter);
    }
}
