/*
 * Fetches an offer list and the user's joined events from a server, keeps the offers that fit the
 * user's age and gender, sorts them into category lists and up to four tab lists, and stores those
 * lists and the design settings as JSON in SharedPreferences. It then builds the tabbed pager.
 * onCreate reads the arguments and calls initialize. initialize saves the ids, reads the design
 * saved by the previous load, prepares the joined-events request through loadJoinInfo and then
 * starts loadEventList, which zips both requests so its main-thread callback runs only after both
 * have answered. onCreateView must have bound the tab layout, pager and progress views before that
 * callback runs, and onDestroy disposes the pending request.
 */
package com.zalnomex.ohccharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OhcChargeFragment extends Fragment {

    /**
     * Activity context used by showAlert and initialize. initialize sets it and onCreateView
     * overwrites it with getContext().
     */
    Context context;
    /**
     * Category lists rebuilt on each offer response. cpiList holds CPI and CPE events, allList
     * holds every kept event, and joinedList holds the events from the join-info response.
     */
    ArrayList<EventData> cpiList, cpaList, snsList, cpsList, allList, joinedList;
    /**
     * Per-tab lists built by concatenating category lists named in each tabType entry of tabInfo.
     * Only four tabs get lists.
     */
    ArrayList<EventData> firstTabList, secondTabList, thirdTabList, fourthTabList;
    SharedPreferences adInfoPrefs, designPrefs;
    /**
     * Design parsed from the "design" preference written by the previous successful load. It is
     * null on the first run, and loadEventList and initialize both check for that.
     */
    DesignData savedDesign;
    /**
     * Design built from the current response's sdkDesign block. It is serialized to the "design"
     * preference for the next run.
     */
    DesignData design;
    private ContentsPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Subscription of the zipped offer and join-info requests. It is disposed at the end of the
     * success callback and again in onDestroy.
     */
    Disposable disposable;
    /**
     * Cold request built by loadJoinInfo. It only runs when loadEventList zips it, so it must be
     * assigned before loadEventList is called.
     */
    Observable<HashMap<String, String>> joinInfoRequest;
    LinearLayout progressLayout;
    /**
     * Raw JSON text of the tab configuration, taken from sdkDesign.tabinfo.
     */
    String tabInfo = "";
    String viewType = "";
    /**
     * User age as decimal text. An empty string disables age filtering, and any other value must
     * parse as an int.
     */
    String age = "";
    /**
     * User gender. "M"/"male" and "F"/"female" are recognised and an empty string disables gender
     * filtering.
     */
    String gender = "";
    /**
     * Set to the instance that last ran onCreateView, so other code can reach it, for example to
     * call refresh.
     */
    public static OhcChargeFragment currentFragment;

    /**
     * Runs on an io thread. It posts to the URL with no form fields, since the ids are carried in
     * the query string, and stores the response body under "result" in the caller's map, which it
     * returns.
     */
    private static HashMap<String, String> fetchOfferList(String requestUrl, HashMap params) throws Exception {
        String responseText = "";
        HttpConnection connection = new HttpConnection();
        responseText = connection.postForm(requestUrl, null);

        params.put("result", responseText);

        return params;
    }

    /**
     * Same request shape as fetchOfferList, used for the joined-events URL. The response text ends
     * up under "result" in the returned map.
     */
    private static HashMap<String, String> fetchJoinInfo(String requestUrl, HashMap params) throws Exception {

        String responseText = "";
        HttpConnection connection = new HttpConnection();
        responseText = connection.postForm(requestUrl, null);

        params.put("result", responseText);

        return params;
    }

    /**
     * Starts the offer request on an io thread and zips it with joinInfoRequest. The zip emits
     * only when both have produced a value, and the combiner keeps the offer result and drops the
     * join result. The join result has already been consumed by loadJoinInfo's doOnNext. Any error
     * from either request reaches the throwable consumer and shows the error alert.
     */
    private void loadEventList(String requestUrl) {

        HashMap params = new HashMap();

        disposable = Observable.fromCallable(() -> fetchOfferList(requestUrl, params))
                .subscribeOn(Schedulers.io())
                .zipWith(joinInfoRequest, (result, joined) -> result) // waits for the join info as well
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HashMap<String, String>>() {
                    @Override
                    public void accept(HashMap<String, String> result) throws Exception {

                        if(result == null){
                            showAlert("네트워크 오류가 발생하여 이벤트를 불러오지 못했습니다.");
                        } else {

                            Gson gson = new Gson();

                            String resultString = "";

                            resultString += result.get("result");

                            // An empty body skips all parsing, leaves the progress view visible
                            // and builds no pager.
                            if (!resultString.equals("")) {
                                int blackCount = 0;

                                LinkedHashMap resultMap = gson.fromJson(resultString, LinkedHashMap.class);

                                // blackCount is passed to the pager adapter, and any value above
                                // zero hides the tab strip further down.
                                blackCount = Integer.parseInt("" + resultMap.get("blackCount"));

                                ArrayList list = (ArrayList) resultMap.get("list");
                                Map sdkDesign = (Map) resultMap.get("sdkDesign");

                                String btnColor = "" + sdkDesign.get("btncolor");
                                String btnTextColor = "" + sdkDesign.get("btntextcolor");
                                String tabColor = "" + sdkDesign.get("tabcolor");
                                String priceColor = "" + sdkDesign.get("pricecolor");
                                String bannerType = "" + sdkDesign.get("bannertype");
                                String bannerStyle = "";

                                // Only bannertype "user" takes a style. It uses the style saved by
                                // the previous run, or "basic" when nothing is saved or the saved
                                // style is empty. Any other bannertype leaves bannerStyle as "".
                                if (bannerType.equals("user")) {
                                    if (savedDesign == null || savedDesign.bannerStyle.equals("")) {
                                        bannerStyle = "basic";
                                    } else {
                                        bannerStyle = savedDesign.bannerStyle;
                                    }
                                }

                                String cardViewRadius = "" + sdkDesign.get("cardviewradius");
                                String cardViewColor = "" + sdkDesign.get("cardviewcolor");
                                String cardElevation = "" + sdkDesign.get("cardelevation");
                                String recyclerViewColor = "" + sdkDesign.get("recyclerviewcolor");
                                String eventNameColor = "" + sdkDesign.get("eventnamecolor");
                                String titleBarColor = "" + sdkDesign.get("titlebarcolor");
                                String titleBarTextColor = "" + sdkDesign.get("titlebartextcolor");
                                String titleBarText = "" + sdkDesign.get("titlebartext");
                                String pointWord = "" + sdkDesign.get("pointword");

                                // A point word longer than two characters is moved to its own
                                // line. For example, a price of 100 with "P" gives "100P", while a
                                // word of "points" gives "100" followed by a newline and "points".
                                if(pointWord.length() > 2){
                                    pointWord = "\n" + sdkDesign.get("pointword");
                                }

                                tabInfo = "" + sdkDesign.get("tabinfo");
                                String andIdUsed = "" + sdkDesign.get("andid_used");
                                String resultBtnUsed = "" + sdkDesign.get("resultbtn_used");

                                HashMap params = new HashMap();

                                cpaList = new ArrayList<>();
                                cpiList = new ArrayList<>();
                                snsList = new ArrayList<>();
                                cpsList = new ArrayList<>();
                                allList = new ArrayList<>();

                                design = new DesignData(btnColor, btnTextColor, tabColor, priceColor, bannerType, bannerStyle, cardViewColor, cardViewRadius,
                                        recyclerViewColor, eventNameColor, titleBarColor, titleBarTextColor, titleBarText, cardElevation, tabInfo, andIdUsed, pointWord, resultBtnUsed);

                                // Each list element is re-serialized and parsed again into a
                                // LinkedHashMap so its fields can be read by key.
                                for (int i = 0; i < list.size(); i++) {
                                    String json = gson.toJson(list.get(i));

                                    Map map = gson.fromJson(json, LinkedHashMap.class);

                                    String osType = "" + map.get("os_type");

                                    // Entries whose os_type is "i" are skipped and never reach any
                                    // list.
                                    if (osType.equals("i")) continue;

                                    String code = "" + map.get("eId");
                                    String title = "" + map.get("title");
                                    String explain = "" + map.get("explain");

                                    // A missing or JSON-null explain field becomes the text "null"
                                    // through string concatenation. It is turned back into an
                                    // empty string here.
                                    if (explain.equals("null")) explain = "";

                                    String imgUrl = "" + map.get("img");
                                    String imgUrl2 = "" + map.get("img2");
                                    String adsType = "" + map.get("ads_type");
                                    String adsTypeName = "" + map.get("ads_type_name");
                                    String point = "" + map.get("price");
                                    String pointText = "";

                                    pointText = point + pointWord;

                                    String advrLinkUrl = "" + map.get("advr_link_url");
                                    String participation = "" + map.get("participation");
                                    String adsPackage = "" + map.get("ads_package");
                                    String limitSex = "" + map.get("limit_sex");
                                    // Gson parses untyped JSON numbers as Double, which is why
                                    // this cast works. Both age fields must be present as numbers
                                    // or the cast fails and the error alert is shown.
                                    double startAge = (double) map.get("start_age");
                                    double endAge = (double) map.get("end_age");

                                    int genderMatch = 0;

                                    // An empty gender accepts every event. "M"/"male" maps to "1"
                                    // and "F"/"female" maps to "2". limit_sex "0" accepts either.
                                    // An unrecognised gender keeps sex at "" and only matches
                                    // limit "0".
                                    if (!gender.equals("")) {
                                        // Example: gender "female" gives sex "2". An event with
                                        // limit_sex "2" or "0" matches, and one with limit_sex "1"
                                        // does not.
                                        String sex = "";

                                        if (gender.equals("M") || gender.equals("male")) sex = "1";
                                        else if (gender.equals("F") || gender.equals("female")) sex = "2";

                                        if (limitSex.equals("0") || sex.equals(limitSex)) {
                                            genderMatch = 1;
                                        }
                                    } else {
                                        genderMatch = 1;
                                    }

                                    int ageMatch = 0;

                                    if (!age.equals("")) {
                                        int userAge = Integer.parseInt(age);

                                        // A zero at either bound means no age limit. Example: age
                                        // "25" matches 20..29, fails 30..39, and matches 0..39
                                        // because the start bound is zero.
                                        if (!(startAge == 0 || endAge == 0)) {
                                            if (userAge >= startAge && userAge <= endAge) {
                                                ageMatch = 1;
                                            }
                                        } else {
                                            ageMatch = 1;
                                        }
                                    } else {
                                        ageMatch = 1;
                                    }

                                    // Events that pass both filters go to one category list,
                                    // chosen by ads_type, and any unlisted type goes to snsList.
                                    // Each passing event is also added to allList as a separate
                                    // EventData.
                                    if (genderMatch != 0 && ageMatch != 0) {
                                        if (adsType.equals("CPI")) {
                                            cpiList.add(new EventData(title, explain, imgUrl, imgUrl2, pointText, "참여", adsType, adsTypeName, code, advrLinkUrl, participation, adsPackage, ""));
                                        } else if (adsType.equals("CPE")) {
                                            cpiList.add(new EventData(title, explain, imgUrl, imgUrl2, pointText, "참여", adsType, adsTypeName, code, advrLinkUrl, participation, adsPackage, ""));
                                        } else if (adsType.equals("CPA")) {
                                            cpaList.add(new EventData(title, explain, imgUrl, imgUrl2, pointText, "참여", adsType, adsTypeName, code,  advrLinkUrl, participation, adsPackage, ""));
                                        } else if (adsType.equals("CPA")) {
                                            cpaList.add(new EventData(title, explain, imgUrl, imgUrl2, pointText, "참여", adsType, adsTypeName, code, advrLinkUrl, participation, adsPackage, ""));
                                        } else if (adsType.equals("CPS")) {
                                            cpsList.add(new EventData(title, explain, imgUrl, imgUrl2, pointText, "참여", adsType, adsTypeName, code, advrLinkUrl, participation, adsPackage, ""));
                                        } else{
                                            snsList.add(new EventData(title, explain, imgUrl, imgUrl2, pointText, "참여", adsType, adsTypeName, code, advrLinkUrl, participation, adsPackage, ""));
                                        }

                                        allList.add(new EventData(title, explain, imgUrl, imgUrl2, pointText, "참여", adsType, adsTypeName, code, advrLinkUrl, participation, adsPackage, ""));
                                    }
                                }

                                // Drop events that already appear in the join info list
                                if(joinedList != null && joinedList.size() >= 1){
                                    // Events are matched on code only. This removal runs before
                                    // the tab lists are built, because those are copied from the
                                    // category lists with addAll.
                                    for(int i = 0; i < joinedList.size(); i++){
                                        for (int j = 0; j < cpiList.size(); j++) {
                                            if(cpiList.get(j).code.equals(joinedList.get(i).code)) cpiList.remove(j);
                                        }
                                        for (int j = 0; j < cpaList.size(); j++) {
                                            if(cpaList.get(j).code.equals(joinedList.get(i).code)) cpaList.remove(j);
                                        }
                                        for (int j = 0; j < snsList.size(); j++) {
                                            if(snsList.get(j).code.equals(joinedList.get(i).code)) snsList.remove(j);
                                        }
                                        for (int j = 0; j < cpsList.size(); j++) {
                                            if(cpsList.get(j).code.equals(joinedList.get(i).code)) cpsList.remove(j);
                                        }
                                        for (int j = 0; j < allList.size(); j++) {
                                            if(allList.get(j).code.equals(joinedList.get(i).code)) allList.remove(j);
                                        }
                                    }
                                }

                                Gson listGson = new Gson();
                                // The TypeToken gives Gson the generic element type, so each list
                                // is written as an array of EventData objects.
                                Type listType = new TypeToken<ArrayList<EventData>>() {}.getType();

                                firstTabList = new ArrayList<>();
                                secondTabList = new ArrayList<>();
                                thirdTabList = new ArrayList<>();
                                fourthTabList = new ArrayList<>();

                                // With an empty tabInfo all four tab lists stay empty. Only
                                // allList then carries events into the stored JSON.
                                if (!tabInfo.equals("")) {
                                    String info1 = "";
                                    String info2 = "";
                                    String info3 = "";
                                    String info4 = "";

                                    LinkedHashMap map = gson.fromJson(tabInfo, LinkedHashMap.class);

                                    // tabInfo holds a tabType/tabName pair per tab
                                    for (int i = 1; i <= map.size() / 2; i++) {
                                        // Only tabType1 to tabType4 are read. Further pairs still
                                        // count toward the loop bound but fill no list.
                                        if (i == 1) {
                                            info1 = "" + map.get("tabType" + i);
                                        } else if (i == 2) {
                                            info2 = "" + map.get("tabType" + i);
                                        } else if (i == 3) {
                                            info3 = "" + map.get("tabType" + i);
                                        } else if (i == 4) {
                                            info4 = "" + map.get("tabType" + i);
                                        }
                                    }

                                    // Each tab type is a comma-separated list of category names.
                                    // Example: "CPA,SNS" fills that tab with cpaList followed by
                                    // snsList. An empty info string splits to a single empty entry
                                    // and adds nothing.
                                    String[] tab1Types = info1.split(",");
                                    String[] tab2Types = info2.split(",");
                                    String[] tab3Types = info3.split(",");
                                    String[] tab4Types = info4.split(",");

                                    for (int i = 0; i < tab1Types.length; i++) {
                                        if (tab1Types[i].equals("CPI") || tab1Types[i].equals("CPE")) {
                                            firstTabList.addAll(cpiList);
                                        } else if (tab1Types[i].equals("SNS")) {
                                            firstTabList.addAll(snsList);
                                        } else if (tab1Types[i].equals("CPA")) {
                                            firstTabList.addAll(cpaList);
                                        } else if (tab1Types[i].equals("CPS")) {
                                            firstTabList.addAll(cpsList);
                                        }else if (tab1Types[i].equals("ALL")) {
                                            firstTabList.addAll(allList);
                                        }
                                    }

                                    for (int i = 0; i < tab2Types.length; i++) {
                                        if (tab2Types[i].equals("CPI") || tab2Types[i].equals("CPE")) {
                                            secondTabList.addAll(cpiList);
                                        } else if (tab2Types[i].equals("SNS")) {
                                            secondTabList.addAll(snsList);
                                        } else if (tab2Types[i].equals("CPA")) {
                                            secondTabList.addAll(cpaList);
                                        } else if (tab2Types[i].equals("CPS")) {
                                            secondTabList.addAll(cpsList);
                                        } else if (tab2Types[i].equals("ALL")) {
                                            secondTabList.addAll(allList);
                                        }
                                    }

                                    for (int i = 0; i < tab3Types.length; i++) {
                                        if (tab3Types[i].equals("CPI") || tab3Types[i].equals("CPE")) {
                                            thirdTabList.addAll(cpiList);
                                        } else if (tab3Types[i].equals("SNS")) {
                                            thirdTabList.addAll(snsList);
                                        } else if (tab3Types[i].equals("CPA")) {
                                            thirdTabList.addAll(cpaList);
                                        } else if (tab3Types[i].equals("CPS")) {
                                            thirdTabList.addAll(cpsList);
                                        } else if (tab3Types[i].equals("ALL")) {
                                            thirdTabList.addAll(allList);
                                        }
                                    }

                                    for (int i = 0; i < tab4Types.length; i++) {
                                        if (tab4Types[i].equals("CPI") || tab4Types[i].equals("CPE")) {
                                            fourthTabList.addAll(cpiList);
                                        } else if (tab4Types[i].equals("SNS")) {
                                            fourthTabList.addAll(snsList);
                                        } else if (tab4Types[i].equals("CPA")) {
                                            fourthTabList.addAll(cpaList);
                                        } else if (tab4Types[i].equals("CPS")) {
                                            fourthTabList.addAll(cpsList);
                                        } else if (tab4Types[i].equals("ALL")){
                                            fourthTabList.addAll(allList);
                                        }
                                    }
                                }

                                // Every list is serialized even when empty, so a load that keeps
                                // no events still writes "[]" under each key.
                                String allListJson = listGson.toJson(allList, listType);
                                String firstListJson = listGson.toJson(firstTabList, listType);
                                String secondListJson = listGson.toJson(secondTabList, listType);
                                String thirdListJson = listGson.toJson(thirdTabList, listType);
                                String fourthListJson = listGson.toJson(fourthTabList, listType);

                                String designJson = listGson.toJson(design, DesignData.class);

                                // getContext() is non-null only while the fragment is attached.
                                // This callback runs later on the main thread, after the network
                                // call; onDestroy drops it, so the fragment is still attached.
                                SharedPreferences sharedPreferences = getContext().getSharedPreferences("eventList", Context.MODE_PRIVATE);
                                // The "eventList" preferences were cleared in initialize. These
                                // keys are rewritten on each successful load.
                                SharedPreferences.Editor edit = sharedPreferences.edit();

                                edit.putString("allList", allListJson);
                                edit.putString("firstList", firstListJson);
                                edit.putString("secondList", secondListJson);
                                edit.putString("thirdList", thirdListJson);
                                edit.putString("fourthList", fourthListJson);

                                SharedPreferences designPreferences = getContext().getSharedPreferences("design", Context.MODE_PRIVATE);
                                SharedPreferences.Editor designEdit = designPreferences.edit();

                                designEdit.putString("design", designJson);

                                // apply writes asynchronously, and the in-memory values are
                                // visible to later reads from the same preferences at once.
                                edit.apply();
                                designEdit.apply();

                                // The progress view is hidden before the result checks, so it also
                                // disappears when an alert is shown.
                                progressLayout.setVisibility(View.GONE);

                                if (allList.equals("") && firstListJson.equals("") && secondListJson.equals("") && thirdListJson.equals("") && fourthListJson.equals("")) {
                                    showAlert("이벤트내역을 불러오는데 실패하였습니다. 다시 참여 부탁드립니다.");
                                } else {

                                    if (designJson.equals("")) {
                                        showAlert("데이터를 불러오는데 실패하였습니다. 다시 참여 부탁드립니다.");
                                    } else {
                                        // The design is read back from its JSON, so the tabs are
                                        // styled exactly as stored.
                                        DesignData design = gson.fromJson(designJson, DesignData.class);

                                        // Inactive tabs use a fixed grey and the selected tab uses
                                        // tabColor. Color.parseColor throws on a colour string it
                                        // cannot parse, which sends control to the error alert.
                                        tabLayout.setTabTextColors(Color.parseColor("#94a7b6"), Color.parseColor(design.tabColor));
                                        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(design.tabColor));
                                        String info = design.tabInfo;

                                        if(!info.equals("")) {

                                            int tabLength = 0;

                                            LinkedHashMap map = gson.fromJson(info, LinkedHashMap.class);

                                            // Each tabType/tabName pair adds one tab. Because the
                                            // key always ends in a number, every pair adds a tab.
                                            // Example: a tabInfo with six entries gives three tabs
                                            // and tabLength 3.
                                            for(int i = 1; i <= map.size() / 2; i++){
                                                String key = "tabName"+i;

                                                if(!key.equals("")){
                                                    tabLength = i;
                                                    TabLayout.Tab newTab = tabLayout.newTab().setText(""+map.get(key));
                                                    tabLayout.addTab(newTab);
                                                }
                                            }

                                            // The adapter gets as many pages as tabs were added.
                                            // The tab names and their order come from the tabInfo
                                            // JSON.
                                            pagerAdapter = new ContentsPagerAdapter(getActivity().getSupportFragmentManager(), tabLength, getContext(), blackCount);

                                            // A single tab needs no strip, so it is hidden and
                                            // only the pager page shows.
                                            if(tabLength == 1) tabLayout.setVisibility(View.GONE);

                                        } else {
                                            // Without tab info the pager has one page and the
                                            // strip is hidden.
                                            pagerAdapter = new ContentsPagerAdapter(getActivity().getSupportFragmentManager(), 1, getContext(), blackCount);
                                            tabLayout.setVisibility(View.GONE);
                                        }

                                        // Any positive blackCount hides the strip whatever the tab
                                        // count. The count is still passed to the adapter above.
                                        if(blackCount > 0){
                                            tabLayout.setVisibility(View.GONE);
                                        }

                                        viewPager.setAdapter(pagerAdapter);
                                    }
                                }

                                // These two listeners keep the strip and pager in step in both
                                // directions: swiping selects the tab, and tapping a tab moves the
                                // pager.
                                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

                                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                    @Override
                                    public void onTabSelected(TabLayout.Tab tab) {
                                        viewPager.setCurrentItem(tab.getPosition());
                                    }

                                    @Override
                                    public void onTabUnselected(TabLayout.Tab tab) {

                                    }

                                    @Override
                                    public void onTabReselected(TabLayout.Tab tab) {

                                    }
                                });
                            }
                        }

                        // The zipped request has delivered its single result, so the subscription
                        // is released here. onDestroy disposes it again.
                        disposable.dispose();
                    }
                }, throwable -> showAlert("네트워크 오류가 발생하여 이벤트를 불러오지 못했습니다."));
    }

    /**
     * Prepares the request that fetches the events the user has already joined into joinedList.
     * loadEventList runs it together with the offer list and uses that list to drop those events.
     */
    private void loadJoinInfo(String requestUrl) {

        HashMap params = new HashMap();

        // Only builds the request and does not subscribe. It runs when loadEventList zips it, and
        // doOnNext then fills joinedList on the main thread before the zip combines, so the offer
        // callback sees the new list.
        joinInfoRequest = Observable.fromCallable(() -> fetchJoinInfo(requestUrl, params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<HashMap<String, String>>() {
                    @Override
                    public void accept(HashMap<String, String> result) throws Exception {

                        Gson gson = new Gson();

                        String resultString = "";

                        resultString += result.get("result");

                        // An empty body leaves joinedList unchanged: null on the first load, or
                        // the previous list on later loads.
                        if(!resultString.equals("")){

                            LinkedHashMap resultMap = gson.fromJson(resultString, LinkedHashMap.class);

                            ArrayList list = (ArrayList) resultMap.get("list");

                            HashMap params = new HashMap();

                            joinedList = new ArrayList<>();

                            for(int i = 0; i < list.size(); i++){
                                String json = gson.toJson(list.get(i));

                                Map map = gson.fromJson(json, LinkedHashMap.class);
                                // Fields are read from the raw parsed element. The joined entries
                                // only need code for the removal step in loadEventList.
                                Map map2 = (Map) list.get(i);

                                String code = "" + map2.get("eId");
                                String title = "" + map2.get("title");
                                String explain = "" + map2.get("explain");
                                String imgUrl = "" + map2.get("img");
                                String adsType = "" + map2.get("ads_type");
                                String point = "" + map2.get("price");
                                String advrLinkUrl = "" + map2.get("advr_link_url");
                                String participation = "" + map2.get("participation");
                                String adsPackage = "" + map2.get("ads_package");

                                // Joined events carry no second image, button text or type name,
                                // so those fields are left empty.
                                joinedList.add(new EventData(title, explain, imgUrl, "", point, "", adsType, "", code, advrLinkUrl, participation, adsPackage, ""));
                            }
                        }
                    }
                });
    }

    /**
     * Runs from onCreate and needs a non-null context. It saves the ids, clears the stored event
     * lists, loads the previous design, prunes the database, and then prepares the join request
     * before starting the offer request, because loadEventList zips with joinInfoRequest.
     */
    public void initialize(Context context, String mId, String uId, String etc3, String age, String gender, String viewType){

        this.context = context; // 액티비티 context;
        this.viewType = viewType;
        this.age = age;
        this.gender = gender;

        UserPhoneInfo userPhoneInfo = new UserPhoneInfo(this.context);

        adInfoPrefs = this.context.getSharedPreferences("adInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = adInfoPrefs.edit();

        // An empty mId shows the alert and stores none of the ids, but the requests below still
        // run.
        if(mId.equals("")){
            showAlert("ohc_mId 또는 ohc_uId값은 필수로 전달주셔야 합니다.");
        } else {
            edit.putString("mId", mId);
            edit.putString("etc2", uId);
            edit.putString("etc3", etc3);
            edit.putString("viewType", viewType);
            // commit writes synchronously, so the ids are stored before any later code reads
            // "adInfo".
            edit.commit();
        }

        userPhoneInfo.requestAdId(this.context);
        userPhoneInfo.getAndroidId();

        SharedPreferences sharedPreferences = this.context.getSharedPreferences("eventList", Context.MODE_PRIVATE);
        SharedPreferences.Editor listEdit = sharedPreferences.edit();

        // Clearing the stored lists means values from an earlier load cannot be read while the new
        // load is pending.
        listEdit.clear();
        listEdit.commit();

        designPrefs = this.context.getSharedPreferences("design", Context.MODE_PRIVATE);

        String savedDesignJson = designPrefs.getString("design", "");

        Gson gson = new Gson();
        // Gson returns null for empty input, so savedDesign is null until a load has stored a
        // design.
        savedDesign = gson.fromJson(savedDesignJson, DesignData.class);

        DbHelper dbHelper = new DbHelper(this.context);

        // Prunes four tables, each with its own age argument passed to deleteOldEvents.
        dbHelper.deleteOldEvents("cpi_event", 3);
        dbHelper.deleteOldEvents("error_event", 1);
        dbHelper.deleteOldEvents("cpi_result", 1);
        dbHelper.deleteOldEvents("inquiry_event", 30);

        SharedPreferences adInfoPrefs = context.getSharedPreferences("adInfo", Context.MODE_PRIVATE);
        // Missing ids default to the text "null", which is then sent as-is in both request URLs.
        String adId = adInfoPrefs.getString("ADID", "null");
        String andId = adInfoPrefs.getString("andId", "null");

        // Must run before loadEventList, which zips this request into the offer request.
        loadJoinInfo("https://w6.rewards-host.example/charge/api/selectAdidJoininfo.do?mId="+mId+"&uId="+uId+"&andId="+andId+"&adId="+adId);

        String link = "https://w6.rewards-host.example/charge/banner/offerList.do?mId="+mId+"&adId="+adId;

        // Whether uId carries the Android id depends on the previous run's design. Example: a
        // saved andIdUsed of "true" sends andId, and with no saved design the caller's uId is
        // sent.
        if(savedDesign != null){
            if(savedDesign.andIdUsed.equals("true")){
                link+="&uId="+andId;
            } else {
                link+="&uId="+uId;
            }
        } else {
            link+="&uId="+uId;
        }

        loadEventList(link);
    }

    /**
     * pagerAdapter is only set once the offer callback has built it, so call this only after a
     * load has finished.
     */
    public void refresh() {
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // The caller's uId arrives under "etc2", the same key initialize stores it under in
        // "adInfo".
        String mId = bundle.getString("mId");
        String uId = bundle.getString("etc2");
        String etc3 = bundle.getString("etc3");
        // When hosted this way, viewType is always "Fragment", whatever the arguments hold.
        String viewType = "Fragment";
        String age = bundle.getString("age");
        String gender = bundle.getString("gender");

        // onCreate runs before onCreateView, so the request starts while the views are still
        // unbound. The callback needs them once it arrives.
        initialize(getContext(), mId, uId, etc3, age, gender, viewType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The callback in loadEventList uses these three views, so they must exist before the
        // response arrives.
        View view = inflater.inflate(R.layout.fragment_charge, container, false);
        context = getContext();
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);

        currentFragment = this;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // A response that arrives after the fragment is gone is dropped.
        disposable.dispose();
        super.onDestroy();
    }

    /**
     * Builds the dialog from the context field. Its only button has an empty handler, so it just
     * closes the dialog.
     */
    public void showAlert(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
