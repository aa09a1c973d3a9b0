/*
 * Holds the list of default ad entries in memory and mirrors it as JSON in a file under the sdcard
 * directory, named by a digest of a fixed string. The constructor loads that file, or writes an
 * empty list when it does not exist. add, delete and changeUrl save after every call, while clean
 * only clears memory. getNextPlayUrl walks the entries round-robin and maps each entry's play url
 * to a downloaded local file through AdVideoUrlModel, caching hits in plays.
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

public class AdDefaults {
    public static final String CACHE_FILE_NAME = "cache_ad_defaults";
    public static AdDefaults instance;

    public AdDefaultList adList = new AdDefaultList();
    /**
     * Maps play url to the local path of a file that existed when it was found; getPlayUrl
     * rebuilds it from scratch.
     */
    public HashMap<String, String> plays = new HashMap<>();
    /**
     * Starts at -1 so the first getNextPlayUrl call uses index 0.
     */
    public int last_index = -1;

    public static AdDefaults getInstance() {
        if (instance == null) {
            instance = new AdDefaults();
        }
        return instance;
    }

    public AdDefaults() {
        load();
    }

    public static String getCacheFilename() {
        return AppContext.sdcardDir + "/" + DigestUtil.digest(CACHE_FILE_NAME);
    }

    public List<AdDefault> getList() {
        return adList.list;
    }

    /**
     * Matches on id ignoring case: an existing entry is updated through fill, otherwise the new
     * one is appended. Either way the list is saved; a null argument returns without saving.
     */
    public void add(AdDefault adDefault) {
        if (null == adDefault) return;
        AdDefault find = getAdDefault(adDefault.id);
        if (null == find) {
            adList.list.add(adDefault);
        } else {
            find.fill(adDefault);
        }
        save();
    }

    /**
     * Removes only the first match, and breaks straight after the remove so the loop never
     * continues over the changed list. Saves even when no id matched.
     */
    public void delete(String adId) {
        for (AdDefault adDefault : adList.list) {
            if (adDefault.id.equalsIgnoreCase(adId)) {
                adList.list.remove(adDefault);
                break;
            }
        }
        save();
    }
    public void changeUrl(String adId,String url) {
        AdDefault adDefault= getAdDefault(adId);
        if(adDefault!=null){
            adDefault.url=url;
        }
        save();
    }
    /**
     * Does not save; the list on disk stays as it was until a later add, delete, changeUrl or
     * save.
     */
    public void clean() {
        adList.list.clear();
    }

    /**
     * When readFile returns null, the current list, empty on construction, is written so a file
     * exists afterwards.
     */
    private void load() {
        AppContext.instance.getApplicationContext();
        String json = DateUtil.readFile(getCacheFilename());
        if (null != json) {
            adList = StringUtils.fromJson(json, AdDefaultList.class);
        } else {
            save();
        }
    }

    public void save() {
        Gson gson = new Gson();
        String json = gson.toJson(adList);

        AppContext.instance.getApplicationContext();
        DateUtil.writeFile(json, AdDefaults.getCacheFilename());
    }

    public AdDefault getAdDefault(String adId) {
        for (AdDefault adDefault : adList.list) {
            if (adDefault.id.equalsIgnoreCase(adId)) {
                return adDefault;
            }
        }
        return null;
    }
    /**
     * Skips empty or repeated urls, models without a file name, and files that do not exist. It
     * returns the remaining local paths in HashMap order, or an empty array.
     */
    private String[] getPlayUrl() {
        AdVideoUrlModel adVideoUrlModel=null;
        plays.clear();
        for (AdDefault adDefault : adList.list) {
            String url=adDefault.getPlayUrl();
            if(TextUtils.isEmpty(url)||plays.containsKey(url))continue;
            adVideoUrlModel=AdVideoUrlModel.getAdVideoUrlModel(url);
            if(adVideoUrlModel==null||adVideoUrlModel.fileName==null )continue;
            File file_=new File(adVideoUrlModel.fileName);
            if(file_!=null&&file_.exists()){
                plays.put(url,adVideoUrlModel.fileName);
            }
        }
        if(plays.size()>0){
            return plays.values().toArray(new String[plays.values().size()]);
        }
        return new String[0];
    }
    /**
     * The index advances before any check and wraps: with 3 entries, 2 becomes 3 and wraps to 0. A
     * null result means the list is empty, the url is empty, or no downloaded file exists; the
     * index has still moved, so the next call tries the following entry.
     */
    public String getNextPlayUrl() {
        last_index++;
        if (adList.list.size() <= last_index) {
            last_index = 0;
        }
        if(adList.list.size()==0){
            return null;
        }
        AdVideoUrlModel adVideoUrlModel=null;
        String file=null;
        String url=adList.list.get(last_index).getPlayUrl();
        if(TextUtils.isEmpty(url)){
            return null;
        }
        // A cached hit skips the model lookup and the existence check, so a cached path is
        // returned without checking the file again.
        if(!plays.containsKey(url)){
            adVideoUrlModel=AdVideoUrlModel.getAdVideoUrlModel(url);
            if(adVideoUrlModel==null||adVideoUrlModel.fileName==null )return null;
            File file_=new File(adVideoUrlModel.fileName);
            if(file_!=null&&file_.exists()){
                plays.put(url,adVideoUrlModel.fileName);
            }
        }
        file= plays.get(url);
        if(file==null||TextUtils.isEmpty(file))return null;
        return file;
    }
}
