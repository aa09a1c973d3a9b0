/*
 * Keeps the ad timer list in memory as a singleton and mirrors it to a JSON file on external
 * storage. The constructor loads the file, or writes an empty list when none can be read; every
 * change except clean saves the whole list again. getPlayUrl turns the timers into local video
 * paths that exist on disk.
 */
package com.minotra.sharedme.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.minotra.sharedme.AppContext;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import unnamed.DateUtil;
import unnamed.DigestUtil;
import unnamed.StringUtils;

public class AdTimers {

    public static final String CACHE_FILE_NAME = "cache_ad_timers";

    public AdTimerList adTimerList = new AdTimerList();

    public static AdTimers instance;

    public static AdTimers getInstance() {
        if (instance == null) {
            instance = new AdTimers();
        }
        return instance;
    }

    public AdTimers() {

        load();
    }

    /**
     * The first run writes the default empty list so later reads find a file.
     */
    private void load() {

        AppContext.instance.getApplicationContext();

        String filename = getCacheFilename();

        String data = DateUtil.readFile(filename);

        if (data != null) {

            adTimerList = StringUtils.fromJson(data, AdTimerList.class);

        } else {

            save();
        }
    }

    public static String getCacheFilename() {

        // The name is an md5 digest of a fixed string, so the path is stable across runs.
        String filename = AppContext.sdcardDir + File.separator + DigestUtil.md5(CACHE_FILE_NAME);
        return filename;
    }

    public void save() {


        Gson gson = new Gson();
        String json = gson.toJson(adTimerList);

        String filename = getCacheFilename();

        AppContext.instance.getApplicationContext();

        DateUtil.writeFile(json, filename);
    }

    /**
     * Upserts by id compared case-insensitively: an existing entry is filled from the new one
     * rather than duplicated.
     */
    public void add(AdTimer adTimer) {

        AdTimer old = getAdTimer(adTimer.id);
        if (old == null) {
            adTimerList.list.add(adTimer);
        } else {
            old.fill(adTimer);
        }

        save();
    }

    /**
     * Does not save; callers persist through later add or save calls.
     */
    public void clean() {

        adTimerList.list.clear();
    }

    public void delete(String id) {

        // Stops right after removing, so the for-each iterator is not advanced over the changed
        // list.
        for (AdTimer adTimer : adTimerList.list) {

            if (adTimer.id.equalsIgnoreCase(id)) {

                adTimerList.list.remove(adTimer);
                break;
            }
        }

        save();
    }

    public void changeUrl(String id, String url) {

        AdTimer adTimer = getAdTimer(id);
        if (adTimer != null) {
            adTimer.url = url;
        }

        save();
    }

    public AdTimer getAdTimer(String id) {

        AdTimer result = null;
        for (AdTimer adTimer : adTimerList.list) {

            if (adTimer.id.equalsIgnoreCase(id)) {

                result = adTimer;
                break;
            }

        }
        return result;
    }

    /**
     * Scratch map, rebuilt by each getPlayUrl call.
     */
    public HashMap<String, String> plays = new HashMap<String, String>();

    /**
     * Deduplicates by play url and keeps only those whose model has a fileName present on disk;
     * returns local paths, or an empty array when none qualify.
     */
    public String[] getPlayUrl() {
        plays.clear();
        for (AdTimer adTimer : adTimerList.list) {
            String url = adTimer.getPlayUrl();
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            if (plays.containsKey(url)) {
                continue;
            }

            AdVideoUrlModel adVideoUrlModel = AdVideoUrlModel.getAdVideoUrlModel(url);
            if (adVideoUrlModel == null) {
                continue;
            }

            String filename = adVideoUrlModel.fileName;
            if (filename == null) {
                continue;
            }

            File file = new File(filename);
            if (file.exists()) {
                plays.put(url, adVideoUrlModel.fileName);
            }
        }

        if (plays.size() > 0) {
            return plays.values().toArray(new String[plays.values().size()]);
        }
        return new String[]{};
    }

    public List<AdTimer> getList() {

        return adTimerList.list;
    }
}
