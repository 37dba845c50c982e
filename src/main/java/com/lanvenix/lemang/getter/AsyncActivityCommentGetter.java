/*
 * Fetches one page of comments for an activity and turns each JSON comment into a CommentData
 * added to the caller's list. fetchData builds the paged request from the activity id and
 * startIdx, queries the server, and parses the "content" array. fillCommentPhotos adds each
 * comment's images. The return value tells the base getter whether the last page has been reached.
 */
package com.lanvenix.lemang.getter;

import android.content.Context;

import com.lanvenix.lemang.model.CommentData;
import com.lanvenix.lemang.model.CommentPhotoData;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.querycondition.ActivityCommentQueryCondition;
import com.lanvenix.lemang.querycondition.QueryCondition;
import com.lanvenix.lemang.utils.Utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncActivityCommentGetter extends BaseAsyncDataGetter {

	public AsyncActivityCommentGetter(Context context) {
		super(context);
		mDataType = Data.TYPE_COMMENT;
	}

	@Override
	protected int fetchData(QueryCondition condition, int startIdx, List<Data> fetchDataList)
            throws JSONException, ClientProtocolException, IOException {
		// Callers must pass an ActivityCommentQueryCondition; any other condition fails this cast
		// with ClassCastException.
		ActivityCommentQueryCondition realCondition = (ActivityCommentQueryCondition) condition;
        String requestLink = "http://server.example:8080/quickstart/api/v1/activity/" + realCondition.mActivityId + "/comment";
        requestLink = Utils.getMultiItemsQueryLink(requestLink, startIdx);
        String result = Utils.remoteQuery(requestLink, "API_USER", "API_PASSWORD");
        if (result != null) {
            JSONObject rootObj = new JSONObject(result);
            JSONArray commentArray = rootObj.getJSONArray("content");
            int count = commentArray.length();
            for (int i = 0; i < count; ++i) {
                // title, content, createdDate and rating are required, so getString and getDouble
                // throw JSONException when one is missing. id defaults to 0 through optLong, and
                // createdBy and profile are skipped when absent.
                JSONObject commentObj = commentArray.getJSONObject(i);
                CommentData cd = new CommentData();
                cd.mTitle = commentObj.getString("title");
                cd.mUserComment = commentObj.getString("content");
                cd.mDate = commentObj.getString("createdDate");
                // The JSON rating is a double and is narrowed to float here.
                cd.mRating = (float) (commentObj.getDouble("rating"));
                cd.mCommentId = commentObj.optLong("id");

                fillCommentPhotos(cd, commentObj);

                // 填充用户信息
                JSONObject createdByObj = commentObj.optJSONObject("createdBy");
                if (createdByObj != null) {
                    cd.mUserName = createdByObj.optString("name");
                    JSONObject profileObj = createdByObj.optJSONObject("profile");
                    if (profileObj != null) {
                        cd.mUserHeadIconUrl = "http://server.example:8080/quickstart/resources" + profileObj.optString("iconUrl");
                    }
                }

                fetchDataList.add(cd);
            }
            // A missing lastPage reads as false, so the page is reported as not complete.
            boolean mbIsLastPage = rootObj.optBoolean("lastPage");
            // 0: 已是最后一页, 1: 还有更多数据
            return mbIsLastPage ? STATUS_COMPLETE : STATUS_NOT_COMPLETE;
        }
        // A null result adds nothing and is reported as complete, so paging stops.
        return STATUS_COMPLETE;
	}

    /**
     * Image entries without imageUrl are skipped; each kept path is prefixed with the server's
     * resources base.
     */
    private void fillCommentPhotos(CommentData cd, JSONObject commentObj) {
        JSONArray jaImages = commentObj.optJSONArray("images");
        if (jaImages != null) {
            int count = jaImages.length();
            for (int i = 0; i < count; ++i) {
                JSONObject imageObj = jaImages.optJSONObject(i);
                String imagePath = imageObj.optString("imageUrl", null);
                if (imagePath != null) {
                    CommentPhotoData cpd = new CommentPhotoData();
                    cpd.mPhotoPath = "http://server.example:8080/quickstart/resources" + imagePath;
                    cd.mCommentPhotoList.add(cpd);
                }
            }
        }
    }
}
