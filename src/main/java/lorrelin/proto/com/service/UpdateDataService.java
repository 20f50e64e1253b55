/*
 * Keeps the app's meta lists current in the application store: locations and cities, majors,
 * schools, industries, job families, job industries, salaries and work times. On creation it first
 * fills any list missing from the store with JSON from bundled asset files. It then sends the
 * stored meta status to the server, and for each key the reply flags as expired with 1 it requests
 * that list through a matching handler. Each successful handler saves the server's query time in
 * shared preferences, saves the list, raises the static progress counter and notifies the static
 * listener. count holds how many fetches were started, so progress measured against count shows
 * how far the update has got.
 */
package lorrelin.proto.com.service;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.City;
import lorrelin.proto.com.model.Industry;
import lorrelin.proto.com.model.JobFamily;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.model.Major;
import lorrelin.proto.com.model.MetaStatus;
import lorrelin.proto.com.model.School;
import lorrelin.proto.com.model.VO.CityVO;
import lorrelin.proto.com.model.VO.IndustryVO;
import lorrelin.proto.com.model.VO.JobFamilyVO;
import lorrelin.proto.com.model.VO.JobIndustryVO;
import lorrelin.proto.com.model.VO.JobWorktimeVO;
import lorrelin.proto.com.model.VO.LocationVO;
import lorrelin.proto.com.model.VO.MajorVO;
import lorrelin.proto.com.model.VO.SalaryVO;
import lorrelin.proto.com.model.VO.SchoolVO;
import lorrelin.proto.com.utils.SharedPreferencesHelper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class UpdateDataService extends Service {

    /**
     * Equals the fully qualified name of this class.
     */
    public static final String ACTION = "lorrelin.proto.com.service.UpdateDataService";

    /**
     * Set by requestAllMeta and read by every success handler when it saves a query time; being
     * static, the context from the most recent call is the one all handlers use.
     */
    private static Context context;
    /**
     * A single static slot, shared by all service instances: setting a new listener replaces the
     * old one, and with null, progress goes unreported.
     */
    private static OnProgressListener onProgressListener;

    /**
     * Number of list fetches that have succeeded; only success handlers raise it, so a failed
     * fetch is never counted. Nothing in this class resets it, so a later run continues from the
     * previous total.
     */
    private static int progress;
    /**
     * Number of list fetches started by requestAllMeta, one per expired key; a listener can
     * compare progress with it, e.g. 3 fetches started and 2 succeeded gives progress 2 against
     * count 3. Like progress, it is never reset here.
     */
    public static int count;

    /**
     * Saves salaries in the order the server sent them, without sorting, and stamps their query
     * time.
     */
    private GsonHttpResponseHandler<SalaryVO> getSalaryHandler = new GsonHttpResponseHandler<SalaryVO>(SalaryVO.class) {
        @Override
        public void onSuccess(int statusCode, Header[] headers, HttpResponse<SalaryVO> response) {
            super.onSuccess(statusCode, headers, response);
            // response.data is read without a null check, so a success reply must carry a data
            // body.
            long querytime = response.data.querytime;
            SharedPreferencesHelper.saveSalaryTime(context, querytime);
            LorrelinApplication.save("KEY_META_SALARY", response.data.salaries);
            // progress is raised only after the list is saved, so a listener notified here can
            // already read the new list.
            progress++;
            if (UpdateDataService.onProgressListener !=null) {
                UpdateDataService.onProgressListener.onProgress(progress);
            }
        }

        // Failure is left to the base handler; progress is not raised, so for this run progress
        // stays below count.
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<SalaryVO> errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }
    };


    /**
     * Saves job industries unsorted under KEY_META_JOB_INDUSTRY, the same key that
     * checkAndLoadLocalData fills from meta_job_industry.txt.
     */
    private GsonHttpResponseHandler<JobIndustryVO> getJobIndustryHandler = new GsonHttpResponseHandler<JobIndustryVO>(JobIndustryVO.class) {
        @Override
        public void onSuccess(int statusCode, Header[] headers, HttpResponse<JobIndustryVO> response) {
            super.onSuccess(statusCode, headers, response);
            long querytime = response.data.querytime;
            SharedPreferencesHelper.saveJobIndustryTime(context, querytime);
            LorrelinApplication.save("KEY_META_JOB_INDUSTRY", response.data.industries);
            progress++;
            if (UpdateDataService.onProgressListener !=null) {
                UpdateDataService.onProgressListener.onProgress(progress);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<JobIndustryVO> errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }
    };

    /**
     * Saves work times in server order and stamps their query time, like the salary handler.
     */
    private GsonHttpResponseHandler<JobWorktimeVO> getWorkTimeHandler = new GsonHttpResponseHandler<JobWorktimeVO>(JobWorktimeVO.class) {
        @Override
        public void onSuccess(int statusCode, Header[] headers, HttpResponse<JobWorktimeVO> response) {
            super.onSuccess(statusCode, headers, response);
            long querytime = response.data.querytime;
            SharedPreferencesHelper.saveWotkTimeTime(context, querytime);
            LorrelinApplication.save("KEY_META_WORKTIME", response.data.worktimes);
            progress++;
            if (UpdateDataService.onProgressListener != null) {
                UpdateDataService.onProgressListener.onProgress(progress);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<JobWorktimeVO> errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }
    };

    private GsonHttpResponseHandler<MajorVO> getMajorHandler = new GsonHttpResponseHandler<MajorVO>(MajorVO.class) {
        @Override
        public void onSuccess(int statusCode, Header[] headers, HttpResponse<MajorVO> response) {
            super.onSuccess(statusCode, headers, response);
            long querytime = response.data.querytime;
            SharedPreferencesHelper.saveMajorTime(context, querytime);
            ArrayList<Major> majorVOs = response.data.majors;
            // Sorts in place by text with String.compareTo, which compares UTF-16 code units and
            // is case-sensitive: "Zoology" sorts before "art" because 'Z' (90) is below 'a' (97).
            // A null text throws NullPointerException during the sort.
            Collections.sort(majorVOs, new Comparator<Major>() {
                @Override
                public int compare(Major lhs, Major rhs) {
                    return lhs.text.compareTo(rhs.text);
                }
            });
            // The sorted list is what gets stored, so readers of KEY_META_MAJOR get majors in text
            // order.
            LorrelinApplication.save("KEY_META_MAJOR", majorVOs);
            progress++;
            if (UpdateDataService.onProgressListener != null) {
                UpdateDataService.onProgressListener.onProgress(progress);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<MajorVO> errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }
    };

    /**
     * Writes KEY_META_CITY from the server's city list sorted by name; the location handler and
     * the local loader also write this key, so whichever saves last wins.
     */
    private GsonHttpResponseHandler<CityVO> getCitiesHandler = new GsonHttpResponseHandler<CityVO>(CityVO.class) {
        @Override
        public void onSuccess(int statusCode, Header[] headers, HttpResponse<CityVO> response) {
            super.onSuccess(statusCode, headers, response);

            long querytime = response.data.querytime;
            SharedPreferencesHelper.saveCitiesTime(context, querytime);
            ArrayList<City> cityVOs = response.data.locations;
            Collections.sort(cityVOs, new Comparator<City>() {
                @Override
                public int compare(City lhs, City rhs) {
                    return lhs.name.compareTo(rhs.name);
                }
            });
            LorrelinApplication.save("KEY_META_CITY", cityVOs);
            progress++;
            if (UpdateDataService.onProgressListener != null) {
                UpdateDataService.onProgressListener.onProgress(progress);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<CityVO> errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }
    };

    /**
     * Saves the whole location tree and also derives the flat city list from it, so a single
     * location fetch refreshes both keys.
     */
    private GsonHttpResponseHandler<LocationVO> getLocationHandler = new GsonHttpResponseHandler<LocationVO>(LocationVO.class) {
        @Override
        public void onSuccess(int statusCode, Header[] headers, HttpResponse<LocationVO> response) {
            super.onSuccess(statusCode, headers, response);

            long querytime = response.data.querytime;
            SharedPreferencesHelper.saveLocationTime(context, querytime);
            // The tree is sorted by top-level text before it is saved, so the cities flattened
            // below come grouped in that sorted order of their top-level regions.
            ArrayList<Location> locations = response.data.locations;
            Collections.sort(locations, new Comparator<Location>() {
                @Override
                public int compare(Location lhs, Location rhs) {
                    return lhs.text.compareTo(rhs.text);
                }
            });
            LorrelinApplication.save("KEY_META_LOCATION", locations);
            // Flatten the children of the selected top-level regions into a city list
            ArrayList<City> cities = new ArrayList<>();
            for (Location location : locations) {
                // Only top-level entries with id 9699, 9700, 9701 or 1 contribute; every other
                // entry is kept in KEY_META_LOCATION but adds no cities.
                if (location.id == 9699 || location.id == 9700 || location.id == 9701 || location.id == 1) {
                    // Flattens two levels depth first: each child becomes a city with parent 0,
                    // followed by its own children with parent set to that child's id. E.g. child
                    // 10 with children 11 and 12 gives [10 (parent 0), 11 (parent 10), 12 (parent
                    // 10)]. Levels deeper than that are dropped, and a null children list throws
                    // NullPointerException.
                    for (Location location2 : location.children) {
                        City cityVO = new City();
                        cityVO.id = location2.id;
                        cityVO.name = location2.text;
                        cityVO.cn_name = location2.cn_text;
                        // pinyin_name gets the same text as name, not a separate value.
                        cityVO.pinyin_name = location2.text;
                        cityVO.parent = 0;
                        cities.add(cityVO);
                        for (Location location3 : location2.children) {
                            City city1 = new City();
                            city1.id = location3.id;
                            city1.name = location3.text;
                            city1.cn_name = location3.cn_text;
                            city1.pinyin_name = location3.text;
                            city1.parent = location2.id;
                            cities.add(city1);
                        }
                    }
                }
            }
            // Replaces KEY_META_CITY as a whole, including any list the city handler stored.
            LorrelinApplication.save("KEY_META_CITY", cities);
            progress++;
            if (UpdateDataService.onProgressListener != null) {
                UpdateDataService.onProgressListener.onProgress(progress);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<LocationVO> errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }
    };

    /**
     * Saves industries sorted by text with the same case-sensitive comparison as majors.
     */
    private GsonHttpResponseHandler<IndustryVO> getIndustryHandler = new GsonHttpResponseHandler<IndustryVO>(IndustryVO.class) {
        @Override
        public void onSuccess(int statusCode, Header[] headers, HttpResponse<IndustryVO> response) {
            super.onSuccess(statusCode, headers, response);

            long querytime = response.data.querytime;
            SharedPreferencesHelper.saveIndustryTime(context, querytime);
            ArrayList<Industry> industryVOs = response.data.industries;
            Collections.sort(industryVOs, new Comparator<Industry>() {
                @Override
                public int compare(Industry lhs, Industry rhs) {
                    return lhs.text.compareTo(rhs.text);
                }
            });
            LorrelinApplication.save("KEY_META_INDUSTRY", industryVOs);
            progress++;
            if (UpdateDataService.onProgressListener != null) {
                UpdateDataService.onProgressListener.onProgress(progress);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<IndustryVO> errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }
    };

    /**
     * Saves job families sorted by text, then records the step in progress.
     */
    private GsonHttpResponseHandler<JobFamilyVO> getJobFamilyHandler = new GsonHttpResponseHandler<JobFamilyVO>(JobFamilyVO.class) {
        @Override
        public void onSuccess(int statusCode, Header[] headers, HttpResponse<JobFamilyVO> response) {
            super.onSuccess(statusCode, headers, response);

            long querytime = response.data.querytime;
            SharedPreferencesHelper.saveJobfamilyTime(context, querytime);
            ArrayList<JobFamily> jobFamilyVOs = response.data.jobfamilies;
            Collections.sort(jobFamilyVOs, new Comparator<JobFamily>() {
                @Override
                public int compare(JobFamily lhs, JobFamily rhs) {
                    return lhs.text.compareTo(rhs.text);
                }
            });
            LorrelinApplication.save("KEY_META_JOBFAMILY", jobFamilyVOs);
            progress++;
            if (UpdateDataService.onProgressListener != null) {
                UpdateDataService.onProgressListener.onProgress(progress);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<JobFamilyVO> errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }
    };

    /**
     * Saves schools sorted by text; a null text on any school would stop the sort with an
     * exception.
     */
    private GsonHttpResponseHandler<SchoolVO> getSchoolHandler = new GsonHttpResponseHandler<SchoolVO>(SchoolVO.class) {
        @Override
        public void onSuccess(int statusCode, Header[] headers, HttpResponse<SchoolVO> response) {
            super.onSuccess(statusCode, headers, response);

            long querytime = response.data.querytime;
            SharedPreferencesHelper.saveSchoolTime(context, querytime);
            ArrayList<School> schoolVOs = response.data.schools;
            Collections.sort(schoolVOs, new Comparator<School>() {
                @Override
                public int compare(School lhs, School rhs) {
                    return lhs.text.compareTo(rhs.text);
                }
            });
            LorrelinApplication.save("KEY_META_SCHOOL", schoolVOs);
            progress++;
            if (UpdateDataService.onProgressListener != null) {
                UpdateDataService.onProgressListener.onProgress(progress);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<SchoolVO> errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder whose getService hands back this instance, so a bound
        // client can call requestAllMeta again.
        return new UpdateDataBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context, not the service itself, becomes the static context that the
        // handlers use.
        requestAllMeta(getApplicationContext());
    }

    /**
     * Static, so it can be set before the service exists; the listener then receives the progress
     * reports of every later run.
     */
    public static void setOnProgressListener(OnProgressListener listener) {
        UpdateDataService.onProgressListener = listener;
    }

    public class UpdateDataBinder extends Binder {
        public UpdateDataService getService() {
            return UpdateDataService.this;
        }
    }

    /**
     * Order matters: context is set first because the handlers read it, and local data is loaded
     * before the network call, so each list has a value even if the request fails.
     */
    public void requestAllMeta(Context context) {
        UpdateDataService.context = context;
        checkAndLoadLocalData();
        HashMap<String, String> map = SharedPreferencesHelper.getMetaStatus(UpdateDataService.context);
        // TypeToken captures List<MetaStatus> so Gson can build the generic list, which a plain
        // class literal cannot express.
        Type type = new TypeToken<List<MetaStatus>>() {
        }.getType();
        // The stored status map is passed to getMetaStatus; the reply is a list of MetaStatus
        // entries, each with one key and one expired flag.
        LorrelinConnectionMananger.getMetaStatus(map, new GsonHttpResponseHandler<List<MetaStatus>>(type) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, HttpResponse<List<MetaStatus>> response) {
                super.onSuccess(statusCode, headers, response);
                // Indexes the reply by key; if a key appears twice, the later entry's flag wins.
                HashMap<String, Integer> map = new HashMap<>();
                for (int i = 0; i < response.data.size(); i++) {
                    map.put(response.data.get(i).key, response.data.get(i).expired);
                }

                // containsKey guards the unboxing of get, which would throw on a missing key. Only
                // a flag of exactly 1 starts a fetch; 0 or any other value leaves the stored list
                // as it is. count is raised before each request, so it already includes that fetch
                // when the handler runs.
                if (map.containsKey("location") && map.get("location") == 0x1) {
                    count++;
                    LorrelinConnectionMananger.getLocations(getLocationHandler);
                }
                if (map.containsKey("major") && map.get("major") == 0x1) {
                    count++;
                    LorrelinConnectionMananger.getMajor(getMajorHandler);
                }
                if (map.containsKey("school") && map.get("school") == 0x1) {
                    count++;
                    LorrelinConnectionMananger.getSchool(getSchoolHandler);
                }
                if (map.containsKey("industry") && map.get("industry") == 0x1) {
                    count++;
                    LorrelinConnectionMananger.getIndustry(getIndustryHandler);
                }
                if (map.containsKey("salary") && map.get("salary") == 0x1) {
                    count++;
                    LorrelinConnectionMananger.getSalary(getSalaryHandler);
                }
                if (map.containsKey("worktime") && map.get("worktime") == 0x1) {
                    count++;
                    LorrelinConnectionMananger.getWorkTime(getWorkTimeHandler);
                }

                // Keys are handled independently: each expired key starts its own request, e.g.
                // location and school both at 1 raise count by 2.
                if (map.containsKey("jobindustry") && map.get("jobindustry") == 0x1) {
                    count++;
                    LorrelinConnectionMananger.getJobIndustry(getJobIndustryHandler);
                }
                if (map.containsKey("jobfamily") && map.get("jobfamily") == 0x1) {
                    count++;
                    LorrelinConnectionMananger.getJobFamily(getJobFamilyHandler);
                }

                // Reports once, after all requests are issued, so the listener gets the current
                // progress while count already reflects this run.
                if (UpdateDataService.onProgressListener != null) {
                    UpdateDataService.onProgressListener.onProgress(progress);
                }
            }

            // Only a failure that carries an error body shows its message in a short toast. count
            // is unchanged and no list is fetched, so the locally loaded data stays in place.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<List<MetaStatus>> errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (errorResponse != null) {
                    Toast.makeText(LorrelinApplication.getContext(), errorResponse.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Fill any missing meta data from the bundled asset files
    private void checkAndLoadLocalData() {
        // Presence is tested with getObject(...) == null, so a key that already holds data, even
        // an empty list, is left untouched.
        if (LorrelinApplication.getObject("KEY_META_INDUSTRY") == null) {
            AssetManager assetManager = LorrelinApplication.getContext().getResources().getAssets();
            InputStream industryIns = null;
            // The named asset must exist: an IOException is only printed, and readTextFile needs a
            // non-null stream.
            try {
                industryIns = assetManager.open("meta_industry.txt");
            } catch (IOException e) {
                e.printStackTrace();
            }
            String json = readTextFile(industryIns);
            // The asset has the same wrapper shape as a server reply; the built type is
            // HttpResponse with IndustryVO as its argument, so Gson fills data with the industry
            // list.
            java.lang.reflect.Type exchangeType = GsonHttpResponseHandler.type(HttpResponse.class,
                    new TypeToken<IndustryVO>() {
                    }.getType());
            HttpResponse<IndustryVO> exchangeResponse = new Gson().fromJson(json, exchangeType);
            // Unlike the network path, asset lists are saved in file order, not sorted.
            LorrelinApplication.save("KEY_META_INDUSTRY", exchangeResponse.data.industries);
        }
        if (LorrelinApplication.getObject("KEY_META_JOBFAMILY") == null) {
            AssetManager assetManager2 = LorrelinApplication.getContext().getResources().getAssets();
            InputStream jobFamilyIns = null;
            try {
                jobFamilyIns = assetManager2.open("meta_jobfamily.txt");
            } catch (IOException e) {
                e.printStackTrace();
            }
            String jobFamilyJson = readTextFile(jobFamilyIns);
            java.lang.reflect.Type jobFamilyType = GsonHttpResponseHandler.type(HttpResponse.class,
                    new TypeToken<JobFamilyVO>() {
                    }.getType());
            HttpResponse<JobFamilyVO> jobFamilyResponse = new Gson().fromJson(jobFamilyJson, jobFamilyType);
            LorrelinApplication.save("KEY_META_JOBFAMILY", jobFamilyResponse.data.jobfamilies);
        }
        if (LorrelinApplication.getObject("KEY_META_LOCATION") == null) {
            AssetManager assetManager3 = LorrelinApplication.getContext().getResources().getAssets();
            InputStream locationIns = null;
            try {
                locationIns = assetManager3.open("meta_locations.txt");
            } catch (IOException e) {
                e.printStackTrace();
            }
            String exchangeJson = readTextFile(locationIns);
            java.lang.reflect.Type exchangeType = GsonHttpResponseHandler.type(HttpResponse.class,
                    new TypeToken<LocationVO>() {
                    }.getType());
            HttpResponse<LocationVO> exchangeResponse = new Gson().fromJson(exchangeJson, exchangeType);
            ArrayList<Location> locations = exchangeResponse.data.locations;
            // KEY_META_CITY is rebuilt here from the same four top-level ids and the same
            // two-level flattening as the location handler. The locations are not sorted first, so
            // the cities follow the file's order, and any stored city list is overwritten even
            // when KEY_META_CITY was already present.
            LorrelinApplication.save("KEY_META_LOCATION", locations);
            // Flatten the children of the selected top-level regions into a city list
            ArrayList<City> cities = new ArrayList<>();
            for (Location location : locations) {
                if (location.id == 9699 || location.id == 9700 || location.id == 9701
                        || location.id == 1) {
                    for (Location location2 : location.children) {
                        City cityVO = new City();
                        cityVO.id = location2.id;
                        cityVO.name = location2.text;
                        cityVO.cn_name = location2.cn_text;
                        cityVO.pinyin_name = location2.text;
                        cityVO.parent = 0;
                        cities.add(cityVO);
                        for (Location location3 : location2.children) {
                            City city1 = new City();
                            city1.id = location3.id;
                            city1.name = location3.text;
                            city1.cn_name = location3.cn_text;
                            city1.pinyin_name = location3.text;
                            city1.parent = location2.id;
                            cities.add(city1);
                        }
                    }
                }
            }
            LorrelinApplication.save("KEY_META_CITY", cities);


        }
        if (LorrelinApplication.getObject("KEY_META_MAJOR") == null) {
            AssetManager assetManager4 = LorrelinApplication.getContext().getResources().getAssets();
            InputStream majorIns = null;
            try {
                majorIns = assetManager4.open("meta_major.txt");
            } catch (IOException e) {
                e.printStackTrace();
            }
            String majorJson = readTextFile(majorIns);
            java.lang.reflect.Type majorType = GsonHttpResponseHandler.type(HttpResponse.class,
                    new TypeToken<MajorVO>() {
                    }.getType());
            HttpResponse<MajorVO> majorResponse = new Gson().fromJson(majorJson, majorType);
            // Majors from the asset are stored unsorted, unlike the list the major handler saves.
            LorrelinApplication.save("KEY_META_MAJOR", majorResponse.data.majors);
        }
        if (LorrelinApplication.getObject("KEY_META_SCHOOL") == null) {
            AssetManager assetManager4 = LorrelinApplication.getContext().getResources().getAssets();
            InputStream schoolIns = null;
            try {
                schoolIns = assetManager4.open("meta_school.txt");
            } catch (IOException e) {
                e.printStackTrace();
            }
            String schoolJson = readTextFile(schoolIns);
            java.lang.reflect.Type schoolType = GsonHttpResponseHandler.type(HttpResponse.class,
                    new TypeToken<SchoolVO>() {
                    }.getType());
            HttpResponse<SchoolVO> schoolResponse = new Gson().fromJson(schoolJson, schoolType);
            // Schools from the asset are stored in file order under the same key the school
            // handler writes.
            LorrelinApplication.save("KEY_META_SCHOOL", schoolResponse.data.schools);
        }

        if (LorrelinApplication.getObject("KEY_META_JOB_INDUSTRY") == null) {
            AssetManager assetManager4 = LorrelinApplication.getContext().getResources().getAssets();
            InputStream jobindustryIns = null;
            try {
                jobindustryIns = assetManager4.open("meta_job_industry.txt");
            } catch (IOException e) {
                e.printStackTrace();
            }
            String jobIndustryjson = readTextFile(jobindustryIns);
            java.lang.reflect.Type jobindustryType = GsonHttpResponseHandler.type(HttpResponse.class,
                    new TypeToken<JobIndustryVO>() {
                    }.getType());

            Gson gson = new Gson();
            HttpResponse<JobIndustryVO> jobIndustryResponse = gson.fromJson(jobIndustryjson, jobindustryType);
            // Fills KEY_META_JOB_INDUSTRY, the key the job industry handler later overwrites with
            // server data.
            LorrelinApplication.save("KEY_META_JOB_INDUSTRY", jobIndustryResponse.data.industries);
        }

    }

    /**
     * Copies the whole stream into memory in 1024-byte chunks, then decodes it with the platform
     * default charset; a 2500-byte file takes reads of 1024, 1024 and 452 bytes before read
     * returns -1.
     */
    private String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException, the bytes read so far are still decoded and returned, so a partial
        // read gives partial JSON to Gson.
        return outputStream.toString();
    }


}
