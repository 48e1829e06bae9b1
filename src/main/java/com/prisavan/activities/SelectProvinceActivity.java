/*
 * Shows the province names from R.array.provinces sorted by pinyin, with a letter side bar that
 * jumps the list to the first entry of the touched letter. A tap returns the name to the caller as
 * the "adress" extra with RESULT_OK and finishes. initViews keeps the needed order: the pinyin
 * helper and side bar are set up before buildCityList, which uses the helper and writes the index
 * letters into the side bar.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.utils.SizeBar.CityBean;
import com.prisavan.utils.SizeBar.PinyinComparator;
import com.prisavan.utils.SizeBar.CitySortAdapter;
import com.prisavan.utils.SizeBar.PinyinHelper;
import com.prisavan.utils.SizeBar.SideBar;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectProvinceActivity extends BaseActivity {
    private ListView provinceListView;
    private SideBar sideBar;
    private TextView dialogText;
    private CitySortAdapter adapter;
    private PinyinHelper pinyinHelper;
    private List<CityBean> cities;

    private void initViews() {
        pinyinHelper = PinyinHelper.getInstance();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogText = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched label is used; -1 means no entry has
                // that letter, so the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    provinceListView.setSelection(position);
                }
            }
        });
        provinceListView = (ListView) findViewById(R.id.country_lvcountry);
        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent data = new Intent();
                // The caller receives the display name under the key "adress", as spelled here.
                data.putExtra("adress", ((CityBean) adapterView.getItemAtPosition(i)).getName());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // The list is sorted after building, so list order follows the pinyin comparator, not the
        // resource order.
        cities = buildCityList(getResources().getStringArray(R.array.provinces));
        Collections.sort(cities, new PinyinComparator());
        adapter = new CitySortAdapter(this, cities);
        provinceListView.setAdapter(adapter);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_province);
        initViews();
    }

    /**
     * Each name's sort letter is the uppercased first character of its pinyin, e.g. "beijing"
     * gives "B". Pinyin starting with "zhongqing" is filed under C. A name whose pinyin starts
     * with something other than A–Z gets no sort letter and adds no index letter. Pinyin must be
     * non-empty, since substring(0, 1) throws on an empty string.
     */
    private List<CityBean> buildCityList(String[] rawCities) {
        List<CityBean> cityList = new ArrayList<CityBean>();
        List<String> headerList = new ArrayList<String>();
        for (int i = 0; i < rawCities.length; i++) {
            CityBean cityBean = new CityBean();
            cityBean.setName(rawCities[i]);
            String pinyinStr = pinyinHelper.toPinyin(rawCities[i]);
            String initial = pinyinStr.substring(0, 1).toUpperCase();
            if (initial.matches("[A-Z]")) {
                if (pinyinStr.startsWith("zhongqing")) {
                    cityBean.setSortLetters("C");
                    initial = "C";
                } else {
                    cityBean.setSortLetters(initial.toUpperCase());
                }
                // Each letter enters the index once, however many names share it.
                if (!headerList.contains(initial)) {
                    headerList.add(initial);
                }
            }
            cityList.add(cityBean);
        }
        // Sorted so the side bar lists letters in order, e.g. [S, B, C] becomes [B, C, S].
        Collections.sort(headerList);
        sideBar.setIndexText(headerList);
        return cityList;
    }
}
