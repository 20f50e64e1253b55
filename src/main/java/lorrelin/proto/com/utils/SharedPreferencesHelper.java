/*
 * Keeps the app's small persistent state as key/value pairs in Android SharedPreferences:
 * onboarding and update flags, login state, session id, two map points with addresses, eight
 * resume sections, category lists as JSON array text and per-category timestamps. Every method is
 * static and takes a Context, holding nothing between calls, so each getter sees the last
 * committed value of its key. Getters supply a default for unwritten keys: false for flags, "" for
 * session id and addresses, null for resume sections, "[]" for lists and LOCAL_DATA_DATE for
 * timestamps. Each key must be read with the type it was saved with, or SharedPreferences throws
 * ClassCastException.
 */
package lorrelin.proto.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.maps2d.model.LatLng;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Every value lives in one private preferences file named by LORRELIN_INFO. Each accessor reopens it
 * and writes with commit(), which blocks until the write reaches disk, so every save on the main
 * thread pays that cost.
 */
public class SharedPreferencesHelper {

    /**
     * This is public so other classes can use the key name. The value is stored in the same
     * LORRELIN_INFO file as the private keys.
     */
    public static final String CHECK_PERMISSION = "CHECK_PERMISSION";
    public static final String CHECK_PERMISSION_TIME = "CHECK_PERMISSION_TIME";

    /**
     * Name of the preferences file every accessor opens; changing it points all of them at a new,
     * empty file, so every getter falls back to its default until values are saved again.
     */
    private static final String LORRELIN_INFO = "lorrelin_info";
    private static final String IS_GUIDE = "is_guide";
    private static final String IS_UPDATE = "is_update";
    private static final String LOGIN_STATUS = "login_status";
    private static final String SESSIONID = "sessionid";
    private static final String USER_NAME = "user_name";
    private static final String USER_ID = "user_id";
    private static final String USER_PASSWORD = "user_password";
    private static final String USER_TYPE = "user_type";
    /**
     * Coordinates are stored as the decimal text of the double; Double.toString and
     * Double.parseDouble round-trip exactly, so getLocation gets back the same value that was
     * saved.
     */
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String ADDRESS = "Address";

    /**
     * A second point with its own address, kept apart from LATITUDE, LONGITUDE and ADDRESS so
     * saving one never overwrites the other.
     */
    private static final String QUERY_LATITUDE = "query_latitude";
    private static final String QUERY_LONGITUDE = "query_longitude";
    private static final String QUERY_ADDRESS = "query_Address";

    private static String PERSON_INFO = "person_info";
    /**
     * The eight resume keys hold strings whose format callers decide; nothing here parses them,
     * and their getters return null rather than "" when a section was never saved.
     */
    private static final String RESUME_HEAD = "resume_head";
    private static final String RESUME_BASIC_PROFILE = "resume_basic_profile";
    private static final String RESUME_PERSONAL_PROFILE = "resume_personal_profile";
    private static final String RESUME_EDUCATION = "resume_education";
    private static final String RESUME_WORK_EXPERIENCE = "resume_work_experience";
    private static final String RESUME_INTERN_EXPERIENCE = "resume_intern_experience";
    private static final String RESUME_LANGUAGE = "resume_language";
    private static final String RESUME_ADDITIONAL = "resume_additional";

    //meta 信息
    private static String META_MAJOR_TIME = "major";
    private static String META_INDUSTRY_TIME = "industry";
    private static String META_WORKTIME_TIME = "worktime";
    private static String META_SALARY_TIME = "salary";
    private static String META_JOBINDUSTRY_TIME = "jobindustry";
    private static String META_LOCATION_TIME = "location";
    private static String META_CITIES_TIME = "cities";
    private static String META_SCHOOL_TIME = "school";
    private static String META_JOBFAMILY_TIME = "jobfamily";

    /**
     * These keys hold category lists as JSON array text; getLocations, getIndustrys, getMajors and
     * getSchools default to "[]" when unset, so an unset key still parses as a JSONArray.
     */
    private static String META_MAJOR = "meta_major";
    private static String META_LOCATION = "meta_location";
    private static String META_CITIES = "meta_cities";
    private static String META_INDUSTRY = "meta_industry";
    private static String META_SCHOOL = "meta_school";
    private static String META_JOBFAMILY = "meta_jobfamily";


    private static String COMPANIE_ROLES = "companie_roles";

    /**
     * Fallback that getMetaStatus returns for any category whose timestamp was never saved; kept
     * as a String so it sits in the map beside the saved decimal text.
     */
    private static final String LOCAL_DATA_DATE = "1416295092";
    /**
     * Default for getSessionId, so callers without a saved session get an empty string instead of
     * null.
     */
    private static final String NULL_VALUE = "";

    /**
     * The boolean that commit() returns is not passed back, here or in any save method below;
     * callers get no result from a save.
     */
    public static void saveIsGuide(Context context, boolean isGuide) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);

        sp.edit().putBoolean(IS_GUIDE, isGuide).commit();
    }

    /**
     * Returns false when saveIsGuide has never run.
     */
    public static boolean getIsGuide(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        return sp.getBoolean(IS_GUIDE, false);
    }

    /**
     * The two isUpdateData overloads share a name: this one with no flag reads IS_UPDATE (false
     * when unset), the one taking a boolean writes it.
     */
    public static boolean isUpdateData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        return sp.getBoolean(IS_UPDATE, false);
    }

    /**
     * Each getter reopens the file, so the next isUpdateData(context) call anywhere sees the value
     * committed here.
     */
    public static void isUpdateData(Context context, boolean isUpdate) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putBoolean(IS_UPDATE, isUpdate).commit();
    }

    public static void saveLoginStatus(Context context, boolean loginStatus) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);

        sp.edit().putBoolean(LOGIN_STATUS, loginStatus).commit();
    }

    /**
     * False until saveLoginStatus(context, true) is committed; it does not look at the session id,
     * so the two can disagree if only one is saved.
     */
    public static boolean getLoginStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        return sp.getBoolean(LOGIN_STATUS, false);
    }

    /**
     * SharedPreferences treats a null value passed to putString as removal of the key, so saving
     * null makes getSessionId return "" again.
     */
    public static void saveSessionId(Context context, String sessionId) {

        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);

        sp.edit().putString(SESSIONID, sessionId).commit();
    }

    public static String getSessionId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        return sp.getString(SESSIONID, NULL_VALUE);
    }

    /**
     * latLng must be non-null: its fields are read while building the first put, before anything
     * is written. Each of the three keys is committed separately, so one call makes three blocking
     * writes.
     */
    public static void saveLocation(Context context, LatLng latLng, String address) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(LATITUDE, "" + latLng.latitude).commit();
        sp.edit().putString(LONGITUDE, "" + latLng.longitude).commit();
        // A null address removes the ADDRESS key, after which getAddress returns "".
        sp.edit().putString(ADDRESS, address).commit();
    }

    public static LatLng getLocation(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);

        // When nothing was saved both defaults are "0", giving LatLng(0, 0); in this class only
        // saveLocation writes these keys, so the stored text always parses.
        return new LatLng(Double.parseDouble(sp.getString(LATITUDE, "0")), Double.parseDouble(sp.getString(LONGITUDE, "0")));
    }

    public static String getAddress(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);

        return sp.getString(ADDRESS, "");
    }

    /**
     * Same scheme as saveLocation but on the QUERY_* keys: three separate blocking commits, and a
     * null latLng fails before the first write.
     */
    public static void saveQueryLocation(Context context, LatLng latLng, String address) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(QUERY_LATITUDE, "" + latLng.latitude).commit();
        sp.edit().putString(QUERY_LONGITUDE, "" + latLng.longitude).commit();
        sp.edit().putString(QUERY_ADDRESS, address).commit();
    }

    public static LatLng getQueryLocation(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);

        // Unset keys give LatLng(0, 0), the same value StrUtils.gps2m treats as a missing first
        // point and answers with 0.
        return new LatLng(Double.parseDouble(sp.getString(QUERY_LATITUDE, "0")), Double.parseDouble(sp.getString(QUERY_LONGITUDE, "0")));
    }

    public static String getQueryAddress(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);

        // "" when unset; a null address passed to saveQueryLocation also leads here, as it removes
        // the key.
        return sp.getString(QUERY_ADDRESS, "");
    }

    //save resumes
    public static void saveResumes(Context context, String head, String basic, String personal, String education, String work, String intern, String language, String additional) {
        // Eight separate commits, one per section, so this call blocks for eight disk writes; a
        // null argument removes that section's key, and its getter then returns null.
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(RESUME_HEAD, head).commit();
        sp.edit().putString(RESUME_BASIC_PROFILE, basic).commit();
        sp.edit().putString(RESUME_PERSONAL_PROFILE, personal).commit();
        sp.edit().putString(RESUME_EDUCATION, education).commit();
        sp.edit().putString(RESUME_WORK_EXPERIENCE, work).commit();
        sp.edit().putString(RESUME_INTERN_EXPERIENCE, intern).commit();
        sp.edit().putString(RESUME_LANGUAGE, language).commit();
        sp.edit().putString(RESUME_ADDITIONAL, additional).commit();

    }

    //save resume head
    public static void saveResumeHead(Context context, String head) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(RESUME_HEAD, head).commit();

    }

    public static String getResumeHead(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        // Null when unset, unlike getSessionId and getAddress, so callers must check for null
        // before using the text; the same holds for every resume getter below.
        return sp.getString(RESUME_HEAD, null);
    }

//save basic_profile
    public static void saveBasicProfile(Context context, String content) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        // Replaces only this section; the other seven resume keys are left as they were.
        sp.edit().putString(RESUME_BASIC_PROFILE, content).commit();
    }
    public static String getBasicProfile(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        return sp.getString(RESUME_BASIC_PROFILE, null);
    }

    //save personal_profile
    public static void savePersonalProfile(Context context, String content) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(RESUME_PERSONAL_PROFILE, content).commit();
    }
    public static String getPersonalProfile(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        return sp.getString(RESUME_PERSONAL_PROFILE, null);
    }

    //save education_experience
    public static void saveResumeEducation(Context context, String content) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(RESUME_EDUCATION, content).commit();
    }
    public static String getResumeEducation(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        return sp.getString(RESUME_EDUCATION, null);
    }
    //save work_experience
    public static void saveWorkExperience(Context context, String content) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        // Replaces only the work-experience text; saveResumes overwrites it again with whatever it
        // is given, including null, which removes it.
        sp.edit().putString(RESUME_WORK_EXPERIENCE, content).commit();
    }
    public static String getWorkExperience(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        return sp.getString(RESUME_WORK_EXPERIENCE, null);
    }
    //save intern_experience
    public static void saveInternExperience(Context context, String content) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(RESUME_INTERN_EXPERIENCE, content).commit();
    }
    public static String getInternExperience(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        return sp.getString(RESUME_INTERN_EXPERIENCE, null);
    }
    //save language
    public static void saveLanguage(Context context, String content) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(RESUME_LANGUAGE, content).commit();
    }
    public static String getLanguage(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        return sp.getString(RESUME_LANGUAGE, null);
    }
    //save additional
    public static void saveAdditional(Context context, String content) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(RESUME_ADDITIONAL, content).commit();
    }
    public static String getAdditional(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        // Like the other resume getters, null means no text was ever saved or the last save passed
        // null.
        return sp.getString(RESUME_ADDITIONAL, null);
    }


    public static void saveMajorTime(Context context, long majorTime) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        // String concatenation gives plain decimal text without grouping, e.g. 1234567L becomes
        // "1234567"; a negative value keeps its minus sign.
        sp.edit().putString(META_MAJOR_TIME, "" + majorTime).commit();
    }

    public static void saveIndustryTime(Context context, long industryTime) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(META_INDUSTRY_TIME, "" + industryTime).commit();
    }

    public static void saveWotkTimeTime(Context context, long workTimeTime) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(META_WORKTIME_TIME, "" + workTimeTime).commit();
    }

    public static void saveSalaryTime(Context context, long SalaryTime) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(META_SALARY_TIME, "" + SalaryTime).commit();
    }

    public static void saveJobIndustryTime(Context context, long jobIndustryTime) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(META_JOBINDUSTRY_TIME, "" + jobIndustryTime).commit();
    }

    public static void saveLocationTime(Context context, long locationTime) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(META_LOCATION_TIME, "" + locationTime).commit();
    }

    public static void saveCitiesTime(Context context, long citiesTime) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(META_CITIES_TIME, "" + citiesTime).commit();
    }

    public static void saveSchoolTime(Context context, long schoolTime) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(META_SCHOOL_TIME, "" + schoolTime).commit();
    }

    public static void saveJobfamilyTime(Context context, long jobfamily) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(META_JOBFAMILY_TIME, "" + jobfamily).commit();
    }

    /**
     * This builds a fresh HashMap on each call, so callers may change it without touching storage.
     * The map keys are the *_TIME key names themselves, so renaming a key changes what callers
     * must look up. Eight categories are included; the cities timestamp is not in the map.
     */
    public static HashMap<String, String> getMetaStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        HashMap<String, String> metaTimes = new HashMap<>();
        // Any category never saved maps to LOCAL_DATA_DATE, so with no saved timestamps all eight
        // values equal that constant.
        metaTimes.put(META_MAJOR_TIME, sp.getString(META_MAJOR_TIME, LOCAL_DATA_DATE));
        metaTimes.put(META_LOCATION_TIME, sp.getString(META_LOCATION_TIME, LOCAL_DATA_DATE));
        metaTimes.put(META_SCHOOL_TIME, sp.getString(META_SCHOOL_TIME, LOCAL_DATA_DATE));
        metaTimes.put(META_INDUSTRY_TIME, sp.getString(META_INDUSTRY_TIME, LOCAL_DATA_DATE));
        metaTimes.put(META_SALARY_TIME, sp.getString(META_SALARY_TIME, LOCAL_DATA_DATE));
        metaTimes.put(META_WORKTIME_TIME, sp.getString(META_WORKTIME_TIME, LOCAL_DATA_DATE));
        metaTimes.put(META_JOBINDUSTRY_TIME, sp.getString(META_JOBINDUSTRY_TIME, LOCAL_DATA_DATE));
        metaTimes.put(META_JOBFAMILY_TIME, sp.getString(META_JOBFAMILY_TIME, LOCAL_DATA_DATE));
        return metaTimes;
    }

    /**
     * The text is stored as given with no JSON check; a string that is not a JSON array comes back
     * unchanged from getLocations and fails only when the caller parses it.
     */
    public static void saveLocations(Context context, String jsonArrayString) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(META_LOCATION, jsonArrayString).commit();
    }


    public static String getLocations(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        // new JSONArray().toString() is "[]", so an unset key still parses as an empty JSONArray.
        return sp.getString(META_LOCATION, new JSONArray().toString());
    }

    public static void saveCities(Context context, String jsonArrayString) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(META_CITIES, jsonArrayString).commit();
    }


    public static void saveIndustrys(Context context, String jsonArrayString) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        // As with saveLocations, the text is not checked as JSON before it is stored.
        sp.edit().putString(META_INDUSTRY, jsonArrayString).commit();
    }


    public static String getIndustrys(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        // Industries follow the same pattern: "[]" when unset, stored text returned as is.
        return sp.getString(META_INDUSTRY, new JSONArray().toString());
    }

    public static void saveMajors(Context context, String jsonArrayString) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(META_MAJOR, jsonArrayString).commit();
    }


    public static String getMajors(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        // Returns "[]" if saveMajors was never called or was last called with null, since null
        // removes the key.
        return sp.getString(META_MAJOR, new JSONArray().toString());
    }

    public static void saveSchools(Context context, String jsonArrayString) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(META_SCHOOL, jsonArrayString).commit();
    }


    public static String getSchools(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        return sp.getString(META_SCHOOL, new JSONArray().toString());
    }

    public static void saveCheckAssessmentPermission(Context context, boolean checkAssessmentPermission) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        // CHECK_PERMISSION is public, so code elsewhere can read or write this same boolean
        // directly; the value seen here is whichever write committed last.
        sp.edit().putBoolean(CHECK_PERMISSION, checkAssessmentPermission).commit();
    }

    public static boolean getCheckAssessmentPermission(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LORRELIN_INFO, Context.MODE_PRIVATE);
        return sp.getBoolean(CHECK_PERMISSION, false);
    }
}
