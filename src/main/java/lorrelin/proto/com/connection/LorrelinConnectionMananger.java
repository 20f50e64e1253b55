/*
 * Wraps every server call the app makes in a static method. Each method builds a relative path,
 * sometimes with a numeric id inserted, and fills a string map of form or query fields. It then
 * passes both to the shared LorrelinHttpClient instance through doGet, doPost, doPut or doDelete,
 * together with a GsonHttpResponseHandler. The type parameter of that handler names the model the
 * response is parsed into. Nothing is cached and no state is kept between calls, so the methods
 * can be called in any order. Results arrive only through the handlers.
 */
package lorrelin.proto.com.connection;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.model.CBDRegion;
import lorrelin.proto.com.model.Company;
import lorrelin.proto.com.model.CompanyAccount;
import lorrelin.proto.com.model.Group;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.model.JobQuestion;
import lorrelin.proto.com.model.MetaStatus;
import lorrelin.proto.com.model.Note;
import lorrelin.proto.com.model.RecruiterInfo;
import lorrelin.proto.com.model.Resume;
import lorrelin.proto.com.model.ResumeShareLink;
import lorrelin.proto.com.model.StatusCount;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.model.VO.CityVO;
import lorrelin.proto.com.model.VO.CompanyVO;
import lorrelin.proto.com.model.VO.HireManagerVo;
import lorrelin.proto.com.model.VO.IndustryVO;
import lorrelin.proto.com.model.VO.InterviewDetailVO;
import lorrelin.proto.com.model.VO.InterviewVO;
import lorrelin.proto.com.model.VO.JobFamilyVO;
import lorrelin.proto.com.model.VO.JobLocationVo;
import lorrelin.proto.com.model.VO.JobNameVO;
import lorrelin.proto.com.model.VO.JobPackageVO;
import lorrelin.proto.com.model.VO.JobVO;
import lorrelin.proto.com.model.VO.LocationVO;
import lorrelin.proto.com.model.VO.MajorVO;
import lorrelin.proto.com.model.VO.NOtificationStatusVO;
import lorrelin.proto.com.model.VO.NotificationDetailVO;
import lorrelin.proto.com.model.VO.NotificationVO;
import lorrelin.proto.com.model.VO.PermissionResultVO;
import lorrelin.proto.com.model.VO.SchoolVO;
import lorrelin.proto.com.model.VO.SsoVO;
import lorrelin.proto.com.model.VO.TalentVO;
import lorrelin.proto.com.model.VO.TimeZoneVo;
import lorrelin.proto.com.model.VO.UnReadNotificationVO;
import lorrelin.proto.com.model.VO.VersionCheckVO;
import lorrelin.proto.com.utils.LorrelinUtils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static entry points for the server API. Each method builds a relative path from the constants
 * below, sometimes with a numeric id between a prefix ending in "/" and a suffix starting with
 * "/". It then hands that path, its parameters and a typed handler to the LorrelinHttpClient
 * singleton. Every method returns void, so results arrive only through the handler.
 */
public class LorrelinConnectionMananger {
    /**
     * Path constants follow a slash convention. A value ending in "/" is a prefix that can be
     * followed directly by an id or used alone, such as "jobs/" or "jobs/7". A value starting with
     * "/" is a suffix placed after an id, such as "/apply/". This constant alone has package
     * visibility; all the others are private.
     */
    static final String REGISTER_HR = "register/client/";
    private static final String CANDIDATES_PRO = "candidates/";
    private static final String MYPAGE_PRO = "candidate/mypage/";
    private static final String RESUME_PRO = "candidate/resume/";
    private static final String JOBS_PROT = "jobs/";
    private static final String META_LOCATION = "meta/location/";
    private static final String META_CITIES = "meta/cities/";
    private static final String META_INDUSTRY = "meta/industry/";
    private static final String META_MAJOR = "meta/major/";
    private static final String META_SCHOOL = "meta/school/";
    private static final String META_STATUS = "meta/status/";
    private static final String META_JOBFAMILY = "meta/jobfamily/";
    private static final String META_JOB_SALARIES = "meta/job-salaries/";
    private static final String META_JOB_WORKTIME = "meta/job-worktimes/";
    private static final String META_JOB_INDUSTRY = "meta/job-industries/";
    private static final String REGISTER_PROT = "register/candidate/";
    private static final String LOGIN_PROT = "login/";
    /**
     * Appended after JOBS_PROT and a job id, so job 7 gives "jobs/7/apply/".
     */
    private static final String APPLY_PROT = "/apply/";
    private static final String APPLIED_JOBS = "applied-jobs/";
    private static final String FAVORITE_JOBS = "favorite-jobs/";
    private static final String FOLLOWED_COMPANIES = "followed-companies/";
    private static final String COMPANY_PROT = "companies/";
    private static final String RECRUITERS_PROT = "recruiters/";
    private static final String FOLLOW_PROT = "/follow/";
    private static final String FORGET_PWD_PROT = "common/forgot-password/";
    private static final String CHANGE_PWD_PROT = "common/change-password/";
    private static final String ADD_WORK_EXPERIENCE = "candidate/add-work-experience/";
    private static final String UPDATE_WORK_EXPERIENCE = "candidate/update-work-experience/";
    private static final String DELETE_WORK_EXPERIENCE = "candidate/delete-work-experience/";
    private static final String ADD_INTERN_EXPERIENCE = "candidate/add-intern-experience/";
    private static final String UPDATE_INTERN_EXPERIENCE = "candidate/update-intern-experience/";
    private static final String DELETE_INTERN_EXPERIENCE = "candidate/delete-intern-experience/";
    private static final String ADD_EDUCATION = "candidate/add-education/";
    private static final String UPDATE_EDUCATION = "candidate/update-education/";
    private static final String DELETE_EDUCATION = "candidate/delete-education/";
    private static final String ADD_LANGUAGE = "candidate/add-language/";
    private static final String UPDATE_LANGUAGE = "candidate/update-language/";
    private static final String DELETE_LANGUAGE = "candidate/delete-language/";
    private static final String UPDATE_BASIC_PROFILE = "candidate/update-basic-profile/";
    private static final String UPDATE_PERSONAL_PROFILE = "candidate/update-personal-profile/";
    private static final String UPDATE_ADDITIONAL = "candidate/update-additional/";
    private static final String PRIVACY_SETTING = "privacy-settings/";
    private static final String VIEW_RECRUITER = "view-recruiter/";
    private static final String UPLOAD_PHOTO = "upload-photo/";
    private static final String CLIENT_JOBS_PROT = "client-jobs/";
    /**
     * Placed after CLIENT_JOBS_PROT and a job id by changeStatus, giving for example
     * "client-jobs/12/applicant_status/".
     */
    private static final String APPLICANT_STATUS = "/applicant_status/";
    private static final String CLIENT_COMPANIES = "client/companies/";
    private static final String ACCOUNT = "accounts/";
    /**
     * Used by getCompanyRoles after COMPANY_PROT and an id. Company 5 yields "companies/5/roles/".
     */
    private static final String ROLES = "/roles/";
    private static final String COMPANY_ACCOUNTS = "company-accounts/";
    private static final String CONTACT = "contact/";
    private static final String INVITE = "invite/";
    private static final String STATUS_COUNT = "status_count/";
    /**
     * NOTES serves the read path and NOTE the create path for a company. Both are placed after
     * "companies/{id}".
     */
    private static final String NOTES = "/notes/";
    private static final String NOTE = "/note/";
    private static final String UPDATA_RECRUITER = "update-recruiter/";
    private static final String CLIENT_APPLICANTS = "/applicants/";
    private static final String CLIENT_TALENT_PROT = "/talent_pool/";
    private static final String CHANGE_STATUS = "/change_status/";
    private static final String CREATE_GROUP = "group/create-group/";
    private static final String ADDCANDIDATE_TO_GROUP = "group/add-candidate-to-group/";
    private static final String DELETE_CANDIDATE_FROM_GROUP = "group/remove-candidate-from-group/";
    private static final String LIST_GROUPS_BY_JOB = "group/list-groups-by-job/";
    private static final String LIST_GROUPS_IN_TALENT_POOL = "group/list-groups-in-talent-pool/";
    private static final String UPDATE_GEO_INFO = "update-geo-info/";
    private static final String GET_HM_LIST = "get-hm-list/";

    /**
     * Starts with "/" and has no trailing slash, so it is sent as a complete path rather than
     * combined with an id.
     */
    private static final String GET_DEMO = "/get-demo";
    private static final String VERSION_CHECK = "/meta/hr-version-check/";

    private static final String PERMISSION_CHECK = "/premium/check/";
    private static final String MOVE_CANDIDATE_ON_GROUP = "group/move-candidate/";
    private static final String DELETE_GROUP = "group/delete-group/";
    private static final String SUBCOMPANIES = "/subcompanies/";
    private static final String GET_TARGET_JOB_LIST_FOR_COPY = "get-target-job-list-for-android/";
    private static final String APPLY_JOB_FOR_COPY = "apply-job-for-candidate-for-android/";
    /**
     * These four paths have no trailing slash. Only NOTIFICATION_DETAIL is extended, by "/" plus
     * the id, so id 42 becomes "notification/detail/42".
     */
    private static final String NOTIFICATION_LIST = "notification/list";
    private static final String NOTIFICATION_DETAIL = "notification/detail";
    private static final String NOTIFICATION_STATUS = "notification/status";
    private static final String NOTIFICATION_UNREAD = "notification/latest";
    private static final String JOB_NAME_LIST = "job-name-list";
    private static final String QRCODE = "/qr_code/";

    private static final String GET_RESUME_SHARE_LINK = "candidate/get-resume-share-link/";

    private static final String CHECK_PERMISSION = "permissions/";
    private static final String GET_ROOT_COMPANY_ID = "root-company-id/";
    private static final String GET_INTERVIEW_RATE_ADDRESS = "candidate/interview_rate/";
    private static final String Get_SUB_HR_ACCOUNT_LIST = "subordinate-hr/";
    private static final String GET_TARGET_JOB_LIST_FOR_SHARE_CANDIDATE = "store-related-jobs/";
    /**
     * Holds the same path as APPLY_JOB_FOR_COPY. The two apply methods differ only in the extra
     * target_hr_id field sent by applyJobForShareCandidate.
     */
    private static final String APPLY_JOB_FOR_SHARE_CANDIDATE = "apply-job-for-candidate-for-android/";
    private static final String CHECK_SSO_EMAIL = "email-address/sso/check";
    private static final String GET_STATUS_CAUSE_LIST = "/status_cause_list/";
    private static final String GET_TIMEZONE = "get-timezone/";
    private static final String GET_JOB_LOCATIONS = "job-locations/";
    private final static String SCHEDULE_INTERVIEW = "schedule-interview/";
    private final static String GET_INTERVIEWS = "interview-list/";
    private final static String CANCEL_INTERVIEW = "cancel-interview/";
    private final static String EDIT_INTERVIEW = "edit-interview/";
    private final static String GET_INTERVIEW_DETAIL = "interview-detail/";
    private final static String SEND_ANOTHER_INTERVIEW_RATING_LINK = "send-another-interview-rating-link/";
    /**
     * Public and absolute, unlike the relative paths the HTTP client receives.
     */
    public static final String SHARE_URL = "https://stage.recruit.example";

    private static final String FEEDBACK_PROT = "common/feed-back/";

    /**
     * These templates take the id through String.format with %d, so they need an int or long
     * argument. Job 9 gives "jobs/9/applicants/".
     */
    private final static String FETCH_SEARCH_APPLICANTS = "jobs/%d/applicants/";

    private final static String FETCH_CBD_REGION = "trading-areas/cities/%d/regions/";
    private final static String FETCH_JOB_QUESTIONS = "job-questions/%d";
    private final static String GET_SHARE_LINK = "candidte/get-share-link/";

    /**
     * Resolved once, when the class is initialised, from the application context's string
     * resources. The application context must therefore exist before any method here is first
     * used. A later change of app language does not update this text.
     */
    public static final String ERROR_REQUEST_FAILED = LorrelinUtils.getResString(LorrelinApplication.getContext(), R.string.UNSTABLE_CONNECTION);

    /**
     * Posts the credentials as email_address and password. The handler parses the reply into
     * UserInfo.
     */
    public static void login(String account, String password, GsonHttpResponseHandler<UserInfo> resp) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email_address", account);
        params.put("password", password);
        LorrelinHttpClient.getInstance().doPost(LOGIN_PROT, params, resp);
    }

    /**
     * Sends the caller's map unchanged as the form body, so its keys must already match the
     * server's field names.
     */
    public static void register(HashMap<String, String> registerInfo, GsonHttpResponseHandler<UserInfo> resp) {
        LorrelinHttpClient.getInstance().doPost(REGISTER_PROT, registerInfo, resp);
    }

    public static void feedback(String content, GsonHttpResponseHandler resp) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        LorrelinHttpClient.getInstance().doPost(FEEDBACK_PROT, params, resp);
    }

    /**
     * The new password is sent both as new_password and as confirm_password. Any server check that
     * the two match therefore always passes, and the caller must confirm the input itself.
     */
    public static void changePassword(String oldPassword, String newPassword, GsonHttpResponseHandler resp) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        params.put("confirm_password", newPassword);
        // Uses PUT, not POST, unlike forgotPassword and login.
        LorrelinHttpClient.getInstance().doPut(CHANGE_PWD_PROT, params, resp);
    }

    public static void forgotPassword(String email, GsonHttpResponseHandler resp) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email_address", email);
        LorrelinHttpClient.getInstance().doPost(FORGET_PWD_PROT, params, resp);
    }

    /**
     * One of three getJobList overloads. This one lists jobs at "jobs/" with the caller's filters,
     * the next one scopes the list to a company, and the handler-only overload fetches job names
     * instead.
     */
    public static void getJobList(HashMap<String, String> params, GsonHttpResponseHandler<JobVO> resp) {
        LorrelinHttpClient.getInstance().doGet(JOBS_PROT, params, resp);
    }

    /**
     * Builds "companies/{id}/jobs/", so company 3 gives "companies/3/jobs/". The caller's params
     * still go along as filters.
     */
    public static void getJobList(int companyId, HashMap<String, String> params, GsonHttpResponseHandler<JobVO> resp) {
        LorrelinHttpClient.getInstance().doGet(COMPANY_PROT + companyId + "/jobs/", params, resp);
    }

    public static void getRecruiters(HashMap<String, String> params, GsonHttpResponseHandler res) {
        LorrelinHttpClient.getInstance().doGet(RECRUITERS_PROT, params, res);
    }

    /**
     * Uses the doPost overload that takes no field map, so the job id in the path is the only
     * input.
     */
    public static void jobApply(int jobId, GsonHttpResponseHandler res) {
        LorrelinHttpClient.getInstance().doPost(JOBS_PROT + jobId + APPLY_PROT, res);
    }

    public static void uploadPhoto(HashMap<String, String> params, GsonHttpResponseHandler res) {
        LorrelinHttpClient.getInstance().doPost(UPLOAD_PHOTO, params, res);
    }

    public static void getAppliedJobs(HashMap<String, String> params, GsonHttpResponseHandler<JobPackageVO> resp) {
        LorrelinHttpClient.getInstance().doGet(APPLIED_JOBS, params, resp);
    }

    public static void getFavouriteJobs(HashMap<String, String> params, GsonHttpResponseHandler<JobPackageVO> resp) {
        LorrelinHttpClient.getInstance().doGet(FAVORITE_JOBS, params, resp);
    }

    public static void deleteFavouriteJobs(int jobId, GsonHttpResponseHandler res) {
        // Removes a favourite by putting its id in the path, e.g. "favorite-jobs/15/". The field
        // map is null, whereas addFavouriteJobs sends the id as job_id in the body.
        LorrelinHttpClient.getInstance().doDelete(FAVORITE_JOBS + jobId + "/", null, res);
    }

    /**
     * The int id is sent as its decimal string, 15 becoming "15", because every field value in the
     * map must be a String.
     */
    public static void addFavouriteJobs(int jobId, GsonHttpResponseHandler res) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("job_id", String.valueOf(jobId));
        LorrelinHttpClient.getInstance().doPost(FAVORITE_JOBS, params, res);
    }

    public static void getJobDetail(int jobId, GsonHttpResponseHandler<Job> resp) {
        // The job id is written into two path segments, so job 7 requests "jobs/7/7/".
        LorrelinHttpClient.getInstance().doGet(JOBS_PROT + jobId + "/" + jobId + "/", null, resp);
    }

    public static void updatePersonalInfo(Map<String, String> userinfo, GsonHttpResponseHandler res) {
        // Sends the caller's map unchanged with PUT to "update-recruiter/".
        LorrelinHttpClient.getInstance().doPut(UPDATA_RECRUITER, userinfo, res);
    }

    public static void getMetaStatus(Map<String, String> params, GsonHttpResponseHandler<List<MetaStatus>> resp) {
        LorrelinHttpClient.getInstance().doGet(META_STATUS, params, resp);
    }

    /**
     * This group of meta lookups sends no parameters. Each differs only in its path and in the
     * model type the handler parses into.
     */
    public static void getLocations(GsonHttpResponseHandler<LocationVO> resp) {
        LorrelinHttpClient.getInstance().doGet(META_LOCATION, null, resp);
    }

    public static void getCities(GsonHttpResponseHandler<CityVO> resp) {
        LorrelinHttpClient.getInstance().doGet(META_CITIES, null, resp);
    }

    public static void getIndustry(GsonHttpResponseHandler<IndustryVO> resp) {
        LorrelinHttpClient.getInstance().doGet(META_INDUSTRY, null, resp);
    }

    public static void getMajor(GsonHttpResponseHandler<MajorVO> resp) {
        LorrelinHttpClient.getInstance().doGet(META_MAJOR, null, resp);
    }

    public static void getSchool(GsonHttpResponseHandler<SchoolVO> resp) {
        LorrelinHttpClient.getInstance().doGet(META_SCHOOL, null, resp);
    }

    public static void getJobFamily(GsonHttpResponseHandler<JobFamilyVO> resp) {
        LorrelinHttpClient.getInstance().doGet(META_JOBFAMILY, null, resp);
    }

    /**
     * These three meta calls take a raw handler, so the caller chooses how the reply is parsed.
     */
    public static void getSalary(GsonHttpResponseHandler res) {
        LorrelinHttpClient.getInstance().doGet(META_JOB_SALARIES, null, res);
    }

    public static void getWorkTime(GsonHttpResponseHandler res) {
        LorrelinHttpClient.getInstance().doGet(META_JOB_WORKTIME, null, res);
    }

    public static void getJobIndustry(GsonHttpResponseHandler res) {
        LorrelinHttpClient.getInstance().doGet(META_JOB_INDUSTRY, null, res);
    }

    public static void getRecruiter(GsonHttpResponseHandler<RecruiterInfo> resp) {
        LorrelinHttpClient.getInstance().doGet(VIEW_RECRUITER, null, resp);
    }

    /**
     * Path is "companies/{id}/talent_pool/" with caller filters attached.
     */
    public static void getTalentPool(int companyId, Map<String, String> params, GsonHttpResponseHandler<TalentVO> res) {
        LorrelinHttpClient.getInstance().doGet(COMPANY_PROT + companyId + CLIENT_TALENT_PROT, params, res);
    }

    public static void getCandidatesForJob(int jobId, Map<String, String> params, GsonHttpResponseHandler<TalentVO> res) {
        LorrelinHttpClient.getInstance().doGet(JOBS_PROT + jobId + CLIENT_APPLICANTS, params, res);
    }

    public static void getCandidates(Map<String, String> params, GsonHttpResponseHandler<TalentVO> res) {
        LorrelinHttpClient.getInstance().doGet(CANDIDATES_PRO, params, res);
    }

    /**
     * Builds the same path as getTalentPool, "companies/{id}/talent_pool/", with the caller's
     * parameters.
     */
    public static void getCandidatesForCompany(int companyId, Map<String, String> params, GsonHttpResponseHandler<TalentVO> res) {
        LorrelinHttpClient.getInstance().doGet(COMPANY_PROT + companyId + CLIENT_TALENT_PROT, params, res);
    }

    /**
     * The job id ends the path after the group prefix, e.g. "group/list-groups-by-job/4/".
     * getGroupsByCompany builds its path the same way from a company id.
     */
    public static void getGroupsByJob(int jobId, GsonHttpResponseHandler<List<Group>> res) {
        LorrelinHttpClient.getInstance().doGet(LIST_GROUPS_BY_JOB + jobId + "/", null, res);
    }

    public static void getGroupsByCompany(int companyId, GsonHttpResponseHandler<List<Group>> res) {
        LorrelinHttpClient.getInstance().doGet(LIST_GROUPS_IN_TALENT_POOL + companyId + "/", null, res);
    }

    public static void deleteGroup(int groupId, GsonHttpResponseHandler res) {
        // Deletes by id in the path with no body, e.g. "group/delete-group/6/".
        LorrelinHttpClient.getInstance().doDelete(DELETE_GROUP+groupId+"/",null,res);
    }


    public static void getCompanyAccounts(int companyId, GsonHttpResponseHandler<List<CompanyAccount>> res) {
        // Inserts "/" between the id and ACCOUNT because ACCOUNT has no leading slash. Company 2
        // gives "companies/2/accounts/".
        LorrelinHttpClient.getInstance().doGet(COMPANY_PROT + companyId + "/" + ACCOUNT, null, res);
    }

    public static void getClientCompanies(int companyId, GsonHttpResponseHandler<Company> res) {
        // Calls the doGet overload that takes an extra boolean, passing true. getSubCompanies does
        // the same, while the other company lookups use the three-argument form.
        LorrelinHttpClient.getInstance().doGet(CLIENT_COMPANIES + companyId + "/", null, true, res);
    }

    public static void getClientJobs(Map<String, String> params, GsonHttpResponseHandler<JobVO> res) {
        LorrelinHttpClient.getInstance().doGet(CLIENT_JOBS_PROT, params, res);
    }

    public static void getClientJobDetail(int jobId, Map<String, String> params, GsonHttpResponseHandler<Job> res) {
        LorrelinHttpClient.getInstance().doGet(CLIENT_JOBS_PROT + jobId + "/", params, res);
    }

    public static void createCompanyAccount(Map<String, String> userinfo, GsonHttpResponseHandler<Job> res) {
        LorrelinHttpClient.getInstance().doPost(COMPANY_ACCOUNTS + "/", userinfo, res);
    }

    public static void updateCompanyAccount(int accountId, Map<String, String> userinfo, GsonHttpResponseHandler<Job> res) {
        LorrelinHttpClient.getInstance().doPut(COMPANY_ACCOUNTS + accountId + "/", userinfo, res);
    }

    public static void contactCompany(int companyId, Map<String, String> userinfo, GsonHttpResponseHandler res) {
        LorrelinHttpClient.getInstance().doPost(COMPANY_PROT + companyId + "/" + CONTACT, userinfo, res);
    }

    public static void inviteCompany(int companyId, Map<String, String> userinfo, GsonHttpResponseHandler res) {
        LorrelinHttpClient.getInstance().doPost(COMPANY_PROT + companyId + "/" + INVITE, userinfo, res);
    }

    public static void createCompany(int companyId, Map<String, String> userinfo, GsonHttpResponseHandler res) {
        // Uses PUT on "client/companies/{id}/", the same path that getClientCompanies reads.
        LorrelinHttpClient.getInstance().doPut(CLIENT_COMPANIES + companyId + "/", userinfo, res);
    }

    public static void creatClientJob(Map<String, String> userinfo, GsonHttpResponseHandler res) {
        LorrelinHttpClient.getInstance().doPost(CLIENT_JOBS_PROT, userinfo, res);
    }

    public static void updateClientJob(int jobId, Map<String, String> userinfo, GsonHttpResponseHandler res) {
        LorrelinHttpClient.getInstance().doPut(CLIENT_JOBS_PROT + jobId + "/", userinfo, res);
    }

    public static void updateGeoInfo(Map<String, String> userinfo, GsonHttpResponseHandler res) {
        LorrelinHttpClient.getInstance().doPut(UPDATE_GEO_INFO, userinfo, res);
    }

    public static void getJobStatusCount(int jobId, GsonHttpResponseHandler<List<StatusCount>> res) {
        // Combines three pieces with an explicit "/", e.g. job 12 gives
        // "client-jobs/12/status_count/". The reply is parsed as a list of StatusCount.
        LorrelinHttpClient.getInstance().doGet(CLIENT_JOBS_PROT + jobId + "/" + STATUS_COUNT, null, res);
    }

    public static void getNote(int companyId, Map<String, String> params, GsonHttpResponseHandler<List<Note>> res) {
        // Reads notes with GET on "companies/{id}/notes/". createNote posts to the singular
        // "/note/" path for the same company.
        LorrelinHttpClient.getInstance().doGet(COMPANY_PROT + companyId + NOTES, params, res);
    }

    public static void createNote(int companyId, Map<String, String> params, GsonHttpResponseHandler res) {
        LorrelinHttpClient.getInstance().doPost(COMPANY_PROT + companyId + NOTE, params, res);
    }

    public static void getFollowedCompany(Map<String, String> params, GsonHttpResponseHandler<CompanyVO> res) {
        LorrelinHttpClient.getInstance().doGet(FOLLOWED_COMPANIES, params, res);
    }

    public static void updateFollowedCompany(int companyId, Map<String, String> params, GsonHttpResponseHandler res) {
        // Posts to "companies/{id}/follow/". The caller's params carry whatever the server needs
        // to set or clear the follow.
        LorrelinHttpClient.getInstance().doPost(COMPANY_PROT + companyId + FOLLOW_PROT, params, res);
    }

    public static void getCompanyDetail(int companyId, GsonHttpResponseHandler<Company> res) {
        LorrelinHttpClient.getInstance().doGet(COMPANY_PROT + companyId + "/", null, res);
    }

    public static void updatePrivacySetting(Map<String, String> params, GsonHttpResponseHandler res) {
        LorrelinHttpClient.getInstance().doPut(PRIVACY_SETTING, params, res);
    }

    public static void getPrivacySetting(GsonHttpResponseHandler res) {
        LorrelinHttpClient.getInstance().doGet(PRIVACY_SETTING, null, res);
    }

    public static void getResume(Map<String, String> params, GsonHttpResponseHandler<Resume> res) {
        LorrelinHttpClient.getInstance().doGet(RESUME_PRO, params, res);
    }

    public static void changeAccountStatus(int accountId, Map<String, String> params, GsonHttpResponseHandler res) {
        // Sends the caller's status fields with PUT to
        // "company-accounts/{accountId}/change_status/".
        LorrelinHttpClient.getInstance().doPut(COMPANY_ACCOUNTS + accountId + CHANGE_STATUS, params, res);
    }

    public static void getCompanyRoles(int companyId, GsonHttpResponseHandler res) {
        // Uses the two-argument doGet with no parameter map.
        LorrelinHttpClient.getInstance().doGet(COMPANY_PROT + companyId + ROLES, res);
    }

    public static void deleteCandidateFromGroup(Map<String, String> params, GsonHttpResponseHandler res) {
        // The group membership calls each take a caller-built map. Removal goes through doDelete
        // with that map, adding and creating use POST, and moving uses PUT.
        LorrelinHttpClient.getInstance().doDelete(DELETE_CANDIDATE_FROM_GROUP, params, res);

    }

    public static void addCandidateToGroup(Map<String, String> params, GsonHttpResponseHandler res) {
        LorrelinHttpClient.getInstance().doPost(ADDCANDIDATE_TO_GROUP, params, res);

    }

    public static void createGroup(Map<String, String> params, GsonHttpResponseHandler res) {
        LorrelinHttpClient.getInstance().doPost(CREATE_GROUP, params, res);

    }

    public static void moveCandidateOnGroup(Map<String, String> params, GsonHttpResponseHandler res) {
        LorrelinHttpClient.getInstance().doPut(MOVE_CANDIDATE_ON_GROUP, params, res);

    }

    public static void getSubCompanies(int companyId, GsonHttpResponseHandler<List<Company>> res) {
        LorrelinHttpClient.getInstance().doGet(COMPANY_PROT + companyId + SUBCOMPANIES, null, true, res);

    }

    public static void hrRegister(Map<String, String> params, GsonHttpResponseHandler res) {
        LorrelinHttpClient.getInstance().doPost(REGISTER_HR, params, res);
    }


    public static void changeStatus(int jobId, Map<String, String> params, GsonHttpResponseHandler res) {
        // Sends applicant status changes with PUT to "client-jobs/{jobId}/applicant_status/".
        LorrelinHttpClient.getInstance().doPut(CLIENT_JOBS_PROT + jobId + APPLICANT_STATUS, params, res);
    }

    public static void getQRData(int jobId, GsonHttpResponseHandler<String> res) {
        // The handler is typed String, so the QR payload reaches the caller as plain text, not as
        // a model object.
        LorrelinHttpClient.getInstance().doGet(JOBS_PROT + jobId + QRCODE, res);
    }

    public static void getCBDRegions(int cityId, GsonHttpResponseHandler<List<CBDRegion>>res) {
        // Fills the %d in FETCH_CBD_REGION with the city id, so city 21 gives
        // "trading-areas/cities/21/regions/". The reply is parsed as a list of CBDRegion.
        LorrelinHttpClient.getInstance().doGet(String.format(FETCH_CBD_REGION, cityId), res);
    }

    public static void getJobQuestions(int jobId, GsonHttpResponseHandler<List<JobQuestion>> res) {
        // Job 5 gives "job-questions/5", with no trailing slash because the template has none.
        LorrelinHttpClient.getInstance().doGet(String.format(FETCH_JOB_QUESTIONS, jobId), res);
    }

    public static void searchApplicants(int jobId, Map<String, String> params, GsonHttpResponseHandler<TalentVO> res) {
        // Formats the applicant path for the job and sends the caller's search filters as
        // parameters.
        LorrelinHttpClient.getInstance().doGet(String.format(FETCH_SEARCH_APPLICANTS, jobId), params, res);
    }

    public static void getNotificationList(Map<String, String> params, GsonHttpResponseHandler<NotificationVO> res) {
        LorrelinHttpClient.getInstance().doGet(NOTIFICATION_LIST, params, res);
    }

    public static void getNotificationDetail(long id, GsonHttpResponseHandler<NotificationDetailVO> res) {
        // Uses POST with no fields even though it reads data. The id is a long, so it is appended
        // as its full decimal value.
        LorrelinHttpClient.getInstance().doPost(NOTIFICATION_DETAIL + "/" + id, res);
    }

    public static void getNotificationStatus(GsonHttpResponseHandler<NOtificationStatusVO> res) {
        LorrelinHttpClient.getInstance().doGet(NOTIFICATION_STATUS, res);
    }

    public static void getUnReadNotification(GsonHttpResponseHandler<UnReadNotificationVO> res) {
        // Also POSTs with no fields, to "notification/latest".
        LorrelinHttpClient.getInstance().doPost(NOTIFICATION_UNREAD, res);
    }

    public static void getJobList(GsonHttpResponseHandler<JobNameVO> res) {
        // This overload takes only a handler and fetches "job-name-list" into JobNameVO, a
        // different endpoint from the other two getJobList methods.
        LorrelinHttpClient.getInstance().doGet(JOB_NAME_LIST, res);
    }

    public static void getResumeShareLink(Map<String, String> params, GsonHttpResponseHandler<ResumeShareLink> res){
        LorrelinHttpClient.getInstance().doGet(GET_RESUME_SHARE_LINK, params, res);
    }

    public static void checkPermission(int companyId, GsonHttpResponseHandler<PermissionResultVO> res) {
        // A raw Map is used, but every value put in is a String. type is always "assessments", and
        // the company id becomes text through concatenation with "", so 8 becomes "8".
        Map params = new HashMap();
        params.put("type", "assessments");
        params.put("company_id", "" + companyId);
        LorrelinHttpClient.getInstance().doGet(PERMISSION_CHECK, params, res);
    }

    public static void versionCheck(GsonHttpResponseHandler<VersionCheckVO> res) {
        Map<String, String> params = new HashMap<String, String>();
        // Reads this app's own versionName from the PackageManager and sends it as APP_VERSION.
        PackageManager manager = LorrelinApplication.getContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(LorrelinApplication.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, the method returns before any request is made, so the
            // handler is never called.
            return ;
        }
        params.put("APP_VERSION", info.versionName);
        LorrelinHttpClient.getInstance().doGet(VERSION_CHECK, params, res);
    }

    public static void getDemo(Map<String,String> params, GsonHttpResponseHandler<String> res){
        LorrelinHttpClient.getInstance().doPost(GET_DEMO,params, res);
    }

    public static void checkSsoEmail(String emailAddress,GsonHttpResponseHandler<SsoVO> res){
        // This call uses the key "email", whereas login and forgotPassword use "email_address".
        Map<String,String> params = new HashMap<String, String>();
        params.put("email",emailAddress);
        LorrelinHttpClient.getInstance().doGet(CHECK_SSO_EMAIL,params,res);
    }

    /**
     * candidateList must be comma-separated ids without brackets, because the method adds them:
     * "12,15" is sent as "[12,15]". Page number and size are turned into decimal strings, and
     * keyWord is passed through as given.
     */
    public static void getTargetJobListForCopy(String candidateList,int pageNumber,int pageSize,String keyWord,GsonHttpResponseHandler res) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("candidate_list","["+candidateList+"]");
        params.put("page_number",String.valueOf(pageNumber));
        params.put("page_size",String.valueOf(pageSize));
        params.put("keyword",keyWord);
        LorrelinHttpClient.getInstance().doPost(GET_TARGET_JOB_LIST_FOR_COPY,params,res);
    }

    /**
     * The first argument is sent as current_job_id. Both lists are wrapped
     * in brackets, so pass comma-separated ids without them, e.g. "3,8" becomes "[3,8]".
     */
    public static void applyJobForCopy(String currentJobId,String targetJobList,String candidateList,GsonHttpResponseHandler res) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("current_job_id",currentJobId);
        params.put("target_job_ids", "["+targetJobList+"]");
        params.put("candidate_ids", "["+candidateList+"]");
        LorrelinHttpClient.getInstance().doPost(APPLY_JOB_FOR_COPY,params,res);
    }

    public static void getRootCompanyId(GsonHttpResponseHandler res) {
        LorrelinHttpClient.getInstance().doGet(GET_ROOT_COMPANY_ID,res);
    }

    public static void getInterviewRateAddress(String candidateId, String jobId, GsonHttpResponseHandler res) {
        // Both ids are already Strings here and are sent unchanged as candidate_id and job_id.
        Map<String,String> params = new HashMap<String, String>();
        params.put("candidate_id",candidateId);
        params.put("job_id",jobId);
        LorrelinHttpClient.getInstance().doGet(GET_INTERVIEW_RATE_ADDRESS,params,res);
    }

    public static void getSubHrAccountList(int pageNumber,int pageSize,String keyword, GsonHttpResponseHandler res){
        // Paging values are converted to strings, so page 1 of size 20 sends page_number "1" and
        // page_size "20" along with the keyword.
        Map<String,String> params = new HashMap<String, String>();
        params.put("page_number",String.valueOf(pageNumber));
        params.put("page_size",String.valueOf(pageSize));
        params.put("keyword",keyword);
        LorrelinHttpClient.getInstance().doGet(Get_SUB_HR_ACCOUNT_LIST,params,res);
    }

    public static void getTargetJobListForShareCandidate(String candidateList,String hrId,int pageNumber,int pageSize,String keyword, GsonHttpResponseHandler res) {
        // Wraps the candidate list in brackets like getTargetJobListForCopy and adds hr_id. This
        // variant uses GET, where the copy variant uses POST.
        Map<String, String> params = new HashMap<String, String>();
        params.put("candidate_list","["+candidateList+"]");
        params.put("hr_id",hrId);
        params.put("page_number",String.valueOf(pageNumber));
        params.put("page_size",String.valueOf(pageSize));
        params.put("keyword",keyword);
        LorrelinHttpClient.getInstance().doGet(GET_TARGET_JOB_LIST_FOR_SHARE_CANDIDATE, params, res);
    }

    public static void applyJobForShareCandidate(String currentJobId,String targetJobList,String candidateList,int TargetId,GsonHttpResponseHandler res) {
        // Same fields as applyJobForCopy plus target_hr_id, made from the int by concatenation, so
        // 31 becomes "31". Both lists must again come without brackets.
        Map<String, String> params = new HashMap<String, String>();
        params.put("current_job_id",currentJobId);
        params.put("target_job_ids", "["+targetJobList+"]");
        params.put("candidate_ids", "["+candidateList+"]");
        params.put("target_hr_id",TargetId+"");
        LorrelinHttpClient.getInstance().doPost(APPLY_JOB_FOR_SHARE_CANDIDATE,params,res);
    }

    public static void checkCurrentPermission(GsonHttpResponseHandler res){
        LorrelinHttpClient.getInstance().doGet(CHECK_PERMISSION,res);
    }

    public static void getStatusCauseList(int jobId,String status_key,GsonHttpResponseHandler res){
        // Requests "client-jobs/{jobId}/status_cause_list/" with status_key as the only parameter.
        Map<String,String> params = new HashMap<String, String>();
        params.put("status_key",status_key);
        LorrelinHttpClient.getInstance().doGet(CLIENT_JOBS_PROT + jobId + GET_STATUS_CAUSE_LIST,params,res);
    }

    public static void getTimeZone(String lang,GsonHttpResponseHandler<TimeZoneVo> res){
        // Sends the caller's lang value as the only parameter and parses the reply into
        // TimeZoneVo.
        Map<String,String> params = new HashMap<String, String>();
        params.put("lang",lang);
        LorrelinHttpClient.getInstance().doGet(GET_TIMEZONE, params, res);
    }

    public static void getJobLocation(String jobId,GsonHttpResponseHandler<JobLocationVo> res){
        // The job id is a String here and goes into the query as job_id, not into the path.
        Map<String,String> params = new HashMap<String, String>();
        params.put("job_id",jobId);
        LorrelinHttpClient.getInstance().doGet(GET_JOB_LOCATIONS, params, res);
    }

    public static void getHMsList(String jobId,GsonHttpResponseHandler<HireManagerVo>res){
        // Also keys on job_id, sent to "get-hm-list/", with the reply parsed into HireManagerVo.
        Map<String,String> params = new HashMap<String, String>();
        params.put("job_id",jobId);
        LorrelinHttpClient.getInstance().doGet(GET_HM_LIST,params,res);
    }




    /**
     * The interview calls pass caller-built maps unchanged, so the caller supplies every field.
     * Scheduling, cancelling, editing and resending the rating link use POST; listing and detail
     * use GET.
     */
    public static void scheduleInterview(Map<String,String> queryParams,GsonHttpResponseHandler res){
        LorrelinHttpClient.getInstance().doPost(SCHEDULE_INTERVIEW,queryParams,res);
    }

    public static void getInterviews(Map<String,String>queryParams, GsonHttpResponseHandler<InterviewVO> res){
        LorrelinHttpClient.getInstance().doGet(GET_INTERVIEWS, queryParams, res);
    }

    public static void cancelInterview(Map<String,String>queryParams,GsonHttpResponseHandler res){
        LorrelinHttpClient.getInstance().doPost(CANCEL_INTERVIEW, queryParams, res);
    }

    public static void sendAnotherInterviewRatingLink(Map<String,String>queryParams,GsonHttpResponseHandler res){
        LorrelinHttpClient.getInstance().doPost(SEND_ANOTHER_INTERVIEW_RATING_LINK, queryParams, res);
    }

    public static void getInterviewDetail(Map<String,String>queryParams,GsonHttpResponseHandler<InterviewDetailVO> res){
        LorrelinHttpClient.getInstance().doGet(GET_INTERVIEW_DETAIL, queryParams, res);
    }

    public static void editInterview(Map<String,String>queryParams,GsonHttpResponseHandler res){
        LorrelinHttpClient.getInstance().doPost(EDIT_INTERVIEW, queryParams, res);
    }


}
