package lorrelin.proto.com.sortlistview;

import static org.junit.Assert.assertEquals;

import lorrelin.proto.com.model.CBDCity;
import lorrelin.proto.com.model.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SortLettersTest {

    @Test
    public void chineseNamesSortUnderTheirPinyinAndOtherNamesUnderThemselves() {
        // Each character becomes its toneless pinyin; letters, digits and spaces stay as they are.
        assertEquals("beijing CBD", CharacterParser.getInstance().getSelling("北京 CBD"));
        assertEquals("guangzhou2", CharacterParser.getInstance().getSelling("广州2"));

        CBDCity city = new CBDCity();
        city.name = "Shanghai";
        city.cn_name = "上海";
        Location location = new Location();
        location.text = "Hangzhou";
        location.cn_text = "杭州";

        // In Chinese the lists' letter headers come from the first pinyin letter, upper case.
        RuntimeEnvironment.setQualifiers("zh");
        assertEquals("SHANGHAI", city.getSortLetters());
        assertEquals("HANGZHOU", location.getSortLetters());

        RuntimeEnvironment.setQualifiers("en");
        assertEquals("Shanghai", city.getSortLetters());
        assertEquals("Hangzhou", location.getSortLetters());
    }
}
