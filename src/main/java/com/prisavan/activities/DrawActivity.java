/*
 * Runs a prize-wheel lottery screen. The prize detail arrives in the launching intent, prize
 * images are downloaded and cached as files, and the wheel is built from those file paths.
 * Pressing the draw button or starting a spin sends one draw request. A successful reply sets
 * prizeIndex, spins the wheel to a sector and uses up one remaining try. When the wheel stops, the
 * result goes to DrawToastActivity and this screen closes; bitmaps, imagePaths and loadedCount are
 * shared by the image callbacks, the fallback timer and drawWheel.
 */
package com.prisavan.activities;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.prisavan.App;
import com.prisavan.bean.DrawDetailBean;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.ImageFileUtil;
import com.prisavan.view.luckydraw.RotateListener;
import com.prisavan.view.luckydraw.WheelSurfView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawActivity extends BaseActivity implements View.OnClickListener{

    private WheelSurfView wheelView;
    private List<Bitmap> bitmaps = new ArrayList<>();
    private DrawDetailBean drawDetail;
    /**
     * Set when a draw request is sent and cleared only in onRotateEnd, so repeated taps while a
     * draw is pending or spinning send no second request.
     */
    private boolean drawing = false;//抽奖中
    private String liveId;
    /**
     * Stays -1 until the draw request succeeds; showDrawResult indexes the prize list with it, so
     * it must be set before the wheel stops.
     */
    private int prizeIndex = -1;      // 返回的奖品index

    /**
     * Counts finished image requests, successes and failures alike; the wheel is redrawn when it
     * reaches 8 or, failing that, by the timer in loadPrizeImages.
     */
    private int loadedCount = 0;
    /**
     * One file path per prize, in prize order; each slot starts as the placeholder image and is
     * overwritten when that prize's download succeeds.
     */
    private List<String> imagePaths = new ArrayList<>();

    /**
     * Alternating sector colours for up to 15 sectors; a prize list longer than this array throws
     * in drawWheel.
     */
    private Integer[] colors = new Integer[]{
            Color.parseColor("#ffffff"), Color.parseColor("#fff5de"),
            Color.parseColor("#ffffff"), Color.parseColor("#fff5de"),
            Color.parseColor("#ffffff"), Color.parseColor("#fff5de"),
            Color.parseColor("#ffffff"), Color.parseColor("#fff5de"),
            Color.parseColor("#ffffff"), Color.parseColor("#fff5de"),
            Color.parseColor("#ffffff"), Color.parseColor("#fff5de"),
            Color.parseColor("#ffffff"), Color.parseColor("#fff5de"),
            Color.parseColor("#ffffff")};

    /**
     * Builds the wheel config from the prize list: sector i gets colors[i], the prize title and
     * the bitmap decoded from the i-th entry of drawurllist, so that list must hold a path for
     * every prize. Six prizes, for example, give six sectors that turn five full times in
     * direction 1, with 12dp title text.
     */
    private void drawWheel() {
        Integer[] colorArray = new Integer[drawDetail.getPrizeList().size()];
        String[] titles = new String[drawDetail.getPrizeList().size()];
        for (int i = 0; i < drawDetail.getPrizeList().size(); i++) {
            colorArray[i] = colors[i];
            titles[i] = drawDetail.getPrizeList().get(i).getTitle();
            Bitmap bitmap = BitmapFactory.decodeFile(drawDetail.getDrawurllist().get(i));
            bitmaps.add(bitmap);
        }
        // The field is reassigned to the list that resizeBitmaps returns, so the config below gets
        // the resized bitmaps.
        bitmaps = WheelSurfView.resizeBitmaps(bitmaps);
        WheelSurfView.Config config = new WheelSurfView.Config();
        config.setColors(colorArray);
        config.setTitles(titles);
        config.setBitmaps(bitmaps);
        config.setRotateDirection(1);
        config.setSectorCount(drawDetail.getPrizeList().size());
        config.setTextColor(Color.parseColor("#e53f06"));
        config.setTextSize(DisplayUtils.dpToPx(getApplicationContext(), 12.0F));
        config.setRotateTimes(5);
        config.build();
        wheelView.setConfig(config);
    }

    /**
     * A prize id of "0" means no prize and becomes type "3" when failedPrizeJump is 0, "4" when it
     * is 1, and "0" otherwise; any other id is a win, type "2". The bean, liveId and prizeIndex
     * travel with the intent so the result screen can look the prize up again.
     */
    private void showDrawResult() {
        String toastType = "0";
        if (TextUtils.equals("0", drawDetail.getPrizeList().get(prizeIndex).getId())) {
            if (drawDetail.getFailedPrizeJump() == 0) {
                toastType = "3";
            } else if (drawDetail.getFailedPrizeJump() == 1) {
                toastType = "4";
            }
        } else {
            toastType = "2";
        }
        startActivity(new Intent(activityContext, DrawToastActivity.class).
                putExtra("liveId",liveId).
                putExtra("drawdetailbean",drawDetail).
                putExtra("index", prizeIndex).
                putExtra("toasttype",toastType));
    }

    /**
     * Refetches the detail for the current luckId. The reply replaces drawDetail whole and
     * restarts the image load, which in turn redraws the wheel; a failed request only dismisses
     * the loading dialog.
     */
    private void fetchDrawDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("luckId", drawDetail.getId());
        params.put("from", "androidapp");
        String wholeUrl = App.apiHost + "/coupon/getLuckDrawDetail";
        HttpRequestUtil.sendRequest(activityContext, logTag, wholeUrl,
                "获取抽奖活动详情", params, response -> {
                    drawDetail = new Gson().fromJson(response, DrawDetailBean.class);
                    loadPrizeImages();
                }, error -> dismissLoadingDialog());
    }

    private void initViews() {
        RelativeLayout draw_layout = (RelativeLayout) findViewById(R.id.draw_layout);
        wheelView = (WheelSurfView) findViewById(R.id.wheelSurfView);

        findViewById(R.id.close_iv_draw_layout).setOnClickListener(this);
        findViewById(R.id.go_draw_iv).setOnClickListener(this);
        // The wheel drives the draw: starting a spin sends the draw request, and the stop ends the
        // draw, opens the result screen and closes this one.
        wheelView.setRotateListener(new RotateListener() {
            @Override
            public void onRotateEnd(int index, String title) {
                drawing = false;
                showDrawResult();
                onBackPressed();
            }

            @Override
            public void onRotateStart(ImageView advView) {
                drawPrize();
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

            }
        });
    }

    /**
     * Resets the shared counter and lists, then starts one download per prize. The placeholder
     * image is written to a file once and its path fills every slot, so a prize whose download
     * fails keeps the placeholder.
     */
    private void loadPrizeImages() {
        bitmaps.clear();
        imagePaths.clear();
        loadedCount = 0;
        File file1 = ImageFileUtil.saveBitmapToFile(BitmapFactory.decodeResource(getResources(), R.mipmap.draw_default_img),activityContext);
        for (int i = 0; i< drawDetail.getPrizeList().size(); i++) {
            imagePaths.add(file1.getAbsolutePath());
        }
        for (int i = 0; i < drawDetail.getPrizeList().size(); i++) {
            loadPrizeImage(drawDetail.getPrizeList().get(i).getImg(), i);
        }
        // After 3000 ms, if the counter has not reached 8, the wheel is drawn with whatever paths
        // are in place by then; if it reached 8 earlier, a callback already drew it and this does
        // nothing.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadedCount != 8){
                    drawDetail.setDrawurllist(imagePaths);
                    drawWheel();
                }
            }
        },3000);
    }

    /**
     * With no tries left this opens DrawNoTimesActivity and closes instead; the restNum check
     * comes before the drawing check, so it applies even while a draw is running.
     */
    private void drawPrize() {
        if (drawDetail.getRestNum() == 0) {
            startActivity(new Intent(activityContext, DrawNoTimesActivity.class));
            onBackPressed();
            return;
        }
        if (drawing) {
            return;
        }
        drawing = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("luckId", drawDetail.getId());
        params.put("prizeIds", drawDetail.getPrizeIds());
        params.put("from", "androidapp");
        String wholeUrl = App.apiHost + "/coupon/addLuckDrawRecord";
        HttpRequestUtil.sendRequest(activityContext, logTag, wholeUrl,
                "添加抽奖记录", params, response -> {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        int errcode = jsonObj.optInt("errcode");
                        if (errcode == 0) {
                            prizeIndex = jsonObj.optInt("index");
                            // Maps the server index to a wheel sector: 0 rotates to sector 1, and
                            // any other index goes to 9 minus the index, so index 3 stops on
                            // sector 6.
                            if (prizeIndex == 0) {
                                wheelView.rotateToIndex(1);
                            } else if (prizeIndex == 0) {
                                wheelView.rotateToIndex(0);
                            } else {
                                wheelView.rotateToIndex(9 - prizeIndex);
                            }
                            // The local try count is lowered only on success, so the next press
                            // sees the new count without a refetch.
                            drawDetail.setRestNum(drawDetail.getRestNum() - 1);
                        } else if (errcode == 40005) { //重新拉取活动详情
                            fetchDrawDetail();
                        } else if (errcode == 40009) { //无抽奖机会
                            // Type "1" shows the no-eligibility message, which reads neither the
                            // bean nor an index, so none is passed.
                            startActivity(new Intent(activityContext, DrawToastActivity.class).putExtra("toasttype","1"));
                            onBackPressed();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> dismissLoadingDialog());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv_draw_layout:
                onBackPressed();
                break;
            case R.id.go_draw_iv:
                drawPrize();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_draw);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        p.gravity = Gravity.CENTER;
        getWindow().setAttributes(p);
        readIntent(getIntent());
        initViews();
        // This first draw uses the drawurllist carried in the intent's bean, before any image load
        // has run here.
        drawWheel();

    }

    /**
     * Downloads one prize image through Volley, capped at 5000 by 5000 pixels in ARGB_8888. On
     * success the bitmap is saved under a name built from i, and its path replaces slot i. Both
     * outcomes bump the shared counter, and whichever callback brings it to 8 stores the paths in
     * the bean and redraws.
     */
    public void loadPrizeImage(String url , int i) {
        ImageRequest request = new ImageRequest(url,
        new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                File file = ImageFileUtil.saveBitmapToFile(response, activityContext, i + "");
                imagePaths.set(i, file.getAbsolutePath());
                loadedCount++;
                if (loadedCount == 8){
                    drawDetail.setDrawurllist(imagePaths);
                    drawWheel();
                }
            } },
        5000,
        5000,
        Bitmap.Config.ARGB_8888,
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadedCount++;
                if (loadedCount == 8){
                    drawDetail.setDrawurllist(imagePaths);
                    drawWheel();
                }
            }
        });
        App.requestQueue.add(request);
    }

    private void readIntent(Intent intent){
        drawDetail=(DrawDetailBean) intent.getSerializableExtra("drawdetailbean");
        liveId = intent.getStringExtra("liveId");
    }
}
