/*
 * Carries a version check result: compatibility and check ints, latest version, change logs in two
 * languages and an Android URL.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;

public class VersionCheckVO extends BaseModel {
    public int is_compatible;//capable
    public int check_version;
    public String latest_version;
    public String change_log_en;
    public String change_log_zh;
    public String APP_ANDROID_URL;
}
