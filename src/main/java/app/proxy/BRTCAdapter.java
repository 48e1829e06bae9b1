/*
 * Lets callers use one real-time media engine before it exists. enterRoom posts a signed request
 * on a worker thread, and JoinRoomCallback turns the reply and its token payload into room
 * parameters. It then picks an engine type, creates and binds the engine, enters the room and
 * replays queued calls. Until then, void calls wait in pendingTasks under lock, volume setters
 * also cache their values for the getters, and setExtraParams merges settings into cachedConfig.
 * Engine events return through adapteeListener, and every error also goes to ReportClient with a
 * RoomStatus snapshot, so setListener and setExtraParams belong before enterRoom.
 */
package app.proxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import brtc.api.AudioMode;
import brtc.api.AudioQuality;
import brtc.api.BaseVideoView;
import brtc.api.BeautyApi;
import brtc.api.BeautyApiImpl;
import brtc.api.CameraSwitch;
import brtc.api.CameraSwitchImpl;
import brtc.api.ConnectParams;
import brtc.api.FillMode;
import brtc.api.GSensorMode;
import brtc.api.LogLevel;
import brtc.api.MirrorType;
import brtc.api.QosConfig;
import brtc.api.RtcEventListener;
import brtc.api.Rotation;
import brtc.api.SdkTypeSelector;
import brtc.api.StreamType;
import brtc.api.SystemVolumeType;

import com.baijiayun.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import encoder.ScreenShareParams;
import encoder.EncoderConfig;
import engine.EngineFactory;
import request.Requester;
import stats.RtcStatistics;

public class BRTCAdapter implements RtcEngine2 {
	private static String TAG = "BRTCAdapter";
	/**
	 * Joins the requested room id and the token's user app id, so room "r1" with app id "a9"
	 * becomes "r1@a9" before the engine enters it.
	 */
	private static char SEPARATOR = '@';

	/**
	 * Null until the join callback creates it, and null again after destroy releases it. Calls
	 * that return a value use it directly when it is set instead of waiting in the queue.
	 */
	private BaseEngine adaptee;

	/**
	 * Guards every check of adaptee and every change to pendingTasks. Java monitors are reentrant,
	 * so destroy's inner synchronized block and calls to runOrQueue made during a flush do not
	 * deadlock.
	 */
	private Object lock = new Object();
	private Context context;
	private RtcEventListener listener;

	private BeautyApiImpl beautyApi;
	private CameraSwitchImpl cameraSwitch;
	private SdkTypeSelector sdkTypeSelector;

	/**
	 * Cached so getAudioCaptureVolume can answer before the engine exists or applies it.
	 */
	private int captureVolume = 100;
	/**
	 * The queued startLocalAudio task reads this field when it runs, not when it was queued. So
	 * startLocalAudio(A) and then startLocalAudio(B) before the join both start audio with B.
	 */
	private AudioQuality audioQuality = AudioQuality.BRTCAudioQualityDefault;
	/**
	 * A JSON array string from the "proxies" key of brtc.global.config; it is parsed and added to
	 * the services object on each token reply.
	 */
	private String proxies;
	/**
	 * Set by enterRoom before the token request, because buildRequestJson reads sign, room and
	 * user from it.
	 */
	ConnectParams joinParams;
	/**
	 * Becomes true only after a public-IP lookup returns a non-loopback address, and nothing
	 * resets it. An adapter therefore re-requests its token for IP reasons at most once.
	 */
	private boolean publicIpVerified;

	/**
	 * When set, getReportUrl returns it in place of the static reportUrl.
	 */
	private String sdkDomain;
	/**
	 * Before an engine exists it holds the merge of every setExtraParams config; afterwards it
	 * holds just the latest one. A non-empty value is handed to the engine at creation.
	 */
	private String cachedConfig;
	/**
	 * Cached so getPlayoutVolume can answer before the engine exists or applies it.
	 */
	private int playoutVolume = 100;
	/** Room-token service and error-report URL; tests point them at the backend stand-in. */
	public static String rtcApiUrl = "https://rtc-api.example", reportUrl = "https://report.example/sdkreport";
	/**
	 * Copied from the static field when the instance is built, so a later change to rtcApiUrl does
	 * not reach an existing adapter; api_url in brtc.global.config can override it.
	 */
	private String apiUrl = rtcApiUrl;
	/**
	 * Taken from brtc.app.config and sent in each token request.
	 */
	private String comments;

	/**
	 * Shared session facts (app, room, user, engine type, signature) that notifyError copies into
	 * every error report.
	 */
	private RoomStatus reportState = new RoomStatus();
	/**
	 * Started in enterRoom with the report URL known at that moment and disposed in destroy.
	 */
	private ReportClient reporter = new ReportClient();

	/**
	 * The loopback value means no public address is known; buildRequestJson then omits client_ip.
	 * It is updated from the services "ip" field or from fetchPublicIp.
	 */
	private String clientIp = "127.0.0.1";
	/**
	 * Copied into the room parameters only when the engine is created, so a change after the join
	 * does not reach the engine.
	 */
	private boolean autoReceiveAudio = true;
	private boolean autoReceiveVideo = true;
  
	/**
	 * LogUtil is initialised first so later steps can log; the helpers exist from the start and
	 * are bound to the engine only once the join callback creates it.
	 */
	public BRTCAdapter(Context context) {
		this.context = context;
		LogUtil.init(context);
		beautyApi = new BeautyApiImpl();
		cameraSwitch = new CameraSwitchImpl();
		sdkTypeSelector = new SdkTypeSelector();
	}

	/**
	 * Queued when no engine exists. Because the flush runs after enterRoom, a leaveRoom issued
	 * before the token arrives runs right after the engine enters the room.
	 */
	@Override
	public void leaveRoom() {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.leaveRoom();
			}
		});
	}

	@Override
	public void muteAllRemoteAudio(final boolean mute) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.muteAllRemoteAudio(mute);
			}
		});
	}

	@Override
	public void muteRemoteAudio(final String streamId, final boolean mute) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.muteRemoteAudio(streamId, mute);
			}
		});
	}

	@Override
	public void pauseScreenCapture() {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.pauseScreenCapture();
			}
		});
	}

	@Override
	public void resumeScreenCapture() {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.resumeScreenCapture();
			}
		});
	}

	@Override
	public void stopScreenCapture() {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.stopScreenCapture();
			}
		});
	}

	/**
	 * The listener gets a null Bundle. The report works on a copy of reportState, so the error
	 * code and message never stay on the shared state for later reports.
	 */
	private void notifyError(int errorCode, String message) {
		if (listener != null) {
			listener.onError(errorCode, message, null);
		}

		RoomStatus temp = new RoomStatus(reportState);
		temp.errorCode = errorCode;
		temp.errorMessage = message;
		reporter.report(temp);
	}

	/**
	 * The null check and the enqueue are guarded by the lock. While queued tasks remain, a new
	 * task is queued behind them, so it runs on the next flush in call order.
	 */
	private void runOrQueue(Runnable r) {
		synchronized (lock) {
			if (adaptee != null && pendingTasks.isEmpty()) {
				r.run();
			} else {
				pendingTasks.add(r);
			}
		}
	}

	/**
	 * Replays the queued tasks in the order they were added, removing each before it runs. The
	 * replay stops if a task releases the engine, and the rest stay queued for the next join. The
	 * lock is held while they run, so queued tasks must not block on it. A task that calls
	 * runOrQueue while other tasks remain queued adds to the end of the queue.
	 */
	private void flushPendingTasks() {
		synchronized (lock) {
			while (adaptee != null && !pendingTasks.isEmpty())
				pendingTasks.remove(0).run();
		}
	}

	@Override
	public void muteLocalAudio(final boolean mute) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.muteLocalAudio(mute);
			}
		});
	}

	@Override
	public void stopLocalPreview() {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.stopLocalPreview();
			}
		});
	}

	/**
	 * Goes through runOrQueue, so a destroy called before the join releases the engine just after
	 * it is created. Once adaptee is null again, later calls queue and wait for another join.
	 */
	public void destroy() {
		LogUtil.i(TAG, "destroy BRTCAdapter");
		runOrQueue(() -> {
			if (adaptee != null) {
				synchronized (lock) {
					reporter.dispose();

					adaptee.release();
					adaptee = null;
				}
			}
		});
	}

	public BeautyApi getBeautyApi() {
		return beautyApi;
	}

	public CameraSwitch getCameraSwitch() {
		return cameraSwitch;
	}

	@Override
	public void stopLocalAudio() {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.stopLocalAudio();
			}
		});
	}

	@Override
	public void switchCamera() {
		runOrQueue(() -> adaptee.switchCamera());
	}

	@Override
	public void setRemoteViewRotation(final String streamId, final int rotation) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.setRemoteViewRotation(streamId, rotation);
			}
		});
	}

	@Override
	public void muteAllRemoteVideoStreams(final boolean mute) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.muteAllRemoteVideoStreams(mute);
			}
		});
	}

	/**
	 * Reports the code with an empty message.
	 */
	private void reportError(int errCode) {
		notifyError(errCode, "");
	}

	@Override
	public void updateRemoteView(final String streamId, final int streamType, final BaseVideoView view) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.updateRemoteView(streamId, streamType, view);
			}
		});
	}

	@Override
	public void setAudioCaptureVolume(final int volume) {
		// The value is stored before forwarding so getAudioCaptureVolume returns it while the call is
		// still queued.
		this.captureVolume = volume;
		runOrQueue(() -> adaptee.setAudioCaptureVolume(volume));
	}

	@Override
	public void setLocalViewRotation(final int rotation) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.setLocalViewRotation(rotation);
			}
		});
	}

	@Override
	public void stopRemoteView(final String streamId, final int streamType) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.stopRemoteView(streamId, streamType);
			}
		});
	}

	/**
	 * Not queued: without an engine the request is dropped and -1 returned. The same holds for
	 * enableEncSmallVideoStream and setLocalVideoProcessListener; sendSEIMsg and sendCustomCmdMsg
	 * drop theirs and return false.
	 */
	@Override
	public int setRemoteVideoStreamType(String peerUid, int streamType) {
		if (adaptee != null) {
			return adaptee.setRemoteVideoStreamType(peerUid, streamType);
		}

		return -1;
	}

	@Override
	public void muteLocalVideo(final boolean mute) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.muteLocalVideo(mute);
			}
		});
	}

	/**
	 * Uses the same test as runOrQueue: while tasks remain queued, the engine may not have applied
	 * the last setter yet. So setAudioPlayoutVolume(50) before a join reads back 50 until the
	 * flush, and after that the engine's own value.
	 */
	@Override
	public int getPlayoutVolume() {
		synchronized (lock) {
			if (adaptee != null && pendingTasks.isEmpty()) {
				return adaptee.getPlayoutVolume();
			} else {
				return playoutVolume;
			}
		}
	}

	/**
	 * Not queued; it takes effect at once, because adapteeListener reads the field on every event.
	 */
	@Override
	public void setListener(RtcEventListener bListener) {
		this.listener = bListener;
	}

	/**
	 * Carries one join's parameters through the asynchronous token reply; onTokenReceived runs on
	 * the worker thread of requestJoinToken.
	 */
	private class JoinRoomCallback implements Requester.Callback2<JsonObject> {
		private ConnectParams params;

		public JoinRoomCallback(ConnectParams params) {
			this.params = params;
		}

		/**
		 * Returns 0 when the engine was created or a token re-request was started, and a negative
		 * code otherwise. requestJoinToken ignores the return value, so callers learn of failures
		 * only through notifyError.
		 */
		@Override
		public int onTokenReceived(JsonObject response) {
			// parsing data object
			if (response == null) {
				LogUtil.e(TAG, "Cannot retrieve user token information, cannot join room");
				reportError(-2003);
				return -2003;
			}

			JsonElement utElem = response.get("ut");
			if (utElem == null) {
				LogUtil.e(TAG, "Cannot retrieve ut from token, cannot join room");
				notifyError(-2001, "missing ut #1");
				return -2001; //Token 字段缺失错误
			}

			String token = utElem.getAsString();
			if (token == null || token.isEmpty()) {
				LogUtil.e(TAG, "Cannot retrieve ut from token, cannot join room");
				notifyError(-2001, "missing ut #2");
				return -2001; //Token 字段缺失错误
			}

			EnterRoomParams brtcparams = new EnterRoomParams(params);

			JsonElement svcElem = response.get("services");
			if (svcElem == null) {
				LogUtil.e(TAG, "Cannot retrieve services from token, cannot join room");
				notifyError(-2001, "missing services #1");
				return -2001;//Token 字段缺失错误
			}

			JsonObject svcObj = svcElem.getAsJsonObject();
			if (svcObj == null) {
				LogUtil.e(TAG, "Cannot retrieve services from token, cannot join room");
				notifyError(-2001, "missing services #2");
				return -2001;//Token 字段缺失错误
			}

			// When the service says the address it saw is inaccurate and gives ip_url, the public
			// IP is fetched on this worker thread. A non-loopback result triggers a second token
			// request carrying client_ip, and this call returns without creating an engine. If the
			// lookup fails, the flow falls through to the services "ip" field.
			if (!publicIpVerified && svcObj.has("ip_accurate")) {
				boolean ipAccurate = svcObj.get("ip_accurate").getAsBoolean();
				if (!ipAccurate) {
					LogUtil.w(TAG, "Client public IP is invalid, need to double check");
					if (svcObj.has("ip_url")) {
						String ipUrl = svcObj.get("ip_url").getAsString();
						clientIp = fetchPublicIp(ipUrl);
						LogUtil.w(TAG, "Query my public IP, result = " + clientIp);
						if (!clientIp.equalsIgnoreCase("127.0.0.1")) {
							publicIpVerified = true;
							// Uses the tokenCallback field, i.e. the callback of the most recent
							// enterRoom, for the repeat request.
							requestJoinToken(tokenCallback);
							return 0;
						}
					}
				}
			}

			if (svcObj.has("ip")) {
				clientIp = svcObj.get("ip").getAsString();
			}

			if (svcObj.has("collection")) {
				brtcparams.collection = svcObj.get("collection").getAsString();
			}

			if (svcObj.has("timestamp")) {
				// The server clock minus the local clock: a server timestamp of 1,000,500 against
				// a local 1,000,000 gives an offset of 500 ms.
				brtcparams.timeOffset = svcObj.get("timestamp").getAsLong() - System.currentTimeMillis();
			}
			// This parse is outside the try below, so a proxies string that is not a JSON array
			// throws to requestJoinToken, which reports -2002.
			if (proxies != null) {
				JsonParser parser = new JsonParser();
				JsonArray proxysArray = parser.parse(proxies).getAsJsonArray();
				if (proxysArray != null && proxysArray.size() > 0) {
					LogUtil.i(TAG, "proxies size: " + proxysArray.size());
					svcObj.add("proxies", proxysArray);
				}
			}

			JsonElement setElem = response.get("settings");
			if (setElem == null) {
				LogUtil.e(TAG, "Cannot retrieve settings elements from token, cannot join room");
				notifyError(-2001, "missing services #1");
				return -2001;//Token 字段缺失错误
			}

			JsonObject setObj = setElem.getAsJsonObject();
			if (setObj == null) {
				LogUtil.e(TAG, "Cannot retrieve settings object from token, cannot join room");
				notifyError(-2001, "missing services #2");
				return -2001;//Token 字段缺失错误
			}

			// Any strategy other than "sequence" or "compete" leaves proxyCompete as
			// EnterRoomParams set it.
			if (setObj.has("proxy_connect_strategy")) {
				String connectStrategy = setObj.get("proxy_connect_strategy").getAsString();
				if (connectStrategy.equals("sequence")) {
					brtcparams.proxyCompete = false;
				} else if (connectStrategy.equals("compete")) {
					brtcparams.proxyCompete = true;
				}
			}
			// Log reporting stays on unless settings explicitly sets enable_log_report.
			brtcparams.enableLogReport = setObj.has("enable_log_report") ? setObj.get("enable_log_report").getAsBoolean() : true;
			// Serialised after the proxies were added, so the engine sees them inside the services
			// JSON.
			brtcparams.servicesJson = svcObj.toString();
			// The token is split on dots and its second part is the payload, so "a.b.c" yields
			// "b"; fewer than two parts fails with -2001.
			String[] jwtComs = token.split("\\.");
			if (jwtComs.length < 2) {
				LogUtil.e(TAG, "Invalid user token format, cannot join room");
				notifyError(-2001, "not enough services count: " + jwtComs.length);
				return -2001;//Token 字段缺失错误
			}

			brtcparams.context = context;
			try {
				// The payload is decoded without padding, accepting both the standard and URL-safe
				// Base64 alphabets.
				String bodyStr = new String(Base64.decode(jwtComs[1].replace('-', '+').replace('_', '/'), Base64.NO_PADDING));
				LogUtil.d(TAG, "getVT onCall, token decoded");

				JsonParser bodyParser = new JsonParser();
				JsonObject trtcObj = bodyParser.parse(bodyStr).getAsJsonObject();
				LogUtil.d(TAG, "getVT onCall, input.roomid: " + brtcparams.roomId + ", token.roomid: " + trtcObj.get("r").getAsString());
				LogUtil.d(TAG, "getVT onCall, token has r: " + trtcObj.has("r") + ", input.roomid equals token.roomid: " + brtcparams.roomId.equals(trtcObj.get("r").getAsString()));
				// A payload room id that differs from the requested room stops the join with -3318
				// before any engine is created.
				if (trtcObj.has("r") && !brtcparams.roomId.equals(trtcObj.get("r").getAsString())) {
					LogUtil.e(TAG, "Invalid room id, cannot join room");
					reportError(-3318);
					return -3318;
				}

				EngineFactory.EngineType engType;
				brtcparams.token = token;
				// The "m" value is required. A value of 1 selects TRTC and also requires "c" and
				// "l"; any other value selects BRTC. The choice is mirrored into
				// reportState.rtcType for error reports.
				int m = trtcObj.get("m").getAsInt();
				if (m == 1) {
					engType = EngineFactory.EngineType.TRTC;
					brtcparams.tAppId = trtcObj.get("c").getAsInt();
					brtcparams.trtcKey = trtcObj.get("l").getAsString();
					reportState.rtcType = 1;
				} else {
					engType = EngineFactory.EngineType.BRTC;
					reportState.rtcType = 0;
				}

				if (trtcObj.has("sub")) {
					brtcparams.selfUid = trtcObj.get("sub").getAsString();
				}

				if (trtcObj.has("sig")) {
					brtcparams.userSign = trtcObj.get("sig").getAsString();
					reportState.signature = brtcparams.userSign;
				}

				if (trtcObj.has("s")) {
					brtcparams.accessKey = trtcObj.get("s").getAsString();
				}

				if (trtcObj.has("u")) {
					brtcparams.userAppId = trtcObj.get("u").getAsString();
				}

				brtcparams.roomId += (SEPARATOR + brtcparams.userAppId);

				// Each threshold overrides the EnterRoomParams value only when present. Opus
				// redundancy falls back to 10 when a report section exists without that key.
				JsonObject reportObj = response.getAsJsonObject("report");
				if (reportObj != null) {
					JsonObject rtcReport = reportObj.getAsJsonObject("rtc");
					if (rtcReport.has("video_loss_rate_threshold")) {
						brtcparams.videoLossRateThreshold = rtcReport.get("video_loss_rate_threshold").getAsInt();
					}

					if (rtcReport.has("audio_loss_rate_threshold")) {
						brtcparams.audioLossRateThreshold = rtcReport.get("audio_loss_rate_threshold").getAsInt();
					}

					if (rtcReport.has("send_frame_rate_threshold")) {
						brtcparams.sendFrameRateThreshold = rtcReport.get("send_frame_rate_threshold").getAsInt();
					}

					if (rtcReport.has("video_frame_render_interval_threshold")) {
						brtcparams.videoFrameRenderIntervalThreshold = rtcReport.get("video_frame_render_interval_threshold").getAsInt();
					}

					if (rtcReport.has("audio_frame_render_interval_threshold")) {
						brtcparams.audioFrameRenderIntervalThreshold = rtcReport.get("audio_frame_render_interval_threshold").getAsInt();
					}

					if (rtcReport.has("meet_call_quality_upload_rate_interval")) {
						brtcparams.meetCallQualityUploadRateInterval = rtcReport.get("meet_call_quality_upload_rate_interval").getAsInt();
					}

					if (rtcReport.has("audio_opus_encode_redundancy")) {
						brtcparams.audioOpusEncodeRedundancy = rtcReport.get("audio_opus_encode_redundancy").getAsFloat();
					} else {
						brtcparams.audioOpusEncodeRedundancy = 10f;
					}
					if (rtcReport.has("flow_retry_interval")) {
						brtcparams.flowRetryInterval = rtcReport.get("flow_retry_interval").getAsInt();
					}

					if (rtcReport.has("flow_retry_times")) {
						brtcparams.flowRetryTimes = rtcReport.get("flow_retry_times").getAsInt();
					}
				}

				// Copies only the device allow and deny lists into the audio and video sections
				// and passes them through setExtraParams. At this point the engine is still null, so
				// this merges into cachedConfig, which the next step hands to the new engine.
				JsonObject settings = response.getAsJsonObject("settings");
				if (settings != null) {
					JsonObject audioConfig = new JsonObject();
					if (settings.has("android_daaec_blacklist")) {
						JsonElement audioBlacklist = settings.get("android_daaec_blacklist");
						audioConfig.add("android_daaec_blacklist", audioBlacklist);
					}

					if (settings.has("android_builtinaec_whitelist")) {
						JsonElement builtinAecWhitelist = settings.get("android_builtinaec_whitelist");
						audioConfig.add("android_builtinaec_whitelist", builtinAecWhitelist);
					}

					if (settings.has("android_audio_source_whitelist")) {
						JsonElement audioSourceWhitelist = settings.get("android_audio_source_whitelist");
						audioConfig.add("android_audio_source_whitelist", audioSourceWhitelist);
					}

					JsonObject videoComfig = new JsonObject();
					if (settings.has("android_hardware_encode_blacklist")) {
						JsonElement hwEncodeBlacklist = settings.get("android_hardware_encode_blacklist");
						videoComfig.add("android_hardware_encode_blacklist", hwEncodeBlacklist);
					}

					JsonObject jsonConfig = new JsonObject();
					// The device lists go under the same top-level keys the app uses, so
					// setExtraParams merges them key by key into any app settings already cached
					// there.
					jsonConfig.add("brtc.audio.config", audioConfig);
					jsonConfig.add("brtc.video.params", videoComfig);
					setExtraParams(jsonConfig.toString());
				}

				LogUtil.v(TAG, "vt return [tAppId=" + brtcparams.tAppId + ", userAppId=" + brtcparams.userAppId
						+ ", collection=" + brtcparams.collection + "]");
				LogUtil.i(TAG, "createBRTCAdaptee, engine type = " + engType + ", self uid = " + brtcparams.selfUid);
				// At this point cachedConfig holds the app's earlier settings merged with the
				// device lists from the step above.
				if (cachedConfig != null && !cachedConfig.isEmpty()) {
					brtcparams.cachedConfig = cachedConfig;
				}

				brtcparams.autoReceiveAudio = autoReceiveAudio;
				brtcparams.autoReceiveVideo = autoReceiveVideo;

				// The listener and helpers are attached before enterRoom, so events and helper
				// calls during entry already reach this adapter.
				adaptee = EngineFactory.create(brtcparams, engType);
				LogUtil.i(TAG, "Create a new BRTC adaptee:" + adaptee);
				LogUtil.i(TAG, "AutoReceive(a:" + autoReceiveAudio + ", v:" + autoReceiveVideo + ")");
				adaptee.setListener(adapteeListener);

				if (beautyApi != null) {
					beautyApi.bindEngine(adaptee);
				}

				if (cameraSwitch != null) {
					cameraSwitch.bindEngine(adaptee);
				}

				if (sdkTypeSelector != null) {
					sdkTypeSelector.selectEngine(adaptee);
				}

				adaptee.enterRoom(brtcparams);
				// The optional "p" value is applied as engine flags only after the engine has
				// entered the room.
				if (trtcObj.has("p")) {
					adaptee.setFlags(trtcObj.get("p").getAsInt());
				}

				// Replays, on this worker thread and in call order, every call made before the
				// token arrived.
				flushPendingTasks();
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(TAG, "Unknown error found when joining room: " + e.toString());
				notifyError(-3301, e.toString());
				return -3301;
			}
		}
	}

	/**
	 * The callback of the latest join, with that join's parameters.
	 */
	private JoinRoomCallback tokenCallback;
	/**
	 * Returns at once; the join finishes asynchronously, and success arrives as onEnterRoom
	 * through adapteeListener. A null params fails with -3301, and a non-zero checkParams code is
	 * reported as is.
	 */
	@Override
	public void enterRoom(final ConnectParams params) {
		// The report URL is read from sdkDomain now, so setExtraParams must run before the join for a
		// custom domain to take effect.
		reporter.init(getReportUrl());
		if (params == null) {
			LogUtil.e(TAG, "Null BRTCParams object, cannot join room");
			reportError(-3301);
			return;
		}

		int err = params.checkParams();
		if (err != 0) {
			LogUtil.e(TAG, "Invalid join room param(s), error code is " + err);
			reportError(err);
			return;
		}

		joinParams = params;
		reportState.appId = joinParams.appId;
		reportState.roomId = joinParams.room;
		reportState.userId = joinParams.user;
		if (listener == null) {
			LogUtil.w(TAG, "joinRoom, but not set BRTCListener yet.");
		}

		// A fresh callback per call, so a repeat request triggered by the IP check always uses the
		// latest join's parameters.
		tokenCallback = new JoinRoomCallback(joinParams);
		requestJoinToken(tokenCallback);
	}

	@Override
	public void enableAudioVolumeEvaluation(final int interval) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.enableAudioVolumeEvaluation(interval);
			}
		});
	}

	/**
	 * Blocking GET that expects {"data":{"ip":...}}. It returns the loopback address on any
	 * failure: -2004 for an HTTP failure or an exception, -2005 when "data" is missing, and no
	 * report when "data" has no "ip".
	 */
	private String fetchPublicIp(String url) {
		if (url == null || url.isEmpty()) {
			return "127.0.0.1";
		}

		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(url).get().build();
		Call call = client.newCall(request);
		try {
			Response response = call.execute();
			if (response.isSuccessful()) {
				String respBody = response.body().string();
				JsonParser parser = new JsonParser();
				JsonObject json = parser.parse(respBody).getAsJsonObject();
				if (json.has("data")) {
					JsonObject data = json.getAsJsonObject("data");

					JsonElement ip_elem = data.get("ip");
					if (ip_elem != null) {
						return ip_elem.getAsString();
					}
				} else {
					reportError(-2005);
				}
			} else {
				reportError(-2004);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			reportError(-2004);
		}

		return "127.0.0.1";
	}

	@Override
	public void startLocalAudio(AudioQuality quality) {
		// Stored before queuing because the task reads the field, not the argument.
		this.audioQuality = quality;
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.startLocalAudio(audioQuality);
			}
		});
	}

	@Override
	public void setRemoteAudioVolume(final String streamId, final int volume) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.setRemoteAudioVolume(streamId, volume);
			}
		});
	}

	@Override
	public void setVideoEncoderParam(final EncoderConfig config) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.setVideoEncoderParam(config);
			}
		});
	}

	@Override
	public void startLocalPreview(final boolean frontCamera, final BaseVideoView view) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.startLocalPreview(frontCamera, view);
			}
		});
	}

	@Override
	public void setRemoteViewMirror(final String streamId, final StreamType streamType, final MirrorType mirrorType) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.setRemoteViewMirror(streamId, streamType, mirrorType);
			}
		});
	}

	@Override
	public void startRemoteView(final String streamId, final int streamType, final BaseVideoView view) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.startRemoteView(streamId, streamType, view);
			}
		});
	}

	@Override
	public void setLocalViewFillMode(final FillMode fillMode) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.setLocalViewFillMode(fillMode);
			}
		});
	}

	@Override
	public void setRemoteViewFillMode(final String streamId, final FillMode fillMode) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.setRemoteViewFillMode(streamId, fillMode);
			}
		});
	}

	@Override
	public void muteRemoteVideoStream(final String streamId, final boolean mute) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.muteRemoteVideoStream(streamId, mute);
			}
		});
	}

	@Override
	public int enableEncSmallVideoStream(boolean enable, EncoderConfig config) {
		if (adaptee != null) {
			return adaptee.enableEncSmallVideoStream(enable, config);
		}

		return -1;
	}

	@Override
	public void setVideoEncoderMirror(final boolean mirror) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.setVideoEncoderMirror(mirror);
			}
		});
	}

	@Override
	public void setVideoEncoderRotation(Rotation rotation) {
		runOrQueue(() -> adaptee.setVideoEncoderRotation(rotation));
	}

	@Override
	public void setOverlayImage(Bitmap image, int fps) {
		runOrQueue(() -> adaptee.setOverlayImage(image, fps));
	}

	@Override
	public void snapshotVideo(final String streamId, final RtcEventListener.BitmapCallback callback) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.snapshotVideo(streamId, callback);
			}
		});
	}

	@Override
	public void setSystemVolumeType(final SystemVolumeType type) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.setSystemVolumeType(type);
			}
		});
	}

	@Override
	public void setNetworkQosParam(final QosConfig qosConfig) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.setNetworkQosParam(qosConfig);
			}
		});
	}

	@Override
	public void setAudioRoute(final AudioMode audioMode) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.setAudioRoute(audioMode);
			}
		});
	}

	@Override
	public int getAudioCaptureVolume() {
		synchronized (lock) {
			if (adaptee != null && pendingTasks.isEmpty()) {
				return adaptee.getAudioCaptureVolume();
			} else {
				return this.captureVolume;
			}
		}
	}

	@Override
	public void setAudioPlayoutVolume(final int volume) {
		this.playoutVolume = volume;
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.setAudioPlayoutVolume(volume);
			}
		});
	}

	@Override
	public void setLogLevel(final LogLevel logLevel) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.setLogLevel(logLevel);
			}
		});
	}

	@Override
	public void startScreenCapture(final EncoderConfig encoderConfig, final ScreenShareParams shareParams) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.startScreenCapture(encoderConfig, shareParams);
			}
		});
	}

	/**
	 * With no engine, a first config is cached as is. A different later config is merged per
	 * top-level object: inner keys from the new config overwrite or extend the cached ones, and an
	 * object the cache lacks is taken whole. So {"a":{"x":"1"}} then {"a":{"y":"2"}} caches
	 * {"a":{"x":"1","y":"2"}}.
	 */
	@Override
	public void setExtraParams(final String config) {
		if (adaptee == null) {
			// keep the latest config
			if (cachedConfig == null) {
				cachedConfig = config;
			} else if (!cachedConfig.equals(config)) {
				try {
					JSONObject src = new JSONObject(config);
					JSONObject dest = new JSONObject(cachedConfig);
					Iterator<String> iter = src.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						JSONObject srcJsonObj = src.optJSONObject(key);
						JSONObject dstJsonObj = dest.optJSONObject(key);

						if (srcJsonObj != null) {
							Iterator<String> iter2 = srcJsonObj.keys();
							while (iter2.hasNext()) {
								String key2 = iter2.next();
								String value = srcJsonObj.optString(key2);
								if (dstJsonObj != null) {
									dstJsonObj.put(key2, value);
								} else {
									dstJsonObj = srcJsonObj; //no need to merge
								}
							}
						}

						dest.put(key, dstJsonObj);
					}
					cachedConfig = dest.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// brtc.global.config is only read while no engine exists; sdk_domain, api_url and
			// proxies set after the join are not applied here. A top-level value that is not an
			// object makes getJSONObject throw, which ends this scan at that key.
			try {
				JSONObject root = new JSONObject(config);
				Iterator<String> iter2 = root.keys();
				while(iter2.hasNext()) {
					String key = iter2.next();
					JSONObject subRoot = root.getJSONObject(key);
					if (key.compareToIgnoreCase("brtc.global.config") == 0) {
						if (subRoot.has("sdk_domain")) {
							sdkDomain = subRoot.getString("sdk_domain");
						}

						if (subRoot.has("api_url")) {
							apiUrl = subRoot.getString("api_url");
						}

						if (subRoot.has("proxies")) {
							proxies = subRoot.getString("proxies");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// keep the latest config
			cachedConfig = config;
		}

		// The comments value is read both before and after the engine exists and goes into the
		// next token request.
		try {
			JSONObject root = new JSONObject(config);
			if (root.has("brtc.app.config")) {
				JSONObject appConfig = root.getJSONObject("brtc.app.config");
				if (appConfig != null && appConfig.has("comments")) {
					comments = appConfig.getString("comments");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Also queued when no engine exists, so a config set before the join reaches the engine
		// twice: once merged in cachedConfig at creation and again raw during the flush.
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				adaptee.setExtraParams(config);
			}
		});
	}

	@Override
    public int setLocalVideoProcessListener(int mediaType, int samplesCount, final RtcEventListener.ComparatorCallback callback) {
        if (adaptee != null) {
            return adaptee.setLocalVideoProcessListener(mediaType, samplesCount, callback);
        }

        return -1;
	}

    @Override
    public boolean sendSEIMsg(byte[] data, int length) {
        if (adaptee != null) {
            return adaptee.sendSEIMsg(data, length);
        }

        return false;
	}

    @Override
    public boolean sendCustomCmdMsg(int type, byte[] data, boolean flag, boolean extraFlag) {
        if (adaptee != null) {
            return adaptee.sendCustomCmdMsg(type, data, flag, extraFlag);
        }

        return false;
	}

    @Override
    public void setGSensorMode(final GSensorMode observer) {
		runOrQueue(() -> {
            if (adaptee != null) {
                adaptee.setGSensorMode(observer);
			}
		});
	}

    @Override
    public void setWatermark(Bitmap bitmap, int streamType, float x, float y, float width) {
		runOrQueue(() -> {
            if (adaptee != null) {
                adaptee.setWatermark(bitmap, streamType, x, y, width);
			}
		});

	}

    /**
     * A custom sdk_domain is used as the whole report URL, not as a host joined with a path.
     */
    private String getReportUrl() {
		if (sdkDomain == null) {
			return  reportUrl;
		} else {
			return sdkDomain;
		}
	}

	/**
	 * Engine errors go through notifyError, so they are reported as well as forwarded; other
	 * events are forwarded only while an app listener is set.
	 */
	private RtcEventListener adapteeListener = new RtcEventListener() {

		@Override
		public void onError(int errCode, String errMsg, Bundle extraInfo) {
			notifyError(errCode, errMsg);
		}

		@Override
		public void onEnterRoom(long elapsed) {
			if (listener != null) listener.onEnterRoom(elapsed);
		}

		@Override
		public void onExitRoom(int reason) {
			if (listener != null) listener.onExitRoom(reason);
		}

		@Override
		public void onRemoteUserEnterRoom(String user) {
			if (listener != null) listener.onRemoteUserEnterRoom(user);
		}

		@Override
		public void onRemoteUserLeaveRoom(String user, int reason) {
			if (listener != null) listener.onRemoteUserLeaveRoom(user, reason);
		}

		@Override
		public void onFirstVideoFrame(String user, int width, int height, int streamType) {
			if(listener != null) {
				listener.onFirstVideoFrame(user, width, height, streamType);
			}
		}

		@Override
		public void onScreenCapturePaused() {
			if (listener != null) {
				listener.onScreenCapturePaused();
			}
		}

		@Override
		public void onScreenCaptureResumed() {
			if (listener != null) {
				listener.onScreenCaptureResumed();
			}
		}

		@Override
		public void onScreenCaptureStarted() {
			if (listener != null) {
				listener.onScreenCaptureStarted();
			}
		}

		@Override
		public void onStatistics(RtcStatistics statics) {
			if (listener != null) {
				listener.onStatistics(statics);
			}
		}
	};

	/**
	 * Calls waiting for an engine, kept first in, first out; it is read and changed only while
	 * holding lock.
	 */
	private ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();

	/**
	 * Each request gets its own single-thread executor, and the reply and the whole engine setup
	 * run on it. HTTP errors, a missing "data" element and any exception, including one that
	 * escapes the callback, are all reported as -2002.
	 */
	private void requestJoinToken(Requester.Callback2<JsonObject> callback) {
		String baseUrl = apiUrl;
		String vtService = "/vrm/api/auth/token/vt";
		final String url = baseUrl + vtService;

		ExecutorService mThreadPool = Executors.newSingleThreadExecutor();
		mThreadPool.execute( () -> {
            try {
                OkHttpClient client = new OkHttpClient();
                final Request request = new Request.Builder()
					.url(url)
					.post(RequestBody.create(MediaType.parse("application/json"), buildRequestJson()))
					.build();
                LogUtil.i(TAG, "Request join room information start");
                Response response = client.newCall(request).execute();
                if(response.isSuccessful()) {
                    LogUtil.i(TAG, "Request join room information success");
                    String respBody = response.body().string();
                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse(respBody).getAsJsonObject();
                    if (json != null) {
                        JsonElement temp = json.get("data");
                        if (temp != null) {
                            JsonObject data;
                            // A "data" array that is empty is passed on as null, which
                            // onTokenReceived reports as -2003.
                            if (temp.toString().equals("[]")) {
                                data = null;
                            } else {
                                data = json.getAsJsonObject("data");
                            }
                            callback.onTokenReceived(data);
                        } else {
                            LogUtil.e(TAG, "Fatal error when get token, response message: " + respBody);
                            notifyError(-2002, "Response has no data element");
                        }
                    } else {
                        LogUtil.e(TAG, "Response data is not json format");
                        notifyError(-2002, "Response data is not json format");
                    }
                } else {
                    String errMsg = "Unexpected vt response http code: " + response.code();
                    LogUtil.e(TAG, errMsg);
                    notifyError(-2002, errMsg);
                }
            } catch (Exception ex) {
                String errMsg = "Http request to vt occurs exception: " + ex.getMessage();
                LogUtil.e(TAG, errMsg);
                notifyError(-2002, errMsg);
            }
        } );
	}

	private String buildRequestJson() {
		JsonObject data = new JsonObject();
		data.addProperty("sig", joinParams.sign);
		data.addProperty("ts", String.valueOf(System.currentTimeMillis()));
		data.addProperty("comments", comments);
		data.addProperty("room_id", joinParams.room);
		data.addProperty("user_id", joinParams.user);
		if (!clientIp.equalsIgnoreCase("127.0.0.1")) {
			data.addProperty("client_ip", clientIp);
		}

		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.disableHtmlEscaping().create();
		return gson.toJson(data);
	}
}
