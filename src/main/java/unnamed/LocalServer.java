/*
 * Runs a small HTTP server on the device's network address so another device can upload videos
 * into three folders on external storage, list and delete them, fetch thumbnails and start
 * playback. refreshAddress finds the address from WiFi or DeviceUtils and retries through the
 * main-thread handler until it succeeds; only then does listen bind the routes. Upload routes
 * stream each multipart file part through an Uploader into a temp file and rename it when the body
 * ends. Play routes update the video lists, then post a delayed message so the activity is told on
 * the main thread.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.body.MultipartFormDataBody;
import com.koushikdutta.async.http.body.Part;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.minotra.padshow.activity.OfflineGridActivity;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.AdFlashMeta;
import com.minotra.sharedme.bean.AdGood;
import com.minotra.sharedme.bean.AdTimer;
import com.minotra.sharedme.bean.AdTimers;
import com.minotra.sharedme.bean.DefTimerVideoFilesData;
import com.minotra.sharedme.bean.DefVideoFilesData;
import com.minotra.sharedme.bean.VideoFileModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class LocalServer {
	public AsyncHttpServer server;
	public ServerMode mode = ServerMode.DEFAULT;

	/**
	 * Message codes for the main-thread handler; they only need to differ from each other.
	 */
	public int msgRefresh = 0x00010101;
	public int msgNotify = 0x00010103;
	public int msgCancel = 0x00010104;

	/**
	 * Runs on the main looper, so the activity callback and the address retries run on the UI
	 * thread, not on the AsyncServer thread that runs the request callbacks.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == msgRefresh) {
				// Clears any other queued refresh first, so at most one retry is waiting at a
				// time.
				handler.removeMessages(msg.what);
				refreshAddress();
			}
			if (msg.what == msgNotify) {
				// Any listener that is set must be an OfflineGridActivity.GridActivityListener,
				// because it is cast to that type here and in refreshAddress.
				if (listener != null) {
					OfflineGridActivity.onPlayRequested(((OfflineGridActivity.GridActivityListener) listener).activity);
				}
			}
			// Nothing is done for a cancel message except dropping the other queued copies.
			if (msg.what == msgCancel) {
				handler.removeMessages(msgCancel);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Has no methods; the code here casts any listener that is set to
	 * OfflineGridActivity.GridActivityListener.
	 */
	public interface Listener {

	}

	/**
	 * Used only by openOutput and commitAdFlash. They are separate from the Uploader fields with
	 * the same names.
	 */
	public FileOutputStream outStream = null;
	public String tmpPath = null;
	public String finalPath = null;

	/**
	 * Set once an address has been found and the server is bound. While it is true, refreshAddress
	 * returns at once.
	 */
	public boolean ipReady = false;

	/**
	 * Reads the int from WifiInfo low byte first: 0x0100A8C0 gives 192.168.0.1. Each byte is
	 * masked, so a negative int, which is sign-extended on widening, still gives values from 0 to
	 * 255.
	 */
	public static String formatIp(long address) {
		return (0xFFL & address) + "." + (0xFFL & address >> 8) + "." + (
				0xFFL & address >> 16) + "." + ((0xFFL & address >> 24) + "");
	}

	/**
	 * Created on the first call and reused after that.
	 */
	public static LocalServer getInstance() {
		if (instance == null) {
			instance = new LocalServer();
		}
		return instance;
	}

	/**
	 * Dotted address the server binds to. It is set by refreshAddress and copied to
	 * AppContext.localIp after binding.
	 */
	public String ip;

	public LocalServer() {

	}

	/**
	 * Clearing ipReady makes refreshAddress resolve the address again, and listen then stops the
	 * old server before binding a new one.
	 */
	public void restart() {
		ipReady = false;
		refreshAddress();
	}

	// Once the address is known: serves each handler under its own path on that address, at the port
	// of the setting local_server_port (res/values/config.xml).
	public void listen() {
		// Stops any earlier server, so a restart does not leave two servers on the same routes.
		if (server != null) {
			server.stop();
		}
		server = new AsyncHttpServer();
		server.post("/upload", uploadHandler);
		server.post("/timer_upload", timerUploadHandler);
		server.post("/pro_upload", proUploadHandler);
		server.get("/list_videos", listVideosHandler);
		server.get("/list_timers", listTimersHandler);
		server.get("/thumb", thumbHandler);
		server.get("/timer_thumb", timerThumbHandler);
		server.get("/delete_video", deleteVideoHandler);
		server.get("/delete_timer", deleteTimerHandler);
		server.get("/play", playHandler);
		server.get("/play_current", playCurrentHandler);
		server.get("/play_timer", playTimerHandler);
		server.post("/bind_product", bindProductHandler);
		server.get("/product_thumb", productThumbHandler);
		try {
			// Binds to the resolved address only, not all interfaces, so ip must be set first. If
			// the name can't be resolved, the stack trace is printed and nothing listens.
			AsyncServer.getDefault().listen(InetAddress.getByName(ip),
					AppContext.instance.getResources().getInteger(com.jstar.plus.R.integer.local_server_port), server.getListenCallback());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	// send only queues the reply on the server thread, so a close runs there after it
	static void afterReply(AsyncHttpServerRequest request, Runnable action) {
		request.getSocket().getServer().post(action);
	}

	/**
	 * Expects openOutput to have set tmpPath and finalPath. It moves the temp file into place,
	 * records the new path, then marks the previous file for deletion when the VM exits.
	 */
	public final void commitAdFlash() {
		String oldUrl = AdFlashMeta.getAdFlashUrl();
		File f1 = new File(tmpPath);
		File f2 = new File(finalPath);
		f1.renameTo(f2);
		AdFlashMeta.saveAdFlashUrl(finalPath);

		File old = new File(oldUrl);
		if (old.exists()) {
			old.deleteOnExit();
		}
	}

	/**
	 * Each failure path either returns early or reaches the catch, and both leave the delayed
	 * refresh queued, so the lookup retries every 3 seconds until an address is found.
	 */
	public void refreshAddress() {

		if (this.ipReady)
			return;

		// Queued before the lookup, so it is pending even if the lookup throws. After a success
		// the queued message still runs, but it returns at the ipReady check.
		handler.sendEmptyMessageDelayed(msgRefresh, 3000);
		try {
			WifiManager wm = (WifiManager) AppContext.instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			int ipAddress = info.getIpAddress();
			ip = formatIp(ipAddress);

			if (ip.equalsIgnoreCase("0.0.0.0")) {
				ip = DeviceUtils.getIpAddress();
				if (ip == null) {
					return;
				}
			}

			if (ip.equalsIgnoreCase("127.0.0.1")) {
				ip = DeviceUtils.getIpAddress();
				if (ip == null)
					return;
			}

			// Set before listen, so a retry that fires during or after binding does not bind a
			// second time.
			this.ipReady = true;
			listen();

			AppContext.localIp = ip;
			if (listener != null) {
				((OfflineGridActivity.GridActivityListener) listener).onAddressReady();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Listener listener = null;

	public HttpServerRequestCallback uploadHandler = new HttpServerRequestCallback() {
		@Override
		public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {

			response.getHeaders().set("Access-Control-Allow-Origin", "*");

			final MultipartFormDataBody parser = request.getBody();
			// the server hears the end of the body first, then the upload
			final CompletedCallback bodyEnd = parser.getEndCallback();
			parser.setMultipartCallback(new MultipartFormDataBody.MultipartCallback() {
				public void onPart(final Part p) {
					if (p.isFile()) {
						final Uploader uploader = new Uploader();
						// The saved name is the md5 of the client's file name plus its extension,
						// so uploading the same name again overwrites the earlier file.
						FileOutputStream fos = uploader.openFor(defDir, p.getFilename());
						if (fos == null) {
							response.send("error");
							response.end();
							afterReply(request, request::close);
							return;
						}
						parser.setDataCallback(new DataCallback() {
							@Override
							public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
								try {
									byte[] temp = bb.getAllByteArray();

									// Counted before the write, so the total includes a chunk
									// whose write failed.
									uploader.addWritten(temp.length);

									boolean ok = uploader.writeChunk(temp);

									if (!ok) {
										response.send("error");
										response.end();
										afterReply(request, request::close);
										return;
									}
								} catch (Exception e) {
									response.send("error");
									response.end();
									afterReply(request, request::close);
								}
							}
						});

						parser.setEndCallback(new CompletedCallback() {

							@Override
							public void onCompleted(Exception ex) {
								bodyEnd.onCompleted(ex);
								try {
									if (uploader == null) {
										return;
									}
									// A failed body deletes the temp file. The exception is then
									// rethrown so the catch sends its message as the reply.
									if (ex != null) {
										uploader.cancel();
										throw ex;
									}
									// Registers the final path before finish renames the temp file
									// to it.
									DefVideoFilesData.getInstance().addNew(defDir, uploader.finalPath);
									uploader.finish();
									// The id is the md5 of the final path; play_current later
									// plays the entry with this id.
									currentId = DigestUtil.md5(uploader.finalPath);
                                    response.send("OK");
                                } catch (Exception ex2) {
									response.send(ex2.getMessage());
                                } finally {
                                    // Both closes are posted to the server loop, so they run after
                                    // end has queued the reply even though the request close is
                                    // posted first.
                                    afterReply(request, request::close);
                                    response.end();
                                    afterReply(request, parser::close);
								}
							}
						});
					}
				}
			});
		}
	};

    public HttpServerRequestCallback timerUploadHandler = new HttpServerRequestCallback() {
        @Override
        public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {

            response.getHeaders().set("Access-Control-Allow-Origin", "*");

            final MultipartFormDataBody parser = request.getBody();
            // the server hears the end of the body first, then the upload
            final CompletedCallback bodyEnd = parser.getEndCallback();
            parser.setMultipartCallback(new MultipartFormDataBody.MultipartCallback() {
                public void onPart(final Part p) {
                    if (p.isFile()) {
                        final Uploader uploader = new Uploader();
                        FileOutputStream fos = uploader.openFor(timerDir, p.getFilename());
                        if (fos == null) {
                            response.send("error");
                            response.end();
                            afterReply(request, request::close);
                            return;
                        }
                        parser.setDataCallback(new DataCallback() {
                            @Override
                            public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                                try {
                                    byte[] temp = bb.getAllByteArray();

                                    uploader.addWritten(temp.length);

                                    boolean ok = uploader.writeChunk(temp);

                                    if (!ok) {
                                        response.send("error");
                                        response.end();
                                        afterReply(request, request::close);
                                        return;
                                    }
                                } catch (Exception e) {
                                    response.send("error");
                                    response.end();
                                    afterReply(request, request::close);
                                }
                            }
                        });

                        parser.setEndCallback(new CompletedCallback() {

                            @Override
                            public void onCompleted(Exception ex) {
                                bodyEnd.onCompleted(ex);
                                try {
                                    if (uploader == null) {
                                        return;
                                    }
                                    if (ex != null) {
                                        uploader.cancel();
                                        throw ex;
                                    }
                                    // Unlike the default upload, the timer id is the md5 of the
                                    // client's file name, not of the stored path, and the timer's
                                    // name is the form field name.
                                    uploader.finish();
                                    AdTimer timer = new AdTimer();
                                    timer.name = p.getName();
                                    timer.url = uploader.finalPath;
                                    timer.id = DigestUtil.md5(p.getFilename());
									AdTimers.getInstance().add(timer);
                                    response.send("OK");
                                } catch (Exception ex2) {
                                    response.send(ex2.getMessage());
                                } finally {
                                    afterReply(request, request::close);
                                    response.end();
                                    afterReply(request, parser::close);
                                }
                            }
                        });
                    }
                }
            });
        }
    };


	public HttpServerRequestCallback proUploadHandler = new HttpServerRequestCallback() {

		@Override
		public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {

			response.getHeaders().set("Access-Control-Allow-Origin", "*");

			final MultipartFormDataBody parser = request.getBody();
			// the server hears the end of the body first, then the upload
			final CompletedCallback bodyEnd = parser.getEndCallback();
			parser.setMultipartCallback(new MultipartFormDataBody.MultipartCallback() {
				public void onPart(final Part p) {
					boolean isPid = false;

					// Field names are compared without regard to case.
					if (p.getName().equalsIgnoreCase("pid")) {
						isPid = true;
					}

					if (p.isFile()) {
						final Uploader uploader = new Uploader();
						FileOutputStream fos = uploader.openFor(proDir, p.getFilename());
						if (fos == null) {
							response.send("error");
							response.end();
							afterReply(request, request::close);
							return;
						}
						parser.setDataCallback(new DataCallback() {
							@Override
							public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
								try {
									byte[] temp = bb.getAllByteArray();

									uploader.addWritten(temp.length);

									boolean ok = uploader.writeChunk(temp);

									if (!ok) {
										response.send("error");
										response.end();
										afterReply(request, request::close);
										return;
									}
								} catch (Exception e) {
									response.send("error");
									response.end();
									afterReply(request, request::close);
								}
							}
						});

						parser.setEndCallback(new CompletedCallback() {
							@Override
							public void onCompleted(Exception ex) {
								bodyEnd.onCompleted(ex);
								try {
									if (uploader == null)
										return;
									if (ex != null) {
										uploader.cancel();
										throw ex;
									}
									uploader.finish();
									// These two values are what bind_product later attaches to a
									// product, so only the most recent pro upload can be bound.
									lastVideoPath = uploader.finalPath;
									lastVideoId = DigestUtil.md5(uploader.finalPath);
									new VideoFileModel(proDir, uploader.finalPath, false).reSetThumb();
									response.send("OK");
								} catch (Exception ex2) {
									response.send(ex2.getMessage());
								} finally {
									afterReply(request, request::close);
									response.end();
									afterReply(request, parser::close);
								}
							}
						});
					}
				}
			});
		}
	};

	public HttpServerRequestCallback listVideosHandler = new HttpServerRequestCallback() {

		@Override
		public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
			response.getHeaders().set("Access-Control-Allow-Origin", "*");
			Gson gson = new Gson();
			// Replies with the whole list as JSON; an empty list gives [].
			String json = gson.toJson(DefVideoFilesData.getInstance().getList());
			response.send(json);
		}
	};

	public HttpServerRequestCallback listTimersHandler = new HttpServerRequestCallback() {

		@Override
		public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
			response.getHeaders().set("Access-Control-Allow-Origin", "*");
			Gson gson = new Gson();
			String json = gson.toJson(DefTimerVideoFilesData.getInstance().getList());
			response.send(json);
		}
	};

	
	public HttpServerRequestCallback thumbHandler = new HttpServerRequestCallback() {

		@Override
		public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
			response.getHeaders().set("Access-Control-Allow-Origin", "*");
			// A missing id is concatenated as the text null, which gives a path ending in
			// thumb/null.jpg.
			String id = request.getQuery().getString("id");
			String thumbPath = defDir + "/thumb/" + id + ".jpg";

			File file = new File(thumbPath);
			// The canonical check rejects ids that walk out of the thumb folder. With the id ../x
			// the path resolves to defDir/x.jpg, which is outside defDir/thumb, so the reply is an
			// empty body.
			if (isInside(new File(defDir + "/thumb"), file) && file.exists()) {
				response.sendFile(file);
			} else {
				response.end();
			}
		}
	};

    public HttpServerRequestCallback timerThumbHandler = new HttpServerRequestCallback() {

        @Override
        public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
            response.getHeaders().set("Access-Control-Allow-Origin", "*");
            String id = request.getQuery().getString("id");
            String thumbPath = timerDir + "/thumb/" + id + ".jpg";

            File file = new File(thumbPath);
            if (isInside(new File(timerDir + "/thumb"), file) && file.exists()) {
                response.sendFile(file);
            } else {
                response.end();
            }
        }
    };

    public HttpServerRequestCallback deleteVideoHandler = new HttpServerRequestCallback() {

		@Override
		public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
			response.getHeaders().set("Access-Control-Allow-Origin", "*");
			String id = request.getQuery().getString("id");
            // The reply is OK whatever delete did with the id.
            DefVideoFilesData.getInstance().delete(id);
            response.send("OK");
            response.end();
		}
	};

    public HttpServerRequestCallback deleteTimerHandler = new HttpServerRequestCallback() {

        @Override
        public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
            response.getHeaders().set("Access-Control-Allow-Origin", "*");
            String id = request.getQuery().getString("id");
            DefTimerVideoFilesData.getInstance().delete(id);
            response.send("OK");
            response.end();
        }
    };

    public HttpServerRequestCallback playHandler = new HttpServerRequestCallback() {

		@Override
		public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {

			response.getHeaders().set("Access-Control-Allow-Origin", "*");
			String id = request.getQuery().getString("id");
			// postNotify runs only when play returns true; otherwise the client gets cancel and
			// the activity is not told.
			boolean rlt = DefVideoFilesData.getInstance().play(id);
			if (rlt) {
				postNotify(LocalServer.this);
				response.send("OK");
			} else {
				response.send("cancel");
			}
			response.end();
		}
	};

	/**
	 * Empty until a default upload finishes, so play_current replies cancel until then.
	 */
	public String currentId = "";
	public HttpServerRequestCallback playCurrentHandler = new HttpServerRequestCallback() {

		@Override
		public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {

			response.getHeaders().set("Access-Control-Allow-Origin", "*");
			if (TextUtils.isEmpty(currentId)) {
				response.send("cancel");
				response.end();
				return;
			}
			boolean rlt = DefVideoFilesData.getInstance().play(currentId);

			if (rlt) {
				postNotify(LocalServer.this);
				response.send("OK");
			} else {
				response.send("cancel");
			}
			response.end();
		}
	};

	public HttpServerRequestCallback bindProductHandler = new HttpServerRequestCallback() {


		@Override
		public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {

			response.getHeaders().set("Access-Control-Allow-Origin", "*");

			if (TextUtils.isEmpty(lastVideoId)) {
				response.send("cancel");
				response.end();
				return;
			}

			// Assumes the body was parsed as a URL-encoded form, because the cast fails for other
			// body types.
			String p = ((UrlEncodedFormBody) request.getBody()).get().getString("pid");
			if (TextUtils.isEmpty(p)) {
				response.send("cancel");
				response.end();
				return;
			}

			AdGood good = AppContext.adGoods.data.getProductByPid(p, true);
			if (good == null) {
				response.send("cancel");
				response.end();
				return;
			}

			// Only changes the in-memory product. product_thumb reads this path to build the
			// product's thumbnail.
			good.video_url = lastVideoPath;
			response.send("OK");
			response.end();
		}
	};

	public HttpServerRequestCallback productThumbHandler = new HttpServerRequestCallback() {

		@Override
		public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
			response.getHeaders().set("Access-Control-Allow-Origin", "*");
			String p = request.getQuery().getString("pid");

			if (TextUtils.isEmpty(p)) {
				response.end();
				return;
			}

			AdGood good = AppContext.adGoods.data.getProductByPid(p, true);
			if (good == null) {
				response.end();
				return;
			}

			String video_url = good.video_url;
			// Builds the model for the bound video and calls reSetThumb before checking for the
			// thumb file. A product with no bound video, or no file after reSetThumb, gets an
			// empty reply.
			VideoFileModel vm = new VideoFileModel(proDir, video_url, false);
			vm.reSetThumb();

			String thumb_url = proDir + "/thumb/" + vm.id + ".jpg";
			File f = new File(thumb_url);
			if (!f.exists()) {
				response.end();
				return;
			}
			response.sendFile(f);
		}
	};


    public HttpServerRequestCallback playTimerHandler = new HttpServerRequestCallback() {

        @Override
        public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {

            response.getHeaders().set("Access-Control-Allow-Origin", "*");
            String id = request.getQuery().getString("id");
            String start = request.getQuery().getString("start");
            String stop = request.getQuery().getString("stop");
            // Both start and stop must be present; they are passed on as strings without any
            // parsing here.
            if (TextUtils.isEmpty(start) || TextUtils.isEmpty(stop)) {
                response.send("error");
                response.end();
                return;
            }


            boolean rlt = DefTimerVideoFilesData.getInstance().play(id, start, stop);
            if (rlt) {
                postNotify(LocalServer.this);
                response.send("OK");
            } else {
                response.send("cancel");
            }
            response.end();
        }
    };

    /**
     * The 100 ms delay hands the notice from the server thread to the main-thread handler, which
     * calls the activity only if a listener is set.
     */
    public static void postNotify(LocalServer server) {
        server.handler.sendEmptyMessageDelayed(server.msgNotify, 100L);
    }

    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The separator is added so a sibling such as /s/thumb2/a.jpg does not pass as inside
            // /s/thumb. It also means the base folder itself does not count as inside. If the path
            // can't be resolved, the result is false.
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
	public static LocalServer instance = null;
    /**
     * Upload folders at the top of external storage; each holds a thumb subfolder, which openFor
     * creates.
     */
    public String defDir = Environment.getExternalStorageDirectory() + "/app_def_v";
    public String timerDir = Environment.getExternalStorageDirectory() + "/app_def_v_timer";
	public String proDir = Environment.getExternalStorageDirectory() + "/app_pro_v";

    /**
     * Holds the state of one file upload: openFor, then writeChunk for each chunk, then either
     * finish or cancel. Each upload request makes a new instance.
     */
    public class Uploader {
		public FileOutputStream outStream = null;
		public String tmpPath = null;
		public String finalPath = null;
		public String thumbPath = null;
		public long written = 0L;
		public boolean busy = false;


		public void addWritten(long add) {
			written += add;
		}

		/**
		 * Returns true when no stream is open, even though nothing is written; it returns false
		 * only when the write throws.
		 */
		public boolean writeChunk(byte[] bytes) {
			if (this.outStream != null) {
				try {
					this.outStream.write(bytes);
				} catch (IOException ex) {
					return false;
				}

			}
			return true;
		}

		/**
		 * The extension keeps its dot, taken from the last dot: a.b.mp4 gives .mp4, and a name
		 * with no dot gives an empty extension. mkdir makes one level only, so the parent of dir
		 * must already exist.
		 */
		public FileOutputStream openFor(String dir, String fPath) {
			String md5 = DigestUtil.md5(fPath);
			String ext = fPath.lastIndexOf(".") < 0 ? "" : fPath.substring(fPath.lastIndexOf("."));
			File path = new File(dir);
			if (!path.exists()) {
				path.mkdir();
			}
			File thumb = new File(dir + "/" + "thumb");
			if (!thumb.exists()) {
				thumb.mkdir();
			}

			finalPath = dir + "/" + md5 + ext;
			tmpPath = dir + "/" + md5 + ".tmp";
			// The thumb name is the md5 of finalPath. For uploads in the default folder this
			// equals the entry id, so thumb?id= finds it.
			thumbPath = dir + "/" + "thumb" + "/" + DigestUtil.md5(finalPath) + ".jpg";
			File f = new File(tmpPath);
			try {
				// An open failure is swallowed, so on a new Uploader the method returns null and
				// the handlers reply error.
				outStream = new FileOutputStream(f);
			} catch (Exception e) {
			}
			written = 0L;
			busy = true;
			return outStream;
		}

		public void finish() {
			if (this.outStream == null) {
				return;
			}
			try {
				this.outStream.flush();
				this.outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.outStream = null;
			File f2 = new File(tmpPath);
			File f2Final = new File(finalPath);
			// The rename happens only after the stream is flushed and closed, so the final name
			// never points at a partly written file.
			f2.renameTo(f2Final);
			File file = new File(thumbPath);
			// The same upload name maps to the same thumb path, so deleting it drops the thumbnail
			// of the earlier file that this upload replaced.
			if (file.exists()) {
				file.delete();
			}
			busy = false;
		}

		/** Drops an upload that did not arrive whole: its temp file is closed and deleted. */
		public void cancel() {
			if (this.outStream != null) {
				try {
					this.outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				this.outStream = null;
				// The temp file is deleted only when a stream was open. If nothing was opened,
				// there is no file to delete.
				new File(tmpPath).delete();
			}
			busy = false;
		}

	}

	/**
	 * Uses the same md5-and-extension naming as Uploader.openFor but under AppContext.sdcardDir,
	 * and stores the paths in this object's fields for commitAdFlash.
	 */
	public final FileOutputStream openOutput(String fPath) {

		String md5 = DigestUtil.md5(fPath);
		String ext = fPath.lastIndexOf(".") < 0 ? "" : fPath.substring(fPath.lastIndexOf("."));
		finalPath = AppContext.sdcardDir + "/" + md5 + ext;
		tmpPath = AppContext.sdcardDir + "/" + md5 + ".tmp";
		File f = new File(tmpPath);
		try {
			this.outStream = new FileOutputStream(f);
		} catch (Exception e) {
		}

		return this.outStream;
	}

    /**
     * md5 of the last pro upload's path; while it is null or empty, bind_product replies cancel.
     */
    public String lastVideoId = null;
    // the file of the last product video upload, the one bind_product binds
    public String lastVideoPath = null;

}
