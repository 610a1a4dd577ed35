package us.dalsano.chat.connection.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.entity.NotificationItem;

public class NotificationResponse extends Response {

	private ArrayList<NotificationItem> list;

	public NotificationResponse(ResponseData responseData) {
		super(responseData);
	}

	@Override
	protected void parseData(ResponseData responseData) {
		try {

			JSONObject json = responseData.getJSONObject();
			if (json == null) {
				return;
			}

			if (json.has("code")) {
				setCode(json.getInt("code"));
			}

			if (json.has("data")) {
				JSONArray array = json.getJSONArray("data");

				Gson gson = new Gson();
				Type listType = new TypeToken<List<NotificationItem>>() {
				}.getType();
				ArrayList<NotificationItem> listPre = gson.fromJson(array.toString(), listType);
				ArrayList<NotificationItem> listNews = new ArrayList<NotificationItem>();
				// Gson builds the items; the filter below then keeps only the items whose type is
				// listed, the types a notification row can show, and drops all others.
				if (listPre != null && !listPre.isEmpty()) {
					// Items keep their server order, with the dropped ones left out.
					for (NotificationItem itemTemp : listPre) {
						// Keep only the notification types listed here
						if (itemTemp.getType() == 5 || itemTemp.getType() == 7 || itemTemp.getType() == 12 || itemTemp.getType() == 13
								|| itemTemp.getType() == 15 || itemTemp.getType() == 16 || itemTemp.getType() == 19 || itemTemp.getType() == 18 ||
								itemTemp.getType() == 20 || itemTemp.getType() == 23 || itemTemp.getType() == 21 || itemTemp.getType() == 22 ||
								itemTemp.getType() == 24 || itemTemp.getType() == 25 || itemTemp.getType() == 26 || itemTemp.getType() == 27 ||
								itemTemp.getType() == 28 || itemTemp.getType() == 29 || itemTemp.getType() == 30 || itemTemp.getType() == 31 ||
								itemTemp.getType() == 32 || itemTemp.getType() == 34 || itemTemp.getType() == 33 || itemTemp.getType() == 36
								|| itemTemp.getType() == 58 || itemTemp.getType() == 57 || itemTemp.getType() == 37 || itemTemp.getType() == 67) {
							listNews.add(itemTemp);
						}
					}
				}
				// An empty or all-filtered "data" array still sets a non-null empty list. Without
				// a "data" key, or with a null JSON body, the list stays null.
				setList(listNews);
			}

		} catch (JSONException ex) {
			// If "data" is not a JSON array, the exception ends parsing here and the list keeps
			// its earlier value.
			ex.printStackTrace();
		}
	}

	public ArrayList<NotificationItem> getList() {
		return list;
	}

	public void setList(ArrayList<NotificationItem> list) {
		this.list = list;
	}
}
