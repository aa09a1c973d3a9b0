/*
 * Lists the videos in the app_def_v folder and marks the one whose path equals the stored
 * AdFlashMeta URL as current. A client chooses a video to play by saving its path as that URL. The
 * constructor creates this folder and the timer folder, then scans. getList rescans on every call.
 * delete removes the thumbnail, video file and list entry. Files for which reSetThumb leaves no
 * thumb_url are not listed.
 */
package com.minotra.sharedme.bean;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.minotra.sharedme.AppContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.DigestUtil;
import unnamed.DateUtil;
import unnamed.StringUtils;

public class DefVideoFilesData {
    public String path_def_v= Environment.getExternalStorageDirectory()+"/app_def_v";
    /**
     * Created here as well, so the timer folder exists once this class is built.
     */
    public String path_dev_v_timer= Environment.getExternalStorageDirectory()+"/app_def_v_timer";
    public List<VideoFileModel> list=new ArrayList<VideoFileModel>(); ;

    private String getCacheFileName()
    {
        return AppContext.sdcardDir + "/" + DigestUtil.digest("DefVideoFilesData");
    }

    public static DefVideoFilesData instance;

    public static DefVideoFilesData getInstance() {
        if (instance == null) {
            instance = new DefVideoFilesData();
        }
        return instance;

    }

    private void load() {

        String filecontent = DateUtil.readFile(getCacheFileName());
        if (!TextUtils.isEmpty(filecontent)) {
            DefVideoFilesData data = StringUtils.fromJson(filecontent, DefVideoFilesData.class);
            if (data != null) {
                this.list = data.list;
            }
        }
    }

    private void save()
    {
        String content=new Gson().toJson(this);
        DateUtil.writeFile(content, getCacheFileName());
    }

    public DefVideoFilesData()
    {
        File folder = new File(path_def_v);
        if (!folder.exists()) {
            folder.mkdir();
        }

        folder = new File(path_dev_v_timer);
        if (!folder.exists()) {
            folder.mkdir();
        }
        loadFromFile(path_def_v);
    }

    public void addNew(String dir, String filename)
    {
        VideoFileModel model = new VideoFileModel(dir, filename, false);
        model.reSetThumb();
        list.add(model);
    }

    public List<VideoFileModel> getList()
    {
        loadFromFile(path_def_v);
        return list;
    }

    /**
     * Same thumbnail containment check as the timer list, but no AdTimers entry is touched.
     */
    public void delete(String id)
    {
        String thumbPath= path_def_v+"/thumb/"+id+".jpg";
        File thumbFile = new File(thumbPath);
        if(isInsideDir(new File(path_def_v+"/thumb"), thumbFile) && thumbFile.exists()) thumbFile.delete();

        int n=-1;
        String filename=null;
        for(VideoFileModel model : list)
        {
            n++;
            if(model.id.equalsIgnoreCase(id))
            {
                filename=model.filename;
                break;
            }
        }

        if(filename!=null)
        {
            File videoFile=new File(filename);;
            if(videoFile.exists()) videoFile.delete();
        }

        if(n>-1)
        {
            list.remove(n);
        }
    }

    private static boolean isInsideDir(File dir, File file)
    {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public void loadFromFile(String dir) {

        File file_dir = new File(dir);
        File[] filelist = file_dir.listFiles();

        list.clear();
        if (filelist == null) return;

        // Read once before the loop and compared with each file's absolute path, ignoring case.
        String currentFilename= AdFlashMeta.getAdFlashUrl();
        for (File file : filelist) {

            String filename=file.getAbsolutePath();
            VideoFileModel model = new VideoFileModel(dir, file.getAbsolutePath(), false);
            if(currentFilename.equalsIgnoreCase(filename) )
            {
                model.is_current=true;
            }
            model.reSetThumb();

            // Entries without a thumbnail URL are left out, so they cannot be found by play or
            // delete.
            if (!TextUtils.isEmpty(model.thumb_url)) {
                list.add(model);
            }
        }
        }

    /**
     * Returns false when the id is unknown or has no filename. Otherwise it persists the chosen
     * path through saveAdFlashUrl. Other entries keep their is_current flag until the next rescan
     * recomputes it from the saved URL.
     */
    public boolean play(String id)
    {
        VideoFileModel current=null;
        for(VideoFileModel model:list)
        {
            if(model.id.equalsIgnoreCase(id)) {
                current = model;
                break;
            }
        }


        if (current == null) return  false;
        if (TextUtils.isEmpty(current.filename)) return  false;

        current.is_current = true;

        AdFlashMeta.saveAdFlashUrl(current.filename);
        return true;
    }

}
