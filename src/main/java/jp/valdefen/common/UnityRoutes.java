/*
 * Forwards the results of native calls to a Unity game object, by name, through
 * UnityPlayer.UnitySendMessage. Each route holds one target object, and FACEBOOK, the only
 * instance declared here, targets "FacebookNative". Each public method fixes the Unity method
 * name, so every operation has a Completed and Error pair. Completed carries the JSON text or an
 * empty string, and Error carries a message.
 */
package jp.valdefen.common;

import com.unity3d.player.UnityPlayer;

/**
 * ネイティブ側の結果を Unity のゲームオブジェクトへ送る経路。
 */
public class UnityRoutes {

	/**
	 * The constructor is private, so routes exist only as the constants declared in this class.
	 */
	public static final UnityRoutes FACEBOOK = new UnityRoutes("FacebookNative");

	private final String gameObject;

	private UnityRoutes(String gameObject) {
		this.gameObject = gameObject;
	}

	private void send(String method, String message) {
		// A null message is sent as "", so the Unity side always receives a string; for example,
		// sendGetMeError(null) sends OnGetMeError with "".
		UnityPlayer.UnitySendMessage(gameObject, method, message == null ? "" : message);
	}

	public void sendGetMeCompleted(String json) { send("OnGetMeCompleted", json); }
	public void sendGetMeError(String message) { send("OnGetMeError", message); }
	public void sendGetFriendsCompleted(String json) { send("OnGetFriendsCompleted", json); }
	public void sendGetFriendsError(String message) { send("OnGetFriendsError", message); }
	public void sendGetUsersCompleted(String json) { send("OnGetUsersCompleted", json); }
	public void sendGetUsersError(String message) { send("OnGetUsersError", message); }
	public void sendPostToWallCompleted() { send("OnPostToWallCompleted", ""); }
	public void sendPostToWallError(String message) { send("OnPostToWallError", message); }
	public void sendPostPhotoCompleted() { send("OnPostPhotoCompleted", ""); }
	public void sendPostPhotoError(String message) { send("OnPostPhotoError", message); }
	public void sendGetAppRequestsCompleted(String json) { send("OnGetAppRequestsCompleted", json); }
	public void sendGetAppRequestsError(String message) { send("OnGetAppRequestsError", message); }
	public void sendPostAppRequestCompleted() { send("OnPostAppRequestCompleted", ""); }
	public void sendPostAppRequestError(String message) { send("OnPostAppRequestError", message); }
	public void sendDeleteAppRequestCompleted() { send("OnDeleteAppRequestCompleted", ""); }
	public void sendDeleteAppRequestError(String message) { send("OnDeleteAppRequestError", message); }
	public void postScoreCompleted() { send("OnPostScoreCompleted", ""); }
	public void postScoreError(String message) { send("OnPostScoreError", message); }
	public void sendGetScoresCompleted(String json) { send("OnGetScoresCompleted", json); }
	public void sendGetScoresError(String message) { send("OnGetScoresError", message); }
}
