/*
 * Runnable that, while holding the given mutex, collects every cached event line into one request
 * body grouped by key. It adds client info and the merged session info from their cache files and
 * posts the whole request to the server. On a successful post the event and session caches are
 * removed. On a failed post or an error, the launch and terminate passed to the constructor are
 * appended back to the event cache, so a later run sends them again. The run is serialized with
 * any other runnable that synchronizes on the same mutex object.
 */
package com.briralix.analytics.thread;

import android.content.Context;

import com.briralix.analytics.util.Constants;
import com.briralix.analytics.util.FileUtil;
import com.briralix.analytics.util.Logger;
import com.briralix.analytics.util.RequestUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogFlushThread implements Runnable {
    private Context    ctx;
    private Object     mutex;
    private JSONObject launch;
    private JSONObject terminate;

    /**
     * Game event keys that are copied from cached lines into the body under the same key. Only
     * keys in this set, plus event, error, launch and terminate, survive a flush.
     */
    private static Set< String > gameEvents = new HashSet< String >();
    
    static {
        gameEvents.add( "level_up" );
        gameEvents.add( "charge_request" );
        gameEvents.add( "charge_success" );
        gameEvents.add( "vc_reward" );
        gameEvents.add( "purchase" );
        gameEvents.add( "item_use" );
        gameEvents.add( "mission_start" );
        gameEvents.add( "mission_success" );
        gameEvents.add( "mission_failed" );
        gameEvents.add( "e_tv" );
        gameEvents.add( "cpm" );
        gameEvents.add( "cpe" );
        gameEvents.add( "cpc" );
    }
    
    public LogFlushThread( Context ctx, Object mutex ) {
        this.ctx = ctx;
        this.mutex = mutex;
    }

    /**
     * Either argument may be null. A null launch or terminate is left out of the body and out of
     * writeBack.
     */
    public LogFlushThread( Context ctx, Object mutex, JSONObject launch, JSONObject terminate ) {
        this.ctx = ctx;
        this.mutex = mutex;
        if ( launch != null ) {
            this.launch = launch;
        }
        if ( terminate != null ) {
            this.terminate = terminate;
        }
    }

    public void run() {
        synchronized ( mutex ) {
            // Set once the post result has been handled, so the outer catch does not run writeBack
            // a second time when a later step in that handling throws.
            boolean handled = false;
            try {
                List< String > lines;
                JSONObject json;
                JSONArray launche = new JSONArray();
                JSONArray terminates = new JSONArray();
                JSONArray event = new JSONArray();
                JSONArray error = new JSONArray();
                // Arrays are created only for game event keys that actually appear, so absent keys
                // never reach the body.
                Map< String, JSONArray > gameEventMap = new HashMap< String, JSONArray >();
                
                // Each line is one JSON object and may carry several keys, each appended to its
                // own array. An unparsable line is skipped, and is dropped with the cache once a
                // post succeeds.
                for ( String logLine : FileUtil.readLine( ctx, "agent_state.com.briralix.analytics" ) ) {
                    try {
                        json = new JSONObject( logLine );
                    } catch ( Exception pe ) {
                        Logger.w( "skip unparsable cached line." );
                        continue;
                    }
                    
                    if ( json.has( "event" ) ) {
                        event.put( json.get( "event" ) );
                    }
                    
                    if ( json.has( "error" ) ) {
                        error.put( json.get( "error" ) );
                        
                    }
                    if ( json.has( "terminate" ) ) {
                        terminates.put( json.get( "terminate" ) );
                    }
                    if ( json.has( "launch" ) ) {
                        launche.put( json.get( "launch" ) );
                    }
                    
                    for( String eventName : gameEvents ) {
                        if ( json.has( eventName ) ) {
                            if ( !gameEventMap.containsKey( eventName ) ) {
                                gameEventMap.put( eventName, new JSONArray() );
                            }
                            
                            gameEventMap.get( eventName ).put( json.get( eventName ) );
                        }
                    }
                }

                // The constructor's objects are added after the cached ones. In
                // SessionInitThread's case, the finished session's terminate and the new session's
                // launch travel in the same request.
                if ( terminate != null ) {
                    terminates.put( terminate );
                }
                if ( launch != null ) {
                    launche.put( launch );
                }

                JSONObject send = new JSONObject();
                JSONObject clientInfo, sessionInfo;
                
                if ( event.length() > 0 ) {
                    send.put( "event", event );
                }
                if ( error.length() > 0 ) {
                    send.put( "error", error );
                }
                if ( launche.length() > 0 ) {
                    send.put( "launch", launche );
                }
                if ( terminates.length() > 0 ) {
                    send.put( "terminate", terminates );
                }
                
                for( String eventName : gameEvents ) {
                    if ( gameEventMap.containsKey( eventName ) && gameEventMap.get( eventName ).length() > 0 ) {
                        send.put( eventName, gameEventMap.get( eventName ) ); 
                    }
                }

                // 0.1 nothing to write
                if ( send.length() == 0 ) {
                    // skip
                    Logger.w( "no cache to flush." );
                    // Nothing is cached and no launch or terminate was given, so the files are
                    // left untouched. Returning inside the synchronized block releases the mutex,
                    // and writeBack is not reached.
                    return;
                }
                // 1. get client info
                lines = FileUtil.readLine( ctx, "client.agent_state.com.briralix.analytics" );
                // should be not happen
                clientInfo = new JSONObject( lines.get( 0 ) );

                // 2. get session info
                sessionInfo = new JSONObject();
                // All parseable lines are merged key by key into one object, and a key that
                // repeats keeps the value from its last line. The lines written at the failure
                // branch below are {sid: info} objects, so this ends up mapping each unsent
                // session id to its info.
                for ( String s : FileUtil.readLine( ctx, "session.agent_state.com.briralix.analytics" ) ) {
                    try {
                        json = new JSONObject( s );
                    } catch ( Exception pe ) {
                        Logger.w( "skip unparsable cached line." );
                        continue;
                    }
                    Iterator< String > iterator = json.keys();
                    while ( iterator.hasNext() ) {
                        String key = iterator.next();
                        sessionInfo.put( key, json.get( key ) );
                    }
                }
                // add current sid
                JSONObject currentSession = null;
                // The current session file holds one {sid: info} object written by
                // SessionInitThread. Its keys join sessionInfo, and currentSession keeps the last
                // parsed line for the failure branch below.
                for ( String s : FileUtil.readLine( ctx, "current.session.agent_state.com.briralix.analytics" ) ) {
                    try {
                        currentSession = new JSONObject( s );
                    } catch ( Exception pe ) {
                        Logger.w( "skip unparsable cached line." );
                        continue;
                    }
                    Iterator< String > iterator = currentSession.keys();
                    while ( iterator.hasNext() ) {
                        String key = iterator.next();
                        sessionInfo.put( key, currentSession.get( key ) );
                    }
                }

                // Request shape: body holds the grouped arrays, session_info holds the merged
                // per-sid info, and client_info holds the first line of the client cache.
                JSONObject r = new JSONObject();
                r.put( "body", send );
                r.put( "session_info", sessionInfo );
                r.put( "client_info", clientInfo );
                if ( RequestUtil.doPost( Constants.SERVER_URL, r ) ) {
                    handled = true;
                    // The client and current session files are kept, because later flushes read
                    // them again.
                    FileUtil.removeFile( ctx, "agent_state.com.briralix.analytics" );
                    FileUtil.removeFile( ctx, "session_info" );
                    FileUtil.removeFile( ctx, "session.agent_state.com.briralix.analytics" );
                } else {
                    // The cached event lines stay in place, and launch and terminate are appended
                    // after them. Appending the current session keeps its info available to the
                    // next flush's session_info merge.
                    handled = true;
                    writeBack();
                    FileUtil.writeLine( ctx, "session.agent_state.com.briralix.analytics", currentSession.toString(), true );
                }
            } catch ( Exception e ) {
                // This covers failures before the post, such as a missing client cache line or a
                // JSON error, and writeBack then keeps launch and terminate for the next run.
                Logger.e( "error while flush log:", e );
                if ( !handled ) {
                    try {
                        writeBack();
                    } catch ( Exception ex ) {
                        Logger.e( "error while flush log:", ex );
                    }
                }
            }
        }
    }

    /** Appends the in-memory launch and terminate to the event cache for the next flush. */
    private void writeBack() throws JSONException {
        // Each object goes on its own line under the key that the read loop in run checks, so a
        // later run places it back in the launch or terminate array.
        if ( launch != null ) {
            JSONObject json = new JSONObject();
            json.put( "launch", launch );
            FileUtil.writeLine( ctx, "agent_state.com.briralix.analytics", json.toString(), true );
        }
        if ( terminate != null ) {
            JSONObject json = new JSONObject();
            json.put( "terminate", terminate );
            FileUtil.writeLine( ctx, "agent_state.com.briralix.analytics", json.toString(), true );
        }
    }
}
