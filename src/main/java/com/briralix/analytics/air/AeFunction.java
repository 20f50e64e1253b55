/*
 * AIR bridge function that takes a method name in argv[0] and forwards the following arguments to
 * the matching AeAgent call, using the calling context's activity. AeAgent is initialized once,
 * with the activity from the first call. JSON text arguments are turned into maps by the two
 * static helpers before they are passed on. Any failure, including too few arguments, is printed
 * and swallowed, and the caller always gets null back.
 */
package com.briralix.analytics.air;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.briralix.analytics.AeAgent;
import com.briralix.analytics.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AeFunction implements FREFunction {
    /**
     * Static, so AeAgent.init runs once per loaded class, whichever method name the first call
     * carries; later calls with other activities do not initialize again.
     */
    private static boolean     mHasInit = false;

    @Override
    public FREObject call(FREContext context, FREObject[] argv) {
        Activity activity = context.getActivity();
        if (!mHasInit) {
            mHasInit = true;
            AeAgent.init(activity);
        }
        
        try {
            // argv[0] always holds the method name, and the method's own arguments start at
            // argv[1] in the order each AeAgent call below expects.
            String method = argv[0].getAsString();
            Logger.d( "AeFunction===========" + method );
            
            // Names are compared exactly and the first matching branch wins, so branch order
            // matters for the names that appear twice.
            if ( "openAELog".equals( method ) ) {
                AeAgent.openAELog();
            } else if ( "enableAutoCatchException".equals( method ) ) {
                AeAgent.enableAutoCatchException();
            } else if ( "startSession".equals( method ) ) {
                AeAgent.startSession( activity );
            } else if ( "setUserId".equals( method ) ) {
                AeAgent.setUserId( activity, argv[1].getAsString() );
            } else if ( "trackPageBegin".equals( method ) ) {
                AeAgent.trackPageBegin( activity, argv[1].getAsString() );
            } else if ( "trackPageEnd".equals( method ) ) {
                AeAgent.trackPageEnd( activity, argv[1].getAsString() );
            } else if ( "onEvent".equals( method ) ) {
    			AeAgent.onEvent( activity
    					, argv[1].getAsString()
    					, argv[2].getAsString()
    					, argv[3].getAsString()
                        , argv[4].getAsString() );
            } else if ( "onEventDuration".equals( method ) ) {
                AeAgent.onEventDuration( activity
                        , argv[1].getAsString()
                        , argv[2].getAsString()
                        , argv[3].getAsString()
                        , argv[4].getAsString()
                        , argv[5].getAsInt() );
            } else if ( "onEventBegin".equals( method ) && argv.length >= 5 ) {
                AeAgent.onEventBegin( activity
                        , argv[1].getAsString()
                        , argv[2].getAsString()
                        , argv[3].getAsString()
                        , argv[4].getAsString() );
            } else if ( "onEventEnd".equals( method ) && argv.length >= 5 ) {
                AeAgent.onEventEnd( activity
                        , argv[1].getAsString()
                        , argv[2].getAsString()
                        , argv[3].getAsString()
                        , argv[4].getAsString() );
            } else if ( "onKVEvent".equals( method ) ) {
                // argv[3] must be JSON object text; getMapForJson turns it into a map that keeps
                // the parsed value types.
                AeAgent.onKVEvent( activity
                        , argv[1].getAsString()
                        , argv[2].getAsString()
                        , getMapForJson( argv[ 3 ].getAsString() ) );
            } else if ( "onKVEventDuration".equals( method ) ) {
                // The trailing integer is read from argv[4], after the JSON map in argv[3].
                AeAgent.onKVEventDuration( activity
                        , argv[1].getAsString()
                        , argv[2].getAsString()
                        , getMapForJson( argv[ 3 ].getAsString() )
                        , argv[4].getAsInt() );
            } else if ( "onKVEventBegin".equals( method ) ) {
                AeAgent.onKVEventBegin( activity
                        , argv[1].getAsString()
                        , argv[2].getAsString()
                        , getMapForJson( argv[ 3 ].getAsString() ) );
            } else if ( "onEventBegin".equals( method ) ) {
                AeAgent.onEventBegin(  activity, argv[1].getAsString(), argv[2].getAsString() );
            } else if ( "onEventEnd".equals( method ) ) {
                AeAgent.onEventEnd(  activity, argv[1].getAsString(), argv[2].getAsString() );
            } else if ( "setLevel".equals( method ) ) {
                AeAgent.setLevel( activity, argv[1].getAsInt() );
            } else if ( "setUserInfo".equals( method ) ) {
                // The user info values are turned into strings, so for example a numeric 3 in the
                // JSON reaches AeAgent as "3".
                AeAgent.setUserInfo( activity, getStringMapForJson( argv[ 1 ].getAsString() ) );
            } else if ( "onChargeRequest".equals( method ) ) {
                AeAgent.onChargeRequest( activity
                        , argv[1].getAsString()
                        , argv[2].getAsString()
                        , argv[3].getAsInt()
                        , argv[4].getAsInt()
                        , argv[5].getAsInt()
                        , argv[6].getAsInt() );
            } else if ( "onChargeSuccess".equals( method ) ) {
                AeAgent.onChargeSuccess( activity, argv[1].getAsString() );
            } else if ( "onPurchaseDirect".equals( method ) ) {
                AeAgent.onPurchaseDirect( activity
                        , argv[1].getAsString()
                        , argv[2].getAsString()
                        , argv[3].getAsInt()
                        , argv[4].getAsInt()
                        , argv[5].getAsInt()
                        , argv[6].getAsInt() );
            } else if ( "onVCReward".equals( method ) ) {
                AeAgent.onVCReward( activity
                        , argv[1].getAsInt()
                        , argv[2].getAsString()
                        , argv[3].getAsString() );
            } else if ( "onPurchase".equals( method ) ) {
                AeAgent.onPurchase( activity
                        , argv[1].getAsString()
                        , argv[2].getAsInt()
                        , argv[3].getAsInt() );
            } else if ( "onItemsUse".equals( method ) ) {
                // onItemsUse takes a name and an integer, while onItemsUseSimple below passes only
                // the name to the shorter onItemUse overload.
                AeAgent.onItemUse( activity
                        , argv[1].getAsString()
                        , argv[2].getAsInt() );
            } else if ( "onItemsUseSimple".equals( method ) ) {
                AeAgent.onItemUse( activity
                        , argv[1].getAsString() );
            } else if ( "onMissionBegin".equals( method ) ) {
                AeAgent.onMissionBegin( activity
                        , argv[1].getAsString() );
            } else if ( "onMissionSuccess".equals( method ) ) {
                AeAgent.onMissionSuccess( activity
                        , argv[1].getAsString() );
            } else if ( "onMissionFailed".equals( method ) ) {
                AeAgent.onMissionFailed( activity
                        , argv[1].getAsString()
                        , argv[2].getAsString() );
            } else if ( "reportError".equals( method ) ) {
                // This reports an error from two strings, unlike the Throwable overload that
                // AeExceptionHandler uses for crashes.
                AeAgent.reportError( activity
                        , argv[1].getAsString()
                        , argv[2].getAsString() );
            } else if ( "flush".equals( method ) ) {
                AeAgent.flush( activity );
            } else if ( "onTagView".equals( method ) ) {
                AeAgent.onTagView( activity
                        , argv[1].getAsString() );
            } else if ( "cpView".equals( method ) ) {
                AeAgent.cpView( activity
                        , argv[1].getAsString() );
            } else if ( "cpEngage".equals( method ) ) {
                AeAgent.cpEngage( activity
                        , argv[1].getAsString() );
            } else if ( "cpConvert".equals( method ) ) {
                // cpConvert is the only branch that reads a double, from argv[2].
                AeAgent.cpConvert( activity
                        , argv[1].getAsString()
                        , argv[2].getAsDouble() );
            } else {
                // An unknown name is only logged, and no AeAgent call is made.
                Logger.e( "AeFunction error paramters method: " + method );
            }
        } catch ( Exception e ) {
            // This catches missing argv entries (ArrayIndexOutOfBoundsException) and FREObject
            // conversion errors alike. The call still returns null normally.
            e.printStackTrace();
        }
        return null;
    }
    
    // json to map
    public static Map< String, Object > getMapForJson( String jsonStr ) {  
           JSONObject jsonObject;  
           Map< String, Object > ret = new HashMap< String, Object >();
           try {  
               jsonObject = new JSONObject( jsonStr );  
               Iterator< String > keyIter = jsonObject.keys();  
               String key;  
               Object value;
               while( keyIter.hasNext() ) {  
                   key = keyIter.next();  
                   value = jsonObject.get( key );  
                   ret.put( key, value );  
               }  
           } catch ( Exception e ) {  
               e.printStackTrace();  
           }  
           return ret;  
       } 

    // json to map
    public static HashMap< String, String > getStringMapForJson( String jsonStr ) {  
           JSONObject jsonObject;  
           HashMap< String, String > ret = new HashMap< String, String >();
           try {  
               jsonObject = new JSONObject( jsonStr );  
               Iterator< String > keyIter = jsonObject.keys();  
               String key;  
               Object value;
               while( keyIter.hasNext() ) {  
                   key = keyIter.next();  
                   value = jsonObject.get( key );  
                   ret.put( key, String.valueOf( value ) );  
               }  
           } catch ( Exception e ) {  
               e.printStackTrace();  
           }  
           return ret;  
       }
}
