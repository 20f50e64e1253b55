/*
 * Decides at each start whether to continue the current session or begin a new one by comparing
 * the time now with the last terminate_time. A new session moves the previous session's sid,
 * activities and duration into a terminate object, creates a new sid and a launch object, and
 * rewrites the client and current session cache files. It then starts a LogFlushThread with both
 * objects. In both cases start_time is reset, so SessionEndThread measures from here.
 */
package com.briralix.analytics.thread;

import android.content.Context;

import com.briralix.analytics.util.DeviceUtil;
import com.briralix.analytics.util.FileUtil;
import com.briralix.analytics.util.Logger;
import com.briralix.analytics.util.SharedPreferencesUtil;
import com.briralix.analytics.util.StringUtil;

import java.util.Date;

import org.json.JSONObject;

public class SessionInitThread implements Runnable {
    private Context ctx;
    private Object  mutex;
    private long sessionTimeoutSeconds;

    public SessionInitThread( Context ctx, Object mutex, long sessionTimeoutSeconds ) {
        this.ctx = ctx;
        this.mutex = mutex;
        this.sessionTimeoutSeconds = sessionTimeoutSeconds;
    }

    public void run() {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance( ctx );
        JSONObject session = null;
        try {
            long currTime = new Date().getTime();
            String sid = prefs.getString( "sid" );
            long terminateTime = prefs.getLong( "terminate_time" );
            // The timeout is given in seconds and times are in milliseconds, hence the factor of
            // 1000. For example, a 30 s timeout with terminate_time 100000 and now 140000 gives
            // 40000 > 30000, so a new session starts.
            if ( currTime - terminateTime > sessionTimeoutSeconds * 1000L ) {
                // new session
                // write session data to file if has session
                if ( !"".equals( sid ) ) {
                    String activities = prefs.getStringAndRemove( "activities" );
                    long duration = prefs.getLongAndRemove( "duration" );
                    session = new JSONObject();
                    session.put( "sid", sid );
                    session.put( "activities", activities );
                    session.put( "duration", duration );
                    session.put( "time", terminateTime );
                }
                sid = StringUtil.uuid();
                prefs.putString( "sid", sid );
                JSONObject launch = new JSONObject();
                launch.put( "sid", sid );
                launch.put( "time", currTime );
                // new_user is sent only once: the first launch carries it, and storing "1" keeps
                // it out of every later launch.
                if ( "".equals( prefs.getString( "new_user" ) ) ) {
                    launch.put( "new_user", 1 );
                    prefs.putString( "new_user", "1" );
                }
                // write client info file
                JSONObject clientInfo = DeviceUtil.getClientInfo( ctx );
                FileUtil.writeLine( ctx, "client.agent_state.com.briralix.analytics", clientInfo.toString(), false );

                // write current sid to file
                JSONObject sessionInfo = DeviceUtil.getSessionInfo( ctx );
                JSONObject sessionInfoMap = new JSONObject();
                sessionInfoMap.put( sid, sessionInfo );
                // Overwritten, not appended, so this file holds only the newest {sid: info} object
                // that LogFlushThread merges into session_info.
                FileUtil.writeLine( ctx, "current.session.agent_state.com.briralix.analytics", sessionInfoMap.toString(), false );

                // send last session to server and send new session to server
                new Thread( new LogFlushThread( ctx, mutex, launch, session ) ).start();
                Logger.i( "start new session: " + sid );
            } else {
                Logger.i( "extend current session: " + sid );
            }
            // This runs on both branches, so an extended session also measures the next page's
            // duration from now.
            prefs.putLong( "start_time", currTime );
        } catch ( Exception e ) {
            Logger.w( "error", e );
        }
    }
}
