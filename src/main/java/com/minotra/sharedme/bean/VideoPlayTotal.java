/*
 * Keeps per-hour totals for one day in a SparseArray keyed by hour and persists them as JSON, one
 * file per type, pid and day. The path is total_type_pid_date passed through DigestUtil.md5 under
 * AppContext.sdcardDir. load sets fileName and datePrex; add and setTotal change memory only; save
 * writes the whole array back. checkDate is the day rollover: it saves first, then reloads only
 * when the date string differs.
 */
package com.minotra.sharedme.bean;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.minotra.sharedme.AppContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.DateUtil;
import unnamed.DigestUtil;

public class VideoPlayTotal
{

     
	 
	
   public String total_type= "vplay";
   public String fileName = null;
   public String pid = "0";
   public String datePrex = null;
   @Expose(serialize=false,deserialize=false)
   public SparseArray<Long> data = new SparseArray<Long>();
   @Expose(serialize=false,deserialize=false)
   public SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
   @Expose(serialize=false,deserialize=false)
   public static SimpleDateFormat HOUR = new SimpleDateFormat("HH");
   @Expose(serialize=false,deserialize=false)
   public VideoPlayTotal self;
   
   public VideoPlayTotal()
   {
     this("0");
   }

   public VideoPlayTotal(String pid)
   {
     this.pid = pid;
     this.self = this;
   }

   /**
    * Read-modify-write: with 10 stored for hour 14, add(14, 5) stores 15; a missing hour counts as
    * 0.
    */
   public void add(int hour, long amount)
   {
     setTotal(hour, getTotal(hour) + amount);
   }

   public void addHour(long amount)
   {
     // The HH pattern gives 0..23, so 09:30 becomes key 9.
     add(Integer.parseInt(HOUR.format(new Date())), amount);
   }

   public void checkDataToday()
   {
     checkDate(this.sdf.format(new Date()));
   }

   public void checkDate(String date)
   {
     if (date == null)
       return;

     // Saving before the comparison flushes the current day's counts before data is cleared for
     // another day.
     this.save();
     if (date.equalsIgnoreCase(this.datePrex)) {
       return;
     }
     this.data.clear();
     this.load(date);
    
   }

   public void delete()
   {
     File f = new File(this.fileName);
     if (f.exists()) {
       f.delete();
     }
   }

   public long getTotal(int hour)
   {
     return this.data.get(hour, Long.valueOf(0L)).longValue();
   }

   public void load(String date)
   {
     this.datePrex = date;
     load();
   }

   private void load(){     
     // Must match the name the static delete builds, or that method would look at a different
     // file.
     this.fileName= this.total_type+"_"+ this.pid  + "_" + this.datePrex;
     this.fileName=AppContext.sdcardDir+"/"+DigestUtil.md5(this.fileName);    
     this.data.clear();
     String str =DateUtil.readFile(this.fileName);
     if (str!=null)
     try
     {
       // keys and values are parallel arrays written by save; index j pairs an hour with its
       // total.
       Data localData = new Gson().fromJson(str,  Data.class);
       int i = localData.keys.length;
       for (int j = 0; j < i; j++) {
         this.data.put(localData.keys[j], Long.valueOf(localData.values[j]));
       }
     }
     catch (Exception e)
     {
        // A file Gson cannot read, or whose arrays don't line up, is removed; data keeps whatever
        // entries were put before the failure.
        delete();
        
         
     }
   }

   public void loadToday()
   {
     this.datePrex = new SimpleDateFormat("yyyyMMdd").format(new Date());
     load();
   }

   public void loadToday(String pid)
   {
     this.pid = pid;
     loadToday();
   }

   public void loadYesterday()
   {
     // 86400000 ms is 24 hours, so this formats the day of the moment one day earlier.
     long l = new Date().getTime() - 86400000L;
     this.datePrex = new SimpleDateFormat("yyyyMMdd").format(new Date(l));
     load();
   }

   public void save()
   {
     // keyAt follows SparseArray's ascending key order, so saved keys run from the lowest hour up.
     int i = this.data.size();
     Data localData = new Data();
     localData.keys = new int[i];
     localData.values = new long[i];
     for (int j = 0; j < i; j++)
     {
       localData.keys[j] = this.data.keyAt(j);
       localData.values[j] = this.data.valueAt(j).longValue();
     }
     String str = new Gson().toJson(localData);
     DateUtil.writeFile(str, this.fileName);
   }

   public void setTotal(int hour, long total)
   {
     this.data.put(hour, Long.valueOf(total));
   }

   public class Data
   {
     public int[] keys;
     public long[] values;
   }
   
   /**
    * Removes a day's file without an instance by rebuilding the same hashed name load uses.
    */
   public static void delete(String total_type,String pid,String date) {
	   String fileName= total_type+"_"+ pid  + "_" + date;
	   fileName=AppContext.sdcardDir+"/"+DigestUtil.md5(fileName);    
	   File f=new File(fileName);
	   if (f.exists()) {
		   f.delete();
	  }
   }
   
}
