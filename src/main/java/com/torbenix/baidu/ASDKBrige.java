/*
 * Connects the Unity game to the OutFace SDK through one shared instance. OnCreate gets the SDK
 * object, runs its launch step and registers the callback object, and the launch callback then
 * calls init. When initback reports "0", _isinit is set and Unity is told. Until then, login,
 * payment and in-game calls re-send init instead of doing their work. Results go back to Unity by
 * UnitySendMessage to the object name stored by initSdk, so nothing reaches Unity before initSdk
 * gets a non-empty name.
 */
package com.torbenix.baidu;

import android.os.RemoteException;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import fly.fish.aidl.CallBackListener;
import fly.fish.aidl.OutFace;

import org.json.JSONException;
import org.json.JSONObject;

public class ASDKBrige {
	/**
	 * Created eagerly and never set to null in this class, so getInstance returns this same object
	 * every time.
	 */
	private static ASDKBrige s_ASDKBridge = new ASDKBrige();

	public static ASDKBrige getInstance() {
		if (s_ASDKBridge == null) {
			s_ASDKBridge = new ASDKBrige();
		}
		return s_ASDKBridge;
	}

	private String cpid = "YOUR_CP_ID";
	private String gameid = "YOUR_GAME_ID";
	private String gamekey = "YOUR_GAME_KEY";
	private String gamename = "torbenix";
	/**
	 * Null until OnCreate runs; every method that uses it needs OnCreate to have run first.
	 */
	public OutFace out;

	/**
	 * Static, so the target name is shared by all instances and stays set until initSdk gets
	 * another non-empty name.
	 */
	private static String u3dGameObject;

	private boolean _isinit;
	/**
	 * Read by the activity's back handler to choose between the SDK's own quit flow and a local
	 * confirmation dialog.
	 */
	public boolean _isHasExitBox;

	public void OnCreate(UnityPlayerNativeActivity unityActivity) {
		out = OutFace.getInstance(unityActivity);
		out.setDebug(false);
		// init is only called inside the launch callback, so the SDK's launch step always finishes
		// before init is requested.
		out.outInitLaunch(unityActivity, false, new CallBackListener() {
			@Override
			public void callback(int MfcCode, boolean isHasFLoatButton) {
				_isHasExitBox = isHasFLoatButton;
				out.init(cpid, gameid, gamekey, gamename);
			}
		});
		// Registers the listener that later receives initback and loginback; without it _isinit
		// would never become true.
		out.callBack(callback, gamekey);
	}

	public void initSdk(String gameObject) {
		if (!TextUtils.isEmpty(gameObject)) {
			u3dGameObject = gameObject;
		}
	}

	public void login() {
		// Before init succeeds, this re-sends init and does not log in; the caller has to call
		// login again after AndroidZSInitSDKCallBack arrives.
		if (_isinit) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					out.login(UnityPlayer.currentActivity, "myself", gamekey);
				}
			});
		} else {
			out.init(cpid, gameid, gamekey, gamename);
		}
	}

	public void VstLogin() {
		if (_isinit) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					out.vstLogin(UnityPlayer.currentActivity);
				}
			});
		} else {
			out.init(cpid, gameid, gamekey, gamename);
		}
	}

	public void WeChatLogin() {
		if (_isinit) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					out.weixinLogin(UnityPlayer.currentActivity);
				}
			});
		} else {
			out.init(cpid, gameid, gamekey, gamename);
		}
	}

	public void logout() {
		if (_isinit) {
			// Unlike the other entry points, this does nothing at all before init succeeds.
			out.outLogout(UnityPlayer.currentActivity);
		}
	}

	public void pay(String price, String chargePoint, String customInfo,
			String customOrderInfo, String productDesc,
			String outgameorderidphone) {
		if (_isinit) {
			// The SDK takes the arguments in a different order from this method: customOrderInfo
			// comes first and price comes third.
			out.pay(UnityPlayer.currentActivity, customOrderInfo,
					outgameorderidphone, price, chargePoint, productDesc,
					customInfo, gamekey);
		} else {
			out.init(cpid, gameid, gamekey, gamename);
		}
	}

	public void outInGame(String userinfo) {
		if (_isinit) {
			if (!TextUtils.isEmpty(userinfo)) {
				out.outInGame(userinfo);
			}
		} else {
			out.init(cpid, gameid, gamekey, gamename);
		}
	}

	public void SendInfoToUnity(String method, String svalue) {
		if (!TextUtils.isEmpty(u3dGameObject)) {
			UnityPlayer.UnitySendMessage(u3dGameObject, method,
					svalue);
		}
	}

	public OutFace.FlyFishSDK callback = new OutFace.FlyFishSDK() {

		@Override
		public void queryback(String msg, String order, String productDesc,
				String customInfo) throws RemoteException {
		}

		@Override
		public void payback(String msg, String state, String moneyCnt,
				String strTransactId, String strProductId, String customInfo)
				throws RemoteException {
		}

		@Override
		public void loginback(String status, String merchantId, String message,
				String customInfo) throws RemoteException {
			// Branches on message, not status: "0" is a login and "2" is a logout. If the JSON
			// cannot be parsed or a key is missing, the exception is caught and any name not yet
			// read stays empty, so Unity still gets the message.
			if ("0".equals(message)) {
				String nickname = "";
				String headimgurl = "";
				if (customInfo != null && customInfo != "") {
					JSONObject json;
					try {
						json = new JSONObject(customInfo);
						nickname = json.getString("nickname");
						headimgurl = json.getString("headimgurl");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// For example, merchantId "123", status "1", nickname "n" and headimgurl "u" send
				// "123|1|n|u".
				SendInfoToUnity("AndroidZSLoginCallBack", merchantId + "|"
						+ status + "|" + nickname + "|" + headimgurl);
			} else if ("2".equals(message)) {
				SendInfoToUnity("AndroidZSLogoutCallBack", "");
			}
		}

		@Override
		public void initback(String status) {
			System.out.println("initback ----> " + status);
			// Any other status leaves _isinit false, so later calls keep re-sending init.
			if ("0".equals(status)) {
				_isinit = true;
				SendInfoToUnity("AndroidZSInitSDKCallBack", "");
			}
		}
	};

}
