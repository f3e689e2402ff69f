/*
 * Downloads the promotion list on a new thread and parses it into ActionInfo objects. On success
 * it saves the raw JSON in Config and reports the list, both on the main thread. Any failure,
 * whether in the network read or in parsing, goes to onFail instead and leaves the saved list
 * unchanged.
 */
package com.quanotra.baselivewallpaper.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quanotra.baselivewallpaper.Config;
import com.quanotra.baselivewallpaper.R;
import com.quanotra.baselivewallpaper.model.ActionInfo;
import com.quanotra.baselivewallpaper.utils.TaskCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Fetches the cross-promotion list from the server named by R.string.server_url.
 */
public class ServerApi {

    public void loadActions(final Context context, final TaskCallBack<List<ActionInfo>> callback) {
        // The Handler is created on the calling thread but bound to the main looper, so both
        // callbacks always run on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole body as one token. An empty body makes next() throw, which ends up in
                    // onFail.
                    Scanner scanner = new Scanner(new URL(context.getString(R.string.server_url))
                            .openStream(), "UTF-8").useDelimiter("\\A");
                    final String body = scanner.next();
                    scanner.close();
                    // Parsing happens before anything is posted, so a malformed body is never
                    // saved.
                    final List<ActionInfo> actions = parseJsonToActions(body);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // The raw body is stored rather than the parsed list, so it can later
                            // be turned back into actions with parseJsonToActions.
                            Config.setListAction(context, body);
                            callback.onSuccess(actions);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Every element needs string fields title and pkg, or the whole call fails. A missing subtitle
     * becomes an empty string through optString. Order follows the array, and "[]" gives an empty
     * list.
     */
    public static List<ActionInfo> parseJsonToActions(String json) {
        try {
            JSONArray array = new JSONArray(json);
            List<ActionInfo> actions = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                actions.add(new ActionInfo(o.getString("title"), o.optString("subtitle"),
                        o.getString("pkg")));
            }
            return actions;
        } catch (JSONException e) {
            // Rethrowing as an unchecked exception lets the catch in loadActions pass it on to
            // onFail.
            throw new IllegalArgumentException(e);
        }
    }
}
