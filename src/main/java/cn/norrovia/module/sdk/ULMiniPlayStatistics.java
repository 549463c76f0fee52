/*
 * Reports analytics events to a configured HTTP endpoint as GET query strings. onInitModule reads
 * the endpoint, channel, version and allowed event ids from config into static fields. It then
 * dispatches active-user, visit and repeating online-time events through the event dispatcher. Two
 * listeners registered in addListener turn dispatched arrays into queries: one accepts
 * "commonEvent" arrays whose id is in the allowed list, the other maps fixed event names to
 * configured ids. Both pass the query to postMiniData. The static start time and the set of
 * already-reported ad points hold state across all events.
 */
package cn.norrovia.module.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULGetDeviceId;
import cn.norrovia.utils.ULOkhttpUtils;
import cn.norrovia.utils.ULSharedInfo;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 迷你玩广告，激励视频数据统计
 *
 */
public class ULMiniPlayStatistics extends ULModuleBase
{
	private static final String TAG = "ULMiniPlayStatistics";

	/**
	 * Default used only until onInitModule overwrites it from config; every request URL is this
	 * value followed by the query string.
	 */
	private static String postAddress = "https://tj2.mini1.cn/miniworld";//数据统计的地址
	/**
	 * Sent as v2 in every query; stays empty if config has no channel id.
	 */
	private static String miniChannelId = "";//迷你玩上报渠道

	/**
	 * Sent as v3 in every query.
	 */
	private static String versionCode = "100";//当前版本

	private static final String ANDROID = "1";//android

	//迷你玩统计范围内的事件id
	private static JsonArray miniEventIds;

	/**
	 * 固定事件，以下字符串不可改变
	 */
	public static final String MINI_EVENT_ACTIVE_USER = "miniEventActiveUser";
	public static final String MINI_EVENT_VISIT_GAME = "miniEventVisitGame";
	public static final String MINI_EVENT_ONLINE_TIME = "miniEventOnlineTime";
	public static final String MINI_EVENT_VIDEO_SUCCESS = "miniEventVideoSuccess";
	public static final String MINI_EVENT_USER_CLOSE_VIDEO = "miniEventUserCloseVideo";
	public static final String MINI_EVENT_GAME_CLICK_VIDEO = "miniEventGameClickVideo";
	public static final String MINI_EVENT_OPEN_VIDEO = "miniEventOpenVideo";
	public static final String MINI_EVENT_ADV_POINT_CLICK = "miniEventAdvPointClick";
	/**
	 * 模块初始化时间，用于计算点位停留时长
	 */
	private static long startTimeMillis;
	/**
	 * Ad-point ids already reported; nothing shown removes entries, so each id is reported at most
	 * once while the class stays loaded.
	 */
	private static final Set<String> advPointFirstClickSet = new HashSet<>();

	@Override
	public void onInitModule()
	{
		ULLog.i(TAG, "onInitModule");

		// Listeners are registered first so the events dispatched later in this method already
		// have a handler.
		addListener();

		// Config is read once here; later config changes are not picked up by the static fields.
		postAddress = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_miniplay_post_address", "https://tj2.mini1.cn/miniworld");
		miniChannelId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_miniplay_channel_id", "");
		versionCode = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "version_code", "100");
		miniEventIds = ULTool.GetJsonValArray(ULConfig.getConfigJsonObject(), "a_sdk_miniplay_point_event_ids", new JsonArray());
		ULLog.i(TAG, miniEventIds.toString());

		// Baseline for the ad-point stay time computed in the second listener.
		startTimeMillis = System.currentTimeMillis();
		//是否首次启动
		boolean isNewUser = ULSharedInfo.getInstance().getBoolean(NorroViaManager.getGameActivity(), "mini_event_data", "isNewUser", true);
		//首登、活跃相关事件（激活用户首次登陆游戏）
		checkActiveUser(NorroViaManager.getGameActivity(), isNewUser);
		// The flag defaults to true when unset and is cleared right after checkActiveUser, so only
		// the first run on a device reports a new user.
		ULSharedInfo.getInstance().putBoolean(NorroViaManager.getGameActivity(), "mini_event_data", "isNewUser", false);
		//访问上报事件
		visitGame();
		//持续在线时长，上报无用户上线标识，仅上报在线时长
		reportOnlineTime();
	}

	private void addListener()
	{
		ULEventDispatcher.getInstance().addEventListener("/c/postMegadata", -1, new ULEvent.EventCallBack()
		{
			@Override
			public void callEvent(ULEvent event)
			{
				// Reporting is on unless config sets this switch to something other than "1"; it
				// is checked on every event.
				if (!"1".equals(ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_miniplay_post_opened", "1")))
					return;
				try
				{
					JsonValue val = (JsonValue) event.data;
					ULLog.i(TAG, val.toString());
					// Index 0 must be "commonEvent" and index 1 the event id; a shorter or
					// non-string array throws and is swallowed by the catch below.
					if (val.asArray().size() == 0)
						return;
					if (!"commonEvent".equals(val.asArray().get(0).asString()))
					{
						ULLog.i(TAG, "非commonEvent事件");
						return;
					}
					boolean isListedEventId = false;
					String eventId = val.asArray().get(1).asString();
					// Linear search of the configured id list; an id not in the list is dropped.
					for (JsonValue jsonValue : miniEventIds.values())
					{
						if (jsonValue.asString().equals(eventId))
						{
							isListedEventId = true;
							break;
						}
					}
					if (!isListedEventId)
					{
						ULLog.i(TAG, "eventId不在迷你玩统计范围:" + eventId);
						return;
					}
					// The first ten digits of the millisecond clock give seconds, e.g.
					// 1234567890123 becomes "1234567890".
					String timeStamp = String.valueOf(System.currentTimeMillis()).substring(0, 10);
					String postData = "?k=" + eventId
							+ "&v1=&v2=" + miniChannelId
							+ "&v3=" + versionCode
							+ "&v4=CN&v5=0&v6=" + ULGetDeviceId.getUserId(NorroViaManager.getGameActivity())
							+ "&v7=" + timeStamp
							+ "&v8=1&v9=" + eventId;
					// Extra values start at index 2 and map to v10 onward: index 2 goes to v10,
					// index 3 to v11.
					for (int i = 2; i < val.asArray().size(); i++)
					{
						String paramName = "v" + (8 + i);
						postData += ("&" + paramName + "=" + val.asArray().get(i).asString());
					}
					ULLog.i(TAG, "postData:" + postData);
					postMiniData(postData);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		ULEventDispatcher.getInstance().addEventListener("eventPostMiniPlayMegaData", -1, new ULEvent.EventCallBack()
		{
			@Override
			public void callEvent(ULEvent event)
			{
				if (!"1".equals(ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_miniplay_post_opened", "1")))
					return;
				try
				{
					JsonValue val = (JsonValue) event.data;
					ULLog.i(TAG, val.toString());
					if (val.asArray().size() == 0)
						return;
					// Index 0 is the event name; names without a case, or with no configured id,
					// yield an empty id and are dropped below.
					String eventName = val.asArray().get(0).asString();
					String eventId;
					switch (eventName)
					{
						case MINI_EVENT_ACTIVE_USER:
							eventId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_miniplay_active_user_event_id", "");
							break;
						case MINI_EVENT_VISIT_GAME:
							eventId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_miniplay_visit_game_event_id", "");
							break;
						case MINI_EVENT_ONLINE_TIME:
							eventId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_miniplay_online_time_event_id", "");
							break;
						case MINI_EVENT_VIDEO_SUCCESS:
							eventId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_miniplay_video_success_event_id", "");
							break;
						case MINI_EVENT_USER_CLOSE_VIDEO:
							eventId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_miniplay_user_close_video_event_id", "");
							break;
						case MINI_EVENT_GAME_CLICK_VIDEO:
							eventId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_miniplay_game_click_video_event_id", "");
							break;
						case MINI_EVENT_OPEN_VIDEO:
							eventId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_miniplay_open_video_event_id", "");
							break;
						case MINI_EVENT_ADV_POINT_CLICK://停留时长点位统计
							// Index 2 must hold the click time in milliseconds; a click 90,500 ms
							// after init gives 90 seconds.
							long timePoint = (val.asArray().get(2).asLong() - startTimeMillis) / 1000;
							ULLog.i(TAG, "timePoint:" + timePoint);
							//停留大于10分钟不上报
							if (timePoint > 600)
								return;
							// The millisecond value is replaced in place with the seconds string,
							// so the loop below sends seconds rather than the raw time.
							val.asArray().set(2, String.valueOf(timePoint));
							//点位字符串id
							String clickId = val.asArray().get(1).asString();
							// This check comes after the ten-minute check, so a click dropped for
							// lateness does not mark its id as reported.
							if (advPointFirstClickSet.contains(clickId))
								return;
							advPointFirstClickSet.add(clickId);
							eventId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_miniplay_adv_point_first_click_event_id", "");
							break;
						default:
							eventId = "";
							break;
					}
					if ("".equals(eventId))
						return;
					String timeStamp = String.valueOf(System.currentTimeMillis()).substring(0, 10);
					String postData = "?k=" + eventId
							+ "&v1=&v2=" + miniChannelId
							+ "&v3=" + versionCode
							+ "&v4=CN&v5=0&v6=" + ULGetDeviceId.getUserId(NorroViaManager.getGameActivity())
							+ "&v7=" + timeStamp
							+ "&v8=1&v9=" + eventId;
					// Extras start at index 1 and map to v10 onward. An ad-point click sends its
					// point id as v10 and its seconds as v11. An active-user event sends its
					// new-user flag as v10.
					for (int i = 1; i < val.asArray().size(); i++)
					{
						String paramName = "v" + (9 + i);
						postData += ("&" + paramName + "=" + val.asArray().get(i).asString());
					}
					ULLog.i(TAG, "postData:" + postData);
					postMiniData(postData);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	private void postMiniData(String postData)
	{
		// The request is asynchronous and its callbacks only log, so a failed report is not
		// retried.
		ULOkhttpUtils.doGet(postAddress + postData, new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				ULLog.e(TAG, "onFailure:" + e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				if (response != null && response.isSuccessful())
					ULLog.i(TAG, "onResponse:迷你玩上报成功");
				else
					ULLog.e(TAG, "onResponse:" + response);
				// Closes the response in every case to release its body.
				response.close();
			}
		});
	}

	/**
	 * 首登、活跃相关事件（激活用户首次登陆游戏）
	 *
	 * @param isNewUser 是否新用户
	 * @param context   上下文
	 */
	public void checkActiveUser(Context context, boolean isNewUser)
	{
		long now = System.currentTimeMillis();
		// Defaults to 0 when unset, a date before any current day, so the first run always
		// reports.
		long lastActiveTime = ULSharedInfo.getInstance().getLong(context, "mini_event_data", "lastActiveTime", 0);

		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);

		Calendar lastActiveDate = Calendar.getInstance();
		lastActiveDate.setTimeInMillis(lastActiveTime);

		int currentYear = today.get(Calendar.YEAR);
		int currentDayOfYear = today.get(Calendar.DAY_OF_YEAR);

		int lastYear = lastActiveDate.get(Calendar.YEAR);
		int lastDayOfYear = lastActiveDate.get(Calendar.DAY_OF_YEAR);

		// Reports only when today's local calendar day is later than the stored one. That gives at
		// most one active-user event per day; a clock set backwards reports nothing.
		if (currentYear > lastYear || (currentYear == lastYear && currentDayOfYear > lastDayOfYear))
		{
			JsonArray array = new JsonArray();
			array.add(MINI_EVENT_ACTIVE_USER);
			if (isNewUser)
				array.add("1");
			else
				array.add("0");
			ULEventDispatcher.getInstance().dispatchEventWith("eventPostMiniPlayMegaData", array);
		}
		// The time is stored on every call, including calls that did not report.
		ULSharedInfo.getInstance().putLong(context, "mini_event_data", "lastActiveTime", now);
	}

	/**
	 * 访问上报事件
	 */
	public void visitGame()
	{
		JsonArray array = new JsonArray();
		array.add(MINI_EVENT_VISIT_GAME);
		ULEventDispatcher.getInstance().dispatchEventWith("eventPostMiniPlayMegaData", array);
	}

	/**
	 * 持续在线时长，上报无用户上线标识，仅上报在线时长
	 */
	public void reportOnlineTime()
	{
		// Each run reschedules itself on the main thread, so an online-time event with value "10"
		// is sent every 10,000 ms, matching the ten-second delay.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				ULLog.i(TAG, "上报在线时长");
				JsonArray array = new JsonArray();
				array.add(MINI_EVENT_ONLINE_TIME);
				array.add("10");
				ULEventDispatcher.getInstance().dispatchEventWith("eventPostMiniPlayMegaData", array);
				reportOnlineTime();
			}
		}, 10000);
	}

	/**
	 * @param jsonData API数据
	 * @return API调用结果
	 */
	@Override
	public String onJsonAPI( String jsonData )
	{
		// No JSON API calls are handled; always returns null.
		return null;
	}

	/**
	 * @param jsonRpcData API数据
	 * @return 调用结果
	 */
	@Override
	public String onJsonRpcCall( String jsonRpcData )
	{
		// No RPC calls are handled; always returns null.
		return null;
	}

	@Override
	public void onDisposeModule()
	{
		// Only logs; static state and the scheduled online-time reports are left untouched.
		ULLog.i(TAG, "onDisposeModule");
	}

	/**
	 * @param channelInfoJson 渠道信息
	 * @return null
	 */
	@Override
	public JsonObject onResultChannelInfo( JsonObject channelInfoJson )
	{
		// Contributes no channel info; always returns null.
		return null;
	}
}
