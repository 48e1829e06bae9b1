/*
 * Plays a vertically paged list of micro-class videos, one page per item, and keeps a single
 * player field bound to whichever page view is selected. The list comes from the launching intent
 * or, failing that, from a one-item placeholder. Further pages of ten are fetched when the last
 * item is reached, and items without a video code get their details fetched when selected. Replies
 * arrive through onJsonSuccess, keyed by request code, and are written into microClasses by index;
 * they touch the player only if that index is still current. A timer task reports watching for the
 * current item, and lifecycle callbacks pause and resume both the player and the timer.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.bean.HomepageMicroClass;
import com.prisavan.exoplayer.ExoVideoPlayer;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.StudyRecordTimer;
import com.prisavan.view.ShareDialog;
import com.prisavan.view.ToastUtils;
import com.prisavan.view.widget.PagerLayoutManager;
import com.prisavan.view.widget.PagerListener;
import com.prisavan_health.R;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import app.adapter.MicroClassAdapter2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroclassPlayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preferences holding the FIRST_MICROCLASS_PLAY flag, which is read in initFromIntent and
     * cleared when the guide is closed.
     */
    private CipherSharedPreferences prefs;
    private CipherSharedPreferences.CipherEditor prefsEditor;
    /**
     * Points at the player inside the currently bound page view. bindPlayer reassigns it and
     * PlayerListener reads it, so it stays null until the first page is bound.
     */
    ExoVideoPlayer player;
    private boolean isFirstPlay;
    private View guideLayout;
    private ImageView closeGuideImage;

    // data

    private String categoryId;
    private String videoCode;
    /**
     * Backing list indexed by page position. The adapter holds a separate copy, so every append
     * has to go to both lists.
     */
    ArrayList<HomepageMicroClass> microClasses = new ArrayList<>();
    TextView Coverimg;
    /**
     * Id of the current item, used for detail requests, share URLs and study reports.
     */
    String currentId;
    private StudyRecordTimer studyTimer;

    /**
     * Page position of the current item. PlayerListener and the reply handlers read it to tell
     * whether a reply is still for the visible page.
     */
    int currentIndex = 0;
    /**
     * Index the outstanding detail request was made for; applyDetail writes its reply there.
     */
    private int detailIndex = 0;

    private RecyclerView recyclerView;
    private MicroClassAdapter2 adapter;
    private String moduleId;
    /**
     * Total reported by the last list reply. A value of 0 means no total is known, and paging then
     * fetches whenever the last item is reached.
     */
    private int totalCount = 0;
    /**
     * Each fetch first increments this, so it holds the last page requested. initFromIntent sets
     * it to 0 when no list was passed, so the first fetch asks for page 1.
     */
    private int pageIndex = 1;
    ShareDialog shareDialog;


    /**
     * Run by studyTimer. It skips reporting until both the item id and its module id are known;
     * for detail-loaded items that happens only after applyDetail.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(currentId) && !TextUtils.isEmpty(moduleId)) {
                studyTimer.reportWatchVod(currentId, moduleId);
            }
        }
    };

    /**
     * Requests one page of ten items for the category; the reply is routed by code 2430280 to
     * onJsonSuccess, which appends the items and scrolls on to the next one.
     */
    private void loadMicroClasses() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("market", App.channelName);
        map.put("categoryId", categoryId);
        map.put("pageIndex", "" + pageIndex);
        map.put("pageSize", "10");
        requestApiWithCode(App.apiHost + "/index/getMicroClassroomList", "获取微课堂列表", map, 2430280);
    }

    private void setupPlayer() {
        player.setScaleMode(ExoVideoPlayer.ScaleMode.DEFAULT);
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video pauses it when playing and resumes it when paused; in any
                // other state the tap is ignored.
                if (player.getPlayState() == ExoVideoPlayer.PlaybackState.PLAYING) {
                    player.pause();
                } else if (player.getPlayState() == ExoVideoPlayer.PlaybackState.PAUSE) {
                    player.play();
                }
            }
        });

        // A fresh listener is set on every bind, because player may now be a different page's
        // view.
        player.setPlayerListener(new MicroclassPlayActivity$PlayerListener(this));
    }

    private void initViews() {
        guideLayout = findViewById(R.id.guidelayout);
        closeGuideImage = findViewById(R.id.closeguideimg);
        closeGuideImage.setOnClickListener(this);
        // The guide overlay shows on every launch until it has been closed once.
        if (isFirstPlay) {
            guideLayout.setVisibility(View.VISIBLE);
        } else {
            guideLayout.setVisibility(View.GONE);
        }

        recyclerView = findViewById(R.id.microclassplay_recyclerview);
        // The adapter appends to the list it is given, so it gets its own copy; the page handler
        // appends each page to both.
        adapter = new MicroClassAdapter2(activityContext, new ArrayList<>(microClasses));

        PagerLayoutManager layoutManager = new PagerLayoutManager(this,
                OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        layoutManager.setPagerListener(new PagerListener() {
            @Override
            public void onPageSelected(View view) {
                // Binds the first selected view to currentIndex, which already holds the start
                // position from the intent.
                bindPlayer(currentIndex, view);
                currentId = microClasses.get(currentIndex).getId();
                moduleId = microClasses.get(currentIndex).getModuleId();
                // Items lacking a video code are fetched through requestMicroDetail and start
                // playing when applyDetail runs. Other items play at once, with the like count
                // shown as likeNum plus fictStarNum.
                if (TextUtils.isEmpty(microClasses.get(currentIndex).getVideocode())) {
                    requestMicroDetail();
                } else {
                    player.setVideoUrl(microClasses.get(currentIndex).getVideocode(), microClasses.get(currentIndex).getTitle());
                    player.setLikenum(microClasses.get(currentIndex).getLikeNum() + microClasses.get(currentIndex).getFictStarNum());
                    player.setLikeState(microClasses.get(currentIndex).getIsLike());
                }

            }

            @Override
            public void onPageChanged(int position, boolean isNext, View view) {
                // Ignores repeated callbacks for the page already bound, so the player is not
                // rebound or restarted.
                if (position == currentIndex) {
                    return;
                }
                currentIndex = position;
                bindPlayer(position, view);
                currentId = microClasses.get(position).getId();
                moduleId = microClasses.get(currentIndex).getModuleId();
                if (TextUtils.isEmpty(microClasses.get(currentIndex).getVideocode())) {
                    requestMicroDetail();
                } else {
                    player.setVideoUrl(microClasses.get(currentIndex).getVideocode(), microClasses.get(currentIndex).getTitle());
                    player.setLikenum(microClasses.get(currentIndex).getLikeNum() + microClasses.get(currentIndex).getFictStarNum());
                    player.setLikeState(microClasses.get(currentIndex).getIsLike());
                }
                // Example: with totalCount 25 and 20 items loaded, reaching position 19 raises
                // pageIndex from 2 to 3 and fetches; once 25 are loaded, no further fetch happens.
                // With totalCount 0, a fetch happens at every last position.
                if (totalCount != 0) {
                    if (position == microClasses.size() - 1
                            && microClasses.size() < totalCount) {
                        pageIndex++;
                        loadMicroClasses();
                    }
                } else {
                    if (position == microClasses.size() - 1) {
                        pageIndex++;
                        loadMicroClasses();
                    }
                }
            }

            @Override
            public void onPageRelease(boolean isNext, int position, View view) {
                // Stops the player of the page being scrolled away from, so it does not keep
                // playing off screen.
                releaseVideoIn(view);
            }
        });

        // Starts on the position passed in the intent.
        recyclerView.scrollToPosition(currentIndex);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.closeguideimg) {
            guideLayout.setVisibility(View.GONE);
            // Persisting false makes isFirstPlay false on later launches, so the guide stays
            // hidden.
            prefsEditor.putBoolean("FIRST_MICROCLASS_PLAY", false);
            prefsEditor.apply();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is visible, so it does not sleep during a video.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_micro_class_play);
        // Must run before initViews, which reads isFirstPlay, microClasses and currentIndex.
        initFromIntent(getIntent());
        initViews();
        studyTimer = new StudyRecordTimer(activityContext);
        // Starts timerTask; onPause disables the timer and onResume re-enables it.
        studyTimer.startTimer(timerTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        if (studyTimer != null) {
            studyTimer.stopTimer();
        }
        if (uiHandler != null) {
            // Drops pending posts, such as a share runnable whose bitmap arrived late, so they do
            // not run after destruction.
            uiHandler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the bound player view and disables the study timer until onResume.
        PlayerView view = player;
        if (view != null) {
            view.onPause();
        }
        if (studyTimer != null) {
            if (studyTimer.isEnabled()) {
                studyTimer.setEnabled(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PlayerView view = player;
        if (view != null) {
            view.onResume();
        }
        if (studyTimer != null) {
            if (!studyTimer.isEnabled()) {
                studyTimer.setEnabled(true);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses playback whenever the activity leaves the screen.
        if (player != null)
            player.pausePlayer();
    }

    /**
     * 处理点赞
     */
    final void toggleLike() {
        // The item and its index are captured now, so the reply updates the liked item even if the
        // user has swiped on.
        HomepageMicroClass homepageMicroClass = microClasses.get(currentIndex);
        final int likeIndex = currentIndex;
        HashMap<String, String> jsonHashMap = new HashMap<>();
        jsonHashMap.put("uid", App.loadAccount(activityContext).getUid());
        jsonHashMap.put("sessionid", App.loadAccount(activityContext).getSessionid());
        jsonHashMap.put("market", App.channelName);
        jsonHashMap.put("id", homepageMicroClass.getId());
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/index/addLike",
                "微课堂视频点赞", jsonHashMap, response -> {
                    try {
                        JSONObject object = new JSONObject(response);
                        // Example: isLike 0 and likeNum 5, with fictStarNum 10, become isLike 1
                        // and likeNum 6, and the page shows 16; a second tap reverses this. Values
                        // other than 0 or 1 are left unchanged.
                        if (object.optInt("errcode") == 0) {
                            if (homepageMicroClass.getIsLike() == 0) {
                                homepageMicroClass.setIsLike(1);
                                homepageMicroClass.setLikeNum(homepageMicroClass.getLikeNum() + 1);
                            } else if (homepageMicroClass.getIsLike() == 1) {
                                homepageMicroClass.setIsLike(0);
                                homepageMicroClass.setLikeNum(homepageMicroClass.getLikeNum() - 1);
                            }
                            // The player reflects the change only if the liked item is still on
                            // screen.
                            if (likeIndex == currentIndex) {
                                player.setLikeState(homepageMicroClass.getIsLike());
                                player.setLikenum(homepageMicroClass.getLikeNum() + homepageMicroClass.getFictStarNum());
                            }
                            microClasses.set(likeIndex, homepageMicroClass);
                        } else {
                            ToastUtils.makeText(activityContext, object.optString("errmsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> BaseActivity.showNetworkErrorToast(activityContext)
        );

    }

    private void requestMicroDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("market", App.channelName);
        // Records which index the reply belongs to, since currentIndex may change before the reply
        // arrives.
        detailIndex = currentIndex;
        map.put("id", currentId);
        map.put("definition", "sd");
        requestApiWithCode(App.apiHost + "/index/getMicroDetail", "获取微课堂视频地址", map, 2430279);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        LoginUtils.checkSession(this, false);
        LoginUtils.handleLogin(this);
    }

    @Override
    protected void onJsonSuccess(JSONObject result, int requestCode) {
        super.onJsonSuccess(result, requestCode);
        switch (requestCode) {
            // Detail reply for the item recorded in detailIndex.
            case 2430279:
                applyDetail(result);
                break;
            case 2430280:
                ArrayList<HomepageMicroClass> list = new ArrayList<>();
                // optInt gives 0 when totalCount is absent, which switches paging to the
                // fetch-at-every-end rule.
                totalCount = result.optInt("totalCount");
                if (result.has("list")) {
                    JSONArray array = result.optJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        // Each element is parsed on its own into a HomepageMicroClass.
                        list.add(new Gson().fromJson(array.optJSONObject(i).toString(), HomepageMicroClass.class));
                    }
                }
                // An empty page appends nothing and does not scroll.
                if (list.size() > 0) {
                    adapter.addItems(list);
                    microClasses.addAll(list);
                    // Scrolls on to the next item so playback goes on from it after a page is
                    // appended; the page listener then moves the index and rebinds the player.
                    recyclerView.smoothScrollToPosition(currentIndex + 1);
                }
                break;
            default:
                break;
        }
    }

    private void initFromIntent(Intent intent) {
        prefs = new CipherSharedPreferences(activityContext, null, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        isFirstPlay = prefs.getBoolean("FIRST_MICROCLASS_PLAY", true);
        currentId = intent.getStringExtra("ID");
        ArrayList<HomepageMicroClass> list = (ArrayList<HomepageMicroClass>) intent.getSerializableExtra("microclasslist");
        if (list != null && list.size() > 0) {
            microClasses.addAll(list);
        } else {
            // Only the id is known, so a one-item list is built. Its missing video code makes the
            // first selection call requestMicroDetail.
            pageIndex = 0;
            ArrayList<HomepageMicroClass> microClasses = new ArrayList<>();
            HomepageMicroClass microClass = new HomepageMicroClass();
            microClass.setId(currentId);
            microClasses.add(microClass);
            this.microClasses.addAll(microClasses);
        }

        // Used directly as an index into microClasses, so it must be below the list size; with the
        // placeholder list only 0 fits.
        currentIndex = intent.getIntExtra("selectpostion", 0);
        categoryId = intent.getStringExtra("categoryId");
    }

    @Override
    protected void sendMessage(int requestCode, int resultCode, String message) {
        super.sendMessage(requestCode, resultCode, message);
    }

    @Override
    protected void onJsonResponse(JSONObject result, int requestCode) {
        super.onJsonResponse(result, requestCode);
    }

    private void releaseVideoIn(View view) {
        if (view != null) {
            ExoVideoPlayer player = view.findViewById(R.id.exoplayer);
            player.stopPlayer();
        }
    }

    private void bindPlayer(int position, View view) {
        if (view != null) {
            // Takes the player and cover from the page view. The cover stays visible until the
            // listener sees the playing state.
            player = view.findViewById(R.id.exoplayer);
            Coverimg = view.findViewById(R.id.coverimg);
            Coverimg.setVisibility(View.VISIBLE);
            setupPlayer();
        }
    }

    /**
     * 微课详情
     */

    private void applyDetail(JSONObject jsonObject) {
        // Applies the reply to the item it was requested for; the player is updated only if that
        // item is still current.
        HomepageMicroClass microClass = microClasses.get(detailIndex);
        // optString and optInt return empty text and 0 for missing keys. A reply without videocode
        // therefore updates the like count but leaves the player's URL unchanged.
        String shareImg = jsonObject.optString("shareImg");
        String shareTitle = jsonObject.optString("shareTitle");
        int likeNum = jsonObject.optInt("likeNum");
        int isLike = jsonObject.optInt("isLike");
        videoCode = jsonObject.optString("videocode");
        String title = jsonObject.optString("title");
        String moduleId = jsonObject.optString("moduleId");
        int fictStarNum = jsonObject.optInt("fictStarNum");
        microClass.setIsLike(isLike);
        microClass.setLikeNum(likeNum);
        microClass.setShareImg(shareImg);
        microClass.setShareTitle(shareTitle);
        microClass.setVideocode(videoCode);
        microClass.setModuleId(moduleId);
        microClass.setFictStarNum(fictStarNum);
        microClasses.set(detailIndex, microClass);
        if (detailIndex != currentIndex) {
            return;
        }
        // Setting moduleId here lets timerTask start reporting for this item.
        this.moduleId = moduleId;
        if (!TextUtils.isEmpty(videoCode)) {
            player.setVideoUrl(videoCode, title);
        }
        player.setLikenum(likeNum + fictStarNum);
        player.setLikeState(isLike);

    }
}
