// Stand-in for the channel's sign-in and pay service. It keeps one instance, answers later on the
// main looper as the service does, and answers every payment unpaid.
package fly.fish.aidl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class OutFace {
	/** The channel's answers: to init, login and logout, pay and order queries. */
	public interface FlyFishSDK {
		void queryback(String msg, String order, String productDesc, String customInfo) throws RemoteException;

		void payback(String msg, String state, String moneyCnt, String strTransactId, String strProductId,
				String customInfo) throws RemoteException;

		void loginback(String status, String merchantId, String message, String customInfo) throws RemoteException;

		void initback(String status);
	}

	private static OutFace instance;

	public static OutFace getInstance(Context context) {
		if (instance == null) {
			instance = new OutFace();
		}
		return instance;
	}

	private FlyFishSDK sdk;
	private int sessions;
	/** The role info last reported by outInGame. */
	public String roleInfo;

	private void later(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	public void setDebug(boolean debug) {
	}

	public void outInitLaunch(Activity activity, boolean landscape, final CallBackListener listener) {
		later(new Runnable() {
			public void run() {
				listener.callback(0, false);
			}
		});
	}

	public void callBack(FlyFishSDK sdk, String gamekey) {
		this.sdk = sdk;
	}

	public void init(String cpid, String gameid, String gamekey, String gamename) {
		later(new Runnable() {
			public void run() {
				sdk.initback("0");
			}
		});
	}

	private void loginback(final String kind, final String customInfo, final String message) {
		final String session = "session-" + kind + "-" + (++sessions);
		later(new Runnable() {
			public void run() {
				try {
					sdk.loginback(session, "account-" + kind, message, customInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void login(Activity activity, String kind, String gamekey) {
		loginback(kind, null, "0");
	}

	public void vstLogin(Activity activity) {
		loginback("vst", null, "0");
	}

	public void weixinLogin(Activity activity) {
		loginback("weixin", "{\"nickname\":\"weixin-player\",\"headimgurl\":\"file:///weixin-player.png\"}", "0");
	}

	public void outLogout(Activity activity) {
		loginback("logout", null, "2");
	}

	public void pay(Activity activity, String customOrderInfo, final String outgameorderidphone, final String price,
			final String chargePoint, String productDesc, final String customInfo, String gamekey) {
		later(new Runnable() {
			public void run() {
				try {
					sdk.payback("1", "unpaid", price, outgameorderidphone, chargePoint, customInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void outInGame(String userinfo) {
		roleInfo = userinfo;
	}

	public void outOnCreate(Activity activity) {
	}

	public void outOnStart(Activity activity) {
	}

	public void outOnResume(Activity activity) {
	}

	public void outOnPause(Activity activity) {
	}

	public void outOnStop(Activity activity) {
	}

	public void outRestart(Activity activity) {
	}

	public void outDestroy(Activity activity) {
	}

	public void outNewIntent(Activity activity, Intent intent) {
	}

	public void outActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void outQuit(Activity activity) {
	}
}
