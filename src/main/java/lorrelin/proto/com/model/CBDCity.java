/*
 * City with English and Chinese names and its CBDRegion children, offering a display name and a
 * sort key.
 */
package lorrelin.proto.com.model;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.sortlistview.CharacterParser;
import lorrelin.proto.com.utils.LorrelinUtils;

import java.util.List;
import java.util.Locale;

/**
 * Description: 显示的 CBD 城市的 model
 */

public class CBDCity extends BaseModel {

    public int id;

    public String name;

    public String cn_name;

    public List<CBDRegion> children;

    public String getName() {
        return this.name;
    }

    /**
     * When LorrelinUtils.systemLunarIsCh is true the key is cn_name run through CharacterParser
     * and upper-cased in the default locale; otherwise it is plain name, not upper-cased.
     */
    public String getSortLetters() {
        if (LorrelinUtils.systemLunarIsCh(LorrelinApplication.getContext())) {
            // 汉字转换成拼音
            String pinyin = CharacterParser.getInstance().getSelling(cn_name);
            String sortString = pinyin.toUpperCase(Locale.getDefault());
            return sortString;
        }
        return name;
    }
}
