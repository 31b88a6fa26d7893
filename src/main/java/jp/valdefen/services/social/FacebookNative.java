/*
 * Static bridge that lets Unity drive the Facebook SDK on Android: each public method builds a
 * Graph or FQL request or a web dialog, and most callbacks report the outcome back through
 * UnityRoutes.FACEBOOK as a completed or error message. init must run first, since the stored
 * activity is used for every login, dialog and permission prompt. Every Graph request except the
 * achievement post goes through executeRequestAsync, which attaches the open session or starts a
 * login first. Methods that need publishing rights call setPublishPermissions before queuing their
 * request. FQL results reach Unity as the raw JSON text of the response's data field.
 */
package jp.valdefen.services.social;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.valdefen.common.Base64;
import jp.valdefen.common.UnityRoutes;
import jp.valdefen.vr.colopad.R;

import org.json.JSONException;

public class FacebookNative {
    /**
     * Host activity stored by init; used as the context for session opening, dialogs, toasts,
     * permission requests and the app id lookup, so it must be set before any other call.
     */
    private static Activity activity;
    private static String locale = "en_US";
    
    public static void init(Activity ac){
    	activity = ac;
    }
    
    /**
     * Takes a comma-separated permission string, e.g. "publish_actions,user_friends" becomes a
     * two-item list, while null or "" gives an empty list. With a session already open it only
     * asks for the permissions not yet granted; otherwise it opens a session with the login UI
     * allowed and asks for them once the session reaches the opened state.
     */
    @SuppressWarnings("deprecation")
    public static void login(String permissions) {
    	String ps[] = null;
    	
    	if(permissions != null && !"".equals(permissions)){
    		ps = permissions.split(",");
    	}

        // Facebookログイン時のパーミッションリスト。
        final List<String> permissionList = new ArrayList<String>();
        
        if(ps != null){
	    	for (String p : ps) {
	        	permissionList.add(p);
	        }
        }
        
        Session activeSession = Session.getActiveSession();
        if (activeSession != null && activeSession.isOpened()) {
            setPublishPermissions(permissionList);
        } else {
            Session.openActiveSession(activity, true, new Session.StatusCallback() {
                // callback when session changes state
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    // The size check skips the permission step when none were passed;
                    // setPublishPermissions would find nothing new to add anyway.
                    if (session.isOpened() && permissionList.size()>0) {
                        setPublishPermissions(permissionList);
                    }
                }
            });
        }
    }
    
    /**
     * Closing and clearing the token makes isVaildSession report false afterwards, and the next
     * request through executeRequestAsync starts a fresh login.
     */
    public static void logout() {
    	Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }

    /**
     * Falls back to "" when there is no active session, instead of failing on a null session.
     */
    public static String getAccessToken() {
        Session localSession = Session.getActiveSession();
        return (localSession != null) ? localSession.getAccessToken() : "";
    }

    /**
     * True only when a non-empty token string is present; with no active session getAccessToken
     * yields "" and this returns false. Only the token string is inspected, not the session state.
     */
    public static boolean isVaildSession(){
    	String token = getAccessToken();
    	if(token == null || "".equals(token)){
    		return false;
    	}else{
    		return true;
   		}
    }
    
    /**
     * Queries the current user's uid, names and is_app_user flag via FQL. On success the text of
     * the data field goes to sendGetMeCompleted; a request error, or any exception while reading
     * the response such as a missing data field, goes to sendGetMeError.
     */
    @SuppressWarnings("deprecation")
    public static void getMe() {
    	
        /* make the API call */
        Bundle params = new Bundle();
        params.putString("q", "SELECT uid  , first_name, last_name, is_app_user FROM user WHERE  uid = me()");
        // The session is left null here; executeRequestAsync attaches the open one before running.
        Request meRequest = new Request(null, 
        		"fql", 
        		params, 
        		HttpMethod.GET, 
        		new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
					if(response.getError() == null) {
		                try{
		                	String json = response.getGraphObject().getInnerJSONObject().getString("data");
		                	UnityRoutes.FACEBOOK.sendGetMeCompleted(json);
		                }catch (Exception e) {
		                	UnityRoutes.FACEBOOK.sendGetMeError(e.getMessage());
		                }
					}else{
						UnityRoutes.FACEBOOK.sendGetMeError(response.getError().getErrorMessage());
					}
				}
        });
        
        executeRequestAsync(meRequest);
    }

    /**
     * Returns the user's friends plus the user, equivalent to getFriends(true).
     */
    public static void getFriends() {
    	friendsRequestInvoke("SELECT uid , first_name, last_name, is_app_user FROM user WHERE uid in (SELECT uid2 FROM friend where uid1 = me()) or uid = me()");
    }
    
    public static void getFriends(boolean includeMe) {
    	friendsRequestInvoke("SELECT uid , first_name, last_name, is_app_user FROM user WHERE uid in (SELECT uid2 FROM friend where uid1 = me())"+(includeMe ? "or uid = me()" : ""));
    }
    
    /**
     * appUser selects is_app_user = 1 or 0; e.g. (true, false) gives WHERE is_app_user = 1 and uid
     * in (friends of me()), with no clause for the user.
     */
    public static void getFriends(boolean appUser, boolean includeMe) {
        friendsRequestInvoke("SELECT uid , first_name, last_name, is_app_user FROM user WHERE is_app_user = " + (appUser ? "1":"0") + " and  uid in (SELECT uid2 FROM friend where uid1 = me())"+(includeMe ? "or uid = me()" : ""));
    }
    
    /**
     * Shared by the getFriends overloads: runs the given FQL text and sends the data field to
     * sendGetFriendsCompleted, or the request error or exception message to sendGetFriendsError.
     */
    @SuppressWarnings("deprecation")
	private static void friendsRequestInvoke(String fql){

        /* make the API call */
        Bundle params = new Bundle();
        params.putString("q", fql);
        // Always "en_US"; nothing in this class changes locale.
        params.putString("locale", locale);

        Request friendsRequest = new Request(null, 
        		"fql", 
        		params, 
        		HttpMethod.GET, 
        		new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
					if(response.getError() == null) {
		                try{
		                	String json = response.getGraphObject().getInnerJSONObject().getString("data");
		                	UnityRoutes.FACEBOOK.sendGetFriendsCompleted(json);
		                }catch (Exception e) {
		                	UnityRoutes.FACEBOOK.sendGetFriendsError(e.getMessage());
		                }
					}else{
						UnityRoutes.FACEBOOK.sendGetFriendsError(response.getError().getErrorMessage());
					}
				}
        });
        
        executeRequestAsync(friendsRequest);
        
    }
    
    /**
     * users is placed verbatim inside IN ( ), so it must already be a comma-separated list of
     * uids; e.g. "111,222" yields uid in (111,222).
     */
    @SuppressWarnings("deprecation")
    public static void getUsers(String users) {
    	
        /* make the API call */
        Bundle params = new Bundle();
        
        params.putString("q", "SELECT uid , first_name, last_name, is_app_user FROM user WHERE uid in (" + users + ")");
        Request usersRequest = new Request(null, 
        		"fql", 
        		params, 
        		HttpMethod.GET, 
        		new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
					if(response.getError() == null) {
		                try{
		                	String json = response.getGraphObject().getInnerJSONObject().getString("data");
		                	UnityRoutes.FACEBOOK.sendGetUsersCompleted(json);
		                }catch (Exception e) {
		                	UnityRoutes.FACEBOOK.sendGetUsersError(e.getMessage());
		                }
					}else{
						UnityRoutes.FACEBOOK.sendGetUsersError(response.getError().getErrorMessage());
					}
				}
        });
        
        executeRequestAsync(usersRequest);
    }
    
    /**
     * Shows the feed dialog instead of posting directly, opening a session with the login UI first
     * if needed. The callback removes itself on the first opened state so the dialog is built
     * once, not on every later session change.
     */
    public static void postToWall(final String link_url,
            final String title,
            final String description,
            final String picture_url) {
        Session.openActiveSession(activity, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (session.isOpened()) {
                    session.removeCallback(this);
                    Bundle params = new Bundle();
                    params.putString("name", title);
                    params.putString("description",description);
                    params.putString("link", link_url);
                    params.putString("picture", picture_url);
                    WebDialog feedDialog = new WebDialog.FeedDialogBuilder(activity, 
                    		Session.getActiveSession(), 
                    		params)
                            .setOnCompleteListener(new WebDialog.OnCompleteListener() {
								@Override
								public void onComplete(Bundle values, FacebookException error) {
                            		// Called for every dialog outcome: neither values nor error is
                            		// read before reporting completion.
                            		UnityRoutes.FACEBOOK.sendPostToWallCompleted();
								}
							})
							.build();
                    
                    feedDialog.show();
                }
            }
        });
    }
    
    /**
     * Publishes straight to the user's feed through a Graph POST, without a dialog, and reports
     * the request error message on failure.
     */
    @SuppressWarnings("deprecation")
	public static void postToWall(final String message,
            final String link_url,
            final String title,
            final String caption,
            String description,
            String picture_url
    		)  {
        
        /* make the API call */
        Bundle params = new Bundle();
        params.putString("name", title);
        params.putString("link", link_url);
        params.putString("message", message);
        params.putString("picture", picture_url);
        params.putString("caption", caption);
        params.putString("description", description);

        // Starts a reauthorization for publish_stream if the session lacks it; the post is queued
        // right after, without waiting for that prompt to finish.
        setPublishPermissions(Arrays.asList("publish_stream"));

        Request request = new Request(null, 
        		"feed",
        		params,
        		HttpMethod.POST,
        		new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						if(response.getError() == null) {
							UnityRoutes.FACEBOOK.sendPostToWallCompleted();
						}else{
							UnityRoutes.FACEBOOK.sendPostToWallError(response.getError().getErrorMessage());
						}
					}
        });
        
        executeRequestAsync(request);
    }

    /**
     * Expects the image as Base64 text; any decoding exception is reported as a format error and
     * nothing is uploaded.
     */
    @SuppressWarnings("deprecation")
    public static void postPhoto(String message, String imageBase64) {

        byte[] imageBytes;

        try{
            imageBytes = Base64.decode(imageBase64);
        }catch (Exception e) {
            UnityRoutes.FACEBOOK.sendPostPhotoError("imageBase64 format error.");
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

        setPublishPermissions(Arrays.asList("publish_stream"));

        Request request = Request.newUploadPhotoRequest(null, 
        		bitmap, 
        		new Request.Callback(){
					@Override
					public void onCompleted(Response response) {
						if(response.getError() == null) {
							UnityRoutes.FACEBOOK.sendPostPhotoCompleted();
						}else{
							UnityRoutes.FACEBOOK.sendPostPhotoError(response.getError().getErrorMessage());
						}
					}
        		});
        // The upload helper takes only the bitmap, so the caption is added to the request's own
        // parameter bundle before it runs.
        request.getParameters().putString("message", message);

        executeRequestAsync(request);
    }
    
    /**
     * Lists app requests for this app id; a null or empty recipient means the current user, and a
     * non-empty sender adds a filter. E.g. ("", "42") ends the query with recipient_uid = me() and
     * sender_uid = 42.
     */
    @SuppressWarnings("deprecation")
    public static void getAppRequests(String recipient_uid, String sender_uid) {

    	String s = (recipient_uid == null || "".equals(recipient_uid) ? "me()" : recipient_uid);
        // The app id comes from the facebook_id string resource of the stored activity, so init
        // must have run.
        String fql = "SELECT request_id , sender_uid,created_time,message, data  FROM apprequest WHERE app_id= " + activity.getString(R.string.facebook_id) + " and recipient_uid = " + s;
        
        if(sender_uid != null && !"".equals(sender_uid)){
            fql += " and sender_uid = " + sender_uid;
        }

        /* make the API call */
        Bundle params = new Bundle();
        params.putString("q", fql);
        params.putString("locale", locale);

        Request appRequestsRequest = new Request(null, 
        		"fql", 
        		params, 
        		HttpMethod.GET, 
        		new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
					if(response.getError() == null) {
		                try{
		                	String json = response.getGraphObject().getInnerJSONObject().getString("data");
		                	UnityRoutes.FACEBOOK.sendGetAppRequestsCompleted(json);
		                }catch (Exception e) {
		                	UnityRoutes.FACEBOOK.sendGetAppRequestsError(e.getMessage());
		                }
					}else{
						UnityRoutes.FACEBOOK.sendGetAppRequestsError(response.getError().getErrorMessage());
					}
				}
        });
        
        executeRequestAsync(appRequestsRequest);
    }
    
    /**
     * Builds the request with the active session at call time; executeRequestAsync replaces it
     * with the open session before running.
     */
    public static void postAppRequest(String data){

        Bundle params = new Bundle();
        // Sends the request without showing a dialog, with an empty message. Its result, the new
        // request's id, is reported through the GetAppRequests callbacks.
        params.putString("message", "");
        params.putString("data", data);
        params.putString("frictionless", "1");

        executeRequestAsync(new Request(Session.getActiveSession(), 
        		"me/apprequests", 
        		params, 
        		HttpMethod.POST, 
        		new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						if(response.getError() == null) {
                            try {
                                // Only the request field of the response is forwarded; if it is
                                // missing, getString throws JSONException and the error route is
                                // used.
                                UnityRoutes.FACEBOOK.sendGetAppRequestsCompleted(response.getGraphObject().getInnerJSONObject().getString("request"));
                            } catch (JSONException e) {
                                UnityRoutes.FACEBOOK.sendGetAppRequestsError(e.getMessage());
                            }
                        }else{
							UnityRoutes.FACEBOOK.sendGetAppRequestsError(response.getError().getErrorMessage());
						}
					}
   		}));
        
    }
    
    /**
     * Shows the requests dialog after ensuring an open session; the callback removes itself once
     * opened so only one dialog appears.
     */
    public static void postAppRequest(final String recipient_uid, final String title,
                   final  String message, final String data, final boolean frictionless) {
        Session.openActiveSession(activity, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (session.isOpened()) {
                    session.removeCallback(this);
                    Bundle params = new Bundle();

                    // to and data are added only when non-null and non-empty, so those keys are
                    // absent otherwise.
                    putString(params, "to", recipient_uid);
                    if(title != null){
                    	// Title is cut to its first 50 characters and message to 255; e.g. a
                    	// 300-character message keeps characters 0 to 254.
                    	putString(params, "title", title.substring(0, Math.min(50, title.length())));
                    }
                    params.putString("message", message.substring(0, Math.min(255, message.length())));
                    putString(params, "data", data);
                    if(frictionless){
                        params.putString("frictionless", "1");
                    }
                    
                    WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(activity,
                            Session.getActiveSession(),
                            params)
                            .setOnCompleteListener(new WebDialog.OnCompleteListener() {
								@Override
								public void onComplete(Bundle values,FacebookException error) {
                        			// FacebookOperationCanceledException is reported to Unity as
                        			// "Request cancelled"; any other exception passes its own
                        			// message to Unity while the toast says "Network Error".
                        			if (error != null) {
                        		        if (error instanceof FacebookOperationCanceledException) {
                        		            UnityRoutes.FACEBOOK.sendPostAppRequestError("Request cancelled");
                        		            Toast.makeText(activity.getApplicationContext(), 
                        		                "Request cancelled", 
                        		                Toast.LENGTH_SHORT).show();
                        		        } else {
                        		            UnityRoutes.FACEBOOK.sendPostAppRequestError(error.getMessage());
                        		            Toast.makeText(activity.getApplicationContext(), 
                        		                "Network Error", 
                        		                Toast.LENGTH_SHORT).show();
                        		        }
                        		     } else {
                        		    	 // A result with no error but no request id is treated the
                        		    	 // same as a cancellation.
                        		    	 final String requestId = values.getString("request");
                            		     if (requestId != null) {
                            		    	 UnityRoutes.FACEBOOK.sendPostAppRequestCompleted();
                            		    	 Toast.makeText(activity.getApplicationContext(),   
                                		          "Request sent", 
                                		     			 Toast.LENGTH_SHORT).show();
                            		     } else {
                            		    	 UnityRoutes.FACEBOOK.sendPostAppRequestError("Request cancelled");
                            		    	 Toast.makeText(activity.getApplicationContext(), 
                                		         "Request cancelled", 
                                		         Toast.LENGTH_SHORT).show();
                            		     }
                        		     }
                        		     
                        		}})
                        	.build();
                    requestsDialog.show();
                }
            }
        });
    }

    
    /**
     * The request id itself is the Graph path, so a DELETE on it removes that request.
     */
    public static void deleteAppRequest(final String request_id) {
        Request request = new Request(null, request_id, null, HttpMethod.DELETE, 
        		new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if(response.getError() == null) {
					UnityRoutes.FACEBOOK.sendDeleteAppRequestCompleted();
				}else{
					UnityRoutes.FACEBOOK.sendDeleteAppRequestError(response.getError().getErrorMessage());
				}
			}
	
        });

        executeRequestAsync(request);
    }
    
    /**
     * Posts the score to me/scores; the result goes to postScoreCompleted or postScoreError.
     */
    public static void postScore(final int score) {
        Bundle params = new Bundle();
        params.putInt("score", score);
        params.putString("type", "m");
        executeRequestAsync(new Request(Session.getActiveSession(), 
        		"me/scores", 
        		params, 
        		HttpMethod.POST, 
        		new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if(response.getError() == null) {
					UnityRoutes.FACEBOOK.postScoreCompleted();
				}else{
					UnityRoutes.FACEBOOK.postScoreError(response.getError().getErrorMessage());
				}
			}
        }));
    }
    
    /**
     * Passes the fragment " = me()" so the queries read WHERE user_id = me() and WHERE uid = me();
     * request_me is false since the user is already selected.
     */
    public static void getMyScore()  {
    	getScoresInvoke(" = me()", false);
    }

    public static void getFriendScores(boolean request_me) {
    	getScoresInvoke("IN (SELECT uid2 FROM friend where uid1 = me())", request_me);
    }

    /**
     * uid is placed inside IN ( ) as given, e.g. "1,2" gives user_id IN (1,2) and uid IN (1,2).
     */
    public static void getUserScores(String uid,boolean request_me) {
    	getScoresInvoke("IN (" + uid + ")", request_me);
    }
    
    
    /**
     * Builds one FQL multi-query with two named queries, scores and users, that share the same
     * WHERE fragment so score rows and name rows cover the same uids. E.g. getFriendScores(true)
     * yields user_id IN (SELECT uid2 ...) OR user_id = me() in the first and the same with uid in
     * the second.
     */
    @SuppressWarnings("deprecation")
	public static void getScoresInvoke(String fql, boolean request_me)  {

        getAccessToken();
        StringBuffer fqlQuery = new StringBuffer();
        fqlQuery.append("{");
        fqlQuery.append("'scores':'SELECT user_id, value FROM score WHERE user_id ").append(fql).append((request_me?" OR user_id = me()" : "")).append("',");
        fqlQuery.append("'users':'SELECT uid, first_name, last_name, is_app_user FROM user WHERE uid ").append(fql).append(request_me?" OR uid = me()" : "").append("'");
        fqlQuery.append("}");
        
        Bundle params = new Bundle();
        params.putString("q", fqlQuery.toString());
        params.putString("locale", locale);

        // Asks for publish_actions and friends_games_activity if they are missing before the query
        // is queued.
        setPublishPermissions(Arrays.asList("publish_actions", "friends_games_activity"));

        Request request = new Request(null,
        		"/fql",
        		params,
        		HttpMethod.GET,
        		new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
                        // There is no separate error branch: the data field is read directly, and
                        // any exception while reading it is sent to sendGetScoresError.
                        try{
                        	UnityRoutes.FACEBOOK.sendGetScoresCompleted(response.getGraphObject().getInnerJSONObject().getString("data"));
                        }catch(Exception e) {
                        	UnityRoutes.FACEBOOK.sendGetScoresError(e.getMessage());
                        }
					}
        });
        
        executeRequestAsync( request);

    }

    /**
     * Case-sensitive exact match: "POST", "GET" and "DELETE" map to their HttpMethod; anything
     * else, including "post" or null, returns null.
     */
    @SuppressWarnings("deprecation")
    public static HttpMethod convertToHttpMethod(String method) {
        return
        		"POST".equals(method)  ? HttpMethod.POST : 
        		"GET".equals(method) ? HttpMethod.GET : 
        		"DELETE".equals(method) ? HttpMethod.DELETE : null;
        }
    
    /**
     * Copies the session's granted permissions, appends each requested one not yet present, and
     * asks for the whole merged list only if at least one was added. E.g. granted [email] and
     * requested [publish_stream, email] gives a request for [email, publish_stream]; requesting
     * only granted ones does nothing. With no active session nothing happens.
     */
    private static void setPublishPermissions(List<String> permissions) {
        if (Session.getActiveSession() != null) {
            List<String> sessionPermissions = new ArrayList<String>(Session.getActiveSession().getPermissions());
            boolean change = false;
            for (String permission : permissions) {
                if (!sessionPermissions.contains(permission)) {
                    sessionPermissions.add(permission);
                    change = true;
                }
            }
            
            if (change) {
                Session.NewPermissionsRequest reauthRequest = new Session.NewPermissionsRequest(activity, sessionPermissions);
                Session.getActiveSession().requestNewPublishPermissions(reauthRequest);
            }
        }
    }
    
    /**
     * Runs the request directly with Request.executeBatchAsync rather than executeRequestAsync, so
     * it uses whatever active session exists and never starts a login. The outcome is only logged;
     * nothing is sent to Unity.
     */
    @SuppressWarnings("deprecation")
	public static void postAchievement(String achievementURL) {
        Bundle params = new Bundle();
        params.putString("achievement", achievementURL);

        Request achievementRequest = new Request(Session.getActiveSession(),
        		"me/achievements",
        		params,
        		HttpMethod.POST,
        		new Request.Callback() {
					@Override
					public void onCompleted(Response response) {

				        FacebookRequestError error = response.getError();
				        if (error == null) {
				        	Log.i("Facebook", "Achievement posted successfully");
				        } else {
				        	Log.e("Facebook", "Posting Achievement failed: " + error.getErrorMessage());
				        }
					}
        });

        Request.executeBatchAsync(achievementRequest);
    }
    
    /**
     * Posts param as the profile field to a fixed Open Graph action path; the response is not
     * reported to Unity.
     */
    @SuppressWarnings("deprecation")
    public static void postCustomRequest(String path,String method, String param){

        Bundle params = new Bundle();
        params.putString("profile", param);

        Request request = new Request(Session.getActiveSession(), "me/friendsmashsample:smash", params,HttpMethod.POST,
        		new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						if(response.getError() == null) {
							
						}

					}
        });
        
        executeRequestAsync(request);
    }
    
    /**
     * Every Graph request goes through here, so a request never runs without an open session. If
     * none is open, a login is started and the request runs once, when the session first reaches
     * the opened state; if login never opens it, the request is dropped and no Unity callback fires.
     */
    private static void executeRequestAsync(final Request request){
    	Session activeSession = Session.getActiveSession();
    	if(activeSession == null || !activeSession.isOpened()){
    		Session.openActiveSession(activity, true, new Session.StatusCallback() {
    			@Override
    			public void call(Session session, SessionState state, Exception exception) {
                    if (session.isOpened()) {
                    	session.removeCallback(this);
                    	// Attaching the session here is what lets callers build their requests
                    	// with a null session.
                    	request.setSession(session);
                        request.executeAsync();
                     }
    			}
    		});
    	}else{
    		request.setSession(activeSession);
    		request.executeAsync();
    	}
    }
    
    /**
     * Adds the value only when it is non-null and non-empty, so optional fields are left out of
     * the Bundle entirely.
     */
    private static void putString(Bundle params,String key, String value){
        if (!(value == null || "".equals(value))) {
            params.putString(key, value);
        }
    }
    
}
