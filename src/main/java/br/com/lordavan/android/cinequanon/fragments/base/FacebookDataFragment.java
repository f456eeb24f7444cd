/*
 * Adds Facebook session handling to a tracked fragment: it forwards lifecycle calls to the SDK's
 * UiLifecycleHelper, checks and requests the permissions a subclass sets, publishes an Open Graph
 * story and loads taggable friends. Permission checks run as a small state machine:
 * checkPermission resets the pending flags and starts a refresh or a login, each session callback
 * lands in onSessionStateChange, which advances whichever step is pending, and
 * responsePermissionListener answers the stored listener once no refresh or grant is outstanding.
 * Subclasses must call setFacebookPermissionsToRequest before checking or publishing, since the
 * subset checks iterate that list.
 */
package br.com.lordavan.android.cinequanon.fragments.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.helper.FacebookHelper;
import br.com.lordavan.android.cinequanon.interfaces.listeners.FacebookGetFriendsListener;
import br.com.lordavan.android.cinequanon.interfaces.listeners.FacebookPermissionListener;
import br.com.lordavan.android.cinequanon.interfaces.listeners.FacebookPublishListener;
import br.com.lordavan.android.cinequanon.model.FacebookPostObject;
import br.com.lordavan.android.cinequanon.model.facebook.TaggableFriend;
import br.com.lordavan.android.cinequanon.model.facebook.TaggableFriendsWrapper;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;

import ch.boye.httpclientandroidlib.NameValuePair;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookDataFragment extends BaseTrackedFragment {

    private final String TAG = "FacebookDataFragment";

    private Session.StatusCallback callback;
    private UiLifecycleHelper uiHelper;
    private FacebookPermissionListener permissionListener;
    /**
     * Set while a refresh or login is in flight, so a session that closes answers the listener
     * with false.
     */
    private boolean pendingRequest = false;

    private List<String> fbPermissions;
    private boolean isPublishPermission;
    private String fbUserID;
    /**
     * Shared by the publish batch callbacks: any failed step sets it, and the action callback then
     * reports null IDs.
     */
    private boolean abortPost;

    /**
     * These three flags record which step of a permission check awaits a session callback.
     */
    private boolean pendingAuthentication = false;
    private boolean pendingRefreshPermissions = false;
    private boolean pendingRequirePermissions = false;

    public FacebookDataFragment() { /* Vazio */ }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                onSessionStateChange(session, state, exception);
            }
        };

        // Every session state change reported through the helper is routed to
        // onSessionStateChange.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
        permissionListener = null;
    }

    @Override
    public void onResume() {
        // super.onResume runs the base deep-link check before the session state is replayed.
        super.onResume();

        Session session = Session.getActiveSession();

        if (session != null && (session.isOpened() || session.isClosed())) {
            // Replaying the current state advances a pending step; with no flag pending and a
            // listener stored, it answers the listener with the subset check.
            onSessionStateChange(session, session.getState(), null);
        }

        uiHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Login and permission dialogs return through onActivityResult; forwarding lets the SDK
        // finish the session change.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    protected void setFacebookPermissionsToRequest(List<String> permissions, boolean publishPermission) {
        fbPermissions = permissions;
        isPublishPermission = publishPermission;
    }

    protected List<String> getFacebookPermissionsToRequest() {
        return fbPermissions;
    }

    /*
     ******************************************************************************
     * Authentication / Permissions management
     ******************************************************************************
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {

        // Branch order matters: with nothing pending the listener is answered directly; otherwise
        // only the first matching pending step advances, so a token update after a grant just
        // clears pendingRequirePermissions without answering.
        if (state.isOpened()) {

            boolean triggerResponse = false;

            if (!pendingAuthentication && !pendingRefreshPermissions && !pendingRequirePermissions) {

                triggerResponse = true;

            } else if (pendingRequirePermissions && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {

                // No answer is sent here; the listener is answered on a later state change, such
                // as the one onResume replays, once no flag is pending.
                pendingRequirePermissions = false;

            } else if (pendingAuthentication) {

                pendingAuthentication = false;
                // After login opens the session, the check restarts without login, which now takes
                // the refresh path.
                checkPermission(permissionListener, false);

            } else if (pendingRefreshPermissions) {

                pendingRefreshPermissions = false;
                validateRequestedPermissions();
            }

            if (triggerResponse && permissionListener != null) {

                boolean hasPermission = isSubsetOf(fbPermissions, session.getPermissions());
                responsePermissionListener(hasPermission);

            }

        } else if (state.equals(SessionState.CLOSED_LOGIN_FAILED) || state.isClosed()) {

            if (pendingRequest) {

                pendingRequest = false;
                // A failed or closed login answers false; this is held back while
                // pendingRefreshPermissions is set, which keeps the listener for the retry below.
                responsePermissionListener(false);

            }

            if (pendingRefreshPermissions) {
                // A session that closes during a refresh is retried by opening a new session with
                // login.
                checkPermission(permissionListener, true);
            }

            FacebookHelper.closeSession(session);
        }

    }

    /**
     * Example: with an open session, refresh and request become pending and refreshPermissions is
     * called; with no session and tryGetPermission false, the listener is answered false at once.
     */
    protected void checkPermission(FacebookPermissionListener listener, boolean tryGetPermission) {

        // Clearing all flags first drops any earlier unfinished check, whose listener is replaced
        // below.
        pendingAuthentication = false;
        pendingRefreshPermissions = false;
        pendingRequirePermissions = false;
        pendingRequest = false;

        permissionListener = listener;
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened() && !session.isClosed()) {

            pendingRefreshPermissions = true;
            pendingRequest = true;
            Session.getActiveSession().refreshPermissions();

        } else if (tryGetPermission) {

            pendingAuthentication = true;
            // SessionStatusCallback marks pendingRequest on every state it sees, so a failed login
            // answers the listener with false.
            Session.openActiveSession(getActivity(), this, true, new SessionStatusCallback());

        } else {

            responsePermissionListener(false);

        }
    }

    private void validateRequestedPermissions() {
        Session session = Session.getActiveSession();
        List<String> permissions = session.getPermissions();

        // Example: requested [a, b] against granted [a] is not a subset, so a grant is requested;
        // the whole requested list is passed, not only the missing entries.
        if (!isSubsetOf(fbPermissions, permissions)) {

            pendingRequirePermissions = true;
            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, fbPermissions);
            // Publish and read permissions go through separate SDK requests, chosen by the flag
            // given with the list.
            if (isPublishPermission) {
                session.requestNewPublishPermissions(newPermissionsRequest);
            } else {
                session.requestNewReadPermissions(newPermissionsRequest);
            }

        } else {

            responsePermissionListener(true);

        }
    }

    private void responsePermissionListener(boolean success) {
        // The listener is answered at most once per check: it is cleared after the call, and
        // nothing is sent while a refresh or grant is outstanding.
        if (permissionListener != null
                && !pendingRefreshPermissions
                && !pendingRequirePermissions) {

            permissionListener.onCompleted(success);
            permissionListener = null;

        }
    }

    protected void publishStory(String facebookAction, FacebookPostObject facebookObject,
                                final FacebookPublishListener listener) {

        final Session session = Session.getActiveSession();
        // Reset so a failure from an earlier publish does not block this one.
        abortPost = false;

        // Missing permissions or no object ends at once with null post and user IDs, without any
        // request.
        if (!isSubsetOf(fbPermissions, session.getPermissions()) || facebookObject == null) {

            if (listener != null) {
                listener.onCompleted(null, null);
            }

        } else {

            RequestBatch requestBatch = new RequestBatch();

            // Create an object
            final OpenGraphObject fbObject = OpenGraphObject.Factory.createForPost(facebookObject.getObjectName());
            for (NameValuePair pair : facebookObject.getParams()) {
                fbObject.setProperty(pair.getName(), pair.getValue());
            }

            Bitmap image = facebookObject.getImage();
            if (image != null) {
                try {
                    // The image is uploaded as a staging resource in the same batch, named so
                    // later entries can refer to its result.
                    Request uploadImageRequest = Request.newUploadStagingResourceWithImageRequest(Session.getActiveSession(), image,
                            new Request.Callback() {
                                @Override
                                public void onCompleted(Response response) {

                                    FacebookRequestError error = response.getError();

                                    if (error != null) {

                                        abortPost = true;
                                        NotificationHelper.longToast(context, R.string.alert_error_facebook_post);
                                        Log.e(TAG, error.getErrorMessage());

                                    }

                                }
                            }
                    );
                    uploadImageRequest.setBatchEntryName("imageUpload");
                    requestBatch.add(uploadImageRequest);
                    // The placeholder is a Graph API batch reference: the server replaces it with
                    // the uri field from the imageUpload entry's result, so the object's image
                    // needs no separate round trip.
                    fbObject.setImageUrls(Arrays.asList("{result=imageUpload:$.uri}"));
                } catch (Exception e) {
                    // If building the upload fails, the image is left off and the post is marked
                    // aborted; the rest of the batch still runs and the action callback reports
                    // null IDs.
                    abortPost = true;
                    Log.e(TAG, e.getMessage());
                }
            }

            // The user ID is fetched in the same batch so the listener gets it alongside the post
            // ID.
            Request getUserIDRequest = Request.newMeRequest(session, new Request.GraphUserCallback() {

                @Override
                public void onCompleted(GraphUser user, Response response) {
                    FacebookRequestError error = response.getError();

                    if (response.getError() != null) {

                        fbUserID = null;
                        abortPost = true;
                        Log.e(TAG, error.getErrorMessage());

                    } else {

                        fbUserID = user.getId();

                    }

                }
            });
            requestBatch.add(getUserIDRequest);

            Request createObjectRequest = Request.newPostOpenGraphObjectRequest(Session.getActiveSession(), fbObject,
                    new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            FacebookRequestError error = response.getError();

                            if (error != null) {

                                abortPost = true;
                                Log.e(TAG, error.getErrorMessage());
                                NotificationHelper.longToast(context, R.string.alert_error_facebook_post);
                            }

                        }
                    }
            );
            createObjectRequest.setBatchEntryName("objCreate");

            requestBatch.add(createObjectRequest);

            // Create an action
            OpenGraphAction fbPost = OpenGraphAction.Factory.createForPost(facebookAction);
            // The action's property named after the object type points at the id returned by the
            // objCreate entry, linking the action to the object created in this batch.
            fbPost.setProperty(facebookObject.getObjectName(), "{result=objCreate:$.id}");
            fbPost.setExplicitlyShared(true);

            // Create the request for the action
            Request createActionRequest = Request.newPostOpenGraphActionRequest(session, fbPost,
                    new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {

                            String postID = null;

                            // abortPost covers failures of the upload, user or object entries,
                            // whose callbacks set it.
                            if (!abortPost) {

                                FacebookRequestError error = response.getError();

                                if (error != null) {

                                    NotificationHelper.longToast(context, R.string.alert_error_facebook_post);
                                    Log.e(TAG, error.getErrorMessage());

                                } else {

                                    String id;

                                    try {

                                        // A successful response carries the new action's id; a
                                        // JSON error leaves postID null and still reaches the
                                        // listener.
                                        id = response.getGraphObject().getInnerJSONObject().getString("id");

                                        if (id != null) {
                                            postID = id;
                                        }

                                    } catch (JSONException jsonException) {
                                        Log.e(TAG, "JSON error " + jsonException.getMessage());
                                        NotificationHelper.longToast(context, R.string.alert_error_facebook_post);
                                    }

                                }

                                if (listener != null) {
                                    // On an action error postID is null while fbUserID may still
                                    // be set.
                                    listener.onCompleted(postID, fbUserID);
                                }

                            } else if (listener != null) {

                                listener.onCompleted(null, null);

                            }

                        }
                    }
            );

            requestBatch.add(createActionRequest);

            // Callbacks run asynchronously once the batch returns; publishStory itself returns at
            // once.
            requestBatch.executeAsync();
        }

    }

    protected void getTaggableFriendsList(final FacebookGetFriendsListener listener) {

        Session session = Session.getActiveSession();

        Request request = new Request(session, "/me/taggable_friends", null, HttpMethod.GET, new Request.Callback() {

            @Override
            public void onCompleted(Response response) {

                ArrayList<TaggableFriend> friendList = null;
                GraphObject graphObject = response.getGraphObject();

                // With no graph object, as on a request error, the listener is never called.
                if (graphObject != null) {

                    try {

                        JSONObject jsonObject = graphObject.getInnerJSONObject();
                        String result = jsonObject.toString();

                        TaggableFriendsWrapper taggableFriendsWrapper = JsonHelper.stringToModel(result, TaggableFriendsWrapper.class);
                        friendList = taggableFriendsWrapper.getData();
                        // Friends are sorted by name; a parse failure leaves friendList null or
                        // unsorted, and the listener receives that value.
                        Collections.sort(friendList, new FriendComparator());

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }

                    if (listener != null) {
                        listener.onCompleted(friendList);
                    }
                }
            }
        });

        request.executeAsync();
    }

    /*
     ******************************************************************************
     * Minor helpers
     ******************************************************************************
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {

        // Example: subset [a, b] against superset [a, b, c] returns true, against [a] it returns
        // false at b; an empty subset returns true.
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onDataReceived(FragmentData fragmentData) {}

    /*
     ******************************************************************************
     * Inner classes
     ******************************************************************************
     */
    private class SessionStatusCallback implements Session.StatusCallback {

        @Override
        public void call(Session session, SessionState state, Exception exception) {

            // Marking pendingRequest before forwarding makes a login that fails or closes answer
            // the listener with false.
            pendingRequest = true;

            onSessionStateChange(session, state, exception);
        }

    }

    private class FriendComparator implements Comparator<TaggableFriend> {

        @Override
        public int compare(TaggableFriend user1, TaggableFriend user2) {

            // Names are compared with String.compareTo, so uppercase letters sort before
            // lowercase.
            return user1.getName().compareTo(user2.getName());

        }

    }

}
