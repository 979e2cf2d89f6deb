/*
 * Chooses and shows interstitial and rewarded video ads by comparing every ready source by
 * priority. init starts a ConfigLoader whose successful result is saved to SharedPreferences and
 * then parsed by loadFlow into one MediationManager per "flow" entry. It also tracks the
 * foreground activity through lifecycle callbacks. showInterstitial and showVideo gather ready
 * MediationManager ads plus ready Unity units read straight from the same flow JSON, report each
 * candidate's bid outcome as analytics events, and show the highest-priority one. All state is
 * static and shared by both show paths, so each show call first resets the placement, callbacks,
 * flags and best priorities.
 */
package ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.config.ConfigListener;
import app.config.ConfigLoader;

import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {

    /**
     * One MediationManager per entry of the flow array, in config order; that order decides which
     * item is shown when several share the top priority.
     */
    private static List<MediationManager> adFlowItems = new ArrayList<MediationManager>();
    public static boolean enabled = false;
    /**
     * Place name from the most recent show call.
     */
    public static String placement;
    /**
     * Last activity created or resumed, cleared when that activity is destroyed; it is the host
     * activity passed to UnityAds.show.
     */
    public static Activity currentActivity;
    public static Class activityClass;
    public static boolean showingInterstitial = false;
    public static boolean showingVideo = false;
    /**
     * Set only when a Unity unit becomes the leading candidate during a show call, and reset to 0
     * at the start of each call; used in the Unity show event names.
     */
    public static int bestInterPriority = 0;
    public static int bestVideoPriority = 0;
    /**
     * Bound to the main looper when the class loads, so runOnMain always targets the UI thread
     * whichever thread calls it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Context appContext;
    /**
     * Null until init runs; trackEvent and trackEventData skip events while it is null.
     */
    public static AnalyticsEventListener eventListener;

    /**
     * Set only on the Unity show path; mediation ads receive their callback directly through the
     * flow item.
     */
    public static InterstitialCallback interstitialCallback;
    public static VideoCallback videoCallback;

    private static String configJson;//直接设置的json数据

    /**
     * Rebuilt on each show call and sorted by descending priority for the bid events.
     */
    private static List<Candidate> interCandidates = new ArrayList<Candidate>();
    private static List<Candidate> videoCandidates = new ArrayList<Candidate>();

    /**
     * Pairs a network name with a priority. It defines no equals, so contains and the
     * bestCandidate check compare object identity.
     */
    private static class Candidate {
        public String network;
        public int priority;

        public Candidate(String network, int priority) {
            this.network = network;
            this.priority = priority;
        }
    }

    //设置配置json数据
    public void setConfigJson(String configJson) {
        // Shared by all instances; once non-empty it takes precedence over the cached config in
        // every getFlowJson call, while null or empty falls back to the cache.
        AdManager.configJson = configJson;
    }

    /**
     * The URL, pub id and SDK version go to ConfigLoader unchanged. Events from the loader go
     * straight to the listener, so a null listener fails there even though trackEvent tolerates
     * null.
     */
    public void init(Context ctx, Class mainActivity, String configUrl, String pubId, int sdkVersionCode, String sdkVersionName, AnalyticsEventListener listener) {
        // Stored statically; getFlowJson, cacheFlow and the loading toast all read it, so they
        // depend on init having run.
        appContext = ctx;
        eventListener = listener;
        activityClass = mainActivity;
        // Results arrive through the listener below; only success is acted on, and start and
        // failure are ignored.
        new ConfigLoader(ctx, configUrl, pubId, BuildInfo.adType, sdkVersionCode, sdkVersionName, 300000, new ConfigListener() {

            @Override
            public void configStart() {

            }

            // The config is written first because refreshFlow reads it back through getFlowJson;
            // apply updates the in-memory preferences at once, so that read already sees it,
            // unless setConfigJson has supplied its own JSON.
            @Override
            public void configSuccess(String config) {
                //加载数据缓存起来
                cacheFlow(config);
                //刷新ad flow
                refreshFlow();
            }

            @Override
            public void configFail(String msg) {

            }

            @Override
            public void event(String name, Map<String, Object> data) {
                eventListener.event(name, data);
            }
        }).start();
        ((Application) appContext.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // currentActivity follows the most recently created or resumed activity.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (!activity.equals(currentActivity)) {
                    currentActivity = activity;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (!activity.equals(currentActivity)) {
                    currentActivity = activity;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            // Clears the reference only when the destroyed activity is the current one, so
            // destroying a background activity leaves the foreground one in place.
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity.equals(currentActivity)) {
                    currentActivity = null;
                }
            }
        });
    }

    /**
     * Posts r to the main thread's queue; it runs later, not inline, even when called from the
     * main thread.
     */
    public static void runOnMain(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * Picks the ready interstitial with the highest priority across flow items and Unity units and
     * shows it, returning true only when a show call was made. Unity units are only considered
     * when at least one flow item is loaded.
     */
    public static boolean showInterstitial(String place, InterstitialCallback callback) {
        placement = place;
        interstitialCallback = null;
        videoCallback = null;
        showingInterstitial = false;
        showingVideo = false;
        // Both best priorities are reset so a Unity show event never carries a value from an
        // earlier call.
        bestInterPriority = 0;
        bestVideoPriority = 0;
        // Only the interstitial list is cleared; videoCandidates keeps its last contents until
        // showVideo runs.
        interCandidates.clear();

        trackEvent("prepare_show_int");
        trackEvent("prepare_show_int_" + place);

        if (adFlowItems.size() > 0) {
            boolean unityWins = false;
            // Starts at -1 and updates only on a strictly higher priority, so a candidate at -1 or
            // lower never wins, and on a tie the first one scanned stays best, with flow items
            // ahead of Unity units.
            int bestPriority = -1;
            Candidate bestCandidate = null;
            for (int i = 0; i < adFlowItems.size(); i++) {
                MediationManager flowItem = adFlowItems.get(i);
                if (flowItem.isInterstitialReady(false)) {
                    Candidate candidate = new Candidate(flowItem.interstitialAd.network, flowItem.interstitialAd.priority);
                    if (!interCandidates.contains(candidate)) {
                        interCandidates.add(candidate);
                    }
                    if (flowItem.interstitialAd.priority > bestPriority) {
                        bestPriority = flowItem.interstitialAd.priority;
                        bestCandidate = candidate;
                    }
                }
            }
            // Unity units come from the flow JSON on every call, not from the MediationManager
            // objects.
            List<String> unityKeys = getReadyInterstitialUnits();
            String bestUnit = "";
            if (unityKeys.size() > 0) {
                for (int i = 0; i < unityKeys.size(); i++) {
                    // Keys have the form id&priority built in getReadyInterstitialUnits; a unit u1
                    // at priority 4 gives key u1&4, so index 0 is u1 and index 1 parses to 4.
                    String unit = unityKeys.get(i).split("&")[0];
                    int priority = Integer.parseInt(unityKeys.get(i).split("&")[1]);
                    Candidate candidate = new Candidate("unity", priority);
                    // Added without a contains check; duplicate units are already removed by key
                    // in getReadyInterstitialUnits.
                    interCandidates.add(candidate);
                    if (priority > bestPriority) {
                        bestPriority = priority;
                        bestUnit = unit;
                        unityWins = true;
                        bestInterPriority = priority;
                        bestCandidate = candidate;
                    }
                }
            }
            // bestCandidate is non-null here, because it is assigned every time bestPriority rises
            // above -1.
            if (bestPriority > -1) {
                Collections.sort(interCandidates, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return compareCandidates((Candidate) o1, (Candidate) o2);
                    }

                    public int compareCandidates(Candidate c1, Candidate c2) {
                        // Higher priority sorts first.
                        return c2.priority - c1.priority;
                    }
                });
                // Each candidate gets a _total event, then _succ for the best one or _fail for the
                // rest. In the sorted list, win names the next entry and loss the previous one; an
                // index past either end throws and that key is left out. For [A 5, unity 3, B 1]
                // with A best: A_5_succ has win unity_3, unity_3_fail has win B_1 and loss A_5,
                // and B_1_fail has only loss unity_3.
                for (int i = 0; i < interCandidates.size(); i++) {
                    String network = interCandidates.get(i).network;
                    int priority = interCandidates.get(i).priority;

                    trackEvent("bid_int_" + network + "_" + priority + "_total");
                    if (bestCandidate.equals(interCandidates.get(i))) {
                        Map<String, Object> datamap = new HashMap();
                        // A lone candidate reports win as self.
                        if (interCandidates.size() == 1) {
                            datamap.put("win", "self");
                        } else {
                            try {
                                datamap.put("win", interCandidates.get(i + 1).network + "_" + interCandidates.get(i + 1).priority);
                            } catch (Throwable e) {
                            }
                        }
                        trackEventData("bid_int_" + network + "_" + priority + "_succ", datamap);
                    } else {
                        Map<String, Object> datamap = new HashMap();
                        try {
                            datamap.put("win", interCandidates.get(i + 1).network + "_" + interCandidates.get(i + 1).priority);
                        } catch (Throwable e) {
                        }
                        try {
                            datamap.put("loss", interCandidates.get(i - 1).network + "_" + interCandidates.get(i - 1).priority);
                        } catch (Throwable e) {
                        }
                        trackEventData("bid_int_" + network + "_" + priority + "_fail", datamap);
                    }
                }
                // A flow item is shown only if it is ready with the winning priority when checked
                // again; the first match in flow order is shown and given the callback. If none
                // matches, false is returned without fail events.
                if (!unityWins) {
                    for (int i = 0; i < adFlowItems.size(); i++) {
                        MediationManager flowItem = adFlowItems.get(i);
                        if (flowItem.isInterstitialReady(true)) {
                            if (flowItem.interstitialAd.priority == bestPriority) {
                                trackEvent("prepare_show_int_succ");
                                trackEvent("prepare_show_int_" + place + "_succ");
                                trackEvent("prepare_show_int_" + place + "_succ_" + flowItem.interstitialAd.network + "_" + flowItem.interstitialAd.priority);

                                flowItem.showInterstitial(callback);
                                return true;
                            }
                        }
                    }
                    return false;
                } else {//show unity inter
                    // Readiness is checked again just before showing; if the unit is no longer
                    // ready, fail events are tracked and false is returned.
                    if (UnityAds.isReady(bestUnit)) {
                        // Unlike the mediation path, the callback is kept in the static field
                        // rather than passed on, since UnityAds.show here receives only the
                        // activity and unit id.
                        interstitialCallback = callback;

                        showingInterstitial = true;
                        showingVideo = false;
                        trackEvent("ad_int_show");
                        trackEvent("ad_int_unity" + "_show");
                        trackEvent("ad_int_unity_" + bestInterPriority + "_show");
                        trackEvent("platform_int_unity_show");
                        trackEvent("prepare_show_int_succ");
                        trackEvent("prepare_show_int_" + place + "_succ");
                        trackEvent("prepare_show_int_" + place + "_succ_unity_" + bestInterPriority);

                        // If no activity has been created or resumed yet, or the last one was
                        // destroyed, currentActivity is null here.
                        UnityAds.show(currentActivity, bestUnit);

                        return true;
                    } else {
                        trackEvent("prepare_show_int_fail");
                        trackEvent("prepare_show_int_" + place + "_fail");
                        return false;
                    }
                }
            } else {
                trackEvent("prepare_show_int_fail");
                trackEvent("prepare_show_int_" + place + "_fail");
                return false;
            }
        } else {
            trackEvent("prepare_show_int_fail");
            trackEvent("prepare_show_int_" + place + "_fail");
            return false;
        }
    }

    /**
     * Mirrors showInterstitial for rewarded ads, using the video arrays, videoCandidates and
     * bestVideoPriority. It also shows a loading toast on every failure path except when no flow
     * item matches in the final show loop.
     */
    public static boolean showVideo(String place, VideoCallback callback) {
        placement = place;
        interstitialCallback = null;
        videoCallback = null;
        showingInterstitial = false;
        showingVideo = false;
        bestInterPriority = 0;
        bestVideoPriority = 0;
        videoCandidates.clear();

        trackEvent("prepare_show_video");
        trackEvent("prepare_show_video_" + place);

        if (adFlowItems.size() > 0) {
            boolean unityWins = false;
            int bestPriority = -1;
            Candidate bestCandidate = null;
            for (int i = 0; i < adFlowItems.size(); i++) {
                MediationManager flowItem = adFlowItems.get(i);
                if (flowItem.isRewardedReady(false)) {
                    Candidate candidate = new Candidate(flowItem.rewardedAd.network, flowItem.rewardedAd.priority);
                    if (!videoCandidates.contains(candidate)) {
                        videoCandidates.add(candidate);
                    }
                    if (flowItem.rewardedAd.priority > bestPriority) {
                        bestPriority = flowItem.rewardedAd.priority;
                        bestCandidate = candidate;
                    }
                }
            }
            List<String> unityKeys = getReadyVideoUnits();
            String bestUnit = "";
            if (unityKeys.size() > 0) {
                for (int i = 0; i < unityKeys.size(); i++) {
                    String unit = unityKeys.get(i).split("&")[0];
                    int priority = Integer.parseInt(unityKeys.get(i).split("&")[1]);
                    Candidate candidate = new Candidate("unity", priority);
                    videoCandidates.add(candidate);
                    if (priority > bestPriority) {
                        bestPriority = priority;
                        bestUnit = unit;
                        unityWins = true;
                        bestVideoPriority = priority;
                        bestCandidate = candidate;
                    }
                }
            }
            if (bestPriority > -1) {
                Collections.sort(videoCandidates, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return compareCandidates((Candidate) o1, (Candidate) o2);
                    }

                    public int compareCandidates(Candidate c1, Candidate c2) {
                        return c2.priority - c1.priority;
                    }
                });
                for (int i = 0; i < videoCandidates.size(); i++) {
                    String network = videoCandidates.get(i).network;
                    int priority = videoCandidates.get(i).priority;

                    trackEvent("bid_video_" + network + "_" + priority + "_total");
                    if (bestCandidate.equals(videoCandidates.get(i))) {
                        Map<String, Object> datamap = new HashMap();
                        if (videoCandidates.size() == 1) {
                            datamap.put("win", "self");
                        } else {
                            try {
                                datamap.put("win", videoCandidates.get(i + 1).network + "_" + videoCandidates.get(i + 1).priority);
                            } catch (Throwable e) {
                            }
                        }
                        trackEventData("bid_video_" + network + "_" + priority + "_succ", datamap);
                    } else {
                        Map<String, Object> datamap = new HashMap();
                        try {
                            datamap.put("win", videoCandidates.get(i + 1).network + "_" + videoCandidates.get(i + 1).priority);
                        } catch (Throwable e) {
                        }
                        try {
                            datamap.put("loss", videoCandidates.get(i - 1).network + "_" + videoCandidates.get(i - 1).priority);
                        } catch (Throwable e) {
                        }
                        trackEventData("bid_video_" + network + "_" + priority + "_fail", datamap);
                    }
                }
                if (!unityWins) {
                    for (int i = 0; i < adFlowItems.size(); i++) {
                        MediationManager flowItem = adFlowItems.get(i);
                        if (flowItem.isRewardedReady(true)) {
                            if (flowItem.rewardedAd.priority == bestPriority) {
                                trackEvent("prepare_show_video_succ");
                                trackEvent("prepare_show_video_" + place + "_succ");
                                trackEvent("prepare_show_video_" + place + "_succ_" + flowItem.rewardedAd.network + "_" + flowItem.rewardedAd.priority);

                                flowItem.showRewarded(callback);
                                return true;
                            }
                        }
                    }
                    return false;
                } else {//show unity video
                    if (UnityAds.isReady(bestUnit)) {
                        videoCallback = callback;

                        showingInterstitial = false;
                        showingVideo = true;
                        trackEvent("ad_video_play_start");
                        trackEvent("ad_video_unity" + "_play_start");
                        trackEvent("ad_video_unity_" + bestVideoPriority + "_play_start");
                        trackEvent("platform_video_unity_show");
                        trackEvent("prepare_show_video_succ");
                        trackEvent("prepare_show_video_" + place + "_succ");
                        trackEvent("prepare_show_video_" + place + "_succ_unity_" + bestVideoPriority);

                        UnityAds.show(currentActivity, bestUnit);

                        return true;
                    } else {
                        trackEvent("prepare_show_video_fail");
                        trackEvent("prepare_show_video_" + place + "_fail");
                        showLoadingToast();
                        return false;
                    }
                }
            } else {
                trackEvent("prepare_show_video_fail");
                trackEvent("prepare_show_video_" + place + "_fail");
                showLoadingToast();
                return false;
            }
        } else {
            trackEvent("prepare_show_video_fail");
            trackEvent("prepare_show_video_" + place + "_fail");
            showLoadingToast();
            return false;
        }
    }

    /**
     * Created once and reused, so repeated failures refresh one toast instead of creating new
     * ones.
     */
    private static Toast loadingToast;

    /**
     * Needs appContext from init and a thread with a Looper, as Toast.makeText requires one.
     */
    private static void showLoadingToast() {
        if (loadingToast == null) {
            loadingToast = Toast.makeText(appContext, "Ads loading, please wait", Toast.LENGTH_LONG);
        } else {
            loadingToast.setText("Ads loading, please wait");
        }
        loadingToast.show();
    }

    /**
     * Returns "id&priority" keys for the Unity interstitial units that are ready now, with
     * duplicates removed. A flow entry without the array is skipped; any other JSON error stops the
     * scan and keeps the keys found so far.
     */
    private static List<String> getReadyInterstitialUnits() {
        List<String> keys = new ArrayList<String>();
        String flowJson = getFlowJson();
        if (!TextUtils.isEmpty(flowJson)) {
            try {
                JSONObject result = new JSONObject(flowJson);
                JSONArray flow = result.getJSONArray("flow");
                for (int i = 0; i < flow.length(); i++) {
                    JSONObject item = flow.getJSONObject(i);
                    JSONArray inter = item.optJSONArray("inter");
                    for (int j = 0; inter != null && j < inter.length(); j++) {
                        JSONObject interitem = inter.getJSONObject(j);
                        if (interitem.getString("type").equals("unity")) {
                            if (UnityAds.isReady(interitem.getString("id"))) {
                                // The & separator is what the show methods split on to recover the
                                // id and the priority.
                                String key = interitem.getString("id") + "&" + interitem.getInt("priority");
                                if (!keys.contains(key)) {
                                    keys.add(key);
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
            }
        }
        return keys;
    }

    /**
     * Same scan as getReadyInterstitialUnits over each entry's video array: ready Unity units as
     * id&priority keys without duplicates, entries lacking the array skipped, and the keys found
     * so far kept when any other JSON error ends the scan.
     */
    private static List<String> getReadyVideoUnits() {
        List<String> keys = new ArrayList<String>();
        String flowJson = getFlowJson();
        if (!TextUtils.isEmpty(flowJson)) {
            try {
                JSONObject result = new JSONObject(flowJson);
                JSONArray flow = result.getJSONArray("flow");
                for (int i = 0; i < flow.length(); i++) {
                    JSONObject item = flow.getJSONObject(i);
                    JSONArray video = item.optJSONArray("video");
                    for (int j = 0; video != null && j < video.length(); j++) {
                        JSONObject videoitem = video.getJSONObject(j);
                        if (videoitem.getString("type").equals("unity")) {
                            if (UnityAds.isReady(videoitem.getString("id"))) {
                                String key = videoitem.getString("id") + "&" + videoitem.getInt("priority");
                                if (!keys.contains(key)) {
                                    keys.add(key);
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
            }
        }
        return keys;
    }

    /**
     * JSON of the flow last loaded by this instance. It is per instance while adFlowItems is
     * static, so refreshFlow compares against what this instance loaded.
     */
    private String cachedFlow;

    /**
     * Loads the flow on first use, and afterwards rebuilds it only when the JSON from getFlowJson
     * differs from cachedFlow; an unchanged config leaves the running MediationManager objects in
     * place.
     */
    private void refreshFlow() {
        if (adFlowItems.size() == 0) {
            loadFlow();
        } else {
            String refreshJson = getFlowJson();
            if (!refreshJson.equals(cachedFlow)) {
                adFlowItems.clear();
                loadFlow();
            }
        }
    }

    /**
     * Does nothing for an empty config. cachedFlow is set before parsing, so it holds the JSON
     * even if parsing fails.
     */
    private void loadFlow() {
        String flowJson = getFlowJson();
        if (!TextUtils.isEmpty(flowJson)) {

            trackEvent("adsdk_init_flow");
            cachedFlow = flowJson;
            try {
                JSONObject result = new JSONObject(flowJson);
                JSONArray flow = result.getJSONArray("flow");
                for (int i = 0; i < flow.length(); i++) {
                    try {
                        // Each entry is passed as its own JSON string and named ad0, ad1 and so on
                        // by index; polling starts before it is added to the list. A failing entry
                        // is skipped alone, so later entries still load and keep their original
                        // index in the name.
                        MediationManager ad = new MediationManager(flow.get(i).toString(), "ad" + i);
                        ad.startPolling();

                        adFlowItems.add(ad);
                    } catch (Throwable t) {
                    }
                }
            } catch (Throwable e) {
                // Reached only when the whole JSON or its flow array can't be read; no items are
                // added then.
                trackEventData("adsdk_init_flow_fail", null);
            }
        }
    }

    private void cacheFlow(String flowJson) {
        // Stored in the private ad_data preferences under the BuildInfo.adType key, which is where
        // getFlowJson reads it.
        appContext.getSharedPreferences("ad_data", Context.MODE_PRIVATE).edit().putString(BuildInfo.adType, flowJson).apply();
    }

    /**
     * Returns the JSON set by setConfigJson when non-empty, otherwise the cached config, or an
     * empty string if none was cached. Without a configJson it needs appContext, so calling it
     * before init throws.
     */
    public static String getFlowJson() {
        //从缓存中加载数据
        if (!TextUtils.isEmpty(configJson)) {
            return configJson;
        } else {
            return appContext.getSharedPreferences("ad_data", Context.MODE_PRIVATE).getString(BuildInfo.adType, "");
        }
    }

    /**
     * Sends the event with no data; does nothing before init sets eventListener.
     */
    public static void trackEvent(String type) {
        if (eventListener != null) {
            eventListener.event(type, null);
        }
    }

    /**
     * data is passed on as given and may be null.
     */
    public static void trackEventData(String type, Map<String, Object> data) {
        if (eventListener != null) {
            eventListener.event(type, data);
        }
    }
}
