/*
 * Application-wide holder that sets up toasts, the image loader, analytics and lifecycle callbacks
 * at process start, and offers static helpers the activities share. save and getObject form a
 * two-level key store: a static in-memory map in front of Java-serialized files in the app cache
 * directory, one file per key, so values outlive the process. The company and version-check
 * helpers write into that store or read the public versionCheckVO field. exit stops the sync
 * service started by syncMeta before killing the process. The static helpers read instance, so
 * they rely on onCreate having run first.
 */
package lorrelin.proto.com;

import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Company;
import lorrelin.proto.com.model.VO.VersionCheckVO;
import lorrelin.proto.com.service.UpdateDataService;
import lorrelin.proto.com.utils.AuthImageDownloader;
import lorrelin.proto.com.utils.ImageLoaderCacheSize;
import lorrelin.proto.com.utils.ToastUtil;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.briralix.analytics.AeAgent;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import org.apache.http.Header;

public class LorrelinApplication extends Application {
    /**
     * Set in onCreate; save, getObject, syncMeta and hasNewVersion reach the cache directory or
     * package manager through it.
     */
    private static LorrelinApplication instance;
    /**
     * Remembered by syncMeta so exit can stop the same service; isUpdateData stays false until
     * syncMeta runs and is never reset.
     */
    private static Intent intent;
    private static boolean isUpdateData;
    /**
     * In-memory front of the file store, keyed like the files; a plain HashMap with no locking,
     * whose entries live until the process dies.
     */
    private static HashMap<String, Object> mCachePool = new HashMap<String, Object>();

    /**
     * Set by WelcomeActivity from the server's version-check reply; while it is null,
     * hasNewVersion reports false.
     */
    public static VersionCheckVO versionCheckVO;

    public static final String KEY_USERINFO = "KEY_USERINFO";
    public static final String KEY_COMPANY = "KEY_COMPANY";
    public static final String KEY_RECRUITER = "KEY_RECRUITER";
    public static final String KEY_ROLES = "KEY_ROLES";
    public static final String KEY_META_SCHOOL = "KEY_META_SCHOOL";
    public static final String KEY_META_MAJOR = "KEY_META_MAJOR";
    public static final String KEY_META_WORKTIME = "KEY_META_WORKTIME";
    public static final String KEY_META_LOCATION = "KEY_META_LOCATION";
    public static final String KEY_META_SALARY = "KEY_META_SALARY";
    public static final String KEY_META_JOBS = "KEY_META_JOBS";
    public static final String KEY_META_INDUSTRY = "KEY_META_INDUSTRY";
    public static final String KEY_META_JOB_INDUSTRY = "KEY_META_JOB_INDUSTRY";
    public static final String KEY_META_JOBFAMILY = "KEY_META_JOBFAMILY";
    public static final String KEY_META_CITY = "KEY_META_CITY";
    public static final String KEY_CBD_CACHE = "KEY_CBD_CACHE";
    public static final String KEY_VERSION_CHECK_RESULT = "KEY_VERSION_CHECK_RESULT";

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so every helper called below, and any static helper later, sees a
        // non-null instance.
        instance = this;
        ToastUtil.init(instance);
        ToastUtil.setBackGroundResourceId(android.R.drawable.toast_frame);
        ToastUtil.setTextColor(Color.WHITE);
        initImageLoader(this);
        // Reads assets/talvirex.properties (AEDomain, app id, channel) and readies the location the
        // analytics records carry.
        AeAgent.init(this);

        // One handler object serves as both activity lifecycle callbacks and component callbacks.
        AppLifecycleHandler handler = new AppLifecycleHandler();
        registerActivityLifecycleCallbacks(handler);
        registerComponentCallbacks(handler);
    }

    @Override
    public Context getBaseContext() {
        return super.getBaseContext();
    }

    public static LorrelinApplication getContext() {
        return instance;
    }

    public void syncMeta(){
        isUpdateData = true;
        // Kept in the static field rather than a local so exit can pass the same intent to
        // stopService.
        intent = new Intent(getContext(), UpdateDataService.class);
        startService(intent);
    }

    private static void initImageLoader(Context context) {
        L.disableLogging();
        // Images are cached in memory and on disk; RGB_565 stores two bytes per pixel instead of
        // four.
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // LIFO means the most recently requested image loads first; disk cache files are named by
        // the MD5 of the image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .defaultDisplayImageOptions(imageOptions)
                .imageDownloader(new AuthImageDownloader(context))
                .discCache(new ImageLoaderCacheSize(context))
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }


    /**
     * Stops the sync service only when syncMeta ran in this process, finishes the given activity,
     * then kills the whole process.
     */
    public static void exit(Activity activity) {
        if(isUpdateData){
            activity.stopService(intent);
        }
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 保存数据到文档
     */
    public static boolean save(String key, Serializable data) {
        // The memory entry is stored before the write, so getObject returns the data in this
        // process even when the file write fails and save returns false.
        mCachePool.put(key, data);
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // The key becomes the file name under the cache directory, so keys must be valid file
            // names; an existing file is overwritten.
            fos = new FileOutputStream(
                    instance.getCacheDir() + "/" + key);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            // Closed here so buffered bytes are flushed before true is returned; the finally block
            // closes both streams again.
            oos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(oos);
            closeQuietly(fos);
        }
        return false;
    }

    /**
     * Null-tolerant close used by save and getObject; an IOException on close is printed, not
     * thrown.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Object getObject(String key) {
        // A cached null counts as absent, so a key whose file once failed to read is looked up on
        // disk again on the next call.
        if (mCachePool.get(key) != null) {
            return mCachePool.get(key);
        }
        File f = new File(instance.getCacheDir() + "/" + key);
        // No file means null, and nothing is put in the map for that key.
        if (!f.exists()) {
            return null;
        }
        Object data = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(instance.getCacheDir()
                    + "/" + key);
            ois = new ObjectInputStream(fis);
            data = ois.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(ois);
            closeQuietly(fis);
        }
        // Any read or class failure leaves data null; the result, null or not, is put in the map.
        mCachePool.put(key, data);
        return data;
    }

    public static void updateCurrentCompanyInfo(int companyID){
        // Asynchronous: the method returns at once and the company is saved under KEY_COMPANY only
        // when the request succeeds; failure leaves any earlier saved company in place.
        LorrelinConnectionMananger.getClientCompanies(companyID, new GsonHttpResponseHandler<Company>(Company.class){
            @Override
            public void onSuccess(int statusCode, Header[] headers, HttpResponse<Company> response) {
                super.onSuccess(statusCode, headers, response);
                LorrelinApplication.save(KEY_COMPANY, response.data);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<Company> response) {
                super.onFailure(statusCode, headers, throwable, response);
            }
        });
    }

    /**
     * True only when a saved company exists and its cn_description is non-empty; reads through
     * getObject, so the memory copy wins over the file.
     */
    public static boolean isCompanyInfoComplete(){
        Company company = (Company) LorrelinApplication.getObject(LorrelinApplication.KEY_COMPANY);
        if(company != null && company.cn_description != null && company.cn_description.length() > 0){
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasNewVersion(){
        try {
            if(versionCheckVO == null){
                return false;
            } else {
                // Each version becomes one integer as major*10000 + minor*100 + patch; e.g.
                // "2.3.0" gives 20300 and "2.2.9" gives 20209, so 20300 > 20209 reports a newer
                // version. A part of 100 or more overlaps the next weight.
                String[] temp = versionCheckVO.latest_version.split("\\.");
                int serVersion = Integer.parseInt(temp[0]) * 10000 + Integer.parseInt(temp[1]) * 100 + Integer.parseInt(temp[2]);
                temp = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.split("\\.");
                int curVersion = Integer.parseInt(temp[0]) * 10000 + Integer.parseInt(temp[1]) * 100 + Integer.parseInt(temp[2]);
                if(serVersion > curVersion){
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
    }
}
