/*
 * Records, under the shared mutex, how long the page named in the constructor was shown since the
 * stored start_time. It appends a [pageName, milliseconds] pair to the activities JSON array kept
 * in preferences, adds the same amount to the running duration, and stores the end time as
 * terminate_time. SessionInitThread later uses terminate_time to decide whether the session has
 * timed out, and moves activities and duration into the finished session.
 */
package com.briralix.analytics.thread;

import android.content.Context;

import com.briralix.analytics.util.Logger;
import com.briralix.analytics.util.SharedPreferencesUtil;

import java.util.Date;

import org.json.JSONArray;

public class SessionEndThread implements Runnable {
    private Context  ctx;
    private Object   mutex;
    private String   pageName;

    public SessionEndThread( Context ctx, Object mutex, String pageName ) {
        this.ctx = ctx;
        this.mutex = mutex;
        this.pageName = pageName;
    }

    public void run() {
        synchronized ( mutex ) {
            SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance( ctx );
            try {
                // get old activities
                JSONArray activities;
                String saveActivities = prefs.getString( "activities" );
                // An empty string means no activities have been saved in this session yet, so a
                // new array is started.
                if ( !"".equals( saveActivities ) ) {
                    activities = new JSONArray( saveActivities );
                } else {
                    activities = new JSONArray();
                }

                // get duration
                long startTime = prefs.getLong( "start_time" );
                long endTime = new Date().getTime();
                // For example, start_time 1000 and an end time of 4500 give 3500. The pair
                // ["Main",3500] is appended and the stored duration grows by 3500.
                long duration = endTime - startTime;
                JSONArray activity = new JSONArray();
                activity.put( pageName );
                activity.put( duration );
                activities.put( activity );
                prefs.putLong( "duration", prefs.getLong( "duration" ) + duration );

                prefs.putLong( "terminate_time", endTime );
                prefs.putString( "activities", activities.toString() );
            } catch ( Exception e ) {
                Logger.w( "error when save data into cache.", e );
            }
        }
    }
}
