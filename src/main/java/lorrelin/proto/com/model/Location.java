/*
 * Location extending MetaData with coordinates, a city id, an address, a hasCBD int and child
 * locations; its name and sort key read the inherited text or cn_text.
 */
package lorrelin.proto.com.model;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.sortlistview.CharacterParser;
import lorrelin.proto.com.utils.LorrelinUtils;

import java.util.ArrayList;
import java.util.Locale;

public class Location extends MetaData{
	
	private static final long serialVersionUID = 5805939553964574751L;

	public double latitude;
	
	public double longitude;
	
	public int city;
	
	public String address;
	
	// 是否有 cbd 信息
	public int hasCBD;
	
	/**
	 * When LorrelinUtils.systemLunarIsCh is true, cn_text goes through CharacterParser and is
	 * upper-cased; otherwise text is returned unchanged.
	 */
	public String getSortLetters() {
        if (LorrelinUtils.systemLunarIsCh(LorrelinApplication.getContext())) {
            // 汉字转换成拼音
            String pinyin = CharacterParser.getInstance().getSelling(cn_text);
            String sortString = pinyin.toUpperCase(Locale.getDefault());
            return sortString;
        }
        return text;
    }
	
	public  String getName() {
		if (LorrelinUtils.systemLunarIsCh(LorrelinApplication.getContext())) {
			return cn_text;
		}
        return text;
	}

	public ArrayList<Location> children;
}
