package com.example.videoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.jstar.plus.R;
import com.koushikdutta.async.http.WebSocket;
import com.minotra.sharedme.AppContext;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import unnamed.AppConfig;
import unnamed.ActivityCallback;
import unnamed.ChannelItem;
import unnamed.WifiConnector;
import unnamed.StringUtils;
import unnamed.ImageLoader;

public class FullscreenActivity extends Activity implements
		MediaPlayer.OnCompletionListener {
	public static void exitActivity(FullscreenActivity activity) {
		activity.cleanupAndExit();
	}

	public String expiryDate;
	public ArrayList<ChannelItem> channels;
	public OutputStream serialOutput;
	public Handler controlsHandler;
	public Runnable controlsHideTask;
	public Handler messageHandler;
	public LinkedList<Integer> playQueue;
	public int screenHeight;
	public int screenWidth;
	public int currentChannel;
	public ByteArrayOutputStream receiveBuffer;
	public boolean frameStarted;
	public String tableId;
	public Handler idleHandler;
	public Handler videoHandler;
	public Handler pollHandler;
	public String serverAddress;
	public boolean storageReadOnly;
	public boolean hasChannels;
	public boolean backgroundEnabled;
	public boolean[] channelLoaded;
	
	public boolean channelsLoaded;
	public boolean reconnectAllowed;
	
	public ImageLoader imageCache;
	public WifiConnector wifiConnector;
	public WatchdogThread watchdogThread;

	public FullscreenActivity()
   {
      this.channels = new ArrayList<ChannelItem>(8);
      this.controlsHandler = new Handler();
      this.controlsHideTask = new Runnable() {
    	  @Override
    	  public void run() {
    	  }
      };
      this.playQueue = new LinkedList<Integer>();
      this.currentChannel = 0;
      this.receiveBuffer = new ByteArrayOutputStream();
      this.frameStarted = false;
      this.tableId = "1";
      this.idleHandler = new Handler();
      this.videoHandler = new Handler();
      this.pollHandler = new Handler();
      this.serverAddress = null;
      this.storageReadOnly = false;
      this.hasChannels = false;
      this.backgroundEnabled = true;
      this.channelLoaded = new boolean[] { false, false, false, false, false, false, false, false };
      this.expiryDate = "2011-12-01";
      this.channelsLoaded = false;
      this.reconnectAllowed = true;
      
      imageCache = null;
   }

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		imageCache = new ImageLoader(this.getApplicationContext());
		
		final String externalStorageState = Environment.getExternalStorageState();
		
		if (this.checkTrialExpired()) {
			finish();
			return;
		}
		
		channelsLoaded = false;
		reconnectAllowed = true;
		
		if (!"mounted".equals(externalStorageState)) {
			if ("mounted_ro".equals(externalStorageState)) {
				storageReadOnly = true;
			}
		}
		String serverAddr = "";
      String wifiInfo_SSID = "";
      String wifiInfo_password = "";
		serverAddr = AppConfig.domain;
		serverAddress = serverAddr;
		if (storageReadOnly || "mounted".equals(externalStorageState)) {
			final File templateFile = new File(Environment.getExternalStorageDirectory(), "server1.config");
			if (templateFile.exists()) {
				try {
					final FileInputStream templateInputStream = new FileInputStream(templateFile);
					final InputStreamReader inputStreamReader = new InputStreamReader(templateInputStream, "UTF-8");
					final BufferedReader templateReader = new BufferedReader(inputStreamReader);
					while (true) {
						final String lineText = templateReader.readLine();
						if (lineText == null || lineText.isEmpty()) {
							break;
						}
						if (lineText.contains("server=")) {
							serverAddr = lineText.substring(lineText.indexOf("server=") + 7);
							serverAddress = serverAddr;
						}
						if (lineText.contains("tableid=")) {
							tableId = lineText.substring(lineText.indexOf("tableid=") + 8);
						}
						if (lineText.contains("WifiInfo_ssid=")) {
		                  wifiInfo_SSID = lineText.substring(lineText.indexOf("WifiInfo_ssid=") + 14);
		               }
		               if (lineText.contains("Wifiinfo_pass=")) {
		                  wifiInfo_password = lineText.substring(lineText.indexOf("Wifiinfo_pass=") + 14);
		               }
					}
					templateInputStream.close();
				} catch (Exception e) {
					// A config file that cannot be read keeps the values read so far
				}
			}
		}
		if (wifiInfo_SSID.length() > 0) {
		   wifiConnector = new WifiConnector(this, wifiInfo_SSID, wifiInfo_password);
		}
		if (Environment.getExternalStorageDirectory() == null) {
			final AlertDialog notifyDialog = new AlertDialog.Builder(this).create();
			notifyDialog.setTitle("Notify");
			notifyDialog.setMessage("no exist");
			notifyDialog.show();
		}
      if (serverAddr.length() == 0) {
         String text = "无USB配置信息，请先配置后在启动程序";
         Toast.makeText(this, text, Toast.LENGTH_LONG).show();
         this.finish();
         return;
      }
		ChannelItem.serverHost = serverAddr;
		playQueue.clear();
		AppContext.instance.setConnectionListener(new ActivityCallback(this));
		final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alert = builder.create();
		alert.setTitle("Error");
		alert.setButton(-3, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;
		final int rowHeight = screenHeight / 2;
		final int colWidth = screenWidth / 4;
		setContentView(R.layout.activity_fullscreen);
		
		backgroundImage = (ImageView) findViewById(R.id.BackgroundImage);
		backgroundImage.getLayoutParams().height = screenHeight;
		backgroundImage.getLayoutParams().width = screenWidth;
		backgroundImage.setX(0);
		backgroundImage.setY(0);
		backgroundImage.setVisibility(View.INVISIBLE);
		
		videoView = (VideoView) findViewById(R.id.videoView1);
		
		thumbnail1 = (ImageView) findViewById(R.id.imageView1);
		thumbnail1.getLayoutParams().height = rowHeight;
		thumbnail1.getLayoutParams().width = colWidth;
		thumbnail1.setX(0);
		thumbnail1.setY(0);
		thumbnail1.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				if (!hasChannels) {
					return;
				}
				if (!channelItem1.active) {
					return;
				}
				if (!channelItem1.loaded) {
					return;
				}
				idleHandler.removeCallbacks(idleTimeoutTask);
				requestUpdate("1");
				sendPlayCommand('\u0001');
				currentChannel = 1;
				playState = PlayState.SPECIAL_VIDEO_PLAYING;
				requestPlayVideo(channelItem1.videoUrl());
			}
		});
		thumbnail2 = (ImageView) findViewById(R.id.ImageView2);
		thumbnail2.getLayoutParams().height = rowHeight;
		thumbnail2.getLayoutParams().width = colWidth;
		thumbnail2.setX(colWidth);
		thumbnail2.setY(0);
		thumbnail2.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				if (!hasChannels) {
					return;
				}
				if (!channelItem2.active) {
					return;
				}
				if (!channelItem2.loaded) {
					return;
				}
				idleHandler.removeCallbacks(idleTimeoutTask);
				requestUpdate("2");
				sendPlayCommand('\u0002');
				currentChannel = 2;
				playState = PlayState.SPECIAL_VIDEO_PLAYING;
				requestPlayVideo(channelItem2.videoUrl());
			}
		});
		thumbnail3 = (ImageView) findViewById(R.id.ImageView3);
		thumbnail3.getLayoutParams().height = rowHeight;
		thumbnail3.getLayoutParams().width = colWidth;
		thumbnail3.setX(colWidth * 2);
		thumbnail3.setY(0);
		thumbnail3.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				if (!hasChannels) {
					return;
				}
				if (!channelItem3.active) {
					return;
				}
				if (!channelItem3.loaded) {
					return;
				}
				idleHandler.removeCallbacks(idleTimeoutTask);
				requestUpdate("3");
				sendPlayCommand('\u0003');
				currentChannel = 3;
				playState = PlayState.SPECIAL_VIDEO_PLAYING;
				requestPlayVideo(channelItem3.videoUrl());
			}
		});
		thumbnail4 = (ImageView) findViewById(R.id.ImageView4);
		thumbnail4.getLayoutParams().height = rowHeight;
		thumbnail4.getLayoutParams().width = colWidth;
		thumbnail4.setX(colWidth * 3);
		thumbnail4.setY(0);
		thumbnail4.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				if (!hasChannels) {
					return;
				}
				if (!channelItem4.active) {
					return;
				}
				if (!channelItem4.loaded) {
					return;
				}
				idleHandler.removeCallbacks(idleTimeoutTask);
				requestUpdate("4");
				sendPlayCommand('\u0004');
				currentChannel = 4;
				playState = PlayState.SPECIAL_VIDEO_PLAYING;
				requestPlayVideo(channelItem4.videoUrl());
			}
		});
		thumbnail5 = (ImageView) findViewById(R.id.ImageView5);
		thumbnail5.getLayoutParams().height = rowHeight;
		thumbnail5.getLayoutParams().width = colWidth;
		thumbnail5.setX(0);
		thumbnail5.setY(rowHeight);
		thumbnail5.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				if (!hasChannels) {
					return;
				}
				if (!channelItem5.active) {
					return;
				}
				if (!channelItem5.loaded) {
					return;
				}
				idleHandler.removeCallbacks(idleTimeoutTask);
				requestUpdate("5");
				sendPlayCommand('\u0005');
				currentChannel = 5;
				playState = PlayState.SPECIAL_VIDEO_PLAYING;
				requestPlayVideo(channelItem5.videoUrl());
			}
		});
		thumbnail6 = (ImageView) findViewById(R.id.ImageView6);
		thumbnail6.getLayoutParams().height = rowHeight;
		thumbnail6.getLayoutParams().width = colWidth;
		thumbnail6.setX(colWidth);
		thumbnail6.setY(rowHeight);
		thumbnail6.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				if (!hasChannels) {
					return;
				}
				if (!channelItem6.active) {
					return;
				}
				if (!channelItem6.loaded) {
					return;
				}
				idleHandler.removeCallbacks(idleTimeoutTask);
				requestUpdate("6");
				sendPlayCommand('\u0006');
				currentChannel = 6;
				playState = PlayState.SPECIAL_VIDEO_PLAYING;
				requestPlayVideo(channelItem6.videoUrl());
			}
		});
		thumbnail7 = (ImageView) findViewById(R.id.ImageView7);
		thumbnail7.getLayoutParams().height = rowHeight;
		thumbnail7.getLayoutParams().width = colWidth;
		thumbnail7.setX(colWidth * 2);
		thumbnail7.setY(rowHeight);
		thumbnail7.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				if (!hasChannels) {
					return;
				}
				if (!channelItem7.active) {
					return;
				}
				if (!channelItem7.loaded) {
					return;
				}
				idleHandler.removeCallbacks(idleTimeoutTask);
				requestUpdate("7");
				sendPlayCommand('\u0007');
				currentChannel = 7;
				playState = PlayState.SPECIAL_VIDEO_PLAYING;
				requestPlayVideo(channelItem7.videoUrl());
			}
		});
		thumbnail8 = (ImageView) findViewById(R.id.ImageView8);
		thumbnail8.getLayoutParams().height = rowHeight;
		thumbnail8.getLayoutParams().width = colWidth;
		thumbnail8.setX(colWidth * 3);
		thumbnail8.setY(rowHeight);
		thumbnail8.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				if (!hasChannels) {
					return;
				}
				if (!channelItem8.active) {
					return;
				}
				if (!channelItem8.loaded) {
					return;
				}
				idleHandler.removeCallbacks(idleTimeoutTask);
				requestUpdate("8");
				sendPlayCommand('\b');
				currentChannel = 8;
				playState = PlayState.SPECIAL_VIDEO_PLAYING;
				requestPlayVideo(channelItem8.videoUrl());
			}
		});

      messageHandler = new Handler(Looper.getMainLooper()) {
         @Override
         public void handleMessage(final Message message) {
            final String string = message.getData().getString("msgtype");
            if (string == null || !string.equals("timeout")) {
               if (string == null || !string.equals("playvideo")) {
                  if (string == null || !string.equals("update")) {
                     if (string == null || !string.equals("fail")) {
                        if (string == null || !string.equals("UDisk")) {
                           int id = message.getData().getInt("id");
                           if (id == 1) {
                              final File noneFile = new File(Environment.getExternalStorageDirectory(), "none.jpg");
                              
                              File cacheDest = imageCache.diskCache.fileFor(channelItem1.cacheKey());
                              if (cacheDest.exists()) {
                                 cacheDest.delete();
                              }
                              copyFile(noneFile, imageCache.diskCache.fileFor(channelItem1.cacheKey()));
                              
                              imageCache.display(channelItem1.imageUrl(), R.drawable.ic_launcher, thumbnail1);
                              
                              if (channelItem1.active) {
                                 if (isImageFile(channelItem1.videoUrl())) {
                                    imageCache.display(channelItem1.videoUrl(), R.drawable.ic_launcher, null);
                                 } else {
                                    imageCache.fetchLocalPath(channelItem1.videoUrl());
                                 }
                              }
                              if (channelItem1.backgroundUrl().contains("none.jpg")) {
                                 backgroundEnabled = false;
                              } else {
                                 imageCache.fetchLocalPath(channelItem1.backgroundUrl());
                              }
                              thumbnail1.setScaleType(ImageView.ScaleType.FIT_XY);
                           }
                           if (id == 2) {
                              imageCache.display(channelItem2.imageUrl(), R.drawable.ic_launcher, thumbnail2);
                              
                              if (channelItem2.active) {
                                 if (isImageFile(channelItem2.videoUrl())) {
                                    imageCache.display(channelItem2.videoUrl(), R.drawable.ic_launcher, null);
                                 } else {
                                    imageCache.fetchLocalPath(channelItem2.videoUrl());
                                 }
                              }
                              
                              thumbnail2.setScaleType(ImageView.ScaleType.FIT_XY);
                           }
                           if (id == 3) {
                              imageCache.display(channelItem3.imageUrl(), R.drawable.ic_launcher, thumbnail3);
                              
                              if (channelItem3.active) {
                                 if (isImageFile(channelItem3.videoUrl())) {
                                    imageCache.display(channelItem3.videoUrl(), R.drawable.ic_launcher, null);
                                 } else {
                                    imageCache.fetchLocalPath(channelItem3.videoUrl());
                                 }
                              }
                              
                              thumbnail3.setScaleType(ImageView.ScaleType.FIT_XY);
                           }
                           if (id == 4) {
                              imageCache.display(channelItem4.imageUrl(), R.drawable.ic_launcher, thumbnail4);
                              
                              if (channelItem4.active) {
                                 if (isImageFile(channelItem4.videoUrl())) {
                                    imageCache.display(channelItem4.videoUrl(), R.drawable.ic_launcher, null);
                                 } else {
                                    imageCache.fetchLocalPath(channelItem4.videoUrl());
                                 }
                              }
                              
                              thumbnail4.setScaleType(ImageView.ScaleType.FIT_XY);
                           }
                           if (id == 5) {
                              imageCache.display(channelItem5.imageUrl(), R.drawable.ic_launcher, thumbnail5);
                              
                              if (channelItem5.active) {
                                 if (isImageFile(channelItem5.videoUrl())) {
                                    imageCache.display(channelItem5.videoUrl(), R.drawable.ic_launcher, null);
                                 } else {
                                    imageCache.fetchLocalPath(channelItem5.videoUrl());
                                 }
                              }
                              
                              thumbnail5.setScaleType(ImageView.ScaleType.FIT_XY);
                           }
                           if (id == 6) {
                              imageCache.display(channelItem6.imageUrl(), R.drawable.ic_launcher, thumbnail6);
                              
                              if (channelItem6.active) {
                                 if (isImageFile(channelItem6.videoUrl())) {
                                    imageCache.display(channelItem6.videoUrl(), R.drawable.ic_launcher, null);
                                 } else {
                                    imageCache.fetchLocalPath(channelItem6.videoUrl());
                                 }
                              }
                              
                              thumbnail6.setScaleType(ImageView.ScaleType.FIT_XY);
                           }
                           if (id == 7) {
                              imageCache.display(channelItem7.imageUrl(), R.drawable.ic_launcher, thumbnail7);
                              
                              if (channelItem7.active) {
                                 if (isImageFile(channelItem7.videoUrl())) {
                                    imageCache.display(channelItem7.videoUrl(), R.drawable.ic_launcher, null);
                                 } else {
                                    imageCache.fetchLocalPath(channelItem7.videoUrl());
                                 }
                              }
                              
                              thumbnail7.setScaleType(ImageView.ScaleType.FIT_XY);
                           }
                           if (id == 8) {
                              imageCache.display(channelItem8.imageUrl(), R.drawable.ic_launcher, thumbnail8);
                              
                              if (channelItem8.active) {
                                 if (isImageFile(channelItem8.videoUrl())) {
                                    imageCache.display(channelItem8.videoUrl(), R.drawable.ic_launcher, null);
                                 } else {
                                    imageCache.fetchLocalPath(channelItem8.videoUrl());
                                 }
                              }
                              
                              thumbnail8.setScaleType(ImageView.ScaleType.FIT_XY);
                           }
                        } else {
                           final String string2 = message.getData().getString("UDiskMsg");
                           alert.setMessage(string2);
                           alert.show();
                        }
                     } else {
                     	reconnectAllowed = false;
                     	/** Start the watchdog reconnection thread once; it runs until the screen is destroyed */
                     	if (watchdogThread == null) {
                     		watchdogThread = new WatchdogThread();
                     		watchdogThread.start();
                     	}
                     	
                        final String string3 = message.getData().getString("msg");
                        alert.setMessage(string3);
                        alert.show();
                     }
                  } else {
                     new ClickReportThread(message.getData().getString("devindex")).start();
                  }
               } else {
                  final String s3 = message.getData().getString("url");
                  if (StringUtils.matchesAt(s3, 4, ".RM") || StringUtils.matchesAt(s3, 4, ".rm")
                  		|| StringUtils.matchesAt(s3, 4, ".RMVB") || StringUtils.matchesAt(s3, 4, ".rmvb")
                  		|| StringUtils.matchesAt(s3, 4, ".AVI") || StringUtils.matchesAt(s3, 4, ".avi")
                  		|| StringUtils.matchesAt(s3, 4, ".MPEG") || StringUtils.matchesAt(s3, 4, ".mpeg")
                  		|| StringUtils.matchesAt(s3, 4, ".WMV") || StringUtils.matchesAt(s3, 4, ".wmv")
                  		|| StringUtils.matchesAt(s3, 4, ".3GP") || StringUtils.matchesAt(s3, 4, ".3gp")
                  		|| StringUtils.matchesAt(s3, 4, ".MP4") || StringUtils.matchesAt(s3, 4, ".mp4")
                  		|| StringUtils.matchesAt(s3, 4, ".DAT") || StringUtils.matchesAt(s3, 4, ".dat")
                  		|| StringUtils.matchesAt(s3, 4, ".VOB") || StringUtils.matchesAt(s3, 4, ".vob")
                  		|| StringUtils.matchesAt(s3, 4, ".FLV") || StringUtils.matchesAt(s3, 4, ".flv")
                  		|| StringUtils.matchesAt(s3, 4, ".bmp") || StringUtils.matchesAt(s3, 4, ".BMP")
                  		|| StringUtils.matchesAt(s3, 4, ".jpg") || StringUtils.matchesAt(s3, 4, ".JPG")
                  		|| StringUtils.matchesAt(s3, 4, ".gif") || StringUtils.matchesAt(s3, 4, ".GIF")
                  		|| StringUtils.matchesAt(s3, 4, ".tif") || StringUtils.matchesAt(s3, 4, ".TIF")
                  		|| StringUtils.matchesAt(s3, 4, ".png") || StringUtils.matchesAt(s3, 4, ".PNG")) { 
                     setThumbnailsVisible(FullscreenActivity.this, true);
                     videoView.stopPlayback();
                     playMedia(s3);
                  }
               }
            } else if (playState == PlayState.IDLE && backgroundEnabled) {
               playState = PlayState.BACKGROUND_PLAYING;
               setThumbnailsVisible(FullscreenActivity.this, true);
               videoView.stopPlayback();
               playMedia(channelItem1.backgroundUrl());
            }
         }
      };
		ChannelItem channelItem = null;
		try {
         channelItem1 = new ChannelItem();
         channelItem = channelItem1;
         channelItem.bindView(thumbnail1);
         channelItem.handler = messageHandler;
         channelItem.index = 1;
         channelItem.execute(new String[] { tableId, "1", null });
      } catch (Exception e2) {
         Logger.getLogger("ServerAddress").log(Level.SEVERE, null, e2);
      }
      try {
         channelItem2 = new ChannelItem();
         channelItem = channelItem2;
         channelItem.bindView(thumbnail2);
         channelItem.handler = messageHandler;
         channelItem.index = 2;
         channelItem.execute(new String[] { tableId, "2", null });
      } catch (Exception e3) {
         Logger.getLogger("ServerAddress").log(Level.SEVERE, null, e3);
      }
      try {
         channelItem3 = new ChannelItem();
         channelItem = channelItem3;
         channelItem.bindView(thumbnail3);
         channelItem.handler = messageHandler;
         channelItem.index = 3;
         channelItem.execute(new String[] { tableId, "3", null });
      } catch (Exception e4) {
         Logger.getLogger("ServerAddress").log(Level.SEVERE, null, e4);
      }
      try {
         channelItem4 = new ChannelItem();
         channelItem = channelItem4;
         channelItem.bindView(thumbnail4);
         channelItem.handler = messageHandler;
         channelItem.index = 4;
         channelItem.execute(new String[] { tableId, "4", null });
      } catch (Exception e5) {
         Logger.getLogger("ServerAddress").log(Level.SEVERE, null, e5);
      }
      try {
         channelItem5 = new ChannelItem();
         channelItem = channelItem5;
         channelItem.bindView(thumbnail5);
         channelItem.handler = messageHandler;
         channelItem.index = 5;
         channelItem.execute(new String[] { tableId, "5", null });
      } catch (Exception e6) {
         Logger.getLogger("ServerAddress").log(Level.SEVERE, null, e6);
      }
      try {
         channelItem6 = new ChannelItem();
         channelItem = channelItem6;
         channelItem.bindView(thumbnail6);
         channelItem.handler = messageHandler;
         channelItem.index = 6;
         channelItem.execute(new String[] { tableId, "6", null });
      } catch (Exception e7) {
         Logger.getLogger("ServerAddress").log(Level.SEVERE, null, e7);
      }
      try {
         channelItem7 = new ChannelItem();
         channelItem = channelItem7;
         channelItem.bindView(thumbnail7);
         channelItem.handler = messageHandler;
         channelItem.index = 7;
         channelItem.execute(new String[] { tableId, "7", null });
      } catch (Exception e8) {
         Logger.getLogger("ServerAddress").log(Level.SEVERE, null, e8);
      }
      try {
         channelItem8 = new ChannelItem();
         channelItem = channelItem8;
         channelItem.bindView(thumbnail8);
         channelItem.handler = messageHandler;
         channelItem.index = 8;
         channelItem.execute(new String[] { tableId, "8", null });
      } catch (Exception e9) {
         Logger.getLogger("ServerAddress").log(Level.SEVERE, null, e9);
      }
      channels.add(channelItem1);
      channels.add(channelItem2);
      channels.add(channelItem3);
      channels.add(channelItem4);
      channels.add(channelItem5);
      channels.add(channelItem6);
      channels.add(channelItem7);
      channels.add(channelItem8);
      if (this.checkTrialExpired()) {
         this.finish();
         return;
      }
      this.videoView.setOnLongClickListener(new View.OnLongClickListener() {
         public boolean onLongClick(final View view) {
             FullscreenActivity.exitActivity(FullscreenActivity.this);
             return true;
         }
      });
      this.thumbnail1.setOnLongClickListener(new View.OnLongClickListener() {
         public boolean onLongClick(final View view) {
             FullscreenActivity.exitActivity(FullscreenActivity.this);
             return true;
         }
      });
      this.thumbnail2.setOnLongClickListener(new View.OnLongClickListener() {
         public boolean onLongClick(final View view) {
             FullscreenActivity.exitActivity(FullscreenActivity.this);
             return true;
         }
      });
      this.thumbnail3.setOnLongClickListener(new View.OnLongClickListener() {
         public boolean onLongClick(final View view) {
             FullscreenActivity.exitActivity(FullscreenActivity.this);
             return true;
         }
      });
      this.thumbnail4.setOnLongClickListener(new View.OnLongClickListener() {
         public boolean onLongClick(final View view) {
             FullscreenActivity.exitActivity(FullscreenActivity.this);
             return true;
         }
      });
      this.thumbnail5.setOnLongClickListener(new View.OnLongClickListener() {
         public boolean onLongClick(final View view) {
             FullscreenActivity.exitActivity(FullscreenActivity.this);
             return true;
         }
      });
      this.thumbnail6.setOnLongClickListener(new View.OnLongClickListener() {
         public boolean onLongClick(final View view) {
             FullscreenActivity.exitActivity(FullscreenActivity.this);
             return true;
         }
      });
      this.thumbnail7.setOnLongClickListener(new View.OnLongClickListener() {
         public boolean onLongClick(final View view) {
             FullscreenActivity.exitActivity(FullscreenActivity.this);
             return true;
         }
      });
      this.thumbnail8.setOnLongClickListener(new View.OnLongClickListener() {
         public boolean onLongClick(final View view) {
             FullscreenActivity.exitActivity(FullscreenActivity.this);
             return true;
         }
      });
	}


	@Override
	public void onPostCreate(
			final Bundle savedInstanceState) {
		
		super.onPostCreate(savedInstanceState);

		controlsHandler.removeCallbacks(controlsHideTask);
		controlsHandler.postDelayed(controlsHideTask, 100);
		/* Start status poll loop */
		pollHandler.postDelayed(statusPollTask, 1000);
	}

	public VideoView videoView;

	public ImageView backgroundImage;
	public ImageView thumbnail1;
	public ImageView thumbnail2;
	public ImageView thumbnail3;
	public ImageView thumbnail4;
	public ImageView thumbnail5;
	public ImageView thumbnail6;
	public ImageView thumbnail7;
	public ImageView thumbnail8;

	public ChannelItem channelItem1;
	public ChannelItem channelItem2;
	public ChannelItem channelItem3;
	public ChannelItem channelItem4;
	public ChannelItem channelItem5;
	public ChannelItem channelItem6;
	public ChannelItem channelItem7;
	public ChannelItem channelItem8;

	public final void sendStopCommand(final char c) {
		final byte[] array = { 85, (byte) c, 2, 34, 0, -86 };
		try {
			if (serialOutput != null) {
				serialOutput.write(array);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public final void sendPlayCommand(final char c) {
		final byte[] array = { 85, (byte) c, 2, 34, 1, -86 };
		try {
			if (serialOutput != null) {
				serialOutput.write(array);
			}
		} catch (IOException ex) {
			StringUtils.log("", "发送数据: 01 失败");
		}
	}

	/** The channel's cache state matches whether its video is an image; a channel without video (none.jpg, never cached) is ready. */
	public boolean isVideoReady(final ChannelItem item) {
		return item.videoUrl().equals("none.jpg") || !(isImageFile(item.videoUrl()) ^ imageCache.isCached(item.videoUrl()));
	}

	public boolean isImageFile(final String s) {
		return StringUtils.matchesAt(s, 4, ".bmp") || StringUtils.matchesAt(s, 4, ".BMP") 
             || StringUtils.matchesAt(s, 4, ".jpg") || StringUtils.matchesAt(s, 4, ".JPG")
             || StringUtils.matchesAt(s, 4, ".gif") || StringUtils.matchesAt(s, 4, ".GIF")
             || StringUtils.matchesAt(s, 4, ".tif") || StringUtils.matchesAt(s, 4, ".TIF")
             || StringUtils.matchesAt(s, 4, ".png") || StringUtils.matchesAt(s, 4, ".PNG");
	}

	public final void requestPlayVideo(final String s) {
		final Bundle data = new Bundle();
		final Message message = Message.obtain(messageHandler);
		data.putString("msgtype", "playvideo");
		data.putString("url", s);
		message.setData(data);
		messageHandler.sendMessage(message);
	}

	public final void requestUpdate(final String s) {
		final Bundle data = new Bundle();
		final Message message = Message.obtain(messageHandler);
		data.putString("msgtype", "update");
		data.putString("devindex", s);
		message.setData(data);
		messageHandler.sendMessage(message);
	}

	public void onClick(final View view) {
		final Intent intent = new Intent();
		intent.setAction("android.intent.action.GET_CONTENT");
		intent.addCategory("android.intent.category.OPENABLE");
		intent.setType("*/*");
		final Intent chooser = Intent.createChooser(intent, "xxx");
	}

	@Override
	public void onCompletion(final MediaPlayer mediaPlayer) {
		videoView.resume();
	}

	public void playMedia(final String url) {
		
      if (StringUtils.matchesAt(url, 4, ".bmp") || StringUtils.matchesAt(url, 4, ".BMP") || StringUtils.matchesAt(url, 4, ".jpg") || StringUtils.matchesAt(url, 4, ".JPG") || StringUtils.matchesAt(url, 4, ".gif") || StringUtils.matchesAt(url, 4, ".GIF") || StringUtils.matchesAt(url, 4, ".tif") || StringUtils.matchesAt(url, 4, ".TIF") || StringUtils.matchesAt(url, 4, ".png") || StringUtils.matchesAt(url, 4, ".PNG")) {
 	      new ImageLoadTask().execute(new String[] { url });
 	      return;
      }
      if (!StringUtils.matchesAt(url, 4, ".RM") && !StringUtils.matchesAt(url, 4, ".rm")
      		&& !StringUtils.matchesAt(url, 4, ".RMVB") && !StringUtils.matchesAt(url, 4, ".rmvb")
      		&& !StringUtils.matchesAt(url, 4, ".AVI") && !StringUtils.matchesAt(url, 4, ".avi")
      		&& !StringUtils.matchesAt(url, 4, ".MPEG") && !StringUtils.matchesAt(url, 4, ".mpeg")
      		&& !StringUtils.matchesAt(url, 4, ".WMV") && !StringUtils.matchesAt(url, 4, ".wmv")
      		&& !StringUtils.matchesAt(url, 4, ".3GP") && !StringUtils.matchesAt(url, 4, ".3gp")
      		&& !StringUtils.matchesAt(url, 4, ".MP4") && !StringUtils.matchesAt(url, 4, ".mp4")
      		&& !StringUtils.matchesAt(url, 4, ".DAT") && !StringUtils.matchesAt(url, 4, ".dat")
      		&& !StringUtils.matchesAt(url, 4, ".VOB") && !StringUtils.matchesAt(url, 4, ".vob")
      		&& !StringUtils.matchesAt(url, 4, ".FLV") && !StringUtils.matchesAt(url, 4, ".flv")) {
      	return;
      }
      backgroundImage.setVisibility(View.INVISIBLE);
	   videoView.setVisibility(View.VISIBLE);
	   
	   String path;
	   if(url.indexOf(Environment.getExternalStorageDirectory()+"/") != -1){
	       path = url;
	   }
	   else{
	       path = imageCache.getCachedPath(url);
	   }
	   if(path == null) {
          videoView.setVideoURI(Uri.parse(url));
	   }
	   else {
	      videoView.setVideoPath(path);
	   }

      videoView.start();
      videoView.getLayoutParams().height = screenHeight;
      videoView.getLayoutParams().width = screenWidth;
      videoView.setX(0);
      videoView.setY(0);
      videoView.setClickable(true);
      videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
         public void onCompletion(final MediaPlayer mediaPlayer) {
            if (playState == FullscreenActivity.PlayState.SPECIAL_VIDEO_PLAYING) {
               sendStopCommand((char)currentChannel);
            }
            if (!playQueue.isEmpty()) {
               playState = PlayState.SPECIAL_VIDEO_PLAYING;
               final int intValue = playQueue.remove();
               currentChannel = intValue;
               videoView.stopPlayback();
               
               playMedia(channels.get(intValue - 1).videoUrl());
            }
            else if (!backgroundEnabled) {
               videoView.stopPlayback();
               setThumbnailsVisible(FullscreenActivity.this, false);
            }
            else {
               playState = PlayState.BACKGROUND_PLAYING;
               videoView.stopPlayback();
               
               String path = imageCache.getCachedPath(channelItem1.backgroundUrl());
               if(path == null) {
                  videoView.setVideoURI(Uri.parse(channelItem1.backgroundUrl()));
               }
               else {
                  videoView.setVideoPath(path);
               }
               videoView.start();
            }
         }
      });
      videoView.setOnTouchListener(new View.OnTouchListener() {
         public boolean onTouch(final View view, final MotionEvent motionEvent) {
            if (playState == PlayState.BACKGROUND_PLAYING) {
               videoView.stopPlayback();
               playState = PlayState.IDLE;
               videoView.setVisibility(View.INVISIBLE);
               backgroundImage.setVisibility(View.INVISIBLE);
               setThumbnailsVisible(FullscreenActivity.this, false);
               
               getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
               
               idleHandler.postDelayed(idleTimeoutTask, 10000);
            }
            return true;
         }
      });
	}

	public void onSerialData(final byte[] buf, final int n) {
		if (!hasChannels) {
			return;
		}
		if (!frameStarted && buf[0] == 85) {
			receiveBuffer.reset();
			frameStarted = true;
		}
		receiveBuffer.write(buf, 0, n);
		final byte[] bytes = receiveBuffer.toByteArray();
		if (bytes.length < 6 || (bytes[5] & 0xFF) != 0xAA) {
			return;
		}
		frameStarted = false;
		if (bytes[3] == 51) {
			if (bytes[4] == 1) {
				playState = PlayState.SPECIAL_VIDEO_PLAYING;
				currentChannel = bytes[1];
				idleHandler.removeCallbacks(idleTimeoutTask);
				requestPlayVideo(channels.get(bytes[1] - 1).videoUrl());
			}
			if (bytes[4] == 0
					&& playState == PlayState.SPECIAL_VIDEO_PLAYING) {
				if (currentChannel == bytes[1]) {
					videoHandler.removeCallbacks(videoTimeoutTask);
					playState = PlayState.BACKGROUND_PLAYING;
					requestPlayVideo(channels.get(bytes[1] - 1).backgroundUrl());
				} else {
					removeFromQueue(bytes[1]);
				}
			}
		}
	}

	public void removeFromQueue(final int n) {
		for (int i = 0; i < playQueue.size(); ++i) {
			if (playQueue.get(i) == n) {
				playQueue.remove(i);
				return;
			}
		}
	}

	public final void copyFile(final File source, final File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(dest);
			final byte[] buffer = new byte[1024];
			try {
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

   public Runnable videoTimeoutTask;
   public PlayState playState;
   public Runnable idleTimeoutTask;
   public int cycleStep;
   public Handler cycleHandler;
   public String logTag;

	{
		this.videoTimeoutTask = new Runnable() {
			public void run() {
				videoHandler.removeCallbacks(videoTimeoutTask);
				
				backgroundImage.setImageBitmap(null); // Release old bitmap resources
				backgroundImage.setVisibility(View.INVISIBLE);
				
				videoView.setVisibility(View.VISIBLE);
            	if (playState == PlayState.SPECIAL_VIDEO_PLAYING) {
            		sendStopCommand((char) currentChannel);
            	}
            	if (!playQueue.isEmpty()) {
            		playState = PlayState.SPECIAL_VIDEO_PLAYING;
            		int channel = playQueue.remove().intValue();
            		currentChannel = channel;
            		playMedia(channels.get(channel - 1).videoUrl());
            	} 
            	else {
	            	if (backgroundEnabled) {
	            		playState = PlayState.BACKGROUND_PLAYING;
	            		
	            		String path = imageCache.getCachedPath(channelItem1.backgroundUrl());
	            		if(path == null) {
	                        videoView.setVideoURI(Uri.parse(channelItem1.backgroundUrl()));
	                	}
	                	else {
	                		videoView.setVideoPath(path);
	                	}
	            		videoView.start();            		
	            		videoView.setClickable(true);
	            	} else {
	            		videoView.stopPlayback();
	            		setThumbnailsVisible(FullscreenActivity.this, false);
	            	}
	           		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	
	        			public void onCompletion(MediaPlayer mp) {
							if (playState == PlayState.SPECIAL_VIDEO_PLAYING) {
								sendStopCommand((char) currentChannel);
							}
							if (!playQueue.isEmpty()) {
								playState = PlayState.SPECIAL_VIDEO_PLAYING;
								int channel = playQueue.remove().intValue();
								currentChannel = channel;
								videoView.stopPlayback();
								playMedia(channels.get(channel - 1).videoUrl());
							} else {
								if (backgroundEnabled) {
									playState = PlayState.BACKGROUND_PLAYING;
									videoView.stopPlayback();
									
									String path = imageCache.getCachedPath(channelItem1.backgroundUrl());
				            		if(path == null) {
				                        videoView.setVideoURI(Uri.parse(channelItem1.backgroundUrl()));
				                	}
				                	else {
				                		videoView.setVideoPath(path);
				                	}
									videoView.start();            		
								} else {
									videoView.stopPlayback();
									setThumbnailsVisible(FullscreenActivity.this, false);
								}
							}
	        			}
	        			
	        		});
	           		videoView.setOnTouchListener(new View.OnTouchListener() {
	           			public boolean onTouch(View v, MotionEvent event) {
							videoView.stopPlayback();
							playState = PlayState.IDLE;
							videoView.setVisibility(View.INVISIBLE);
							backgroundImage.setVisibility(View.INVISIBLE);
							setThumbnailsVisible(FullscreenActivity.this, false);
	            			getWindow().getDecorView().findViewById(android.R.id.content).invalidate(); // Redraw the entire screen 
	            			idleHandler.postDelayed(idleTimeoutTask, 10000); // Start idle countdown 
							return true;
	           			}
	           		});
            	}
			}
		};
		this.playState = PlayState.IDLE;
		this.idleTimeoutTask = new Runnable() {
			public void run() {
				idleHandler.removeCallbacks(idleTimeoutTask);
				Bundle data = new Bundle();
				Message message = Message.obtain(messageHandler);
				data.putString("msgtype", "timeout");
				message.setData(data);
				messageHandler.sendMessage(message);
			}
		};
		this.cycleStep = 0;
		this.cycleHandler = new Handler() {
			@Override
			public void handleMessage(final Message message) {
				if (cycleStep == 0) {
					sendCycleCommand(FullscreenActivity.this,(byte) 3, (byte) 1);
				}
				if (cycleStep == 1) {
					sendCycleCommand(FullscreenActivity.this,(byte) 5, (byte) 1);
				}
				if (cycleStep == 2) {
					sendCycleCommand(FullscreenActivity.this,(byte) 6, (byte) 1);
				}

				++cycleStep;
				if (cycleStep >= 4) {
					cycleStep = 0;
				}

				cycleHandler.removeMessages(0);
				cycleHandler.sendEmptyMessageDelayed(0, 5000L);
				super.handleMessage(message);
			}
		};
		this.logTag = "Ss";
		this.statusPollTask = new Runnable() {
			public void run() {
				if (isFinishing()) return; // a finished screen (trial gate, exit) polls no more
				// Wait until all thumbnails are cached and each item's cache state matches whether it is an image
				if (imageCache.isCached(channelItem1.imageUrl())
						&& imageCache.isCached(channelItem2.imageUrl())
						&& imageCache.isCached(channelItem3.imageUrl())
						&& imageCache.isCached(channelItem4.imageUrl())
						&& imageCache.isCached(channelItem5.imageUrl())
						&& imageCache.isCached(channelItem6.imageUrl())
						&& imageCache.isCached(channelItem7.imageUrl())
						&& imageCache.isCached(channelItem8.imageUrl())
						&& isVideoReady(channelItem1)
						&& isVideoReady(channelItem2)
						&& isVideoReady(channelItem3)
						&& isVideoReady(channelItem4)
						&& isVideoReady(channelItem5)
						&& isVideoReady(channelItem6)
						&& isVideoReady(channelItem7)
						&& isVideoReady(channelItem8)) {
						
					pollHandler.removeCallbacks(statusPollTask);
					
					idleHandler.postDelayed(idleTimeoutTask, 10000);

					if ((channelItem1.videoUrl().equals("none.jpg")) 
							&& (channelItem2.videoUrl().equals("none.jpg"))
							&& (channelItem3.videoUrl().equals("none.jpg"))
							&& (channelItem4.videoUrl().equals("none.jpg"))
							&& (channelItem5.videoUrl().equals("none.jpg"))
							&& (channelItem6.videoUrl().equals("none.jpg"))
							&& (channelItem7.videoUrl().equals("none.jpg"))
							&& (channelItem8.videoUrl().equals("none.jpg")))
						hasChannels = false;
					else
						hasChannels = true;
					
					imageCache.displayFromCache(channelItem1.imageUrl(), R.drawable.ic_launcher, thumbnail1);
					imageCache.displayFromCache(channelItem2.imageUrl(), R.drawable.ic_launcher, thumbnail2);
					imageCache.displayFromCache(channelItem3.imageUrl(), R.drawable.ic_launcher, thumbnail3);
					imageCache.displayFromCache(channelItem4.imageUrl(), R.drawable.ic_launcher, thumbnail4);
					imageCache.displayFromCache(channelItem5.imageUrl(), R.drawable.ic_launcher, thumbnail5);
					imageCache.displayFromCache(channelItem6.imageUrl(), R.drawable.ic_launcher, thumbnail6);
					imageCache.displayFromCache(channelItem7.imageUrl(), R.drawable.ic_launcher, thumbnail7);
					imageCache.displayFromCache(channelItem8.imageUrl(), R.drawable.ic_launcher, thumbnail8);
					 
					return;
				}
				pollHandler.postDelayed(statusPollTask, 1000);
			}
		};
	}
	
	public final boolean checkTrialExpired() {
		expiryDate = AppContext.getStringPref("over_date");
		if (expiryDate.length() == 0) {
			expiryDate = "2011-12-02";
			int maxRun = AppContext.getIntPref("max_run");
			if (maxRun == 0) AppContext.putIntPref("max_run", 10);
			int curRun = AppContext.getIntPref("cur_run");
			if (curRun >= maxRun) {
				return true;
			} else {
				AppContext.putIntPref("cur_run", curRun+1);
			}
		}
		final long millis = new Date().getTime();
		try {
			final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			final long time = simpleDateFormat.parse(this.expiryDate).getTime();
			if (time > millis) {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		}
		return true;
	}

	public final void cleanupAndExit() {
		
		final WebSocket webSocket = AppContext.webSocket;
		if (webSocket != null && webSocket.isOpen()) {
			AppContext.webSocket.close();
		}
		AppContext.instance.onReset();
		AppContext.setRoomId("");
		AppContext.instance.requireRegistered(this);
		/** Close current activity */
		finish();
	}

	public static void sendCycleCommand(final FullscreenActivity activity, byte channel, byte state) {
		final byte[] array = { 85, channel, 2, 51, state, -86 };
		activity.onSerialData(array, array.length);
	}
	
	public static void scheduleControlsHide(FullscreenActivity activity, int delayMillis) {
		activity.controlsHandler.removeCallbacks(activity.controlsHideTask);
		activity.controlsHandler.postDelayed(activity.controlsHideTask, delayMillis);
	}

	/** With {@code clear} true the thumbnails are emptied and hidden; with false they are reloaded from the cache and shown. */
	public static void setThumbnailsVisible(final FullscreenActivity activity, final boolean clear) {
		if (clear) {
			activity.thumbnail1.setImageBitmap(null);
			activity.thumbnail2.setImageBitmap(null);
			activity.thumbnail3.setImageBitmap(null);
			activity.thumbnail4.setImageBitmap(null);
			activity.thumbnail5.setImageBitmap(null);
			activity.thumbnail6.setImageBitmap(null);
			activity.thumbnail7.setImageBitmap(null);
			activity.thumbnail8.setImageBitmap(null);
			activity.thumbnail1.setVisibility(View.INVISIBLE);
			activity.thumbnail2.setVisibility(View.INVISIBLE);
			activity.thumbnail3.setVisibility(View.INVISIBLE);
			activity.thumbnail4.setVisibility(View.INVISIBLE);
			activity.thumbnail5.setVisibility(View.INVISIBLE);
			activity.thumbnail6.setVisibility(View.INVISIBLE);
			activity.thumbnail7.setVisibility(View.INVISIBLE);
			activity.thumbnail8.setVisibility(View.INVISIBLE);
		} else {
			activity.imageCache.displayFromCache(activity.channelItem1.imageUrl(), R.drawable.ic_launcher, activity.thumbnail1);
			activity.imageCache.displayFromCache(activity.channelItem2.imageUrl(), R.drawable.ic_launcher, activity.thumbnail2);
			activity.imageCache.displayFromCache(activity.channelItem3.imageUrl(), R.drawable.ic_launcher, activity.thumbnail3);
			activity.imageCache.displayFromCache(activity.channelItem4.imageUrl(), R.drawable.ic_launcher, activity.thumbnail4);
			activity.imageCache.displayFromCache(activity.channelItem5.imageUrl(), R.drawable.ic_launcher, activity.thumbnail5);
			activity.imageCache.displayFromCache(activity.channelItem6.imageUrl(), R.drawable.ic_launcher, activity.thumbnail6);
			activity.imageCache.displayFromCache(activity.channelItem7.imageUrl(), R.drawable.ic_launcher, activity.thumbnail7);
			activity.imageCache.displayFromCache(activity.channelItem8.imageUrl(), R.drawable.ic_launcher, activity.thumbnail8);
			activity.thumbnail1.setVisibility(View.VISIBLE);
			activity.thumbnail2.setVisibility(View.VISIBLE);
			activity.thumbnail3.setVisibility(View.VISIBLE);
			activity.thumbnail4.setVisibility(View.VISIBLE);
			activity.thumbnail5.setVisibility(View.VISIBLE);
			activity.thumbnail6.setVisibility(View.VISIBLE);
			activity.thumbnail7.setVisibility(View.VISIBLE);
			activity.thumbnail8.setVisibility(View.VISIBLE);
		}
	}

	
	public Runnable statusPollTask;
	
	public class WatchdogThread extends Thread {
		@Override
		public void run() {
			while(!FullscreenActivity.this.isDestroyed()) {
				if(channelsLoaded == true 
				&& reconnectAllowed == false) {
					/** Reload channel thumb and video unless the WiFi connector reports status -200 */
					if(wifiConnector.status != -200) {
						reloadChannels();
					}
				}
				else {
					try {
						Thread.sleep(5000); 
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}
	
	public void reloadChannels() {
		
	    channelsLoaded = false;
	    reconnectAllowed = true;
	    final Handler handler = FullscreenActivity.this.messageHandler;
        
        if (!this.channelLoaded[0]) {
            try {
               this.channelItem1 = new ChannelItem();
               final ChannelItem channelItem1 = this.channelItem1;
               channelItem1.bindView(this.thumbnail1);
               channelItem1.handler = handler;
               channelItem1.index = 1;
               channelItem1.execute(new String[] { tableId, "1", null });
            } catch (Exception e2) {
               Logger.getLogger("ServerAddress").log(Level.SEVERE, null, e2);
            }
        }

        if (!this.channelLoaded[1]) {
           try {
              this.channelItem2 = new ChannelItem();
              final ChannelItem channelItem2 = this.channelItem2;
              channelItem2.bindView(this.thumbnail2);
              channelItem2.handler = handler;
              channelItem2.index = 2;
              channelItem2.execute(new String[] { tableId, "2", null });
           } catch (Exception e2) {
        	   Logger.getLogger("ServerAddress").log(Level.SEVERE, null, e2);
           }
        }

        if (!this.channelLoaded[2]) {
           try {
              this.channelItem3 = new ChannelItem();
              final ChannelItem channelItem3 = this.channelItem3;
              channelItem3.bindView(this.thumbnail3);
              channelItem3.handler = handler;
              channelItem3.index = 3;
              channelItem3.execute(new String[] { tableId, "3", null });
           } catch (Exception e3) {
        	   Logger.getLogger("ServerAddress").log(Level.SEVERE, null, e3);
           }
        }

        if (!this.channelLoaded[3]) {
           try {
              this.channelItem4 = new ChannelItem();
              final ChannelItem channelItem4 = this.channelItem4;
              channelItem4.bindView(this.thumbnail4);
              channelItem4.handler = handler;
              channelItem4.index = 4;
              channelItem4.execute(new String[] { tableId, "4", null });
           } catch (Exception e4) {
        	   Logger.getLogger("ServerAddress").log(Level.SEVERE, null, e4);
           }
        }

        if (!this.channelLoaded[4]) {
           try {
              this.channelItem5 = new ChannelItem();
              final ChannelItem channelItem5 = this.channelItem5;
              channelItem5.bindView(this.thumbnail5);
              channelItem5.handler = handler;
              channelItem5.index = 5;
              channelItem5.execute(new String[] { tableId, "5", null });
           } catch (Exception e5) {
        	   Logger.getLogger("ServerAddress").log(Level.SEVERE, null, e5);
           }
        }

        if (!this.channelLoaded[5]) {
           try {
              this.channelItem6 = new ChannelItem();
              final ChannelItem channelItem6 = this.channelItem6;
              channelItem6.bindView(this.thumbnail6);
              channelItem6.handler = handler;
              channelItem6.index = 6;
              channelItem6.execute(new String[] { tableId, "6", null });
           } catch (Exception e6) {
        	   Logger.getLogger("ServerAddress").log(Level.SEVERE, null, e6);
           }
        }

        if (!this.channelLoaded[6]) {
           try {
              this.channelItem7 = new ChannelItem();
              final ChannelItem channelItem7 = this.channelItem7;
              channelItem7.bindView(this.thumbnail7);
              channelItem7.handler = handler;
              channelItem7.index = 7;
              channelItem7.execute(new String[] { tableId, "7", null });
           } catch (Exception e7) {
        	   Logger.getLogger("ServerAddress").log(Level.SEVERE, null, e7);
           }
        }

        if (!this.channelLoaded[7]) {
           try {
              this.channelItem8 = new ChannelItem();
              final ChannelItem channelItem8 = this.channelItem8;
              channelItem8.bindView(this.thumbnail8);
              channelItem8.handler = handler;
              channelItem8.index = 8;
              channelItem8.execute(new String[] { tableId, "8", null });
           } catch (Exception e8) {
        	   Logger.getLogger("ServerAddress").log(Level.SEVERE, null, e8);
           }
        }

	    channelsLoaded = true;
	}

	public enum PlayState
	{
	   IDLE(1), 
	   
	   DEFAULT_VIDEO_PLAYING(2), 
	   
	   BACKGROUND_PLAYING(3), 
	   
	   SPECIAL_VIDEO_PLAYING(4);

	   PlayState(final int value) {
	   }
	}

	public class ClickReportThread extends Thread
   {
      public String deviceIndex;

      public ClickReportThread (final String deviceIndex) {
         this.deviceIndex = deviceIndex;
      }

      @Override
      public void run() {
         try {
             final HttpClient client = new DefaultHttpClient();
             URI uri = null;
             try {
                 uri = new URI("http://" + FullscreenActivity.this.serverAddress + ":9000/click?table=" + FullscreenActivity.this.tableId + "&dev=" + this.deviceIndex);
                 if (FullscreenActivity.this.serverAddress.equalsIgnoreCase(AppConfig.domain)) {
                     uri = new URI("http://" + FullscreenActivity.this.serverAddress + "/click?table=" + FullscreenActivity.this.tableId + "&dev=" + this.deviceIndex);
                 }
             }
             catch (Exception ex) {
                 return;
             }
             final HttpGet httpGet = new HttpGet();
             httpGet.setURI(uri);
             "success".equals(new BufferedReader(new InputStreamReader(client.execute(httpGet).getEntity().getContent())).readLine());
         }
         catch (ClientProtocolException ex2) {
         }
         catch (IOException ex3) {
             Logger.getLogger("ServerAddress").log(Level.SEVERE, null, ex3);
         }
     }
   }

	public class ImageLoadTask extends AsyncTask<String, Integer, String>
	{
	   @Override
	   public String doInBackground( final String[] array ) {
	      return array[0];
	   }
    
	   @Override
	   public void onPostExecute( final String bgImage ) {
	      super.onPostExecute(bgImage);
	      
	      backgroundImage.setImageBitmap(null); // Release old bitmap resources
	      videoView.setVisibility(View.INVISIBLE);
	      
	      FullscreenActivity.this.imageCache.displayFromCache(bgImage, R.drawable.ic_launcher, backgroundImage);
	      backgroundImage.setVisibility(View.VISIBLE);
       
	      backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
	      videoHandler.postDelayed(videoTimeoutTask, 10000);
	   }
	}
}
