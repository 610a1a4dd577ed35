/*
 * Turns a notification response's JSON into a filtered list of NotificationItem objects that
 * callers read through getList. parseData takes the optional "code" and the "data" array, lets
 * Gson build items from the array's text, and keeps the filtered copy as its only stored state.
 */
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

			// A null body returns at once, so the code is not set and getList keeps returning
			// null.
			JSONObject json = responseData.getJSONObject();
			if (json == null) {
				return;
			}

			if (json.has("code")) {
				setCode(json.getInt("code"));
			}

			// Without a "data" key the list is never set, but an empty array sets an empty list,
			// so callers must tell null apart from empty.
			if (json.has("data")) {
				JSONArray array = json.getJSONArray("data");

				Gson gson = new Gson();
				Type listType = new TypeToken<List<NotificationItem>>() {
				}.getType();
				// The array is turned back into a string because Gson reads JSON text, not
				// org.json objects.
				ArrayList<NotificationItem> parsedItems = gson.fromJson(array.toString(), listType);
				// Example: parsed types 5, 6 and 67 leave only 5 and 67 here, in their original
				// order.
				ArrayList<NotificationItem> shownItems = new ArrayList<NotificationItem>();
				// Gson builds the items; the filter below then keeps only the items whose type is
				// listed, the types a notification row can show, and drops all others.
				if (parsedItems != null && !parsedItems.isEmpty()) {
					for (NotificationItem item : parsedItems) {
						// Keep only the notification types listed here
						if (item.getType() == 5 || item.getType() == 7 || item.getType() == 12 || item.getType() == 13
								|| item.getType() == 15 || item.getType() == 16 || item.getType() == 19 || item.getType() == 18 ||
								item.getType() == 20 || item.getType() == 23 || item.getType() == 21 || item.getType() == 22 ||
								item.getType() == 24 || item.getType() == 25 || item.getType() == 26 || item.getType() == 27 ||
								item.getType() == 28 || item.getType() == 29 || item.getType() == 30 || item.getType() == 31 ||
								item.getType() == 32 || item.getType() == 34 || item.getType() == 33 || item.getType() == 36
								|| item.getType() == 58 || item.getType() == 57 || item.getType() == 37 || item.getType() == 67) {
							shownItems.add(item);
						}
					}
				}
				setList(shownItems);
			}

		} catch (JSONException ex) {
			// A non-array "data" or a non-numeric "code" lands here, leaving the list as it was.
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
