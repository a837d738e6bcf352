/*
 * Holds one named location's parsed settings: an ordered list of source names, the earliest
 * session it may show at, and a force flag. The head of the list is the source in use.
 */
package com.privotec.publishingsdk.monetization.locationmgr;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class LocationData {
    public int firstDisplayAtSession;
    public List<String> source;
    public boolean force;
    final private LocationMgrImpl owner;

    public LocationData(LocationMgrImpl owner, JSONArray source, int firstDisplayAtSession, boolean force) {
        this.owner = owner;
        this.force = force;
        this.source = new ArrayList<String>();
        // Entries that are not strings are logged and skipped, so the list can end up shorter than
        // the JSON array or empty.
        for (int i = 0; i < source.length(); i++) {
            try {
                this.source.add( source.getString(i));
            } catch (JSONException e) {
                Log.e(LocationMgrImpl.TAG, "failed to parse source name for location, exception: " + e.getMessage());
            }
        }
        this.firstDisplayAtSession = firstDisplayAtSession;
    }

    public String getSource() {
        return source.isEmpty() ? null : source.get(0);
    }

    public void removeSource() {
        // Drops the head only while another entry remains, so a non-empty list never becomes empty
        // and the last source stays in use for good.
        if(source.size() > 1) {
            source.remove(0);
        }
    }

}
