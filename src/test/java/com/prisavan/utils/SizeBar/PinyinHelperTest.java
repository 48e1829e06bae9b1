package com.prisavan.utils.SizeBar;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Place names get toneless pinyin and sort by their index letter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinyinHelperTest {

    @Test
    public void namesBecomePinyin() {
        assertEquals("beijing", PinyinHelper.getInstance().toPinyin("北京"));
        assertEquals("guangdongsheng", PinyinHelper.getInstance().toPinyin("广东省"));
    }

    @Test
    public void sortsByLetterWithUnfiledLast() {
        List<CityBean> list = new ArrayList<>();
        for (String[] e : Arrays.asList(new String[]{"上海", "S"}, new String[]{"香港", null}, new String[]{"安徽", "A"})) {
            CityBean city = new CityBean();
            city.setName(e[0]);
            city.setSortLetters(e[1]);
            list.add(city);
        }
        Collections.sort(list, new PinyinComparator());
        assertEquals("安徽", list.get(0).getName());
        assertEquals("上海", list.get(1).getName());
        assertEquals("香港", list.get(2).getName());
    }
}
