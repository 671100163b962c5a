/*
 * A full-screen activity that shows the user's earned rewards. onCreate reads member and device
 * ids from the "adInfo" preferences and the design JSON from the "design" preferences, then colors
 * the toolbar. It builds a request URL whose uId is the Android id or the etc2 value, chosen by
 * design.p. loadEvents posts to that URL on an IO thread, then on the main thread turns the "list"
 * array into EventData rows for a ResultAdapter. A network error shows a toast instead.
 */
package com.zalnomex.ohccharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResultDialog extends AppCompatActivity {
    public static ResultDialog instance;

    RecyclerView recyclerView;
    private ResultAdapter adapter;
    private LinearLayoutManager layoutManager;
    private DividerItemDecoration divider;

    SharedPreferences prefs;
    String memberId, androidId, etc2Value;
    Disposable disposable;

    DesignData design;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.n);
        // Static reference to the most recently created dialog.
        instance = ResultDialog.this;

        prefs = getSharedPreferences("adInfo", Context.MODE_PRIVATE);
        memberId = prefs.getString("mId", "");
        androidId = prefs.getString("andId", "");
        etc2Value = prefs.getString("etc2", "");

        SharedPreferences designPrefs;
        designPrefs = getSharedPreferences("design", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // design must already be saved under "design", since every color below is read from it.
        design = gson.fromJson(designPrefs.getString("design", ""), DesignData.class);

        toolbar = (Toolbar) findViewById(R.id.M);
        toolbar.setBackgroundColor(Color.parseColor(design.l));
        toolbar.setVisibility(View.VISIBLE);

        TextView title = (TextView) findViewById(R.id.N);
        title.setTextColor(Color.parseColor(design.m));

        ImageView closeBtn = (ImageView)findViewById(R.id.a);
        closeBtn.setColorFilter(Color.parseColor(design.m));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String url = "https://api.rewards.example/charge/api/select2.do?mId=" + memberId;

        // Only the text "true" selects the Android id; any other value uses etc2.
        if(design.p.equals("true")){
            url = url + "&uId=" + androidId;
        }else{
            url = url + "&uId=" + etc2Value;
        }
        loadEvents(url);
    }

    /**
     * Runs requestResult on Schedulers.io and handles its result on the main thread, where views
     * may be touched. The subscription is kept in disposable and disposed at the end of a
     * successful handler.
     */
    private void loadEvents(String url) {
        final HashMap<String, String> hashMap = new HashMap<>();
        disposable = Observable.fromCallable(() -> requestResult(url, hashMap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HashMap<String, String>>() {
                    @Override
                    public void accept(HashMap<String, String> stringHashMap) throws Exception {
                        Gson gson = new Gson();
                        // Parses the body into a map and takes its "list" entry; Gson returns
                        // nested JSON objects as maps, which is why each element is cast to Map
                        // below.
                        ArrayList rewardList = (ArrayList) gson.fromJson(stringHashMap.get("result")+"",  LinkedHashMap.class).get("list");

                        HashMap<String, String> hashMap1 = new HashMap<>();
                        List<EventData> events = new ArrayList<>();
                        // An empty list shows a toast, but the adapter is still installed below,
                        // so the screen shows an empty list.
                        if(rewardList.size() == 0){
                            Toast.makeText(ResultDialog.this, "적립 받으신 이벤트가 없습니다.", Toast.LENGTH_SHORT).show();
                        }else{

                            for (int i = 0; i < rewardList.size(); i++) {

                                Map map = gson.fromJson(gson.toJson(rewardList.get(i)), LinkedHashMap.class);
                                Map map2 = (Map) rewardList.get(i);

                                String eId = map2.get("eId")+"";
                                String title = map2.get("title")+"";
                                String img = map2.get("img1")+"";
                                // Gson reads untyped JSON numbers as Double, so a rewardPrice of
                                // 500 arrives as "500.0"; cutting at the first '.' leaves "500".
                                String point = map2.get("rewardPrice")+"";
                                point = point.substring(0, point.indexOf("."));

                                String useDate = map2.get("usedate")+"";
                                // Only the title, image, point, id and use date come from the
                                // response; the other arguments are empty strings.
                                events.add(new EventData(title, "", img, "", point, "", "", "", eId, "", "", "", useDate));
                            }
                        }

                        recyclerView = (RecyclerView) findViewById(R.id.O);
                        // The adapter gets the application context and a Glide manager tied to it,
                        // so image loads follow the application's lifecycle rather than this
                        // activity's.
                        adapter = new ResultAdapter(events, design, getApplication(), Glide.with(getApplicationContext()));
                        recyclerView.setAdapter(adapter);

                        layoutManager = new LinearLayoutManager(recyclerView.getContext());
                        // The divider is added only when the value used as card elevation parses
                        // to 0, so flat cards get separator lines.
                        if(Float.parseFloat(design.i) == 0){
                            divider = new DividerItemDecoration(
                                    recyclerView.getContext(), layoutManager.getOrientation());
                            divider.setDrawable(
                                    ContextCompat.getDrawable(getApplicationContext(),
                                            R.drawable.d));
                            recyclerView.addItemDecoration(divider);
                        }
                        // A new LinearLayoutManager is installed; the one created above only
                        // supplies the divider's orientation.
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                        // Disposes the finished one-shot subscription.
                        disposable.dispose();
                    }
                }, throwable -> Toast.makeText(ResultDialog.this, "네트워크 오류가 발생하여 적립 내역을 불러오지 못했습니다.", Toast.LENGTH_SHORT).show());
    }

    /**
     * Blocking network call, made off the main thread by loadEvents. It stores the raw JSON
     * response under "result" in the given map, which becomes the stream's single item.
     */
    private static HashMap<String, String> requestResult(String url, HashMap<String, String> hashMap) throws Exception {
        String result;
        result = new HttpConnection().postForm(url, null);
        hashMap.put("result", result); //JsonString이 들어감.
        return hashMap;
    }
}
