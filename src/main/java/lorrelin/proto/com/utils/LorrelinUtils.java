/*
 * Static helpers for an Android recruiting app. Most of them turn short code strings from a server
 * (role, job, salutation, education, language, company size and others) into array positions and
 * into localized labels read from string resources. Each code array and its matching label method
 * must keep the same order, because a position found in one is used to read the other. Other
 * helpers format relative times and small HTML fragments, and look up names in metadata lists
 * cached in LorrelinApplication. requestRoles is the only place that sets the shared static
 * context, which getCityName and syncCookie read later.
 */
package lorrelin.proto.com.utils;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.City;
import lorrelin.proto.com.model.JobIndustry;
import lorrelin.proto.com.model.JobSalary;
import lorrelin.proto.com.model.JobType;
import lorrelin.proto.com.model.JobWorktime;
import lorrelin.proto.com.model.MetaData;
import lorrelin.proto.com.model.RecruiterInfo;
import lorrelin.proto.com.model.Role;
import lorrelin.proto.com.model.StatusCount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint warning is silenced because twoDateDistance builds its SimpleDateFormat without an
 * explicit Locale, so it uses the device default.
 */
@SuppressLint("SimpleDateFormat")
public class LorrelinUtils {
	/**
	 * Assigned only in requestRoles and null until that runs. getCityName and syncCookie read it;
	 * holding a Context in a static field keeps it reachable for as long as the class is loaded.
	 */
	private static Context context;
	
	/**
	 * Mutable app-wide values shared through public statics; this class declares them but never
	 * reads or writes them itself.
	 */
	public static String addressName = "";
	public static String cityName = "";
	public static LatLng latLng;
	public static boolean isBackground = false;
	public static String[] role_types = {"","F","P","I"};
	/**
	 * The same three codes without the blank, lined up with roleTypes2 so that getRoleType2 can
	 * return a position into it directly.
	 */
	public static String[] role_types2 = {"F","P","I"};
	/**
	 * N sits at position 0 (fresh) and Y at position 1 (experienced), matching jobTypes.
	 */
	public static String[] job_types = {"N","Y"};//new.experienced
	/**
	 * Positions line up with salutationTypes; getSalutationType returns the position of a code.
	 */
	public static String[] salutation_types = {"MR","MRS","MS"};
	/**
	 * No list is assigned here, so this stays null until other code sets it.
	 */
	public static List<StatusCount> statusArray;
	/**
	 * Matched by exact, case-sensitive equals in getEducationType, so a server value must be
	 * spelled exactly as written here; order matches educationTypes.
	 */
	public static String[] education_types = {"Junior School","High School","Secondary Technical School","Junior College","Bachelor","Master","PHD","Others"};
	/**
	 * Order matches getChatTools; the lookups return 0 or "" when a value is not in this list.
	 */
	public static String[] chat_Tools = {"alww","flyxin","line","miliao","momo","msn","papa","qq","skype","tm","yy"};
	/**
	 * Order matches getSocials; an unknown key gives index 0 from getSocialIndex and "" from
	 * getSocial.
	 */
	public static String[] socials = {"bdtb","blog","douban","facebook","kaixin","mop","qzone","renren","xlwb"};
	/**
	 * Order matches RatingTypes, five codes for five labels.
	 */
	public static String[] rating_types = {"5","10","20","30","40"};
	/**
	 * Thirteen codes for the thirteen labels of langsTypes, in the same order.
	 */
	public static String[] lang_types = {"ARA", "CAN", "ENG", "FRN", "GER", "HIN", "ITA", "JAP", "KOR", "MAN", "PT", "RUS", "SPA"};//languages
	public static String[] lang_ability_types = {"NAT", "FLU", "CON"};//lang_ability
	public static String[] lang_cer_types = {"CE4", "CE6", "TE4", "TE8", "PETS1", "PETS2", "PETS3", "PETS4", "PETS5", "other"};
	/**
	 * ageRange, ageMinRange and ageMaxRange are parallel: position 2 gives "29~35" with bounds
	 * "29" and "35", and the last position shows "40+" but carries bounds 40 to 60.
	 */
	public static String[] ageRange = {"18~23","24~28","29~35","36~40","40+"};
	public static String[] ageMinRange = {"18","24","29","36","40"};
	public static String[] ageMaxRange = {"23","28","35","40","60"};

	/**
	 * Paired by position with companySizeValue, so getCompanySize("499") finds position 2 and
	 * returns "200-499".
	 */
	public static String[] companySizeKey = {"50","199","499","999","1499","2499","2500"};
	public static String[] companySizeValue = {"<50","50-199","200-499","500-999","1000-1499","1500-2499","2500+"};
	/**
	 * The blank code at position 0 pairs with the CV_STATUS_ALL label, and "1m" pairs with
	 * CV_STATUS_30D.
	 */
	public static String[] cv_status_types = {"", "1m", "3m", "6m"};//cv-status-types
	/**
	 * Order matches memberTypes; getMemberType returns a position in this array.
	 */
	public static String[] member_types = {"AIESEC", "ENACTUS", "Junior", "Student"};//member_types
	/**
	 * Order matches genderTypes; getGenderType tests codes against this array, so a null key
	 * yields "".
	 */
	public static String[] gender_types = {"M", "F"};//gender_types

	/**
	 * Adds 0.5 before the int cast so that positive results round to the nearest pixel instead of
	 * being cut down: 3 dip at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5 rather than 4.
	 */
	public static  int dip2px(Context context, int dip) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dip * scale + 0.5f);
	} 

	/**
	 * Shared result slots. result_code is a plain int, and the two constants below give names to 0
	 * and 1.
	 */
	public static int result_code;
	public static int result_id;
	public static String result_name;
	
	public static final int RESULT_NONE = 0;
	public static final int RESULT_OK = 1;

	/**
	 * Returns null if either date is null. Otherwise it picks the first bucket that fits: under an
	 * hour gives whole minutes, under a day gives whole hours, under 15 days gives whole days plus
	 * one, and anything longer gives the start date itself. For example, 90 minutes gives "1" plus
	 * the hour suffix, and 36 hours gives 1 + 1 = "2" plus the day suffix. An end date earlier
	 * than the start makes a negative difference, which falls into the minutes branch.
	 */
	public static String twoDateDistance(Context context, Date startDate, Date endDate) {//时间差计算

		if (startDate == null || endDate == null)
			return null;
		// Elapsed milliseconds as a long. The int limits on the next lines are promoted to long
		// when compared; the largest, 15 days, is 1,296,000,000 ms and still fits in an int.
		long timeLong = endDate.getTime() - startDate.getTime();
		if (timeLong < 60 * 60 * 1000)
			return timeLong / 1000 / 60 + getResString(context, R.string.MINUTE_AGO);
		else if (timeLong < 24 * 60 * 60 * 1000)
			return timeLong / 60 / 60 / 1000 + getResString(context, R.string.HOUR_AGO);
		else if (timeLong < 15 * 24 * 60 * 60 * 1000)
			return timeLong / 1000 / 60 / 60 / 24 + 1 + getResString(context, R.string.DAY_AGO);
		else {
			// Past 15 days the text switches to an absolute yyyy-MM-dd start date, formatted in
			// the default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			return sdf.format(startDate);
		}
	}

	/**
	 * Emits the resource text in grey, then a line break and four non-breaking spaces, so the text
	 * that follows starts on a new, indented line. It is meant to be followed by
	 * combinationHtmlTextMatter output.
	 */
	public static String combinationHtmlTextTitle(Context context, int textValue){
		return "<font color='#808080'>" + getResString(context, textValue) + "</font><br>&nbsp;&nbsp;&nbsp;&nbsp;";
	}

	/**
	 * Gives the same output as the one-argument overload; context is not read. textValue is
	 * inserted as-is, so any markup in it is kept.
	 */
	public static String combinationHtmlTextTitle(Context context, String textValue){
		return "<font color='#808080'>" + textValue + "</font><br>&nbsp;&nbsp;&nbsp;&nbsp;";
	}

	public static String combinationHtmlTextTitle(String textValue){
		return "<font color='#808080'>" + textValue + "</font><br>&nbsp;&nbsp;&nbsp;&nbsp;";
	}

	/**
	 * Wraps body text in a darker grey than the titles above, with no break after it.
	 */
	public static String combinationHtmlTextMatter(String textValue){
		return "<font color='#404040'>" + textValue + "</font>";
	}

	/**
	 * Throws if the id is not a string resource in the app.
	 */
	public static String getResString(Context context, int id){
		return context.getResources().getString(id);
	}

	/**
	 * Reads the stored login flag through SharedPreferencesHelper; no network check is made.
	 */
	public static boolean isLogin(Context context){
		return SharedPreferencesHelper.getLoginStatus(context);
	}

	/**
	 * key must not be null because key.equals is called on it. An empty or unknown code returns
	 * the all-roles label, so "F" gives the full-time label and "X" gives the all-roles label.
	 */
	public static String getRoleType(Context context, String key){
        if(key.equals(role_types[1]))
            return roleTypes(context)[0];
        if(key.equals(role_types[2]))
            return roleTypes(context)[1];
        if(key.equals(role_types[3]))
            return roleTypes(context)[2];

        return roleTypes(context)[3];
    }

	/**
	 * Builds a new array and reads resources on every call, so callers in loops pay for four
	 * lookups each time.
	 */
	public static String[] roleTypes(Context context){
		return new String[]{
				context.getResources().getString(R.string.ROLE_TYPE_FULL_TIME),
				context.getResources().getString(R.string.ROLE_TYPE_PART_TIME),
				context.getResources().getString(R.string.ROLE_TYPE_INTERN),
				context.getResources().getString(R.string.ROLE_TYPE_ALL)
			};
	}

	/**
	 * Returns 0 to 2 as a position into roleTypes2, or -1 for an unknown code. A null key throws.
	 */
	public static int getRoleType2(Context context, String key){
		if(key.equals(role_types2[0]))
			return 0;
		if(key.equals(role_types2[1]))
			return 1;
		if(key.equals(role_types2[2]))
			return 2;

		return -1;
	}

	public static String[] roleTypes2(Context context){
		return new String[]{
				context.getResources().getString(R.string.ROLE_TYPE_FULL_TIME),
				context.getResources().getString(R.string.ROLE_TYPE_PART_TIME),
				context.getResources().getString(R.string.ROLE_TYPE_INTERN)
		};
	}

	/**
	 * Returns 0 for N, 1 for Y and -1 otherwise; context is not used.
	 */
	public static int getJobTypeIndex(Context context, String key){
		if(key.equals(job_types[0]))
			return 0;
		if(key.equals(job_types[1]))
			return 1;
		return -1;
	}

	/**
	 * Returns "" for an unknown code instead of a label; a null key throws.
	 */
	public static String getJobType(Context context, String key){
		if(key.equals(job_types[0]))
			return jobTypes(context)[0];
		if(key.equals(job_types[1]))
			return jobTypes(context)[1];
		return "";
	}

	/**
	 * Fresh label first and experienced second, matching the N and Y order in job_types.
	 */
	public static String[] jobTypes(Context context){
		return new String[]{
				context.getResources().getString(R.string.JOB_TYPE_FRESH),
				context.getResources().getString(R.string.JOB_TYPE_EXPERIENCED),
		};
	}

	/**
	 * Calls equals on the array element, so a null key just returns -1 instead of throwing.
	 */
	public static int getSalutationType(Context context, String key){
		for (int i = 0; i < salutation_types.length; i++) {
			if(salutation_types[i].equals(key))
				return i;
		}

		return -1;
	}

	/**
	 * Label order must stay MR, MRS, MS to match salutation_types.
	 */
	public static String[] salutationTypes(Context context){
		return new String[]{
				context.getResources().getString(R.string.SALUTATION_MR),
				context.getResources().getString(R.string.SALUTATION_MRS),
				context.getResources().getString(R.string.SALUTATION_MS)
		};
	}

	/**
	 * Null-tolerant for the same reason as getSalutationType; the match is case-sensitive.
	 */
	public static int getEducationType(Context context, String key){
		for (int i = 0; i < education_types.length; i++) {
			if(education_types[i].equals(key))
				return i;
		}

		return -1;
	}

	/**
	 * Eight labels in the same order as the eight education_types codes.
	 */
	public static String[] educationTypes(Context context){
		return new String[]{
				context.getResources().getString(R.string.EDUCATION_JUNIOR_SCHOOL),
				context.getResources().getString(R.string.EDUCATION_HIGH_SCHOOL),
				context.getResources().getString(R.string.EDUCATION_SECONDARY_SCHOOL),
				context.getResources().getString(R.string.EDUCATION_JUNIOR_COLLEGE),
				context.getResources().getString(R.string.EDUCATION_BACHELOR),
				context.getResources().getString(R.string.EDUCATION_MASTER),
				context.getResources().getString(R.string.EDUCATION_PHD),
				context.getResources().getString(R.string.EDUCATION_OTHERS),
		};
	}

	/**
	 * Labels only; no code array in this class maps to these positions.
	 */
	public static String[] referrerOptions(Context context){
		return  new String[]{
                context.getResources().getString(R.string.REFERRER_REFERRALS),
                context.getResources().getString(R.string.REFERRER_REFERREDBYEMPLOYEE),
				context.getResources().getString(R.string.REFERRER_NONREFERRALS)
        	};
	}
	 /**
	  * Sixteen entries, 0 to 14 and then "15+", the same positions that getWorkYearsList labels.
	  */
	 public static String[] getExperienceList(){
			String[ ] values = { "0", "1", "2", "3", "4", "5",
								"6", "7", "8", "9", "10", "11", "12",
								"13", "14", "15+"};
			return values;
		}

	/**
	 * Returns 0 both for the first tool and for a missing value, so callers cannot tell a miss
	 * from a match. A null value throws.
	 */
	public static int getChatToolIndex(Context context, String value){
		for (int i = 0; i < chat_Tools.length; i++) {
			if(value.equals(chat_Tools[i]))
				return i;
		}
		return 0;
	}

	/**
	 * Builds the full label array just to read one slot, and returns "" when nothing matches.
	 */
	public static String getChatTool(Context context, String value){
		for (int i = 0; i < chat_Tools.length; i++) {
			if(value.equals(chat_Tools[i]))
				return getChatTools(context)[i];
		}
		return "";
	}

	/**
	 * Eleven labels in the same order as chat_Tools.
	 */
	public static String[] getChatTools(Context context){
			String[] values = {
					context.getResources().getString(R.string.alww),
					context.getResources().getString(R.string.flyxin),
					context.getResources().getString(R.string.line),
					context.getResources().getString(R.string.miliao),
					context.getResources().getString(R.string.momo),
					context.getResources().getString(R.string.msn),
					context.getResources().getString(R.string.papa),
					context.getResources().getString(R.string.qq),
					context.getResources().getString(R.string.skype),
					context.getResources().getString(R.string.tm),
					context.getResources().getString(R.string.yy),
			};
			return values;
		}

	/**
	 * Like getChatToolIndex, a miss returns 0, the same result as the first entry.
	 */
	public static int getSocialIndex(Context context, String key){
		for (int i = 0; i < socials.length; i++) {
			if(key.equals(socials[i]))
				return i;
		}
		return 0;
	}

	/**
	 * Returns "" for an unknown key; a null key throws.
	 */
	public static String getSocial(Context context, String key){
		for (int i = 0; i < socials.length; i++) {
			if(key.equals(socials[i]))
				return getSocials(context)[i];
		}
		return "";
	}

	/**
	 * Nine labels in the same order as the socials codes.
	 */
	public static String[] getSocials(Context context){
			String[] values = {
					context.getResources().getString(R.string.bdtb),
					context.getResources().getString(R.string.blog),
					context.getResources().getString(R.string.douban),
					context.getResources().getString(R.string.facebook),
					context.getResources().getString(R.string.kaixin),
					context.getResources().getString(R.string.mop),
					context.getResources().getString(R.string.qzone),
					context.getResources().getString(R.string.renren),
					context.getResources().getString(R.string.xlwb)
			};
			return values;
		}

	/**
	 * Returns -1 for an unknown rating; a null key throws.
	 */
	public static int getRatingType(Context context, String key){
		for (int i = 0; i < rating_types.length; i++) {
			if(key.equals(rating_types[i]))
				return i;
		}

		return -1;
	}

	/**
	 * The five labels follow rating_types order 5, 10, 20, 30, 40.
	 */
	public static String[] RatingTypes(Context context){
		return new String[]{
				context.getResources().getString(R.string.ACADEMIC_RATING_TOP_5),
				context.getResources().getString(R.string.ACADEMIC_RATING_TOP_10),
				context.getResources().getString(R.string.ACADEMIC_RATING_TOP_20),
				context.getResources().getString(R.string.ACADEMIC_RATING_TOP_30),
				context.getResources().getString(R.string.ACADEMIC_RATING_TOP_40)
		};
	}

	//languages
	public static int getLangsType(Context context, String key){
		// Linear scan over the thirteen codes; a null key throws and a miss returns -1.
		for (int i = 0; i < lang_types.length; i++) {
			if(key.equals(lang_types[i]))
				return i;
		}

		return -1;
	}

	/**
	 * Label order must track lang_types, since callers pair the two by position.
	 */
	public static String[] langsTypes(Context context){
		return new String[]{
				context.getResources().getString(R.string.LANG_TYPE_ARA),
				context.getResources().getString(R.string.LANG_TYPE_CAN),
				context.getResources().getString(R.string.LANG_TYPE_ENG),
				context.getResources().getString(R.string.LANG_TYPE_FRN),
				context.getResources().getString(R.string.LANG_TYPE_GER),
				context.getResources().getString(R.string.LANG_TYPE_HIN),
				context.getResources().getString(R.string.LANG_TYPE_ITA),
				context.getResources().getString(R.string.LANG_TYPE_JAP),
				context.getResources().getString(R.string.LANG_TYPE_KOR),
				context.getResources().getString(R.string.LANG_TYPE_MAN),
				context.getResources().getString(R.string.LANG_TYPE_PT),
				context.getResources().getString(R.string.LANG_TYPE_RUS),
				context.getResources().getString(R.string.LANG_TYPE_SPA)
		};
	}	

	//lang_ability
	public static int getLangAbilityType(Context context, String key){
		// Three ability codes; a miss returns -1.
		for (int i = 0; i < lang_ability_types.length; i++) {
			if(key.equals(lang_ability_types[i]))
				return i;
		}

		return -1;
	}

	/**
	 * Label order must track lang_ability_types.
	 */
	public static String[] langAbilityTypes(Context context){
		return new String[]{
				context.getResources().getString(R.string.LANG_ABILITY_NAT),
				context.getResources().getString(R.string.LANG_ABILITY_FLU),
				context.getResources().getString(R.string.LANG_ABILITY_CON)
		};
	}

	//lang_certification 
	public static int getLangCerType(Context context, String key){
		// The null check makes a null key return -1 instead of throwing, unlike most lookups here.
		for (int i = 0; i < lang_cer_types.length; i++) {
			if(key != null && key.equals(lang_cer_types[i]))
				return i;
		}

		return -1;
	}

	/**
	 * Ten labels, the last being the catch-all, in lang_cer_types order.
	 */
	public static String[] langCerTypes(Context context){
		return new String[]{
				context.getResources().getString(R.string.LANG_CERT_CE4),
				context.getResources().getString(R.string.LANG_CERT_CE6),
				context.getResources().getString(R.string.LANG_CERT_TE4),
				context.getResources().getString(R.string.LANG_CERT_TE8),
				context.getResources().getString(R.string.LANG_CERT_PETS1),
				context.getResources().getString(R.string.LANG_CERT_PETS2),
				context.getResources().getString(R.string.LANG_CERT_PETS3),
				context.getResources().getString(R.string.LANG_CERT_PETS4),
				context.getResources().getString(R.string.LANG_CERT_PETS5),
				context.getResources().getString(R.string.LANG_CERT_OTHER)
		};
	}

	public static int getCompanySizeIndex(String key){
		// StrUtils.isEmpty screens out empty input before the equals scan.
		if(StrUtils.isEmpty(key))
			return -1;

		for (int i = 0; i < companySizeKey.length; i++) {
			if(key.equals(companySizeKey[i]))
				return i;
		}

		return -1;
	}

	/**
	 * Returns "" for empty or unknown keys, so the caller can show it directly.
	 */
	public static String getCompanySize(String key){
		if(StrUtils.isEmpty(key))
			return "";

		for (int i = 0; i < companySizeKey.length; i++) {
			if(key.equals(companySizeKey[i]))
				return companySizeValue[i];
		}

		return "";
	}

	//cv-status-types 
	public static int getCVStatusType(Context context, String key){
		// The blank code matches an empty key at position 0, the CV_STATUS_ALL label; a null key
		// throws.
		for (int i = 0; i < cv_status_types.length; i++) {
			if(key.equals(cv_status_types[i]))
				return i;
		}

		return -1;
	}

	public static String[] CVStatusTypes(Context context){
		return new String[]{
				context.getResources().getString(R.string.CV_STATUS_ALL),
				context.getResources().getString(R.string.CV_STATUS_30D),
				context.getResources().getString(R.string.CV_STATUS_3M),
				context.getResources().getString(R.string.CV_STATUS_6M)
		};
	}

	//member_types 
	public static int getMemberType(Context context, String key){
		// Exact match against member_types; a miss returns -1.
		for (int i = 0; i < member_types.length; i++) {
			if(key.equals(member_types[i]))
				return i;
		}

		return -1;
	}

	/**
	 * Seventeen labels; no code array here, so callers depend on this order alone.
	 */
	public static String[] fitnessStates(Context context){
		return new String[]{
				context.getResources().getString(R.string.FITNESS_STATE_NEW),
				context.getResources().getString(R.string.FITNESS_STATE_INVITE),
				context.getResources().getString(R.string.FITNESS_STATE_SCREEN_PENDING),
				context.getResources().getString(R.string.FITNESS_STATE_SCREEN_QUALIFIED),
				context.getResources().getString(R.string.FITNESS_STATE_SCREEN_UNQUALIFIED),
				context.getResources().getString(R.string.FITNESS_STATE_INTERVIEW_PENDING),
				context.getResources().getString(R.string.FITNESS_STATE_INTERVIEW_QUALIFIED),
				context.getResources().getString(R.string.FITNESS_STATE_INTERVIEW_UNQUALIFIED),
				context.getResources().getString(R.string.FITNESS_STATE_ON_HOLD),
				context.getResources().getString(R.string.FITNESS_STATE_OFFER_PENDING),
				context.getResources().getString(R.string.FITNESS_STATE_OFFER_ACCEPTED),
				context.getResources().getString(R.string.FITNESS_STATE_OFFER_REJECTED),
				context.getResources().getString(R.string.FITNESS_STATE_DECLINE),
				context.getResources().getString(R.string.FITNESS_STATE_HIRED),
				context.getResources().getString(R.string.FITNESS_STATE_ON_BOARD),
				context.getResources().getString(R.string.FITNESS_STATE_PASS_PROBATION),
				context.getResources().getString(R.string.FITNESS_STATE_PROBATION_UNQUALIFIED)
		};
	}

	public static String[] memberTypes(Context context){
		return new String[]{
				context.getResources().getString(R.string.AIESEC),
				context.getResources().getString(R.string.ENACTUS),
				context.getResources().getString(R.string.JUNIOR),
				context.getResources().getString(R.string.STUDENT_UNION)
		};
	}

	/**
	 * Tests the constant against key, so a null key yields "".
	 */
	public static String getGenderType(Context context, String key){
		if(gender_types[0].equals(key))
			return genderTypes(context)[0];
		if(gender_types[1].equals(key))
			return genderTypes(context)[1];
		return "";
	}

	public static String[] genderTypes(Context context){
			return new String[]{
					context.getResources().getString(R.string.GENDER_MALE),
					context.getResources().getString(R.string.GENDER_FEMALE)};
		}

	 /**
	  * Slot 0 uses the plural label and slot 1 the singular one. The loop fills slots 2 to 14
	  * because it stops at length - 1, and slot 15 is written last as "15+". For example, slot 3
	  * becomes "3 " followed by the plural label.
	  */
	 public static String[] getWorkYearsList(Context context){
			String[ ] value = new String[16];
			value[0] = 0 + " " + getResString(context, R.string.YEARS);
			value[1] = 1 + " " + getResString(context, R.string.YEAR);
			for(int i = 2; i < value.length - 1; i++){
				value[i] = i  + " " + getResString(context, R.string.YEARS);
			}
			value[15] = "15+" + " " + getResString(context, R.string.YEARS);
			return value;
	}

	 /**
	  * Unchecked cast of whatever LorrelinApplication holds under KEY_META_SALARY; context is not
	  * used.
	  */
	 public static ArrayList<JobSalary> getJobSalaryList(Context context){
		 return (ArrayList<JobSalary>) LorrelinApplication.getObject("KEY_META_SALARY");
	 }

	 /**
	  * Two hundred steps of 500: position 0 is ￥500 and position 199 is ￥100000. The count matches
	  * the 200 ids, 1839 through 2038, accepted by getSalaryIndex.
	  */
	 public static String[] getSalaryList(Context context){
		String strs[] = new String[200];
		for(int i = 0; i < strs.length; i++){
			int current = i + 1;
			strs[i] = "￥" + current * 500;
		}
		return strs;
	}
	 
	 /**
	  * Ten company-type labels in a fixed display order.
	  */
	 public static String[] getCompanyTypes(Context context){
		 return new String[]{
				context.getResources().getString(R.string.COMPANY_TYPE_PRIVACY_ENTERPRISE),
				context.getResources().getString(R.string.COMPANY_TYPE_STATE_OWNED_ENTERPRISE),
				context.getResources().getString(R.string.COMPANY_TYPE_DOMESTIC_LISTED_CO),
				context.getResources().getString(R.string.COMPANY_TYPE_REPRESENTATIVE_OFFICE),
				context.getResources().getString(R.string.COMPANY_TYPE_WHOLLY_FORE_OWNED_ENTERPRISE),
				context.getResources().getString(R.string.COMPANY_TYPE_SINO_FORE_JOINT_VENTURE),
				context.getResources().getString(R.string.COMPANY_TYPE_GOVER_AGENCY),
				context.getResources().getString(R.string.COMPANY_TYPE_NOT_PROFIT_AGENCY),
				context.getResources().getString(R.string.COMPANY_TYPE_NONE_GOVER_ORG),
				context.getResources().getString(R.string.COMPANY_TYPE_OTHER)
			};
	 }
	 
	 /**
	  * Stores context for later static use, then starts two independent requests with no order
	  * between them. Roles are saved under KEY_ROLES and recruiter data under KEY_RECRUITER when
	  * each succeeds. A failed recruiter request also goes to globalErrorHandler, while a failed
	  * role request does nothing beyond the base handler.
	  */
	 public static void requestRoles(Context context, int companyId){
		 LorrelinUtils.context = context;
		 // An anonymous TypeToken subclass keeps the generic List<Role> type so the Gson handler
		 // can deserialize the list elements as Role.
		 Type type = new TypeToken<List<Role>>() {}.getType();
		 LorrelinConnectionMananger.getCompanyRoles(companyId, new GsonHttpResponseHandler<List<Role>>(type){
			 @Override
			public void onSuccess(int statusCode, Header[] headers,
					HttpResponse<List<Role>> response) {
				super.onSuccess(statusCode, headers, response);
				
				// The cast to ArrayList relies on the deserialized list being an ArrayList, which
				// is Gson's default for List.
				ArrayList<Role> roles = (ArrayList<Role>) response.data;
				LorrelinApplication.save("KEY_ROLES",roles);
			 }
			 
			 @Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, HttpResponse<List<Role>> errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		 });
		 
		 LorrelinConnectionMananger.getRecruiter(new GsonHttpResponseHandler<RecruiterInfo>(RecruiterInfo.class){
			 @Override
			public void onSuccess(int statusCode, Header[] headers,
					HttpResponse<RecruiterInfo> response) {
				super.onSuccess(statusCode, headers, response);
				LorrelinApplication.save("KEY_RECRUITER",response.data);
			 }
			 
			 @Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, HttpResponse<RecruiterInfo> errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				globalErrorHandler(errorResponse);
			}
		});
	 }
	 
	 /**
	  * Returns the first MetaData whose id matches, in Chinese or default text depending on the
	  * locale, and "" if none matches. Every element must be MetaData or the cast throws.
	  */
	 public static String queryMetaTextOfId(Context context,List data, int id){
			for (int i = 0; i < data.size(); i++) {
				MetaData meta = (MetaData)data.get(i);
				if(meta.id == id){
					if(systemLunarIsCh(context))
						return meta.cn_text;
					else return meta.text;
				}
			}
			
			return "";
		}
	 
	    /**
	     * A malformed entry is logged and skipped, and the scan goes on, so one bad element does
	     * not stop the lookup.
	     */
	    public static String queryMetaNameOfId(Context context, JSONArray data, int id){
			for (int i = 0; i < data.length(); i++) {
				try {
					JSONObject json = data.getJSONObject(i);
					if(json.getInt("id") == id){
						if(systemLunarIsCh(context))
							return json.getString("cn_name");
						else return json.getString("name");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return "";
		}
	    
	    /**
	     * The same lookup as the JSONArray overload but over City objects; returns "" on a miss.
	     */
	    public static String queryMetaNameOfId(Context context, List<City> data, int id){
			for (int i = 0; i < data.size(); i++) {
				City json = data.get(i);
				if(json.id == id){
					if(systemLunarIsCh(context))
						return json.cn_name;
					else return json.name;
				}
			}
			
			return "";
		}
	 
	 /**
	  * Keys by id, so a later entry with the same id overwrites an earlier one.
	  */
	 public static HashMap<Integer,String> metaJsonArrayToMap(Context context, List data){
			HashMap<Integer,String> hashMap = new HashMap<Integer, String>();
			for (int i = 0; i < data.size(); i++) {
				MetaData json = (MetaData)data.get(i);
				if(systemLunarIsCh(context)){
					hashMap.put(json.id, json.cn_text);
				}else hashMap.put(json.id, json.text);
			}
			
			return hashMap;
		}
	 
	 /**
	  * Entries whose id or name cannot be read are logged and left out of the map.
	  */
	 public static HashMap<Integer,String> metaJsonArrayToMap2(Context context, JSONArray data){
			HashMap<Integer,String> hashMap = new HashMap<Integer, String>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject json;
				try {
					json = data.getJSONObject(i);
					if(systemLunarIsCh(context)){
						hashMap.put(json.getInt("id"), json.getString("cn_name"));
					}else hashMap.put(json.getInt("id"), json.getString("name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return hashMap;
		}
	    
	    /**
	     * Two passes so that list order does not matter. The first collects top-level names
	     * (parent 0), and the second labels each child as "Parent - Child". With province 1 "A"
	     * and city 5 under it named "B", the result is {5: "A - B"}. Top-level entries are not in
	     * the result, and a child whose parent is absent gets "null - B".
	     */
	    @SuppressLint("UseSparseArrays")
		public static HashMap<Integer,String> metaJsonArrayToMap2(Context context, List<City> data){
	        HashMap<Integer,String> hashMap1 = new HashMap<Integer, String>();
	        for (int i = 0; i < data.size(); i++) {
                City json = data.get(i);
                if(json.parent == 0){
                    if(systemLunarIsCh(context)){
                        hashMap1.put(json.id, json.cn_name);
                    }else hashMap1.put(json.id, json.name);
                }
            }
	        
	        HashMap<Integer,String> hashMap = new HashMap<Integer, String>();
	        for (int i = 0; i < data.size(); i++) {
				City json = data.get(i);
				if(json.parent > 0){
					if(systemLunarIsCh(context)){
						hashMap.put(json.id, hashMap1.get(json.parent) + " - " + json.cn_name);
					}else hashMap.put(json.id, hashMap1.get(json.parent) + " - " + json.name);
				}
			}
			
			return hashMap;
		}
	    
	    
	    /**
	     * Keeps only children (parent > 0) under their own names, without the parent prefix used
	     * by metaJsonArrayToMap2.
	     */
	    @SuppressLint("UseSparseArrays")
        public static HashMap<Integer,String> metaJsonArrayToMapSingle(Context context, List<City> data){
            HashMap<Integer,String> hashMap = new HashMap<Integer, String>();
            for (int i = 0; i < data.size(); i++) {
                City json = data.get(i);
                if(json.parent > 0){
                    if(systemLunarIsCh(context)){
                        hashMap.put(json.id, json.cn_name);
                    }else hashMap.put(json.id, json.name);
                }
            }
            
            return hashMap;
        }
	    
	    /**
	     * True when the locale language is "zh" in any case, which covers all Chinese regions. Any
	     * exception while reading the configuration, such as a null context, also returns true, so
	     * failures fall back to the Chinese names.
	     */
	    public static boolean systemLunarIsCh(Context context){
	    	boolean shouldGoToMain = false;
	        try{shouldGoToMain = context.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh");
	        }catch (Exception e){
	            return true;
	        }
	        
	        if(shouldGoToMain)
	        	return true;
	        else return false;
	    }
	    
	    /**
	     * A missing key gives the "" fallback, and a JSON null comes back from optString as the
	     * text "null". Both become "", as does a real "null" string.
	     */
	    public static String optJSONString(JSONObject json, String key){
			String result = json.optString(key, "");
			if(result == null || result.equals("null"))
				result = "";
			return result;
		}
	    
	    @SuppressWarnings("unchecked")
		public  static Map<String, String> getMapForJson(JSONObject jsonStr){
	         JSONObject jsonObject;
	         try {
	             jsonObject = jsonStr;
	             Iterator<String> keyIter= jsonObject.keys();
	             String key;
	             Object value;
	             Map<String, String> valueMap = new HashMap<String, String>();
	             while(keyIter.hasNext()){
	                 key= keyIter.next();
	                 value = jsonObject.get(key);
	                 valueMap.put(key, value.toString());
	             } 
	             return valueMap;
	         }  catch (Exception e) {
	             e.printStackTrace();
	         }
	         
	         return null;
	    }
	    
	    /**
	     * Uses the static context. Before requestRoles has set it, systemLunarIsCh catches the
	     * failure and the Chinese name is returned.
	     */
	    public static String getCityName(City cn){
			if(systemLunarIsCh(context))
				return cn.cn_name;
			else return cn.name;
		}
	    
	    /**
	     * Scans the whole cached salary list and keeps the last match. Returns null when no entry
	     * has the id.
	     */
	    public static String getCompensitionValue(int id){
	    	ArrayList<JobSalary> value = (ArrayList<JobSalary>) LorrelinApplication.getObject("KEY_META_SALARY");
			String str = null;
			for (JobSalary v : value) {
				if(v.id == id)
					str = v.getName();
			}
			return str;
		}
	    
	    public static String getIndustryValue(int id){
			ArrayList<JobIndustry> value = (ArrayList<JobIndustry>)LorrelinApplication.getObject("KEY_META_JOB_INDUSTRY");
			String str = null;
			for (JobIndustry v : value) {
				if(v.id == id)
					str = v.getName();
			}
			return str;
		}

	    /**
	     * Looks only at the job types of the industry whose id is industryId. Null means either id
	     * was not found.
	     */
	    public static String getIndustryTypeValue(int industryId, int id){
			ArrayList<JobIndustry> value = (ArrayList<JobIndustry>)LorrelinApplication.getObject("KEY_META_JOB_INDUSTRY");
			String str = null;
			for (JobIndustry v : value) {
				if(v.id == industryId)
					for (JobType jobType : v.jobtypes)
						if(jobType.id == id)
							str = jobType.getName();
			}
			return str;
		}
	    
		/**
		 * Same scan as the other cache lookups, over KEY_META_WORKTIME; null means not found.
		 */
		public static String getWorkTimeValue(int id){
			ArrayList<JobWorktime> value = (ArrayList<JobWorktime>)LorrelinApplication.getObject("KEY_META_WORKTIME");
			String str = null;
			for (JobWorktime v : value) {
				if(v.id == id)
					str = v.getName();
			}
			return str;
		}	    
		
		public static boolean syncCookie(String url, String cookies){
			// Below API 21 a CookieSyncManager instance must exist before CookieManager is used;
			// this reads the static context set by requestRoles.
			if(Build.VERSION.SDK_INT < 21){
                CookieSyncManager.createInstance(context);
            }
    		CookieManager cookieManager = CookieManager.getInstance();
    		cookieManager.setCookie(url, cookies);
    		// Reads the cookies back to check the store. Any cookies already held for the url also
    		// count, so true does not prove that this exact value was stored.
    		String newCookies = cookieManager.getCookie(url);
    		return !StrUtils.isEmpty(newCookies);
    	}

		/**
		 * A one-pixel grey rule followed by a line break, for use between sections of the HTML
		 * text built above.
		 */
		public static String addHtmlSplitLine(){
			return "<hr style=\"height:1px;border:none;border-top:1px solid #555555;\" /><br>";
		}

		// company type ids start at 1803
		public static int getCompanyTypeIndex(Context context, int id){
			// No upper bound is checked; 1805 gives 2 and 1802 gives -1.
			if(id < 1803)
				return -1;

			return id - 1803;
		}

	/**
	 * Inverse of getCompanyTypeIndex: position 2 gives 1805. The input is not range-checked.
	 */
	public static int getCompanyTypeKey(Context context, int id){
			return id + 1803;
	}

	// salary ids are consecutive, 1839 through 2038
	public static int getSalaryIndex(Context context, int id){
		// 1839 gives 0 and 2038 gives 199, the two ends of getSalaryList's 200 entries.
		if(id >= 1839 && id <= 2038)
			return id - 1839;

		return -1;
	}

	/**
	 * Inverse of getSalaryIndex: position 0 gives 1839. The input is not range-checked.
	 */
	public static int getSalaryKey(Context context, int id){
		return id + 1839;
	}

	/**
	 * The src attribute holds the integer resource id of video_play, not a path or URL.
	 */
	public static String getVideoIcon(){
		return "<img src=\"" + R.drawable.video_play + "\" /><br>";
	}
}
