/*
 * Static wrappers that forward page timing, event timing and charge requests to the AeAgent
 * analytics agent, supplying the application context from LorrelinApplication so callers pass only
 * identifiers; page and event calls come as begin/end pairs taking the same arguments.
 */
package lorrelin.proto.com.utils;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.model.UserInfo;

import com.briralix.analytics.AeAgent;
import com.briralix.analytics.CurrencyType;
import com.briralix.analytics.PaymentType;

public class TrackUtil {
    /**
     * Uses the global application context, so it can be called without an Activity at hand.
     */
    public static void trackPageStart(String page){
        AeAgent.trackPageBegin(LorrelinApplication.getContext(),page);
    }

    public static void trackPageEnd(String page){
        AeAgent.trackPageEnd(LorrelinApplication.getContext(),page);
    }

    public static void trackEventStart(String eventId,String eventLabel){
        AeAgent.onEventBegin(LorrelinApplication.getContext(),eventId,eventLabel);
    }
    public static void trackEventEnd(String eventId,String eventLabel){
        AeAgent.onEventEnd(LorrelinApplication.getContext(),eventId,eventLabel);
    }
    /**
     * Variant that passes category, action and label separately instead of a single label.
     */
    public static void trackEventStart(String eventId,String category,String action,String label){
        AeAgent.onEventBegin(LorrelinApplication.getContext(),eventId,category,action,label);
    }
    public static void trackEventEnd(String eventId,String category,String action,String label){
        AeAgent.onEventEnd(LorrelinApplication.getContext(),eventId,category,action,label);
    }

    public static void trackEvent(String type,String content){

    }
    public static void trackEvent(String type,String idRaw,String name,String content){

    }
    public static void trackUser(UserInfo info){

    }
    /**
     * The currency is fixed to CNY and the amount is forwarded unchanged as an int.
     */
    public static void onChargeRequest(String orderId,String item,int amount,PaymentType paymentType){
        AeAgent.onChargeRequest(LorrelinApplication.getContext(), orderId, item, amount, CurrencyType.CNY, 0, paymentType);
    }
}
