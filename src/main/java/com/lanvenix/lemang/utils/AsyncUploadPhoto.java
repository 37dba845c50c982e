/*
 * Uploads in the background: it builds the endpoint from mDataType and the id given to execute,
 * then sends either a multipart photo or a JSON body. The result code follows Utils: 0 for
 * success, 2 for a conflict, 1 for a network failure, and otherwise the HTTP status. Set the file
 * path and JSON object before execute, because doInBackground reads them.
 */
package com.lanvenix.lemang.utils;

import android.content.Context;

import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.poster.AsyncDataEditor;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * POSTs a photo as a multipart "file" part, plus each JSON field as a text part, for the subject
 * id given to execute(id). Type 5 (a new comment of activity id) has no file and sends the JSON
 * as the body. The response body goes into the HttpResponseData; the callbacks are those of
 * AsyncDataEditor.
 */
public class AsyncUploadPhoto extends AsyncDataEditor {
	private static final String BASE = "http://backend.example:8080/quickstart/api/v1";
	private String mFilePath;
	private JSONObject mJsonObj;

	public AsyncUploadPhoto(Context c) {
		super(c);
	}

	/**
	 * Another name for setDataEditor, for callers that pass an IDataEditor.
	 */
	public void setDataPutter(IDataEditor dataEditor) {
		setDataEditor(dataEditor);
	}

	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}

	@Override
	public void setJSONObject(JSONObject jsonObj) {
		// Kept locally, because doInBackground reads mJsonObj to build either the text parts or
		// the JSON body.
		mJsonObj = jsonObj;
	}

	@Override
	protected Integer doInBackground(String... params) {
		String url = BASE;
		// params[0] is the subject id, e.g. type TYPE_AUTH with "12" gives BASE + "/user/12/auth";
		// any other type posts to BASE itself.
		switch (mDataType) {
		case Data.TYPE_COMMENT:
			url += "/activity/" + params[0] + "/comment";
			break;
		case Data.TYPE_AUTH:
			url += "/user/" + params[0] + "/auth";
			break;
		case Data.TYPE_PERSONAL_PHOTO:
			url += "/user/" + params[0] + "/photo";
			break;
		case Data.TYPE_UPLOAD_ACTIVITY_PHOTO:
			url += "/activity/" + params[0] + "/photo";
			break;
		case Data.TYPE_UPLOAD_ORG_PHOTO:
			url += "/association/" + params[0] + "/photo";
			break;
		case Data.TYPE_UPLOAD_COMMENT_PHOTO:
			url += "/comment/" + params[0] + "/photo";
			break;
		}
		try {
			HttpEntity entity;
			// No file means a plain JSON body; String.valueOf turns a null object into the text
			// "null".
			if (mFilePath == null) {
				entity = new StringEntity(String.valueOf(mJsonObj), ContentType.APPLICATION_JSON);
			} else {
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				// The photo goes in a part named "file", and each JSON field follows as its own
				// UTF-8 text part.
				builder.addBinaryBody("file", new File(mFilePath));
				if (mJsonObj != null) {
					Iterator<String> keys = mJsonObj.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// optString sends every value as text, so nested objects or numbers arrive
						// in their string form.
						builder.addTextBody(key, mJsonObj.optString(key),
								ContentType.create("text/plain", "UTF-8"));
					}
				}
				entity = builder.build();
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			HttpResponse response = Utils.getHttpClient().execute(post);
			int status = response.getStatusLine().getStatusCode();
			// A missing entity leaves an empty string here, while Utils.request stores null in
			// that case.
			if (mHrd != null) {
				mHrd.mResponseStr = response.getEntity() == null ? ""
						: EntityUtils.toString(response.getEntity(), "UTF-8").trim();
			}
			if (status == 200 || status == 201 || status == 204) {
				return 0;
			}
			// 409 maps to 2 and any other non-success status is returned unchanged, e.g. 404 stays
			// 404.
			return status == 409 ? 2 : status;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 1 is reached only through an IOException, so callers can tell a network failure from an
		// HTTP status.
		return 1;
	}
}
