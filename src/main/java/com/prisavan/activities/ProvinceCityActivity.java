/*
 * Lets the user pick a province, then a city, then a district from a JSON asset, and returns the
 * three names to the caller as an activity result. loadProvinces parses the asset into three flat
 * lists. Cities link to their province through a shared index in count, and districts link to
 * their city through fatherName. Clicks on the list, the hot-city grid and the three tabs rebuild
 * selectedCities and selectedDistricts, set the choose flags and move currentLevel. currentLevel
 * decides which list the shared adapter shows and how a list click is read. If all three names
 * arrive as intent extras, they are used to preselect a level-3 view.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.bean.ProvinceCityData;
import com.prisavan.utils.LoginUtils;
import com.prisavan_health.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.adapter.ProvinceCityAdapter;
import app.adapter.ProvinceCityAdapter2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 省市区选择
 */
public class ProvinceCityActivity extends BaseActivity implements View.OnClickListener {

    // 省级数组
    private List<ProvinceCityData> provinces;
    // 市级数组
    private List<ProvinceCityData> cities;
    // 区/县级数组
    private List<ProvinceCityData> districts;
    // 已选的市级列表
    private List<ProvinceCityData> selectedCities;
    // 已选的县/级列表
    private List<ProvinceCityData> selectedDistricts;
    // 城市列表展示
    private ListView cityListView;
    // 城市列表数据适配器
    private ProvinceCityAdapter provinceAdapter;
    // 热门城市列表展示
    private GridView hotCityGrid;
    // 热门城市列表数据适配器
    private ProvinceCityAdapter2 hotCityAdapter;
    // 热门城市数据列表
    private List<ProvinceCityData> hotCities;
    // 当前选择层级(1-省级，2-市级，3-县/区级)
    private int currentLevel = 1;
    // 已选择的省、市、区/县
    private String selectedProvince, selectedCity, selectedDistrict;
    // 选择的省、市、区/县展示TextView
    private TextView tvChooseOne, tvChooseTwo, tvChooseThree;
    // 选择的省、市、区/县分割线
    private View viewOne, viewTwo, viewThree;
    // 热门城市标题
    private TextView tvToolsOne;

    @Override
    public void onClick(View view) {
        // A tab click only moves back to a list that was already built. Tabs two and three do
        // nothing while their list is empty, so before a province is picked only tab one responds.
        switch (view.getId()) {
            case R.id.id_tv_choose_one:
                currentLevel = 1;
                provinceAdapter.setCities(provinces);
                updateTabs(1);
                break;
            case R.id.id_tv_choose_two:
                if (selectedCities.size() > 0) {
                    currentLevel = 2;
                    provinceAdapter.setCities(selectedCities);
                    updateTabs(2);
                }
                break;
            case R.id.id_tv_choose_three:
                if (selectedDistricts.size() > 0) {
                    currentLevel = 3;
                    provinceAdapter.setCities(selectedDistricts);
                    updateTabs(3);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run after setContentView, since it looks up views and ends by calling
        // loadProvinces, which needs the adapters it creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_city);
        initViews();
        // Setting the window to the full display width with bottom gravity makes the activity
        // appear as a panel at the bottom of the screen.
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = d.getWidth();
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * 滚动到指定位置
     *
     * @param level
     */
    private void scrollToChosen(int level) {
        // Scrolls to the first item whose choose flag is set in that level's list. Nothing happens
        // if the list is empty or no item is flagged. For example, if selectedCities has index 4
        // flagged, position 4 is scrolled into view. This only makes sense when the adapter is
        // already showing that level's list.
        if (level == 1) {
            if (provinces.size() <= 0) {
                return;
            }
            for (int i = 0; i < provinces.size(); i++) {
                if (provinces.get(i).isChoose()) {
                    cityListView.smoothScrollToPosition(i);
                    return;
                }
            }
        } else if (level == 2) {
            if (selectedCities.size() <= 0) {
                return;
            }
            for (int i = 0; i < selectedCities.size(); i++) {
                if (selectedCities.get(i).isChoose()) {
                    cityListView.smoothScrollToPosition(i);
                    return;
                }
            }
        } else if (level == 3) {
            if (selectedDistricts.size() <= 0) {
                return;
            }
            for (int i = 0; i < selectedDistricts.size(); i++) {
                if (selectedDistricts.get(i).isChoose()) {
                    cityListView.smoothScrollToPosition(i);
                    return;
                }
            }
        }
    }

    /**
     * 更新选择项颜色
     *
     * @param level
     */
    private void updateTabs(int level) {
        // The given level's tab gets the highlight colour and its underline, and the other two are
        // grey with their underlines hidden. Levels 2 and 3 make their own tab visible but never
        // hide a later tab, so the province click hides tab three itself after calling this. The
        // hot-city grid and its title are shown only at level 1.
        if (level == 1) {
            viewOne.setVisibility(View.VISIBLE);
            viewTwo.setVisibility(View.GONE);
            viewThree.setVisibility(View.GONE);
            tvChooseTwo.setTextColor(getResources().getColor(R.color.g333333));
            tvChooseOne.setTextColor(getResources().getColor(R.color.gf7aa42));
            tvChooseThree.setTextColor(getResources().getColor(R.color.g333333));
            hotCityGrid.setVisibility(View.VISIBLE);
            tvToolsOne.setVisibility(View.VISIBLE);
        } else if (level == 2) {
            tvChooseTwo.setVisibility(View.VISIBLE);
            viewOne.setVisibility(View.GONE);
            viewTwo.setVisibility(View.VISIBLE);
            viewThree.setVisibility(View.GONE);
            tvChooseTwo.setTextColor(getResources().getColor(R.color.gf7aa42));
            tvChooseOne.setTextColor(getResources().getColor(R.color.g333333));
            tvChooseThree.setTextColor(getResources().getColor(R.color.g333333));
            hotCityGrid.setVisibility(View.GONE);
            tvToolsOne.setVisibility(View.GONE);
        } else if (level == 3) {
            tvChooseThree.setVisibility(View.VISIBLE);
            viewOne.setVisibility(View.GONE);
            viewTwo.setVisibility(View.GONE);
            viewThree.setVisibility(View.VISIBLE);
            tvChooseTwo.setTextColor(getResources().getColor(R.color.g333333));
            tvChooseOne.setTextColor(getResources().getColor(R.color.g333333));
            tvChooseThree.setTextColor(getResources().getColor(R.color.gf7aa42));
            hotCityGrid.setVisibility(View.GONE);
            tvToolsOne.setVisibility(View.GONE);
        }
        // Scrolling is done last so that the list the caller has just set on the adapter is the
        // one being positioned.
        scrollToChosen(level);
    }

    /**
     * 读取省市区数据并处理传递的数据
     */
    private void loadProvinces() {
        try {
            // The whole asset is read as UTF-8 and its lines are joined without separators, which
            // is enough for JSON. Any exception is printed and parsing stops. The lists are then
            // left partly filled, or still null if the failure came before they were created.
            InputStreamReader inputReader = new InputStreamReader(getAssets().open("province.json"), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder Result = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                Result.append(line);
            }
            bufReader.close();
            inputReader.close();
            // The asset is expected to be an array of provinces, each with a name and a city
            // array. Each city has a name and an area array of plain district strings. getString
            // and getJSONArray throw on a missing key, but a city name uses optString.
            JSONArray jsonObjs = new JSONArray(Result.toString());
            // All five lists are created fresh on every load. The selected lists start empty, so
            // tabs two and three stay inert until something fills them.
            provinces = new ArrayList<ProvinceCityData>();
            cities = new ArrayList<ProvinceCityData>();
            districts = new ArrayList<ProvinceCityData>();
            selectedCities = new ArrayList<ProvinceCityData>();
            selectedDistricts = new ArrayList<ProvinceCityData>();

            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject jsonObj = jsonObjs.getJSONObject(i);
                ProvinceCityData p = new ProvinceCityData();
                p.setCityName(jsonObj.getString("name"));
                // A province's count is its array index, and every city below it gets the same
                // index. Cities are therefore stored in ascending blocks by province, and the
                // lookup loops rely on this to stop at the first city with a larger count.
                p.setCount(i);
                provinces.add(p);
                JSONArray city = jsonObj.getJSONArray("city");
                for (int j = 0; j < city.length(); j++) {
                    JSONObject adres = city.getJSONObject(j);
                    ProvinceCityData c = new ProvinceCityData();
                    c.setCityName(adres.optString("name"));
                    c.setCount(i);
                    cities.add(c);
                    JSONArray area = adres.getJSONArray("area");
                    for (int k = 0; k < area.length(); k++) {
                        String areaName = area.getString(k);
                        ProvinceCityData d = new ProvinceCityData();
                        d.setCityName(areaName);
                        // Districts carry only their city's name, with no province index. A lookup
                        // by city name therefore scans all districts and can match a city of the
                        // same name in another province.
                        d.setFatherName(adres.optString("name"));
                        districts.add(d);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The extras use the same three keys this activity sends back on completion. An empty
        // string is treated as absent. Preselection happens only when all three are present.
        if (getIntent() != null) {
            if (getIntent().getStringExtra("cityOne") != null && !getIntent().getStringExtra("cityOne").equals("")) {
                selectedProvince = getIntent().getStringExtra("cityOne");
            }
            if (getIntent().getStringExtra("cityTwo") != null && !getIntent().getStringExtra("cityTwo").equals("")) {
                selectedCity = getIntent().getStringExtra("cityTwo");
            }
            if (getIntent().getStringExtra("cityThree") != null && !getIntent().getStringExtra("cityThree").equals("")) {
                selectedDistrict = getIntent().getStringExtra("cityThree");
            }
            if (selectedProvince != null && selectedCity != null && selectedDistrict != null &&
                    !selectedProvince.equals("") && !selectedCity.equals("") && !selectedDistrict.equals("")) {
                // 先确定省
                selectedCities.clear();
                // Provinces are matched with contains, so a short name passed in can match a
                // longer province name. Every matching province is flagged, and bigCityCount keeps
                // the index of the last match. It stays -1 when nothing matches.
                int bigCityCount = -1;
                for (int i = 0; i < provinces.size(); i++) {
                    if (provinces.get(i).getCityName().contains(selectedProvince)) {
                        bigCityCount = provinces.get(i).getCount();
                        provinces.get(i).setChoose(true);
                    } else {
                        provinces.get(i).setChoose(false);
                    }
                }
                // This collects the chosen province's block of cities and stops at the first city
                // with a larger count. With bigCityCount at -1 the first city, count 0, already
                // breaks the loop, so selectedCities stays empty.
                for (int i = 0; i < cities.size(); i++) {
                    if (bigCityCount == cities.get(i).getCount()) {
                        selectedCities.add(cities.get(i));
                    } else if (cities.get(i).getCount() > bigCityCount) {
                        break;
                    }
                }
                // 确定市
                selectedDistricts.clear();
                // This keeps the first contiguous run of districts whose fatherName equals the
                // city. lastDistrict2 holds the size after the previous step. For example, after
                // two matches the size is 2 and lastDistrict2 is 2, so the next non-match finds
                // them equal and breaks. Before the first match lastDistrict2 is 0, so non-matches
                // are skipped without breaking.
                int lastDistrict2 = 0;
                for (int i = 0; i < districts.size(); i++) {
                    if (selectedCity.equals(districts.get(i).getFatherName())) {
                        selectedDistricts.add(districts.get(i));
                    } else if (lastDistrict2 != 0 && lastDistrict2 == selectedDistricts.size()) {
                        break;
                    }
                    lastDistrict2 = selectedDistricts.size();
                }

                // 确定区/县
                for (int i = 0; i < selectedDistricts.size(); i++) {
                    // Only the first district with exactly the passed name is flagged. That flag
                    // lets updateTabs scroll to it later.
                    if (selectedDistricts.get(i).getCityName().equals(selectedDistrict)) {
                        selectedDistricts.get(i).setChoose(true);
                        break;
                    }
                }
                if (selectedCities != null) {
                    for (int i = 0; i < selectedCities.size(); i++) {
                        if (selectedCity.equals(selectedCities.get(i).getCityName())) {
                            selectedCities.get(i).setChoose(true);
                        } else {
                            selectedCities.get(i).setChoose(false);
                        }
                    }
                }

                // The substring test runs the other way here: a hot city is flagged when its short
                // name appears inside the province name.
                for (int i = 0; i < hotCities.size(); i++) {
                    if (selectedProvince.contains(hotCities.get(i).getCityName())) {
                        hotCities.get(i).setChoose(true);
                    } else {
                        hotCities.get(i).setChoose(false);
                    }
                }
                // The grid adapter is given the same list object again so that it can redraw with
                // the new flags.
                hotCityAdapter.setCities(hotCities);

                // The level-3 view is restored only when a province matched and the city has
                // districts. The three tabs are first set to grey, and then updateTabs(3)
                // highlights tab three and scrolls to the flagged district. Otherwise the province
                // list is shown, and any province flags set above remain.
                if (bigCityCount != -1 && selectedDistricts.size() != 0) {
                    tvChooseOne.setText(selectedProvince);
                    tvChooseTwo.setText(selectedCity);
                    tvChooseThree.setText(selectedDistrict);
                    tvChooseOne.setTextColor(getResources().getColor(R.color.g333333));
                    tvChooseTwo.setTextColor(getResources().getColor(R.color.g333333));
                    tvChooseThree.setTextColor(getResources().getColor(R.color.g333333));
                    tvChooseOne.setVisibility(View.VISIBLE);
                    tvChooseTwo.setVisibility(View.VISIBLE);
                    tvChooseThree.setVisibility(View.VISIBLE);
                    hotCityGrid.setVisibility(View.GONE);
                    tvToolsOne.setVisibility(View.GONE);
                    currentLevel = 3;
                    provinceAdapter.setCities(selectedDistricts);
                    updateTabs(currentLevel);
                } else {
                    provinceAdapter.setCities(provinces);
                }
            } else {
                provinceAdapter.setCities(provinces);
            }
        } else {
            provinceAdapter.setCities(provinces);
        }
    }

    /**
     * 初始化控件及点击事件
     */
    private void initViews() {
        // Closing finishes without calling setResult, so the caller receives RESULT_CANCELED and
        // no names.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 三级选择标识
        viewOne = findViewById(R.id.id_view_one);
        viewTwo = findViewById(R.id.id_view_two);
        viewThree = findViewById(R.id.id_view_three);

        // The grid adapter must exist before initHotCities, which hands it the list, and before
        // loadProvinces, which can refresh it.
        hotCityGrid = (GridView) findViewById(R.id.id_my_grid);
        hotCityAdapter = new ProvinceCityAdapter2(ProvinceCityActivity.this);
        hotCityGrid.setAdapter(hotCityAdapter);
        tvToolsOne = (TextView) findViewById(R.id.id_tv_tools_one);
        hotCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A hot-city tap skips levels 1 and 2. It derives the province and city from the
                // hot name and goes straight to the district list.
                for (int i = 0; i < hotCities.size(); i++) {
                    if (position == i) {
                        hotCities.get(i).setChoose(true);
                    } else {
                        hotCities.get(i).setChoose(false);
                    }
                }
                // The province is taken from the first city whose name contains the hot name.
                // bigCityCount starts at 0, so if no city matches, the first province in the asset
                // is used.
                int bigCityCount = 0;
                for (int i = 0; i < cities.size(); i++) {
                    if (cities.get(i).getCityName().contains(hotCities.get(position).getCityName())) {
                        bigCityCount = cities.get(i).getCount();
                        break;
                    }
                }
                // Exactly one province has this index, since counts are the province array
                // indexes. That province becomes selectedProvince and is the only one flagged.
                for (int i = 0; i < provinces.size(); i++) {
                    if (provinces.get(i).getCount() == bigCityCount) {
                        selectedProvince = provinces.get(i).getCityName();
                        provinces.get(i).setChoose(true);
                    } else {
                        provinces.get(i).setChoose(false);
                    }
                }

                // selectedCities is rebuilt for that province, and the matching city is flagged on
                // the shared city objects. If several cities in the block contain the hot name,
                // selectedCity ends as the last of them.
                selectedCities.clear();
                for (int i = 0; i < cities.size(); i++) {
                    if (bigCityCount == cities.get(i).getCount()) {
                        if (cities.get(i).getCityName().contains(hotCities.get(position).getCityName())) {
                            selectedCity = cities.get(i).getCityName();
                            cities.get(i).setChoose(true);
                        } else {
                            cities.get(i).setChoose(false);
                        }
                        selectedCities.add(cities.get(i));
                    } else if (cities.get(i).getCount() > bigCityCount) {
                        break;
                    }
                }

                // Districts are matched here with contains on fatherName, whereas a level-2 list
                // click uses equals. The same first-contiguous-run break applies.
                selectedDistricts.clear();
                int lastDistrict2 = 0;
                for (int i = 0; i < districts.size(); i++) {
                    if (districts.get(i).getFatherName().contains(hotCities.get(position).getCityName())) {
                        selectedDistricts.add(districts.get(i));
                    } else if (lastDistrict2 != 0 && lastDistrict2 == selectedDistricts.size()) {
                        break;
                    }
                    lastDistrict2 = selectedDistricts.size();
                }
                // The district list is shown with tab three reading the prompt text and no
                // district flagged. Unless a flag is left over from an earlier pass, the scroll in
                // updateTabs finds nothing.
                provinceAdapter.setCities(selectedDistricts);
                currentLevel = 3;
                tvChooseOne.setText(selectedProvince);
                tvChooseTwo.setText(selectedCity);
                hotCityAdapter.setCities(hotCities);
                tvChooseThree.setText("请选择");
                updateTabs(currentLevel);
            }
        });
        //热门城市
        initHotCities();

        // 城市列表
        cityListView = (ListView) findViewById(R.id.id_my_list);
        // One adapter serves all three levels. setCities swaps the list it shows, and currentLevel
        // says which list that is, so the two must always change together.
        provinceAdapter = new ProvinceCityAdapter(ProvinceCityActivity.this);
        cityListView.setAdapter(provinceAdapter);
        // 标题展示
        tvChooseOne = (TextView) findViewById(R.id.id_tv_choose_one);
        tvChooseTwo = (TextView) findViewById(R.id.id_tv_choose_two);
        tvChooseThree = (TextView) findViewById(R.id.id_tv_choose_three);
        tvChooseOne.setOnClickListener(this);
        tvChooseTwo.setOnClickListener(this);
        tvChooseThree.setOnClickListener(this);

        // 城市项点击事件
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // At level 1 the position indexes provinces, because that is the list shown. The
                // province's block of cities is gathered with the same early break used in
                // loadProvinces.
                if (currentLevel == 1) {
                    selectedCities.clear();
                    for (int i = 0; i < cities.size(); i++) {
                        if (provinces.get(position).getCount() == cities.get(i).getCount()) {
                            selectedCities.add(cities.get(i));
                        } else if (cities.get(i).getCount() > provinces.get(position).getCount()) {
                            break;
                        }
                    }
                    // 省级选择下的处理
                    for (int i = 0; i < provinces.size(); i++) {
                        if (position == i) {
                            provinces.get(i).setChoose(true);
                        } else {
                            provinces.get(i).setChoose(false);
                        }
                    }
                    // Hot cities whose name is contained in the tapped province's name are
                    // flagged, so the grid highlight follows list picks too.
                    for (int i = 0; i < hotCities.size(); i++) {
                        if (provinces.get(position).getCityName().contains(hotCities.get(i).getCityName())) {
                            hotCities.get(i).setChoose(true);
                        } else {
                            hotCities.get(i).setChoose(false);
                        }
                    }
                    for (int i = 0; i < hotCities.size(); i++) {
                        if (provinces.get(position).getCityName().contains(hotCities.get(i).getCityName())) {
                            hotCities.get(i).setChoose(true);
                        } else {
                            hotCities.get(i).setChoose(false);
                        }
                    }
                    hotCityAdapter.setCities(hotCities);
                    provinceAdapter.setCities(selectedCities);
                    currentLevel = 2;
                    tvChooseOne.setText(provinces.get(position).getCityName());
                    tvChooseTwo.setText("请选择");
                    selectedProvince = provinces.get(position).getCityName();
                    updateTabs(currentLevel);
                    // Tab three is hidden after updateTabs, because updateTabs(2) leaves it in
                    // whatever state it was. selectedCity and selectedDistrict keep their old
                    // values until later picks overwrite them.
                    tvChooseThree.setVisibility(View.GONE);
                } else if (currentLevel == 2) {
                    selectedDistricts.clear();
                    int lastDistrict2 = 0;
                    for (int i = 0; i < districts.size(); i++) {
                        // At level 2 the position indexes selectedCities. The city's districts are
                        // collected by exact fatherName match, keeping the first contiguous run. A
                        // city with no districts leads to an empty level-3 list.
                        if (selectedCities.get(position).getCityName().equals(districts.get(i).getFatherName())) {
                            selectedDistricts.add(districts.get(i));
                        } else if (lastDistrict2 != 0 && lastDistrict2 == selectedDistricts.size()) {
                            break;
                        }
                        lastDistrict2 = selectedDistricts.size();
                    }
                    if (selectedCities != null) {
                        for (int i = 0; i < selectedCities.size(); i++) {
                            if (position == i) {
                                selectedCities.get(i).setChoose(true);
                            } else {
                                selectedCities.get(i).setChoose(false);
                            }
                        }
                    }
                    // The adapter is switched before currentLevel changes. Both must change before
                    // the next list click, which reads currentLevel.
                    provinceAdapter.setCities(selectedDistricts);
                    currentLevel = 3;
                    tvChooseTwo.setText(selectedCities.get(position).getCityName());
                    selectedCity = selectedCities.get(position).getCityName();
                    tvChooseThree.setText("请选择");
                    updateTabs(currentLevel);
                } else if (currentLevel == 3) {
                    // Choosing a district finishes the flow. All three names are returned as a
                    // result under the same keys that loadProvinces reads.
                    for (int i = 0; i < selectedDistricts.size(); i++) {
                        if (position == i) {
                            selectedDistricts.get(i).setChoose(true);
                        } else {
                            selectedDistricts.get(i).setChoose(false);
                        }
                    }
                    // The position indexes selectedDistricts, since that list is on screen at
                    // level 3. The province and city sent back are whatever the last level-1,
                    // level-2, hot-city or preselection step stored.
                    selectedDistrict = selectedDistricts.get(position).getCityName();
                    provinceAdapter.setCities(selectedDistricts);
                    Intent intent = new Intent();
                    intent.putExtra("cityOne", selectedProvince);
                    intent.putExtra("cityTwo", selectedCity);
                    intent.putExtra("cityThree", selectedDistrict);
                    // RESULT_OK with the three extras is set before finish, so the caller reads
                    // the pick in its result callback.
                    setResult(RESULT_OK, intent);
                    ProvinceCityActivity.this.finish();
                }
            }
        });
        // loadProvinces is run last because it needs hotCities, both adapters and all the tab
        // views to be set up first.
        loadProvinces();
    }

    /**
     * 初始化热门城市
     */
    private void initHotCities() {
        // The hot cities are a fixed list of eight names with no province index. They are tied to
        // provinces and cities only through the substring tests elsewhere. This must run before
        // loadProvinces, which reads hotCities.
        hotCities = new ArrayList<>();
        ProvinceCityData p1 = new ProvinceCityData();
        p1.setCityName("北京");
        hotCities.add(p1);
        ProvinceCityData p2 = new ProvinceCityData();
        p2.setCityName("上海");
        hotCities.add(p2);
        ProvinceCityData p3 = new ProvinceCityData();
        p3.setCityName("广州");
        hotCities.add(p3);
        ProvinceCityData p4 = new ProvinceCityData();
        p4.setCityName("深圳");
        hotCities.add(p4);
        ProvinceCityData p5 = new ProvinceCityData();
        p5.setCityName("苏州");
        hotCities.add(p5);
        ProvinceCityData p6 = new ProvinceCityData();
        p6.setCityName("天津");
        hotCities.add(p6);
        ProvinceCityData p7 = new ProvinceCityData();
        p7.setCityName("武汉");
        hotCities.add(p7);
        ProvinceCityData p8 = new ProvinceCityData();
        p8.setCityName("重庆");
        hotCities.add(p8);
        // The adapter is given the list here so that the grid shows all eight names before any
        // selection is made.
        hotCityAdapter.setCities(hotCities);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // When dark status-bar text cannot be set, a fixed status-bar colour is applied instead so
        // that the bar stays readable.
        if (!LoginUtils.setStatusBarDarkText(this, true)){
            LoginUtils.setStatusBarColor(this, 1426063360);
        }
    }
}
