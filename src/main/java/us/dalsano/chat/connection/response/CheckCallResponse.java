/*
 * Parses a call-check reply from the server. The top-level "code" goes to the base response, and
 * the nested "data" object supplies the call prices in points, the caller's balance, and whether
 * and when to show a purchase dialog. The three point values are also written to the shared
 * Preferences instance so other code can read them later, while the dialog values stay only on
 * this object.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONException;
import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.util.preferece.Preferences;

public class CheckCallResponse extends Response {
	private static final long serialVersionUID = 2940071428983607482L;

	private int point;
	private int pointEnableCamera;
	private int currentPoint;
	private boolean isNeedShowDialog;
	private int timeShowDialog;

	public CheckCallResponse(ResponseData data) {
		super(data);
	}

	@Override
	protected void parseData(ResponseData data) {
		JSONObject dataResponse = data.getJSONObject();
		if (dataResponse != null) {
			setCode(dataResponse.optInt("code"));
			if (dataResponse.has("data")) {
				// One try covers every key, so a bad value stops the rest: if caller_point is 10
				// and current_point is not a number, 10 is saved to Preferences, but current_point
				// and the dialog fields keep 0 and false.
				try {
					JSONObject jsonObject = dataResponse.getJSONObject("data");
					if (jsonObject.has("caller_point")) {
						setPoint(jsonObject.getInt("caller_point"));
						Preferences.getInstance().setPointInAMinute(getPoint());
					}
					if (jsonObject.has("caller_enable_camera_point")) {
						setPointEnableCamera(jsonObject.getInt("caller_enable_camera_point"));
						Preferences.getInstance().setEnableCameraPoint(getPointEnableCamera());
					}
					if (jsonObject.has("current_point")) {
						setCurrentPoint(jsonObject.getInt("current_point"));
						Preferences.getInstance().setCurrentPoint(getCurrentPoint());
					}
					if (jsonObject.has("show_diaglog_purchase_point")) {
						isNeedShowDialog = jsonObject.getBoolean("show_diaglog_purchase_point");
					}
					if (jsonObject.has("time_to_show_dialog")) {
						timeShowDialog = jsonObject.getInt("time_to_show_dialog");
					}
				} catch (JSONException e) {
				}
			}
		}
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public boolean needShowDialog() {
		return isNeedShowDialog;
	}

	public int timeToShowDialog() {
		return timeShowDialog;
	}

	public int getCurrentPoint() {
		return currentPoint;
	}

	public void setCurrentPoint(int currentPoint) {
		this.currentPoint = currentPoint;
	}

	public int getPointEnableCamera() {
		return pointEnableCamera;
	}

	public void setPointEnableCamera(int pointEnableCamera) {
		this.pointEnableCamera = pointEnableCamera;
	}
}
