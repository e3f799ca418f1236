// Stand-in for the channel SDK's launch listener (see OutFace).
package fly.fish.aidl;

public interface CallBackListener {
	void callback(int MfcCode, boolean isHasFLoatButton);
}
