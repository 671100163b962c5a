/*
 * Shows a tabbed list of reward offers. It reads ids and optional age and gender from the
 * launching intent, then requests an offer list with its display settings and an exclusion list
 * through HttpConnection.postForm. start stores the ids, clears the lists saved by a previous run,
 * reads the design cached earlier and sets up both requests; the offer request is zipped with the
 * exclusion request, so processing waits for both replies. Both replies are handled on the main
 * thread, where the exclusion handler fills excludedEvents before the offer handler filters,
 * groups and saves the offers and settings as JSON in shared preferences, then builds the tabs and
 * pager. An error in either request, or an exception thrown while handling the reply, ends in the
 * same network-error alert.
 */
package com.zalnomex.ohccharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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

/**
 * Holds the state shared by the two reply handlers and the views they configure; the views are
 * assigned in onCreate after start has already queued the requests.
 */
public class OhcChargeActivity extends AppCompatActivity {
    /**
     * Subscription for the zipped offer and exclusion requests; it is disposed at the end of a
     * handled reply and again in onDestroy.
     */
    Disposable requestDisposable;
    /**
     * Cold request for the exclusion list built by loadExclusions; it only runs once
     * loadDesignAndEvents zips it, so it must be assigned before that call.
     */
    Observable<HashMap<String, String>> exclusionRequest;
    LinearLayout progressLayout;
    private Context appContext;
    private TabLayout tabLayout;
    private TextView titleText;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private ContentsPagerAdapter pagerAdapter;
    ImageView backButton;
    SharedPreferences adInfoPrefs;
    SharedPreferences designPrefs;
    /**
     * Offers that passed filtering, grouped by ads_type: CPI and CPE share cpiEvents, and any type
     * other than CPI, CPE, CPA and CPS, including SNS, lands in snsEvents.
     */
    ArrayList<EventData> cpiEvents;
    ArrayList<EventData> cpaEvents;
    ArrayList<EventData> snsEvents;
    ArrayList<EventData> cpsEvents;
    /**
     * Every offer that passed the gender and age checks, held in its own EventData instances apart
     * from the group lists.
     */
    ArrayList<EventData> allEvents;
    /**
     * Offers named by the exclusion reply; null until that reply has been parsed, which the
     * removal step checks before using it.
     */
    ArrayList<EventData> excludedEvents;
    /**
     * Lists for up to four pages, each the concatenation of the groups named in that tab's tabType
     * entry.
     */
    ArrayList<EventData> firstTabEvents;
    ArrayList<EventData> secondTabEvents;
    ArrayList<EventData> thirdTabEvents;
    ArrayList<EventData> fourthTabEvents;
    /**
     * serverDesign comes from the current offer reply, while cachedDesign is the one saved by an
     * earlier run and read in start, used before the new reply arrives.
     */
    DesignData serverDesign;
    DesignData cachedDesign;
    /**
     * Set in onCreate to the running screen.
     */
    public static OhcChargeActivity instance;
    /**
     * Raw JSON text of the tab settings from the design block, with a tabType and a tabName key
     * per tab.
     */
    String tabInfo = "";
    String viewType = "";
    /**
     * Age and gender passed in by the launching intent; an empty string turns off that filter for
     * every offer.
     */
    String age = "";
    String gender = "";
    /**
     * Builds the exclusion request without starting it; the result map is created once here and
     * filled by fetchExclusions when the zipped request subscribes.
     */
    private void loadExclusions(final String url) {
        final HashMap<String, String> resultMap = new HashMap<>();
        // Prepares the request for the exclusion list. The consumer fills excludedEvents;
        // loadDesignAndEvents runs this request together with the offer list and filters events
        // only once both have arrived.
        exclusionRequest = Observable.fromCallable(() -> fetchExclusions(url, resultMap))
                                      .subscribeOn(Schedulers.io())
                                      .observeOn(AndroidSchedulers.mainThread())
                                      .doOnNext(new Consumer<HashMap<String, String>>() {

                                          @Override
                                          public void accept(HashMap<String, String> r) throws Exception {
                                              Gson gson = new Gson();
                                              Map<String, Object> resultMap = null;
                                              String jsonString = "";
                                              // Only a reply that is exactly the empty string
                                              // skips parsing, which leaves excludedEvents as it
                                              // was before this reply.
                                              jsonString += r.get("result");
                                              if (!jsonString.equals("")) {
                                                  resultMap = gson.fromJson(jsonString, LinkedHashMap.class);
                                                  ArrayList lists = (ArrayList) resultMap.get("list");
                                                  HashMap<String, Object> objectMap = new HashMap<String, Object>();
                                                  // Replaced rather than appended to, so each parsed
                                                  // reply yields a fresh exclusion list.
                                                  excludedEvents = new ArrayList<EventData>();
                                                  for (int i = 0; i < lists.size(); i++) {
                                                      LinkedHashMap<String, Object> map = gson.fromJson(gson.toJson(lists.get(i)), LinkedHashMap.class);
                                                      Map<String, Object> m = (Map<String, Object>) lists.get(i);
                                                      // Each entry is read as a map and only nine keys are
                                                      // kept; a missing key becomes the text null through
                                                      // string concatenation.
                                                      String eId = "" + m.get("eId");
                                                      String title = "" + m.get("title");
                                                      String explain = "" + m.get("explain");
                                                      String image = "" + m.get("img");
                                                      String ads_type = "" + m.get("ads_type");
                                                      String point = "" + m.get("price");
                                                      String advr_link_url = "" + m.get("advr_link_url");
                                                      String participation = "" + m.get("participation");
                                                      String ads_package = "" + m.get("ads_package");
                                                      // Empty strings fill the constructor slots this list
                                                      // has no data for; the offer handler compares these
                                                      // entries only by their code field.
                                                      excludedEvents.add(new EventData(title, explain, image, "", point, "", ads_type, "", eId, advr_link_url, participation, ads_package, ""));
                                                  }
                                              }
                                          }
                                      });


    }

    /**
     * Runs on an io thread through fromCallable; it stores the raw reply under result and returns
     * the same map, and an exception thrown here reaches the error consumer as the alert.
     */
    private static HashMap<String, String> fetchOffers(String url, HashMap resultMap) throws Exception {
        HttpConnection httpConn = new HttpConnection();
        resultMap.put("result", httpConn.postForm(url, null));
        return resultMap;
    }

    /**
     * Same shape as fetchOffers; an error here also fails the zipped request, so the offer list is
     * not shown either.
     */
    private static HashMap<String, String> fetchExclusions(String url, HashMap resultMap) throws Exception {
        HttpConnection httpConn = new HttpConnection();
        resultMap.put("result", httpConn.postForm(url, null));
        return resultMap;
    }

    /**
     * Starts the offer request and zips it with exclusionRequest, so loadExclusions must run
     * first, since zipWith rejects a null source.
     */
    private void loadDesignAndEvents(final String url) {

        final HashMap<String, String> resultMap = new HashMap<>();
        // The zipper keeps only the offer reply; the exclusion reply matters only through what its
        // doOnNext handler already stored in excludedEvents before zip combined the two.
        requestDisposable = Observable.fromCallable(() -> fetchOffers(url, resultMap))
                                      .subscribeOn(Schedulers.io())
                                      .zipWith(exclusionRequest, (r, excluded) -> r) // waits for the exclusion list as well
                                      .observeOn(AndroidSchedulers.mainThread())
                                      .subscribe(new Consumer<HashMap<String, String>>() {

                                          @Override
                                          public void accept(HashMap<String, String> r) throws Exception {
                                              if (r == null) {
                                                  showAlert("네트워크 오류가 발생하여 이벤트를 불러오지 못했습니다.");
                                              } else {
                                                  Gson gson = new Gson();
                                                  Map<String, Object> resultMap = null;
                                                  String jsonString = "";

                                                  // Raw offer reply text; as with exclusions, only an
                                                  // exact empty string skips all processing, and then
                                                  // the progress view stays visible with no alert.
                                                  jsonString += r.get("result");

                                                  if (!jsonString.equals("")) {
                                                      resultMap = gson.fromJson(jsonString, LinkedHashMap.class);

                                                      // blackCount must be integer text; it is passed to
                                                      // the pager adapter and, when above zero, hides the
                                                      // tab bar.
                                                      int blackCount = Integer.parseInt("" + resultMap.get("blackCount"));
                                                      ArrayList lists = (ArrayList) resultMap.get("list");
                                                      // sdkDesign holds all display settings; each is
                                                      // turned into text, so an absent key yields the text
                                                      // null.
                                                      Map<String, Object> design = (Map<String, Object>) resultMap.get("sdkDesign");
                                                      String btnColor = "" + design.get("btncolor");
                                                      String btnTxtColor = "" + design.get("btntextcolor");
                                                      String tabColor = "" + design.get("tabcolor");
                                                      String pricecolor = "" + design.get("pricecolor");
                                                      String banner_type = "" + design.get("bannertype");
                                                      String banner_name = "";
                                                      // Banner name rule: for the user banner type the
                                                      // name cached by the previous run is reused if it is
                                                      // non-empty, otherwise basic; any other banner type
                                                      // gets an empty name.
                                                      if (banner_type.equals("user")) {
                                                          if (cachedDesign != null && !cachedDesign.bannerName.equals(""))
                                                              banner_name = "" + cachedDesign.bannerName;
                                                          else banner_name = "basic";
                                                      }
                                                      String cardviewradius = "" + design.get("cardviewradius");
                                                      String cardviewcolor = "" + design.get("cardviewcolor");
                                                      String cardviewelevation = "" + design.get("cardelevation");
                                                      String recyclerviewcolor = "" + design.get("recyclerviewcolor");
                                                      String eventnamecolor = "" + design.get("eventnamecolor");
                                                      String titlebarcolor = "" + design.get("titlebarcolor");
                                                      String titlebartextcolor = "" + design.get("titlebartextcolor");
                                                      String titlebartext = "" + design.get("titlebartext");
                                                      String pointword = "" + design.get("pointword");
                                                      // A point word longer than two characters is moved
                                                      // to its own line, e.g. P stays as is, while a
                                                      // six-letter word becomes a newline followed by that
                                                      // word.
                                                      if (pointword.length() > 2) {
                                                          pointword = "\n" + design.get("pointword");
                                                      }
                                                      // Kept in the field as raw JSON text; it is parsed
                                                      // below for tab types and, after the design round
                                                      // trip, again for tab names.
                                                      tabInfo = "" + design.get("tabinfo");
                                                      String andIdUsed = "" + design.get("andid_used");
                                                      String resultPageUseYn = "" + design.get("resultbtn_used");
                                                      HashMap<String, Object> objectMap = new HashMap<String, Object>();
                                                      // 필터링된 이벤트 저장할 배열
                                                      cpaEvents = new ArrayList<EventData>();
                                                      cpiEvents = new ArrayList<EventData>();
                                                      snsEvents = new ArrayList<EventData>();
                                                      cpsEvents = new ArrayList<EventData>();
                                                      allEvents = new ArrayList<EventData>();

                                                      // Built before the offer loop so that the saved
                                                      // design carries the same point word that is
                                                      // appended to every price.
                                                      serverDesign = new DesignData(btnColor, btnTxtColor, tabColor, pricecolor, banner_type, banner_name,
                                                                                    cardviewcolor, cardviewradius, recyclerviewcolor,
                                                                                    eventnamecolor, titlebarcolor, titlebartextcolor, titlebartext, cardviewelevation, tabInfo, andIdUsed,
                                                                                    pointword, resultPageUseYn);

                                                      for (int i = 0; i < lists.size(); i++) {
                                                          // Each entry is turned back into a LinkedHashMap
                                                          // through a JSON round trip before its fields are
                                                          // read.
                                                          LinkedHashMap<String, Object> map = gson.fromJson(gson.toJson(lists.get(i)), LinkedHashMap.class);

                                                          String osType = "" + map.get("os_type");
                                                          //os_type이 i인 이벤트는 제외
                                                          if (osType.equals("i")) continue;

                                                          String eId = "" + map.get("eId");

                                                          String title = "" + map.get("title");
                                                          String explain = "" + map.get("explain");

                                                          // A missing explain becomes the text null through
                                                          // concatenation, so it is reset to empty for
                                                          // display.
                                                          if (explain.equals("null")) {
                                                              explain = "";
                                                          }

                                                          String image = "" + map.get("img");
                                                          String image2 = "" + map.get("img2");
                                                          String ads_type = "" + map.get("ads_type");
                                                          String limit_ads_type_name = "" + map.get("ads_type_name");
                                                          String point = "" + map.get("price");
                                                          // The point word is appended to the price text, e.g.
                                                          // price text 500 with point word P gives 500P.
                                                          point += pointword;
                                                          String advr_link_url = "" + map.get("advr_link_url");
                                                          String participation = "" + map.get("participation");
                                                          String ads_package = "" + map.get("ads_package");
                                                          // 제한 성별
                                                          String limit_sex = "" + map.get("limit_sex");
                                                          // The casts rely on Gson reading untyped JSON
                                                          // numbers as Double; a missing or non-numeric age
                                                          // limit throws here, and the subscriber turns that
                                                          // into the error alert.
                                                          double s_age = (Double) map.get("start_age");
                                                          double e_age = (Double) map.get("end_age");

                                                          boolean genderMatches = false;
                                                          // 유저 성별과 서버 응답성별이 똑같다면
                                                          if (!gender.equals("")) {
                                                              // Gender is mapped to the server's codes: M or male
                                                              // gives 1, F or female gives 2, and any other value
                                                              // gives an empty code that matches only offers open
                                                              // to all.
                                                              String gen = "";
                                                              if (gender.equals("M") || gender.equals("male")) {
                                                                  gen = "1";
                                                              } else if (gender.equals("F") || gender.equals("female")) {
                                                                  gen = "2";
                                                              } else {
                                                                  gen = "";
                                                              }
                                                              // A limit of 0 admits every gender; otherwise the
                                                              // code must match, e.g. female gives 2 and is
                                                              // dropped from an offer limited to 1.
                                                              if (limit_sex.equals("0")) genderMatches = true;
                                                              else genderMatches = gen.equals(limit_sex);
                                                          } else {
                                                              genderMatches = true;
                                                          }

                                                          boolean ageMatches = false;
                                                          // 유저 나이와 서버 응답나이의 범위 값사이에 있다면
                                                          if (!age.equals("")) {
                                                              // A non-numeric age throws NumberFormatException
                                                              // here, which also ends in the error alert.
                                                              int userAge = Integer.parseInt(age);
                                                              // A zero at either end means no age limit; otherwise
                                                              // the range is inclusive, e.g. start 20 and end 29
                                                              // keep ages 20 through 29 and drop 30.
                                                              if (s_age == 0 || e_age == 0)
                                                                  ageMatches = true;
                                                              else {
                                                                  if (userAge >= s_age && userAge <= e_age) {
                                                                      ageMatches = true;
                                                                  } else ageMatches = false;
                                                              }
                                                          } else {
                                                              ageMatches = true;
                                                          }

                                                          // Each kept offer goes into exactly one group list
                                                          // and also into allEvents, with a separate EventData
                                                          // instance for each.
                                                          if (genderMatches && ageMatches) {
                                                              if (ads_type.equals("CPI")) {
                                                                  cpiEvents.add(new EventData(title, explain, image, image2, point, "참여", ads_type, limit_ads_type_name, eId, advr_link_url, participation, ads_package, ""));
                                                              } else if (ads_type.equals("CPE")) {
                                                                  cpiEvents.add(new EventData(title, explain, image, image2, point, "참여", ads_type, limit_ads_type_name, eId, advr_link_url, participation, ads_package, ""));
                                                              } else if (ads_type.equals("CPA")) {
                                                                  cpaEvents.add(new EventData(title, explain, image, image2, point, "참여", ads_type, limit_ads_type_name, eId, advr_link_url, participation, ads_package, ""));
                                                              } else if (ads_type.equals("CPA")) {
                                                                  cpaEvents.add(new EventData(title, explain, image, image2, point, "참여", ads_type, limit_ads_type_name, eId, advr_link_url, participation, ads_package, ""));
                                                              } else if (ads_type.equals("CPS")) {
                                                                  cpsEvents.add(new EventData(title, explain, image, image2, point, "참여", ads_type, limit_ads_type_name, eId, advr_link_url, participation, ads_package, ""));
                                                              } else {
                                                                  snsEvents.add(new EventData(title, explain, image, image2, point, "참여", ads_type, limit_ads_type_name, eId, advr_link_url, participation, ads_package, ""));
                                                              }

                                                              allEvents.add(new EventData(title, explain, image, image2, point, "참여", ads_type, limit_ads_type_name, eId, advr_link_url, participation, ads_package, ""));
                                                          }
                                                      }

                                                      // 날리기 로직
                                                      if (excludedEvents != null && excludedEvents.size() >= 1) {
                                                          // Each excluded entry is matched by code against all
                                                          // five lists, so an excluded offer leaves its group
                                                          // and allEvents alike.
                                                          for (int i = 0; i < excludedEvents.size(); i++) {
                                                              for (int j = 0; j < cpiEvents.size(); j++) {
                                                                  if (cpiEvents.get(j).code.equals(excludedEvents.get(i).code)) {
                                                                      cpiEvents.remove(j);
                                                                  }
                                                              }
                                                              for (int j = 0; j < cpaEvents.size(); j++) {
                                                                  if (cpaEvents.get(j).code.equals(excludedEvents.get(i).code)) {
                                                                      cpaEvents.remove(j);
                                                                  }
                                                              }
                                                              for (int j = 0; j < snsEvents.size(); j++) {
                                                                  if (snsEvents.get(j).code.equals(excludedEvents.get(i).code)) {
                                                                      snsEvents.remove(j);
                                                                  }
                                                              }
                                                              for (int j = 0; j < cpsEvents.size(); j++) {
                                                                  if (cpsEvents.get(j).code.equals(excludedEvents.get(i).code)) {
                                                                      cpsEvents.remove(j);
                                                                  }
                                                              }
                                                              for (int j = 0; j < allEvents.size(); j++) {
                                                                  if (allEvents.get(j).code.equals(excludedEvents.get(i).code)) {
                                                                      allEvents.remove(j);
                                                                  }
                                                              }
                                                          }
                                                      }

                                                      // The TypeToken keeps the element type, so Gson
                                                      // writes each list as an array of EventData objects.
                                                      Gson dataGson = new Gson();
                                                      Type t = new TypeToken<ArrayList<EventData>>() {
                                                      }.getType();

                                                      // Created empty before the tab check, so with no tab
                                                      // info the four saved tab lists are empty arrays.
                                                      firstTabEvents = new ArrayList<EventData>();
                                                      secondTabEvents = new ArrayList<EventData>();
                                                      thirdTabEvents = new ArrayList<EventData>();
                                                      fourthTabEvents = new ArrayList<EventData>();

                                                      if (!tabInfo.equals("")) {
                                                          String tab1 = "";
                                                          String tab2 = "";
                                                          String tab3 = "";
                                                          String tab4 = "";

                                                          Map<String, Object> tabInfoMap = gson.fromJson(tabInfo, LinkedHashMap.class);

                                                          // The settings hold a tabType and a tabName key per
                                                          // tab, so half the key count is the tab count; e.g.
                                                          // four keys give tabs 1 and 2, and only the first
                                                          // four tabs are read.
                                                          for (int i = 1; i <= (tabInfoMap.size() / 2); i++) {
                                                              if (i == 1)
                                                                  tab1 = "" + tabInfoMap.get("tabType" + i);
                                                              else if (i == 2)
                                                                  tab2 = "" + tabInfoMap.get("tabType" + i);
                                                              else if (i == 3)
                                                                  tab3 = "" + tabInfoMap.get("tabType" + i);
                                                              else if (i == 4)
                                                                  tab4 = "" + tabInfoMap.get("tabType" + i);
                                                          }

                                                          // Each tab type is a comma-separated list; a tab
                                                          // left unset stays the empty string, which splits to
                                                          // one empty entry that matches no type.
                                                          String tab1Types[] = tab1.split(",");
                                                          String tab2Types[] = tab2.split(",");
                                                          String tab3Types[] = tab3.split(",");
                                                          String tab4Types[] = tab4.split(",");

                                                          // 1,2,3,4 별로 탭이 구성되는 이벤트 리스트 다른 ArrayList에 추가해주는 부분
                                                          for (int i = 0; i < tab1Types.length; i++) {
                                                              // Groups are concatenated in the listed order, e.g.
                                                              // CPI,SNS puts all CPI and CPE offers ahead of the
                                                              // SNS group; CPE selects the same cpiEvents list as
                                                              // CPI, and unknown names add nothing.
                                                              if (tab1Types[i].equals("CPI") || tab1Types[i].equals("CPE")) {
                                                                  firstTabEvents.addAll(cpiEvents);
                                                              } else if (tab1Types[i].equals("SNS")) {
                                                                  firstTabEvents.addAll(snsEvents);
                                                              } else if (tab1Types[i].equals("CPA")) {
                                                                  firstTabEvents.addAll(cpaEvents);
                                                              } else if (tab1Types[i].equals("CPS")) {
                                                                  firstTabEvents.addAll(cpsEvents);
                                                              } else if (tab1Types[i].equals("ALL")) {
                                                                  firstTabEvents.addAll(allEvents);
                                                              }
                                                          }

                                                          // Same rules as the first tab; a type listed twice
                                                          // adds its group twice.
                                                          for (int i = 0; i < tab2Types.length; i++) {
                                                              if (tab2Types[i].equals("CPI") || tab2Types[i].equals("CPE")) {
                                                                  secondTabEvents.addAll(cpiEvents);
                                                              } else if (tab2Types[i].equals("SNS")) {
                                                                  secondTabEvents.addAll(snsEvents);
                                                              } else if (tab2Types[i].equals("CPA")) {
                                                                  secondTabEvents.addAll(cpaEvents);
                                                              } else if (tab2Types[i].equals("CPS")) {
                                                                  secondTabEvents.addAll(cpsEvents);
                                                              } else if (tab2Types[i].equals("ALL")) {
                                                                  secondTabEvents.addAll(allEvents);
                                                              }
                                                          }

                                                          for (int i = 0; i < tab3Types.length; i++) {
                                                              if (tab3Types[i].equals("CPI") || tab3Types[i].equals("CPE")) {
                                                                  thirdTabEvents.addAll(cpiEvents);
                                                              } else if (tab3Types[i].equals("SNS")) {
                                                                  thirdTabEvents.addAll(snsEvents);
                                                              } else if (tab3Types[i].equals("CPA")) {
                                                                  thirdTabEvents.addAll(cpaEvents);
                                                              } else if (tab3Types[i].equals("CPS")) {
                                                                  thirdTabEvents.addAll(cpsEvents);
                                                              } else if (tab3Types[i].equals("ALL")) {
                                                                  thirdTabEvents.addAll(allEvents);
                                                              }
                                                          }

                                                          for (int i = 0; i < tab4Types.length; i++) {
                                                              if (tab4Types[i].equals("CPI") || tab4Types[i].equals("CPE")) {
                                                                  fourthTabEvents.addAll(cpiEvents);
                                                              } else if (tab4Types[i].equals("SNS")) {
                                                                  fourthTabEvents.addAll(snsEvents);
                                                              } else if (tab4Types[i].equals("CPA")) {
                                                                  fourthTabEvents.addAll(cpaEvents);
                                                              } else if (tab4Types[i].equals("CPS")) {
                                                                  fourthTabEvents.addAll(cpsEvents);
                                                              } else if (tab4Types[i].equals("ALL")) {
                                                                  fourthTabEvents.addAll(allEvents);
                                                              }
                                                          }

                                                      }

                                                      // Serialized to JSON text for storage; the adapter
                                                      // below receives counts and a context, not these
                                                      // lists themselves.
                                                      String jAllEvent = dataGson.toJson(allEvents, t);
                                                      String jFirstEvent = dataGson.toJson(firstTabEvents, t);
                                                      String jSecondEvent = dataGson.toJson(secondTabEvents, t);
                                                      String jThirdEvent = dataGson.toJson(thirdTabEvents, t);
                                                      String jFourthEvent = dataGson.toJson(fourthTabEvents, t);

                                                      String jDesign = dataGson.toJson(serverDesign, DesignData.class);

                                                      // eventList was cleared in start, so after apply it
                                                      // holds only this reply's lists.
                                                      SharedPreferences prefs = appContext.getSharedPreferences("eventList", MODE_PRIVATE);
                                                      SharedPreferences.Editor editor = prefs.edit();
                                                      editor.putString("allList", jAllEvent);
                                                      editor.putString("firstList", jFirstEvent);
                                                      editor.putString("secondList", jSecondEvent);
                                                      editor.putString("thirdList", jThirdEvent);
                                                      editor.putString("fourthList", jFourthEvent);


                                                      SharedPreferences designPrefs = appContext.getSharedPreferences("design", MODE_PRIVATE);
                                                      SharedPreferences.Editor designEditor = designPrefs.edit();
                                                      designEditor.putString("design", jDesign);
                                                      // apply updates the in-memory preferences at once
                                                      // and writes to disk later, so reads of these
                                                      // preferences in this process see the new values
                                                      // right after these calls.
                                                      editor.apply();
                                                      designEditor.apply();
                                                      // Hidden before the outcome is decided, so the
                                                      // progress view is gone on both the alert path and
                                                      // the success path.
                                                      progressLayout.setVisibility(View.GONE);
                                                      if (allEvents.equals("") && jFirstEvent.equals("") && jSecondEvent.equals("") && jThirdEvent.equals("") && jFourthEvent.equals("")) {
                                                          showAlert("이벤트내역을 불러오는데 실패하였습니다. 다시 참여 부탁드립니다.");
                                                      } else if (!jDesign.equals("")) {
                                                          //탭 색
                                                          DesignData d = gson.fromJson(jDesign, DesignData.class);
                                                          // Colors are read back from the design JSON just
                                                          // built; Color.parseColor throws on text that is not
                                                          // a color, which the subscriber reports as the error
                                                          // alert. Unselected tabs use a fixed grey-blue, the
                                                          // selected one the tab color.
                                                          tabLayout.setTabTextColors(Color.parseColor("#94a7b6"), Color.parseColor(d.tabColor));
                                                          tabLayout.setSelectedTabIndicatorColor(Color.parseColor(d.tabColor)); //인디케이터 색
                                                          titleText.setText(d.titleBarText);
                                                          titleText.setTextColor(Color.parseColor(d.titleBarTextColor));
                                                          toolbar.setBackgroundColor(Color.parseColor(d.titleBarColor));
                                                          // The same tabinfo JSON saved earlier, here read for
                                                          // its tabName keys.
                                                          String tabName = d.tabInfo;
                                                          backButton.setColorFilter(Color.parseColor(d.titleBarTextColor));

                                                          // 탭 설정 부분
                                                          if (!tabName.equals("")) {
                                                              Map<String, Object> tabNameMap = gson.fromJson(tabName, LinkedHashMap.class);
                                                              int tabSize = 0;
                                                              // Counts tabs with the same half-the-keys rule as
                                                              // the types; tabs are added in order and tabSize
                                                              // ends at the last index, e.g. six keys give three
                                                              // tabs.
                                                              for (int i = 1; i <= (tabNameMap.size() / 2); i++) {
                                                                  String tabNameKey = "tabName" + i;
                                                                  if (!tabNameKey.equals("")) {
                                                                      tabLayout.addTab((tabLayout.newTab().setText("" + tabNameMap.get(tabNameKey))));
                                                                      tabSize = i;
                                                                  }
                                                              }
                                                              // The adapter gets the tab count, so the pager shows
                                                              // one page per added tab.
                                                              pagerAdapter = new ContentsPagerAdapter(getSupportFragmentManager(), tabSize, appContext, blackCount);

                                                              // 만약 탭 개수가 1개 라면 탭레이아웃 보여줄 필요가 없다
                                                              if (tabSize == 1) {
                                                                  // A single tab needs no tab bar, so only the pager
                                                                  // is shown.
                                                                  tabLayout.setVisibility(View.GONE);
                                                              }
                                                          } else {
                                                              // Without tab info a single page is used and the tab
                                                              // bar is hidden.
                                                              pagerAdapter = new ContentsPagerAdapter(getSupportFragmentManager(), 1, appContext, blackCount);
                                                              tabLayout.setVisibility(View.GONE);
                                                          }

                                                          // A positive blackCount hides the tab bar whatever
                                                          // the tab count, while the adapter still gets the
                                                          // full count.
                                                          if (blackCount > 0) {
                                                              tabLayout.setVisibility(View.GONE);
                                                          }
                                                          // Set last, after the tab count and visibility are
                                                          // settled.
                                                          viewPager.setAdapter(pagerAdapter);
                                                      } else {
                                                          showAlert("데이터를 불러오는데 실패하였습니다. 다시 참여 부탁드립니다.");
                                                      }
                                                  }
                                              }
                                              // Releases the subscription after handling; the
                                              // error path does not reach this line.
                                              requestDisposable.dispose();
                                          }
                                      }, throwable -> showAlert("네트워크 오류가 발생하여 이벤트를 불러오지 못했습니다."));

    }


    /**
     * Asks the pager to rebuild its pages; pagerAdapter is null until the offer reply has been
     * handled, so this only works after that.
     */
    public void refreshAdapter() {
        pagerAdapter.notifyDataSetChanged();

    }


    /**
     * Shows a modal message with one button that only closes it; the dialog uses this activity as
     * its context, so it needs a live window.
     */
    public void showAlert(String message) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setMessage(message);
        dlg.setIcon(android.R.drawable.ic_dialog_alert);
        dlg.setPositiveButton("예",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dlg.create().show();
    }


    /**
     * Order matters here: ids are stored, the old lists cleared and the cached design read before
     * the URLs are built, and loadExclusions must precede loadDesignAndEvents.
     */
    public void start(Context context, String mId, String uId, String etc3, String age, String gender, String viewType) {

        // age and gender are kept in fields for the offer filter, which reads them later on the
        // main thread.
        appContext = context;
        this.viewType = viewType;
        this.age = age;
        this.gender = gender;

        UserPhoneInfo info = new UserPhoneInfo(context);

        adInfoPrefs = appContext.getSharedPreferences("adInfo", MODE_PRIVATE);
        SharedPreferences.Editor adInfoEditor = adInfoPrefs.edit();

        // An empty mId shows the alert but does not stop; the requests below still run with the
        // empty value, and previously stored ids stay in place.
        if (mId.equals("")) {
            showAlert("ohc_mId 또는 ohc_uId값은 필수로 전달주셔야 합니다.");
        } else {
            adInfoEditor.putString("mId", mId);
            adInfoEditor.putString("etc2", uId);
            adInfoEditor.putString("etc3", etc3);
            adInfoEditor.putString("viewType", viewType);
            // commit writes synchronously, so the ids are stored before the requests are built.
            adInfoEditor.commit();  // 저장
        }

        info.requestAdId(appContext);
        info.getAndroidId();
        //초기화
        SharedPreferences prefs = appContext.getSharedPreferences("eventList", MODE_PRIVATE);
        // Removes every list saved by an earlier run, so only this run's reply fills eventList.
        SharedPreferences.Editor clearEditor = prefs.edit();
        clearEditor.clear();
        clearEditor.commit();

        Gson gson = new Gson();
        String designCachedString = "";
        designPrefs = appContext.getSharedPreferences("design", MODE_PRIVATE);
        designCachedString = designPrefs.getString("design", "");
        // Gson returns null for an empty string, so on a first run cachedDesign is null; the offer
        // URL and the banner name both allow for that.
        cachedDesign = gson.fromJson(designCachedString, DesignData.class);

        DbHelper dbHelper = new DbHelper(appContext);
        // Old rows are pruned from four tables, each with its own count argument, before the
        // requests start.
        dbHelper.deleteOldEvents("cpi_event", 3);
        dbHelper.deleteOldEvents("error_event", 1);
        dbHelper.deleteOldEvents("cpi_result", 1);
        dbHelper.deleteOldEvents("inquiry_event", 30);

        SharedPreferences idPrefs = context.getSharedPreferences("adInfo", MODE_PRIVATE);
        // Ids are read back with the text null as the default when none was stored.
        String adId = idPrefs.getString("ADID", "null");
        String andId = idPrefs.getString("andId", "null");
        String blackListUrl = "https://w6.offerwall.example/charge/api/selectAdidJoininfo.do?mId=" + mId + "&uId=" + uId + "&andId=" + andId + "&adId=" + adId;
        // Must run before loadDesignAndEvents, which zips this request.
        loadExclusions(blackListUrl);

        // 이벤트 받아오기
        String webUrl = "https://w6.offerwall.example/charge/banner/offerList.do?mId=" + mId + "&adId=" + adId;
        // The design from the previous run chooses the uId: the stored android id when its
        // andIdUsed is true, otherwise the caller's uId, since the new design is not known yet.
        if (cachedDesign != null) {
            if (cachedDesign.andIdUsed.equals("true")) {
                webUrl += "&uId=" + andId;
            } else {
                webUrl += "&uId=" + uId;
            }
        } else {
            webUrl += "&uId=" + uId;
        }
        loadDesignAndEvents(webUrl);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs the screen full screen, without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.j);
        appContext = getApplicationContext();
        instance = this;
        Intent intent = getIntent();

        // Missing extras become empty strings; the etc2 extra supplies the uId.
        String mId = (intent.getStringExtra("mId") == null) ? "" : intent.getStringExtra("mId");
        String uId = (intent.getStringExtra("etc2") == null) ? "" : intent.getStringExtra("etc2");
        String etc3 = (intent.getStringExtra("etc3") == null) ? "" : intent.getStringExtra("etc3");
        String age = (intent.getStringExtra("age") == null) ? "" : intent.getStringExtra("age");
        String gender = (intent.getStringExtra("gender") == null) ? "" : intent.getStringExtra("gender");

        // start runs before the views below are looked up; this works because the reply handlers
        // are posted to the main thread, which cannot run them until onCreate returns and the
        // views are assigned.
        start(appContext, mId, uId, etc3, age, gender, "Activity");

        progressLayout = (LinearLayout) findViewById(R.id.d);
        tabLayout = findViewById(R.id.z);
        titleText = findViewById(R.id.T);
        toolbar = findViewById(R.id.f);
        toolbar.setVisibility(View.VISIBLE);
        viewPager = (ViewPager) findViewById(R.id.D);
        backButton = findViewById(R.id.a);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button closes the screen.
                finish();
            }
        });

        //Sync the selected tab with swiped pages
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Together with the page listener this keeps tab and page in step both ways: swiping
        // selects the tab, and tapping a tab moves the pager.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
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

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // A response that arrives after the screen is gone is dropped.
        requestDisposable.dispose();
        super.onDestroy();
    }


}
