/*
 * Hosts the Unity player and passes lifecycle, key and touch events to it, and passes lifecycle
 * calls to the SDK held by ASDKBrige and to JPush. It also runs in-app billing through IabHelper:
 * Init sets it up and queries the inventory, Pay starts a purchase, and ConsumeProduct consumes
 * the stored mPurchase. It also picks a gallery image: TakePhoto opens the picker,
 * onActivityResult shrinks the image with zoomBitmap and saves it, and TakePhotoResult is sent as
 * 0, 1, 2 or 3. Finally, it asks for microphone access with request code 3 and sends StartRecord
 * to Unity once access is granted.
 */
package com.torbenix.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.unity3d.player.UnityPlayer;
import com.util.IabHelper;
import com.util.IabResult;
import com.util.Inventory;
import com.util.Purchase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class UnityPlayerNativeActivity extends Activity {
	/**
	 * Static and set in onCreate; the lifecycle and input methods below all assume it is non-null.
	 */
	public static UnityPlayer mUnityPlayer;

	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final int SELECT_PHOTO = 100;

	/**
	 * Passed to launchPurchaseFlow; onActivityResult sends every request code other than
	 * SELECT_PHOTO on to the helper.
	 */
	static final int RC_REQUEST = 10001; // 请求码（随意值）

	/**
	 * Stays null until Init finds the store package, and every billing method checks it before
	 * use.
	 */
	IabHelper mHelper;

	boolean mIsPremium = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("onCreate");
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (!isTaskRoot()) {
			System.out.println("root");
		}
		Intent intent = getIntent();
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			System.out.println("get");
		}
		getWindow().takeSurface(null);
		// 32-bit pixels with no alpha channel for the surface Unity draws into.
		getWindow().setFormat(PixelFormat.RGBX_8888);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		// This must run before the next line, because it is the call that assigns the out field
		// used there.
		ASDKBrige.getInstance().OnCreate(this);
		ASDKBrige.getInstance().out.outOnCreate(this);									
	}

	@Override
	protected void onDestroy() {
		mUnityPlayer.quit();
		super.onDestroy();

		// Released after Unity quits so that no billing callback outlives the activity.
		if (mHelper != null) {
			mHelper.dispose();
		}
		ASDKBrige.getInstance().out.outDestroy(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();

		JPushInterface.onPause(this);
		ASDKBrige.getInstance().out.outOnPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();

		JPushInterface.onResume(this);
		ASDKBrige.getInstance().out.outOnResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ASDKBrige.getInstance().out.outRestart(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ASDKBrige.getInstance().out.outOnStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ASDKBrige.getInstance().out.outOnStop(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ASDKBrige.getInstance().out.outNewIntent(this, intent);
	}

	@Override
	public void onBackPressed() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When the SDK reported its own exit box, it handles quitting; otherwise a local
				// dialog asks first, and confirming calls the SDK quit, finishes the activity and
				// ends the process.
				if (ASDKBrige.getInstance()._isHasExitBox) {
					ASDKBrige.getInstance().out
							.outQuit(UnityPlayer.currentActivity);
				} else {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							UnityPlayer.currentActivity);
					alertDialogBuilder.setTitle("提示");
					alertDialogBuilder
							.setMessage("您确定退出游戏吗？")
							.setPositiveButton("确定",
									new AlertDialog.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											ASDKBrige
													.getInstance().out
													.outQuit(UnityPlayer.currentActivity);
											UnityPlayer.currentActivity
													.finish();
											System.exit(0);
										}

									})
							.setNegativeButton("取消",
									new AlertDialog.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			}
		});
	}

	// 设置横竖
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE events go to Unity here; single down and up events reach it through
		// onKeyDown and onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	// 内购
	public void Init(String key) {
		// Runs setup only once; later calls do nothing while the helper exists. If the store
		// package is missing, the exception is caught, mHelper stays null, and Pay and
		// ConsumeProduct then do nothing.
		if (mHelper == null) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = getPackageManager().getPackageInfo(
						"com.android.vending", 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (packageInfo != null) {
				String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY_PREFIX";
				// The public key is a fixed prefix plus the caller's key.
				mHelper = new IabHelper(this, base64EncodedPublicKey
						+ key);

				// Setup is asynchronous; only on success does it go on to query what the user
				// owns.
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							complain("Problemsetting up in-app billing: " + result);
							return;
						}

						// Have we been disposed of in the meantime? If so,
						// quit.
						if (mHelper == null)
							return;

						// IAB is fully set up. Now, let's get an
						// inventory of stuff we
						// own.
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				});
			}
		}
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (mHelper == null)
				return; // Have we been disposed of in the meantime? If so,
						// quit.
			if (result.isFailure()) {
				complain("Failed to queryinventory: " + result);
				return;
			}

			// Every owned SKU overwrites mPurchase, so with several owned items the last one in
			// list order is kept.
			List<String> skuList = inventory.getAllDetailSku();
			for (String sku : skuList) {
				if (inventory.hasPurchase(sku)) {
					mPurchase = inventory.getPurchase(sku);
				}
			}
		}
	};

	String mPayload;
	String SKU_Diamond;
	Purchase mPurchase;
	/**
	 * A failed purchase returns with no message; a successful one is only kept when its SKU
	 * matches the buykey of the latest Pay call.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				return;
			} else if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing.Authenticity verification failed.");
				return;
			}

			if (purchase.getSku().equals(SKU_Diamond)) {
				mPurchase = purchase;
			}

		}
	};

	protected void Pay(String buykey, String payload) {
		// Stored before launching, because the purchase listener compares the result with
		// SKU_Diamond.
		mPayload = payload;
		SKU_Diamond = buykey;
		if (mHelper != null) {
			mHelper.launchPurchaseFlow(this, buykey, RC_REQUEST,
					mPurchaseFinishedListener, mPayload);
		}
	}

	/**
	 * 消耗商品
	 */
	protected void ConsumeProduct() {
		// purchase 是在回调时返回的
		if (mHelper != null) {
			// Consumes whatever purchase was last stored by the inventory query or the purchase
			// listener; the consume listener never clears mPurchase.
			mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
		}
	}

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			if (mHelper == null)
				return;

			// A failure shows an error dialog; success has no further step.
			if (!result.isSuccess()) {
				complain("Error whileconsuming: " + result);
			}
		}
	};

	boolean verifyDeveloperPayload(Purchase p) {
		return true;
	}

	void complain(String message) {
		// Adds an "Error: " prefix and shows it in a modal dialog with a single OK button.
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The SDK sees every result first, before this activity handles photo or billing codes.
		ASDKBrige.getInstance().out
				.outActivityResult(this, requestCode, resultCode, data);

		switch (requestCode) {
		case SELECT_PHOTO: // 相册
			// A cancelled pick has no Intent at all.
			if (data == null) {
				super.onActivityResult(requestCode, resultCode, data);
				// A cancelled or empty pick has no image file, reported as 2 like a missing one.
				UnityPlayer.UnitySendMessage("SingletonGameObject",
						"TakePhotoResult", "2");
				return;
			} else if (requestCode == SELECT_PHOTO && Activity.RESULT_OK == resultCode
					&& null != data.getData()) {
				Uri originalUri = data.getData();
				Bitmap newBitmap;
				try {
					newBitmap = zoomBitmap(this, originalUri, scalRatio,
							minWidth);
					// The folder is the path up to its last slash, so "/a/b/pic.png" gives "/a/b".
					// A path with no slash makes substring throw, and the general catch reports 3.
					String tmpPath = savePath;
					int nSeperator = tmpPath.lastIndexOf("/");
					tmpPath = tmpPath.substring(0, nSeperator);
					File tmpFile = new File(tmpPath);
					if (!tmpFile.exists()) {
						// If the folder cannot be created, this reports 2 and break skips writing
						// the file.
						if (!tmpFile.mkdirs()) {
							super.onActivityResult(requestCode, resultCode,
									data);
							UnityPlayer.UnitySendMessage("SingletonGameObject",
									"TakePhotoResult", "2");
							break;
						}
					}
					FileOutputStream fOut = new FileOutputStream(savePath);
					try {
						// PNG is lossless, so the quality value is ignored and the saved file
						// holds the image exactly as zoomBitmap returned it.
						newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						fOut.flush();
					} finally {
						fOut.close();
					}
					newBitmap.recycle();
					UnityPlayer.UnitySendMessage("SingletonGameObject",
							"TakePhotoResult", "0");
				} catch (FileNotFoundException e) {
					Log.e("TakePhoto", "保存的文件路径不存在", e);
					UnityPlayer.UnitySendMessage("SingletonGameObject",
							"TakePhotoResult", "2");
				} catch (IOException e) {
					Log.e("TakePhoto", "文件读写异常", e);
					UnityPlayer.UnitySendMessage("SingletonGameObject",
							"TakePhotoResult", "3");
				} catch (Exception e) {
					Log.e("TakePhoto", "图片压缩异常", e);
					UnityPlayer.UnitySendMessage("SingletonGameObject",
							"TakePhotoResult", "3");
				}
			} else {
				UnityPlayer.UnitySendMessage("SingletonGameObject",
						"TakePhotoResult", "2");
			}
			break;

		default:
			// Every other request code, including RC_REQUEST, belongs to the billing flow.
			if (mHelper != null) {
				mHelper.handleActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}

	/**
	 * 拍照
	 */
	private int scalRatio = 3;
	private int minWidth = 400;
	private String savePath = "";

	/**
	 * 从相册选择照片
	 */
	public void TakePhoto(String path, int scalRatio, int minWidth) {
		// Stored before validation, so even a rejected call replaces the previous values.
		this.savePath = path;
		this.minWidth = minWidth;
		this.scalRatio = scalRatio;
		Log.d("TakPhoto", "文件路径：" + path);
		Log.d("TakPhoto", "图片尺寸：" + scalRatio + "-" + minWidth);
		// A null or empty path, or a zero ratio or width, is reported as 1 and no picker is
		// opened.
		if (null == path || path.equals("") || scalRatio == 0
				|| minWidth == 0) {
			Log.d("TakePhoto", "检查传入的路径或图片尺寸");
			UnityPlayer.UnitySendMessage("SingletonGameObject",
					"TakePhotoResult", "1");
		} else {
			// Opens the gallery limited to images; the result comes back in onActivityResult under
			// SELECT_PHOTO.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					UnityPlayerNativeActivity.IMAGE_UNSPECIFIED);
			startActivityForResult(intent, SELECT_PHOTO);
		}
	}

	/**
	 * Reads the image twice: the first pass reads only its size, and the URI must be reopened
	 * because that pass used up the stream. The sample size is the smaller of scaleRatio and the
	 * rounded width/minWidth, but never below 1. For example, width 600 with minWidth 400 gives
	 * round(1.5)=2, so with scaleRatio 3 the size is 2. Width 100 gives round(0.25)=0, which is
	 * raised to 1.
	 */
	public static Bitmap zoomBitmap(Activity act, Uri uri, int scaleRatio,
			int minWidth) throws Exception {
		InputStream is = act.getContentResolver().openInputStream(uri);
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		op.inDither = true;
		op.inPreferredConfig = Bitmap.Config.ARGB_4444;
		BitmapFactory.decodeStream(is, null, op);
		is.close();
		int realWidth = op.outWidth;
		int scalX = scaleRatio;
		int tempScalX = Math.round((float) realWidth / minWidth);
		if (tempScalX < scalX)
			scalX = tempScalX;
		if (scalX <= 0)
			scalX = 1;
		op = new BitmapFactory.Options();
		op.inSampleSize = scalX;
		op.inDither = true;
		op.inPreferredConfig = Bitmap.Config.ARGB_4444;
		is = act.getContentResolver().openInputStream(uri);
		Bitmap src = BitmapFactory.decodeStream(is, null, op);
		is.close();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The first encode is at quality 90. While the result is over 300 KB in whole kilobytes,
		// it re-encodes at 85, 75 and so on down to 5 and then stops. The returned bitmap is
		// decoded from the last JPEG.
		src.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		int options = 85;
		int initsize = baos.toByteArray().length;
		while (initsize / 1024 > 300) {
			if (options <= 0 || initsize / 1024 <= 300)
				break;
			baos.reset();
			src.compress(Bitmap.CompressFormat.JPEG, options, baos);
			initsize = baos.toByteArray().length;
			options -= 10;
		}

		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	protected int hasVoicePermission() {
		Log.v("wc",
				"权限回调"
						+ mUnityPlayer
								.getContext().getApplicationInfo().targetSdkVersion);
		Log.v("wc", "权限回调Build.VERSION:" + Build.VERSION.SDK_INT);
		int permission = 0;
		// Below Android M, microphone access is granted at install time, so 0 is returned without
		// a check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (mUnityPlayer.getContext().checkSelfPermission(
					android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
				Log.v("voice", "已经拥有权限");
				permission = 0;
			} else {

				Log.v("voice", "没有权限");
				permission = 1;
			}
		}
		return permission;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		doNext(requestCode, grantResults);
		Log.v("voice", "权限回调");
	}

	private void doNext(int requestCode, int[] grantResults) {
		// Code 3 is the one RequestPermission uses; a denial is only logged and Unity is not told.
		if (requestCode == 3) {
			// 请求被取消时 grantResults 为空
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.w("voice", "回调拥有此权限 ");
				UnityPlayer.UnitySendMessage("SingletonGameObject",
						"StartRecord", "");
			} else {
				Log.w("voice", "回调没有权限 " + requestCode);
			}
		}
	}

	private void RequestPermission() {
		// Asks only when access is missing; when it is already granted, nothing is sent to Unity.
		// requestPermissions needs API 23, which holds here because hasVoicePermission only
		// returns 1 on M or later.
		if (hasVoicePermission() != 0) {
			Log.w("voice", "没有权限   申请权限");
			UnityPlayer.currentActivity.requestPermissions(new String[] { android.Manifest.permission.RECORD_AUDIO },
					3);
		}
	}
}
