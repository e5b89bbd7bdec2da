// Stand-in for the accounts of the Facebook sign-in service: they are read from
// stubs/com/facebook/account.json (relative to the working directory, the project root).
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The data file holds the id of the local account ("local") and every account ("accounts": id,
 * name, picture url, friends' ids).
 */
public class LocalAccounts {

    private static final String FILE = "stubs/com/facebook/account.json";

    private static JSONObject read() {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(FILE)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new RuntimeException("Cannot read " + FILE, e);
        }
    }

    /**
     * The id of the account that signs in on this device, as written in the data file.
     */
    public static String localId() {
        try {
            return read().getString("local");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The account with the given id, or null if the data file has none.
     */
    public static JSONObject find(String id) {
        try {
            JSONArray accounts = read().getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                if (account.getString("id").equals(id)) {
                    return account;
                }
            }
            return null;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
