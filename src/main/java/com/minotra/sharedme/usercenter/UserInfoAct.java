/*
 * An activity that shows the signed-in user's profile from AppContext.currentUser and sends each
 * change to the server. Taps on the injected views open the photo chooser or EditNameAct through
 * startActivityForResult. onActivityResult then picks the follow-up by request code. A new
 * portrait goes from camera or gallery to cropImage, which may first rotate it through
 * rotateImage, and then to uploadUserInfo as a file. Each text edit posts to its own endpoint with
 * its own callback. A gender change uploads at once, and the gender field is shared by every
 * request that sends it.
 */
package com.minotra.sharedme.usercenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.User;
import com.minotra.sharedme.http.HttpCallBack;
import com.minotra.sharedme.http.HttpClent;
import com.minotra.sharedme.impl.BaseActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AddrUpdateCallback;
import unnamed.ImageOptions;
import unnamed.ImageUtils;
import unnamed.ImmersiveHelper;
import unnamed.InjectView;
import unnamed.NameUpdateCallback;
import unnamed.ProfileUpdateCallback;
import unnamed.TelUpdateCallback;
import unnamed.UserPreferences;

/**
 * 用户资料信息
 */
public class UserInfoAct extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, HttpCallBack {
	/**
	 * Each onClicK value matches a no-argument method of this class, such as takePhoto or
	 * editName.
	 */
	@InjectView(onClicK = "takePhoto")
	public ImageView portraitView;
	@InjectView(onClicK = "editName")
	public TextView nameText;
	@InjectView
	public LinearLayout stationLayout;
	@InjectView(onClicK = "editStationName")
	public TextView stationNameText;
	@InjectView(onClicK = "editStationTel")
	public TextView stationTelText;
	@InjectView(onClicK = "editStationAddr")
	public TextView stationAddrText;
	@InjectView
	public RadioGroup genderGroup;
	@InjectView
	public RadioButton maleButton;
	@InjectView
	public RadioButton femaleButton;
	@InjectView
	public RadioButton unknownGenderButton;

	public String logTag = "UserInfoAct";
	/**
	 * rotateImage writes every rotated photo to this one fixed path, so each rotation replaces the
	 * one before.
	 */
	public String tempImagePath = Environment.getExternalStorageDirectory()
			+ "/" + "tmp.jpg";
	/**
	 * The request codes are all distinct, so onActivityResult can tell which started activity has
	 * returned; startEdit also passes the four ALTER codes.
	 */
	private static final int PHOTO_TAKEPHOTO = 0x01;
	private static final int PHOTO_GALLERY = 0x02;
	private static final int PHOTO_RESULT = 0x03;
	private static final int ALTER_NAME = 0x04;
	private static final int ALTER_STATION_NAME = 0x05;
	private static final int ALTER_STATION_TEL = 0x06;
	private static final int ALTER_STATION_ADDR = 0x07;
	/**
	 * startCamera sets this to the MediaStore row the camera writes into, and the PHOTO_TAKEPHOTO
	 * result reads the photo from it rather than from the returned intent.
	 */
	public static Uri tempPhotoUri;
	public ImmersiveHelper imageLoader;
	public ImageOptions imageOptions;

	/**
	 * Gender code: 0 is unknown, 1 is male and 2 is female, as onCreate and onCheckedChanged map
	 * them; it is sent with every upload and every name edit.
	 */
	public int gender = 0;

	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that is not RESULT_OK, such as a cancel, is ignored, so the views keep their
		// old values.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_TAKEPHOTO: {
				cropImage(tempPhotoUri);
				break;
			}
			case PHOTO_GALLERY: {
				if (data != null) {
					Uri uri = data.getData();
					cropImage(uri);
				}
				break;
			}
			// The crop can answer with a URI, which is turned into a file path, or with an inline
			// bitmap under the "data" extra, since return-data was asked for; the bitmap is first
			// saved to temp.jpg and then uploaded.
			case PHOTO_RESULT: {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						String filePath = ImageUtils.getPath(
								getApplicationContext(), uri);
						filePath.toString();
						uploadUserInfo(null, filePath);
					} else {
						Bundle extras = data.getExtras();
						Bitmap photo = extras.getParcelable("data");
						if (photo != null) {
							String fileName = Environment
									.getExternalStorageDirectory().toString()
									+ "/temp.jpg";
							saveBitmap(photo, fileName);
							uploadUserInfo(null, fileName);
						}
					}
				}
				break;
			}
			case ALTER_NAME: {
				// 修改姓名
				String name = data.getStringExtra("name");
				// Posts to users/editname with the current gender; the name is sent and shown only
				// when it is non-empty and not the placeholder text, and the view changes before
				// the server answers.
				HttpClent<Object> client = new HttpClent<Object>(
						getApplicationContext());
				client.setGenericClass(Object.class);
				client.setHttpCallBack(new NameUpdateCallback(this));
				client.addParam("cid", AppContext.currentUser.user_id);
				client.addParam("token", AppContext.currentUser.sso_token);
				client.setUrlPath("users/editname");
				client.addParam("gender", String.valueOf(gender));
				client.addNode("data", String.class);
				client.setLogTag("leju");
				if (!TextUtils.isEmpty(name) && !name.equals("请输入真实姓名")) {
					client.addParam("name", name);
					nameText.setText(name);
				}
				client.sendPostRequest();
				showLoadingDialog("正在修改个人信息，请稍候！");
				break;
			}
			case ALTER_STATION_NAME: {
				String name = data.getStringExtra("name");
				HttpClent<String> client = new HttpClent<String>(
						getApplicationContext());
				// The three station edits use MODE_NO_DATANODE, and each callback is given the new
				// value.
				client.setMode(HttpClent.MODE_NO_DATANODE);
				client.addParam("name", name);
				client.addParam("cid", AppContext.currentUser.user_id);
				client.setUrlPath("customer/edit_station_name");
				client.setHttpCallBack(new ProfileUpdateCallback(this, name));
				client.sendPostRequest();
				break;
			}
			case ALTER_STATION_TEL: {
				// EditNameAct serves all four edits, so the phone number is also read under the
				// "name" key.
				String tel = data.getStringExtra("name");
				HttpClent<String> client = new HttpClent<String>(
						getApplicationContext());
				client.setMode(HttpClent.MODE_NO_DATANODE);
				client.addParam("tel", tel);
				client.addParam("cid", AppContext.currentUser.user_id);
				client.setUrlPath("customer/edit_station_tel");
				client.setHttpCallBack(new TelUpdateCallback(this, tel));
				client.sendPostRequest();
				break;
			}
			case ALTER_STATION_ADDR: {
				// This result is read under "addr", "lat" and "lng" instead of "name".
				String address = data.getStringExtra("addr");
				String lat = data.getStringExtra("lat");
				String lng = data.getStringExtra("lng");
				HttpClent<String> client = new HttpClent<String>(
						getApplicationContext());
				client.setMode(HttpClent.MODE_NO_DATANODE);
				client.setLogTag("sc");
				client.addParam("addr", address);
				client.addParam("lat", lat);
				client.addParam("lng", lng);
				client.addParam("cid", AppContext.currentUser.user_id);
				client.setUrlPath("customer/edit_station_addr");
				client.setHttpCallBack(new AddrUpdateCallback(this, address));
				client.sendPostRequest();
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * 拍照
	 */
	public static void takePhoto(UserInfoAct act) {
		// The dialog listener calls this with the activity when item 0 (camera) is chosen.
		act.startCamera();
	}

	/** The portrait tap: choose camera or gallery for the new photo. */
	public void takePhoto() {
		// Item 0 is the camera and item 1 the gallery; btnclick routes by that index.
		new AlertDialog.Builder(this).setTitle("更换头像")
				.setItems(new String[] { "拍照", "从相册选择" }, btnclick).show();
	}

	public void editName() {
		startEdit(nameText, ALTER_NAME);
	}

	public void editStationName() {
		startEdit(stationNameText, ALTER_STATION_NAME);
	}

	public void editStationTel() {
		startEdit(stationTelText, ALTER_STATION_TEL);
	}

	public void editStationAddr() {
		startEdit(stationAddrText, ALTER_STATION_ADDR);
	}

	/** Edits the text of view in EditNameAct; its result comes back under requestCode. */
	public void startEdit(TextView view, int requestCode) {
		Intent intent = new Intent(this, EditNameAct.class);
		// Prefills the current text, which is the mobile number when no real name is set.
		intent.putExtra("name", view.getText().toString());
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		addView(R.layout.act_myinfo);
		// The default, empty and failure images are all the stock portrait drawable, and loaded
		// images are cached on disk.
		imageLoader = ImmersiveHelper.getInstance();
		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.setCacheOnDisk(true);
		builder.setDefaultImage(R.drawable.mine_photo);
		builder.setEmptyImage(R.drawable.mine_photo);
		builder.setFailureImage(R.drawable.mine_photo);
		imageOptions = builder.build();
		setTitle("个人信息");
		btnRight2.setVisibility(View.INVISIBLE);
		if (!TextUtils.isEmpty(AppContext.currentUser.portrait)) {
			imageLoader.displayImage(AppContext.currentUser.portrait, portraitView,
					imageOptions);
		}
		// Shows the mobile number when real_name is empty.
		nameText.setText(TextUtils.isEmpty(AppContext.currentUser.real_name) ? AppContext.currentUser.mobile
				: AppContext.currentUser.real_name);
		// The buttons are checked before the listener is registered, so setting the stored gender
		// does not trigger an upload.
		gender = AppContext.currentUser.gender;
		switch (AppContext.currentUser.gender) {
		case 0:
			unknownGenderButton.setChecked(true);
			break;
		case 1:
			maleButton.setChecked(true);
			break;
		case 2:
			femaleButton.setChecked(true);
			break;
		// Any other code checks no button, but the gender field keeps the stored value.
		default:
			break;
		}
		genderGroup.setOnCheckedChangeListener(this);
		stationLayout.setVisibility(View.GONE);
	}

	/**
	 * 手机拍照
	 */
	public final void startCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss");
		Date curDate = new Date();
		// The timestamp becomes the MediaStore title of the new image row.
		String str = dateFormat.format(curDate);
		ContentValues contentValues = new ContentValues();
		contentValues.put(MediaStore.Images.Media.TITLE, str);
		// Inserts an empty image row that the camera fills through EXTRA_OUTPUT.
		tempPhotoUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);
		// If no app can take the capture intent, the exception is caught and nothing is started.
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTO_TAKEPHOTO);
		} catch (ActivityNotFoundException eex) {
		}
	}

	/**
	 * 裁剪图片
	 */
	public final void cropImage(Uri uri) {

		// The path is needed to read the stored rotation; when it is not 0, the image is first
		// rotated into tempImagePath, and that file's URI is cropped instead.
		String photopath = ImageUtils.getPath(UserInfoAct.this, uri);

		Uri cropUri = uri;
		if (ImageUtils.readDegree(photopath) != 0) {
			cropUri = rotateImage(ImageUtils.readDegree(photopath), photopath);

		}


		// Asks for a square 200×200 crop returned inline, which the PHOTO_RESULT case handles.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(cropUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 200);
		intent.putExtra("aspectY", 200);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);// 去除人脸识别
		startActivityForResult(intent, PHOTO_RESULT);
	}

	/**
	 * 上传用户信息
	 */
	public final void uploadUserInfo(final String username, final String files) {

		// This request uses its own callback instead of the activity's, and the response's
		// "portrait" node is the new portrait path.
		HttpClent<String> client = new HttpClent<String>(getApplicationContext());
		client.setGenericClass(String.class);
		client.setHttpCallBack(new HttpCallBack() {

			@Override
			public void onSuccess(Object t, Object[] extras) {
				String data = (String) t;
				// The new portrait path and the gender sent are saved both to preferences and to the
				// in-memory user, so this session and the next launch show the same.
				User user = new UserPreferences(getApplicationContext())
						.loadUser();
				// A gender-only upload also stores whatever portrait value the server returns.
				user.portrait = data;
				user.gender = gender;
				new UserPreferences(getApplicationContext()).saveUser(user);
				AppContext.currentUser.portrait = data;// 更新服务器获得的最新用户上传的图片路径
				showToast("修改成功");
				ImmersiveHelper.getInstance().displayImage(data, portraitView,
						imageOptions);
			}

			@Override
			public void onFailure(Throwable t, String error) {
				showToast(error);

			}

			@Override
			public void onFinish() {
				// Closes the dialog that uploadUserInfo shows right after sending.
				closeLoadingDialog();
			}
		});
		client.addParam("cid", AppContext.currentUser.user_id);
		client.addParam("token", AppContext.currentUser.sso_token);
		client.setUrlPath("users/upload");
		client.addParam("gender", String.valueOf(gender));
		client.addNode("portrait", String.class);
		client.setLogTag("leju");
		// real_name is left out when it is empty or equals the placeholder text.
		if (!TextUtils.isEmpty(username) && !username.equals("请输入真实姓名")) {
			client.addParam("real_name", username);
		}
		// A file is attached only when a path is given and that file exists, so a gender-only call
		// (files null) sends no image.
		if (!TextUtils.isEmpty(files)) {
			File file = new File(files);
			if (file.exists()) {
				client.addParam("file", file);
			}
		}
		client.sendPostRequest();
		showLoadingDialog("正在修改个人信息，请稍候！");
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked button id back to the same codes onCreate reads.
		switch (checkedId) {
		case R.id.unknownGenderButton:
			gender = 0;
			break;
		case R.id.maleButton:
			gender = 1;
			break;
		case R.id.femaleButton:
			gender = 2;
			break;
		default:
			break;
		}
		// Every gender change uploads at once with the stored real name; none is sent when no
		// real name is set and the mobile number is shown.
		uploadUserInfo(AppContext.currentUser.real_name, null);
	}

	private DialogInterface.OnClickListener btnclick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Index 0 starts the camera; any other index opens the gallery picker.
			if (which == 0) {
				takePhoto(UserInfoAct.this);
			} else {
				Intent getImage = new Intent("android.intent.action.PICK",
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(getImage, PHOTO_GALLERY);
			}
		}
	};

	@Override
	public void onSuccess(Object t, Object[] extras) {
		String result = (String) t;
		showSaveResult(result);
	}

	@Override
	public void onFailure(Throwable t, String error) {
		showToast(error);
	}

	@Override
	public void onFinish() {
		closeLoadingDialog();
	}

	/**
	 * A toast is shown only for a non-null result; a null result shows nothing.
	 */
	public void showSaveResult(String result) {
		if (result != null) {
			showToast("修改成功");
		}
	}

	/**
	 * 保存图片
	 */
	public void saveBitmap(Bitmap b, String strFileName) {
		File myCaptureFile = new File(strFileName);
		// Deletes any existing file first so the new JPEG, at quality 90, replaces it.
		if (myCaptureFile.exists()) {
			myCaptureFile.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(myCaptureFile);
			if (out != null) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 旋转图片角度并且压缩图片
	 */

	public Uri rotateImage(int angle, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode gives the height without loading pixels.
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;// 默认是Bitmap.Config.ARGB_8888
		BitmapFactory.decodeFile(path, options);
		int height = options.outHeight;
		// The sample size is the image height over the screen width, rounded down, with a minimum
		// of 1. For example, 4000 px tall on a 1080 px wide screen gives 4000/1080 = 3, so
		// inSampleSize is 3.
		int size = height / getWindowManager().getDefaultDisplay().getWidth();
		options.inSampleSize = size < 1 ? 1 : size;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inJustDecodeBounds = false;
		// 取得图片
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		Matrix matrix = new Matrix();
		// Rotates by the stored angle, such as 90, so the crop sees the image upright.
		matrix.postRotate(angle);
		Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		File file = new File(tempImagePath);
		try {
			BufferedOutputStream os = new BufferedOutputStream(
					new FileOutputStream(file));
			// Writes at full quality 100 to tempImagePath, and the file URI of that path is
			// returned for cropping.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Uri.fromFile(file);
	}
}
