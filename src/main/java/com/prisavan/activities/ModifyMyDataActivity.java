/*
 * Shows the signed-in user's profile (avatar, sex, nickname, address) and lets the user change it.
 * The Account is loaded from App in onCreate, shown by bindViews, refreshed from the findUserInfo
 * API in onCreate and onResume, and saved back after each reply and in onDestroy. A sex change is
 * sent with request code 1808 and held in updatedSex until onJsonSuccess confirms it; then handler
 * message 1808 updates the label. An avatar change goes through the camera permission, the camera
 * (result 8), the system crop (result 9), and a multipart upload on a worker thread that reports
 * back through uiHandler messages 290 or 500. Nickname and address are edited in other activities.
 */
package com.prisavan.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.prisavan.App;
import com.prisavan.bean.Account;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.TipAgreeDialogUtil;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyMyDataActivity extends BaseActivity implements View.OnClickListener{
    private Uri photoUri;//拍照返回的图片Uri
    private static int cropMode=1; //截图后图片文件的存储方式： 0 为读写权限失败后，save到应用私有目录，共享目录中读取不到，返回 uri 为：file:///...  ；1为正常保存到手机存储卡根目录，返回uri为媒体信息数据库索引
    private String updatedSex; //保存修改后的值，等到修改成功后，再赋值给 account
    private RelativeLayout sexLayout, nicknameLayout, headIconLayout;
    private CircleNetworkImage headIconView;
    private TextView sexText, usernameText, nicknameText, addressText;
    /**
     * Loaded in onCreate, overwritten field by field by each profile reply, and written back with
     * App.saveAccount after that reply and in onDestroy.
     */
    private Account account;

    /** 修改用户性别 */
    private void updateSex(String sex) {
        // An empty or null sex returns before updatedSex is assigned, so the value from an earlier
        // request is kept.
        if(TextUtils.isEmpty(sex)){
            AppLogger.logError(logTag, "数据错误：sex为空---------");
            showMessageDialog("选择性别后重试~~");
            return;
        }
        // Held until the reply arrives: onJsonSuccess copies it into account only when errcode is
        // 0, and the 1808 handler case reads it to set the label.
        updatedSex = sex;
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", account.getSessionid());
        map.put("uid", account.getUid());
        map.put("sex", sex);
        // 1808 is the request code that onJsonSuccess matches to pick out this reply.
        requestApiWithCode(App.apiHost + "/userInfo/updateSex",
                "【个人资料】修改性别",
                map,
                1808);
    }


    /**
     * isSex chooses between two uses of one bottom-sheet layout. True offers male/female. False
     * turns it into the avatar menu, where setupSexDialog relabels the man item as "拍摄照片" and
     * hides the woman item.
     */
    private void showSexDialog(final boolean isSex){
        final Dialog dialog =new Dialog(this,R.style.dialog_style);
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.com_select_sex_popw_layout, null);
        Window window=dialog.getWindow();
        // Bottom gravity, full width, wrap height, a transparent decor view and zero padding make
        // the dialog sit as a sheet along the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setupSexDialog(contentView,isSex);
        //女的
        contentView.findViewById(R.id.sex_woman_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In sex mode, choosing the sex the account already has ("0" here) only closes the
                // sheet, so no request is sent for an unchanged value.
                if(isSex){
                    if ("0".equals(account.getSex())) {
                        dialog.dismiss();
                    } else {
                        updateSex("0");
                    }
                }else {
                    showMessageDialog("暂不支持！");
                }
                dialog.dismiss();
            }
        });
//男的
        contentView.findViewById(R.id.sex_man_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isSex){
                    if ("1".equals(account.getSex())) {
                        dialog.dismiss();
                    } else {
                        updateSex("1");
                    }
                }else {
                    // In avatar mode this item starts the photo path. The network is checked first
                    // because the cropped image is uploaded at the end. cropMode 1 makes cropImage
                    // reuse the camera Uri as its output on Android N and later.
                    if (NetworkUtils.isNetworkConnected(ModifyMyDataActivity.this)) {
                        cropMode = 1;
                        openCameraWithPermission();
                    } else {
                        toastResource(R.string.network_error);
                    }
                }
                dialog.dismiss();

            }
        });

        contentView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * If CAMERA is granted, the camera opens at once. Otherwise a rationale-worthy denial sends
     * the user to the settings dialog, and any other case first shows the explanation dialog and
     * then asks for the permission.
     */
    private void openCameraWithPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {//授权了CAMERA
            openCamera();
        } else {//未授权
            //已经请求过一次了，此次再请求时，if 为true ；if 为false 有两种情况：第一次请求；请求时用户手动选了"不再提醒"按钮
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {//弹框选择后、应用设置又关闭 权限失败；或者用户拒绝了权限；（且用户没有手动勾选"不再提醒"）
                showPermissionDeniedDialog();
            } else {
                //第一次请求，或者【权限失败：1、用户手动选了"不再提醒"按钮，或者2、权限申请时弹框选项卡中选择了禁用】；
                new TipAgreeDialogUtil(ModifyMyDataActivity.this, new TipAgreeDialogUtil.AgreeListener() {
                    @Override
                    public void onNext() {
                        // The answer arrives in onRequestPermissionsResult under code 9, which is
                        // separate from the activity result code 9 used for cropping.
                        ActivityCompat.requestPermissions(ModifyMyDataActivity.this, new String[]{Manifest.permission.CAMERA}, 9);
                    }
                }).showAgreeDialog("3", "相机", "启动照相机设备的请求，用于拍摄实时照片更改用户头像。");
            }
        }
    }
    /**
     * Both openCamera and the camera-result branch depend on this check of the external storage
     * state.
     */
    private boolean isSdCardMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads only from account, so it must run after account is loaded. It runs again after every
     * successful profile reply, which re-finds the views and re-attaches the same listeners.
     */
    private void bindViews() {
        addressText = findViewById(R.id.id_address);
        headIconLayout = findViewById(R.id.modify_head_icon_rl);
        headIconLayout.setOnClickListener(this);
        sexLayout = findViewById(R.id.sexx_rl);
        sexLayout.setOnClickListener(this);
        nicknameLayout = findViewById(R.id.nickname_rl);
        nicknameLayout.setOnClickListener(this);
        findViewById(R.id.id_rl_address).setOnClickListener(this);
        nicknameText = findViewById(R.id.nickname_modify_tv);
        // An 11-character nickname that passes the phone check is shown masked. Any other nickname
        // is shown as it is. Before the first profile reply the stored nickname may still be null.
        if (account.getNickname() != null && DateStringUtils.isValidPhone(account.getNickname()) && account.getNickname().length() == 11) {
            nicknameText.setText(DateStringUtils.maskPhone(account.getNickname(), (Integer) null));
        } else {
            nicknameText.setText(account.getNickname());
        }
        headIconView = findViewById(R.id.head_icon_cni);
        headIconView.setImageUrl(account.getIcon(), App.imageLoader);
        sexText = findViewById(R.id.sex_modfiy_tv);
        // The sex label is set only when the account has a session id. Any sex other than "1",
        // including an empty one, shows "女".
        if (account.getSessionid() != null) {
            if ("1".equals(account.getSex())) {
                sexText.setText("男");
            } else {
                sexText.setText("女");
            }
        }
        usernameText = findViewById(R.id.username_modfiy_tv);
        usernameText.setText(account.getUsername());
        // A null or empty new address shows the placeholder "待完善".
        if (account.getNewAddress() == null || account.getNewAddress().isEmpty()) {
            addressText.setText("待完善");
        } else {
            addressText.setText(account.getNewAddress());
        }
    }

    /**
     * "去设置" opens this app's system details page, where camera access can be switched on. "取 消"
     * only dismisses the loading dialog.
     */
    private void showPermissionDeniedDialog() {
        showTwoButtonDialog("温馨提示", "获取拍摄权限失败,\n请前往设置！", "去设置", new ButtonDialog.ButtonClickCallback() {
            @Override
            public void onClick(int tag, View alertView) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                ModifyMyDataActivity.this.startActivity(intent);
            }
        }, "取 消", new ButtonDialog.ButtonClickCallback() {
            @Override
            public void onClick(int tag, View alertView) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * The camera writes the full-size photo to photoUri through EXTRA_OUTPUT, and the result comes
     * back in onActivityResult under request code 8.
     */
    private void openCamera() {
        //打开相机
        Intent imageCapture = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        if (isSdCardMounted()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                photoUri = FileProvider.getUriForFile(activityContext, "com.prisavan_health.fileProvider", new File(activityContext.getExternalCacheDir(), "icontemp.jpg"));
            } else {
                // Before N, a plain file Uri in the app's external files directory is passed.
                photoUri = Uri.fromFile(new File(activityContext.getExternalFilesDir(""), "icontemp.jpg"));
            }
        }
        // When storage is not mounted, photoUri is not reassigned above and keeps whatever value
        // it held before.
        imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(imageCapture, 8);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * Sends the session, uid, channel, first course id and app key. On errcode 0 the userInfo
     * fields are copied into account, saved, and shown again through bindViews. A non-zero errcode
     * leaves everything unchanged, and a parse error is only printed.
     */
    public void requestUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", account.getSessionid());
        map.put("uid", account.getUid());
        map.put("market", App.channelName);
        map.put("courseId", App.getInstance().firstCourse.getId());
        map.put("appId", BaseActivity.appKey);
        HttpRequestUtil.sendRequest(activityContext, logTag,
                App.apiHost + "/userInfo/findUserInfo",
                "【个人资料】获取个人资料",
                map,
                response -> {
                    try {
                        JSONObject data = new JSONObject(response);
                        if (data.optInt("errcode") == 0) {
                            JSONObject object = data.optJSONObject("userInfo");
                            // optString without a default gives "" for a missing key, so the
                            // fallback below covers both a missing and an empty nickname.
                            String nickname = object.optString("nickName");
                            String sex = object.optString("sex");
                            String icon = object.optString("icon");
                            String level = object.optString("level", "");
                            String valiDay = object.optString("validay", "");
                            String address = object.optString("address", "");
                            String newAddress = object.optString("newAddress", "");
                            if (TextUtils.isEmpty(nickname)) {
                                // The fallback takes the last six characters of a uid longer than
                                // six. For example, uid "123456789" has length 9, substring(3)
                                // gives "456789", and the nickname becomes "考友456789". Shorter
                                // uids are used whole.
                                if (App.loadAccount(activityContext).getUid().length() > 6) {
                                    nickname = "考友" + App.loadAccount(activityContext).getUid().substring(App.loadAccount(activityContext).getUid().length() - 6);
                                } else {
                                    nickname = "考友" + App.loadAccount(activityContext).getUid();
                                }
                            }
                            account.setNickname(nickname);
                            account.setSex(sex);
                            account.setIcon(icon);
                            account.setLevel(level);
                            account.setValiday(valiDay);
                            account.setAddress(address);
                            account.setNewAddress(newAddress);
                            String cardType = object.optString("cardType","");
                            account.setCardType(cardType);
                            // Persisting here lets later App.loadAccount calls, such as those on
                            // the nickname page, see the refreshed values.
                            App.saveAccount(activityContext, account);
                            bindViews();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // On a request failure the loading dialog is closed and a network error toast
                    // is shown; the account is left as it was.
                    dismissLoadingDialog();
                    toastResource(R.string.network_error);
                });
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // Only RESULT_OK is handled, so a cancelled camera, crop or address page changes nothing.
        if(RESULT_OK==resultCode){
            switch (requestCode){
                case 8: //拍照返回，裁剪照片
                    if(isSdCardMounted()) {
                        // photoUri here is the capture target that openCamera set.
                        cropImage(photoUri);
                    }else {
                        showMessageDialog("未找到存储卡，无法存储照片！");
                    }
                    break;
                case 9:  //裁剪返回，上传头像
                    try {
                        //从共享目录区读取数据，还是根据文件的URi
                        Bitmap imageBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoUri));
                        if (imageBitmap != null) {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                            //文件的上传到服务器
                            byte[] imageByte = byteArrayOutputStream.toByteArray();
                            uploadHeadImage(imageByte);
                        } else {
                            AppLogger.logError(logTag, "Bitmap headicon 为空！-------------");
                            showMessageDialog("请先选取图片后重试~~");
                        }
                    } catch (FileNotFoundException e) {
                        AppLogger.logError(logTag, "文件 uriClipUri：" + photoUri + "未找到！-------");
                        e.printStackTrace();
                    }
                    break;
                case  7:
                    // For code 7 the image Uri comes from the returned intent and goes through the
                    // same crop path as a camera photo.
                    Uri directionImgUri = data.getData();
                    cropImage(directionImgUri);
                    break;
                case 1:
                    // After the address page returns OK, the label is refreshed from the stored
                    // account's getAddress, while bindViews shows getNewAddress.
                    addressText.setText(App.loadAccount(activityContext).getAddress());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The avatar row and the sex row open the same bottom sheet and differ only in the isSex
        // flag.
        switch (v.getId()) {
            case R.id.modify_head_icon_rl://修改头像
                showSexDialog(false);
                break;
            case R.id.sexx_rl://修改性别
                showSexDialog(true);
                break;
            case R.id.nickname_rl:
                startActivity(new Intent(this, ModifyNicknameActivity.class));
                break;
            case R.id.id_rl_address: // 完善地址
                Intent intent = new Intent(this, AddAddressActivity.class);
                // The label text is passed as shown, so with no address the placeholder "待完善" is
                // what AddAddressActivity receives.
                intent.putExtra("address", addressText.getText().toString().trim());
                intent.putExtra("frompage", "PersonalCenter");
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_my_personal_data_layout);
        // account must be set before bindViews, which reads it.
        account = App.loadAccount(this);
        bindViews();
        requestUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves sex and icon changes made after the last profile reply, since those only update
        // the in-memory account.
        App.saveAccount(activityContext, account);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because exactly one permission was requested under code
        // 9. A denial leads to the settings dialog.
        if (requestCode == 9) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showPermissionDeniedDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate and when returning from the nickname page, so
        // the profile is fetched again each time the page comes to the front.
        requestUserInfo();
    }

    @Override
    protected void onJsonSuccess(JSONObject json, int requestCode) {
        // The server errmsg is toasted on success and on failure alike. Only errcode 0 commits
        // updatedSex, and the label change goes through uiHandler message 1808.
        if (requestCode == 1808) {
            String errorText = json.optString("errmsg");
            if (json.optInt("errcode") == 0) {
                account.setSex(updatedSex);
                uiHandler.obtainMessage(1808).sendToTarget();
            }
            ToastUtils.makeText(activityContext, errorText, Toast.LENGTH_LONG).show();
        } else {
            super.onJsonSuccess(json, requestCode);
        }
    }

    /**
     * Only labels, colours and visibility change; the click listeners stay the same in both modes.
     * In avatar mode just "拍摄照片" and cancel remain visible.
     */
    private void  setupSexDialog(View contentView,boolean isSex){
        TextView manTv = (TextView) contentView.findViewById(R.id.sex_man_tv);
        TextView womanTv = contentView.findViewById(R.id.sex_woman_tv);
        if(isSex){
            manTv.setText("男");
            womanTv.setText("女");
        }else{
            manTv.setText("拍摄照片");
            womanTv.setText("从图库中选取");
            womanTv.setTextColor(manTv.getTextColors());
            womanTv.setVisibility(View.GONE);
            manTv.setTextColor(getResources().getColor(R.color.gf49622));
        }


    }
    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 290: //头像修改成功
                ToastUtils.makeText(activityContext, "头像修改成功！", Toast.LENGTH_LONG).show();
                // The upload thread sets account's icon before sending 290, so reloading from
                // account shows the new image.
                headIconView.setImageUrl(account.getIcon(), App.imageLoader);
                break;
            case 500: //头像修改失败
                // msg.obj carries the server errmsg attached by the upload thread.
                ToastUtils.makeText(activityContext, "头像更新失败，"+msg.obj , Toast.LENGTH_LONG).show();
                break;
            case 1808: //性别修改成功
                // Same rule as bindViews: "1" is shown as male, anything else as female.
                if ("1".equals(updatedSex)) {
                    sexText.setText("男");
                } else {
                    sexText.setText("女");
                }
                break;
            default:
                super.onHandlerMessage(msg);
                break;
        }
    }

    /**
     * 裁剪拍摄和选取的图片
     * @param uri 拍摄时的photoUri，或图库中选定的uri
     */
    public void cropImage(Uri uri) {
        // A null Uri from the camera or the picker stops here with a message, and no crop is
        // started.
        if (uri == null) {
            AppLogger.logError(logTag, "选择图片Uri不能为空------------");
            showMessageDialog("请先选择您想设置的头像后重试~~");
            return;
        }
        // Asks the system crop action for a square (1:1) result of 150 by 150 pixels.
        Intent intent = new Intent("com.android.camera.action.CROP");
        //设置源文件 Uri
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        int OUTPUT_X = 150;
        intent.putExtra("outputX", OUTPUT_X);
        int OUTPUT_Y = 150;
        intent.putExtra("outputY", OUTPUT_Y);
        String cropImg = "/clipq.jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (cropMode == 1) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, uri));
                photoUri = uri;
            } else {
                photoUri = Uri.parse("file:///" + activityContext.getExternalFilesDir("").getPath() + cropImg);
            }
        } else {
            photoUri = Uri.parse("file:///" + activityContext.getExternalFilesDir("").getPath() + cropImg);
        }
        AppLogger.logDebug(logTag, "uriClipUri:" + photoUri.getPath());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); //指定剪辑图片的输出Uri
        // No bitmap is returned in the result intent; case 9 of onActivityResult reads the image
        // from photoUri instead.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // 不进行人脸检测
        // start the activity - we handle returning in onActivityResult
        startActivityForResult(intent, 9);
    }


    /**
     * 上传头像
     */
    private void uploadHeadImage(final byte[] imageByte) {
        // Null bytes return before any thread is started.
        if (null==imageByte) {
            AppLogger.logError(logTag, "数据错误：imageByte 为空---------");
            showMessageDialog("照片读取失败~");
            return;
        }
        // execute() blocks, so the upload runs on its own thread. Each outcome is sent back
        // through uiHandler so the views are touched only on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String POST_URL = App.apiHost + "/userInfo/uploadHeadImg";
                    OkHttpClient okHttpClient=new OkHttpClient();

                    // The form carries sessionid, uid and the JPEG bytes in part "file" with file
                    // name "uploadFile".
                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), imageByte);
                    MultipartBody multipartBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("sessionid", account.getSessionid())
                            .addFormDataPart("uid", account.getUid())
                            .addFormDataPart("file", "uploadFile", requestBody)
                            .build();
                    // The session id is written as *** in the log, while the uid is logged as is.
                    AppLogger.logInfo(logTag, "Request URL:" + POST_URL + "  params:{sessionid:***,uid:" + account.getUid() + "}");
                    Request request = new Request.Builder()
                            .url(POST_URL)
                            .post(multipartBody)
                            .build();
                    Response response = okHttpClient.newCall(request).execute();
                    // A non-2xx status is only logged; no message reaches the user.
                    if (response.isSuccessful()) {
                        String responseStr = response.body().string();
                        AppLogger.logInfo(logTag, "Response：" + responseStr);
                        // An empty body is ignored. An errcode of 0 with an empty headImg also
                        // sends no message.
                        if (responseStr.length() > 0) {
                            JSONObject j = new JSONObject(responseStr);
                            String errorText = j.optString("errmsg");
                            if (j.optInt("errcode") == 0) {
                                String icon = j.optString("headImg");
                                if (!TextUtils.isEmpty(icon)) {
                                    account.setIcon(icon);
                                    uiHandler.obtainMessage(290).sendToTarget();
                                }
                            } else {
                                AppLogger.logError(logTag, "头像更新失败：" + errorText);
                                uiHandler.obtainMessage(500, errorText).sendToTarget();
                            }
                        }
                    } else {
                        AppLogger.logError(logTag, "post返回码 code<200 ||code>=300 --------------");
                    }
                } catch (Exception e) {
                    // Any exception (I/O or JSON) shows a generic toast. It is posted to uiHandler
                    // because a Toast cannot be created on this worker thread.
                    uiHandler.post(() -> Toast.makeText(activityContext, R.string.unknown_error, Toast.LENGTH_SHORT).show());
                    e.printStackTrace();
                }

            }
        }).start();
    }
}
