/*
 * Part of the stand-in servers (see StubServer): the records of one data directory, as loaded
 * from its NAME.json files, together with what clients have added to them since.
 */
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class State {
	private final File mDir;
	private final Map<String, JSONArray> mLists = new HashMap<String, JSONArray>();

	State(File dir) {
		mDir = dir;
	}

	/** The records of NAME.json (an array), empty when the file is absent. Changes stay in memory. */
	public synchronized JSONArray list(String name) {
		JSONArray list = mLists.get(name);
		if (list == null) {
			File file = new File(mDir, name + ".json");
			try {
				list = file.isFile() ? new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
						: new JSONArray();
			} catch (Exception e) {
				throw new IllegalStateException("bad data file " + file, e);
			}
			mLists.put(name, list);
		}
		return list;
	}

	/** The first record of the list whose key has that value, or null. */
	public synchronized JSONObject find(String name, String key, String value) {
		JSONArray list = list(name);
		for (int i = 0; i < list.length(); i++) {
			JSONObject record = list.optJSONObject(i);
			if (record != null && value != null && value.equals(record.optString(key))) {
				return record;
			}
		}
		return null;
	}

	public synchronized void add(String name, JSONObject record) {
		list(name).put(record);
	}

	/** Removes the records of the list whose key has that value. */
	public synchronized void remove(String name, String key, String value) throws JSONException {
		JSONArray list = list(name);
		JSONArray kept = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject record = list.getJSONObject(i);
			if (!value.equals(record.optString(key))) {
				kept.put(record);
			}
		}
		mLists.put(name, kept);
	}
}
