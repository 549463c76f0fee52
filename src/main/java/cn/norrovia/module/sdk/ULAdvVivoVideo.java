/*
 * Wraps one vivo reward-video ad unit, keyed by the ad position passed to the constructor, and
 * reports its life cycle to ULAdvManager and to the event dispatcher. initAdv runs once, only
 * after a game activity exists and the SDK init result is true; it creates the timeout helper and
 * starts a preload. loadAdv builds a fresh SDK ad object whose callbacks move preLoadState between
 * 1 (ready), 2 (loading) and 3 (failed) and clear the load timer. showAdv skips when the ad is
 * loading or failed, and otherwise resets the per-show flags before showing. onAdClose turns those
 * flags into a success or failure report and preloads again.
 */
package cn.norrovia.module.sdk;

import android.view.WindowManager;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvITimeOut;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.base.adv.ULAdvTimeOut;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

public class ULAdvVivoVideo extends ULAdvObjectBase implements ULAdvITimeOut {

    private static final String TAG = ULAdvVivoVideo.class.getSimpleName();

    private UnifiedVivoRewardVideoAd vivoVideoAd;

    private boolean clicked = false;//是否点击过广告
    private boolean completed = false; //是否观看完视频
    private boolean closed = false; //是否广告被关闭
    private ULAdvTimeOut timeOut;//广告加载超时定时器
    /**
     * Counts load requests; each load's timer is keyed as "advKey_n", and the ready and failed
     * callbacks cancel the timer under the count current when they run.
     */
    private int loadRequestSerialNum;

    public ULAdvVivoVideo(String key) {
        super(key, ULAdvManager.typeExp.video.name(), ULAdvVivoVideo.class.getSimpleName() + "_" + key);
        setStatisticsAdvertiser("ULVivoAdv");
    }

    /**
     * Runs from receiveSetVersion and receiveInitState, so its three guards make it wait for an
     * activity and a true init result, and make it run once.
     */
    @Override
    protected void initAdv() {

        if (NorroViaManager.getGameActivity() == null) {
            return;
        }

        if (!initState) {
            return;
        }

        if (isInit) {
            return;
        }
        // Set before the setup work, so a second trigger during or after setup returns at the
        // guard above.
        isInit = true;
        String msg = ULAdvRecord.getInstance().getRecordFormat("initAdv", getArg());
        ULAdvRecord.getInstance().upDateAdvRecord(msg);
        // A missing config key gives 0 to ULAdvTimeOut; whatever it does with that value,
        // onAdTimeOut is the callback it drives.
        int timeOutVal = ULTool.getMergeJsonConfigInt("i_sdk_adv_vivo_video_timeout", 0);
        timeOut = new ULAdvTimeOut(timeOutVal, this);

        preLoadAdv();
    }

    /**
     * Sets the hardware-accelerated window flag on the game activity once the main activity has
     * been created.
     */
    @Override
    protected void receiveMainActivityCreate() {
        NorroViaManager.getGameActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    @Override
    protected void receiveSetVersion() {
        initAdv();
    }

    @Override
    public String getMainClassName() {
        return ULAdvVivo.class.getSimpleName();
    }

    /**
     * Each early return reports the failure on "eventShowVivoAdvCallBack" and calls advSkip with
     * the reason, so the caller always gets a result even when nothing is shown.
     */
    @Override
    public void showAdv(JsonObject showData) {

        if (!isInit) {
            ULLog.e(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            dispatchFailMsgToMc("eventShowVivoAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
            advSkip(showData, "adv not init");
            return;
        }

        // 2: 加载中
        if (preLoadState == 2) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowVivoAdvCallBack", "adv is loading");
            advSkip(showData, "adv is loading");
            return;
        }
        // 3: 加载失败
        if (preLoadState == 3) {//以前失败直接跳过当前广告
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowVivoAdvCallBack", onLoadFailMsg);
            advSkip(showData, onLoadFailMsg);
            JsonArray label = new JsonArray();
            label.add("miniEventOpenVideo");//event
            label.add("2");
            ULEventDispatcher.getInstance().dispatchEventWith("eventPostMiniPlayMegaData", label);
            return;
        }
        String msg = ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg());
        ULAdvRecord.getInstance().upDateAdvRecord(msg);

        // The three flags are reset before showAd so that the close, click and reward callbacks of
        // this show start from false, whatever happened in the previous show.
        setShowData(showData);
        setOpened(true);
        clicked = false;
        completed = false;
        closed = false;
        vivoVideoAd.showAd(NorroViaManager.getGameActivity());
    }

    @Override
    protected void loadAdv() {

        String msg = ULAdvRecord.getInstance().getRecordFormat(TAG, "loadAdv", getArg());
        ULAdvRecord.getInstance().upDateAdvRecord(msg);

        // The ad position id is getArg(); a new ad object and listener pair replaces the old one
        // on every load.
        AdParams.Builder adParamsBuilder = new AdParams.Builder(getArg());
        vivoVideoAd = new UnifiedVivoRewardVideoAd(NorroViaManager.getGameActivity(), adParamsBuilder.build(), new UnifiedVivoRewardVideoAdListener() {
            @Override
            public void onAdReady() {
                ULLog.i(TAG, "onAdReady: ");

                String msg = ULAdvRecord.getInstance().getRecordFormat(TAG, "loadAdv", "onAdReady", getArg());
                ULAdvRecord.getInstance().upDateAdvRecord(msg);

                //加载成功
                setPreLoadState(1);

                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());

                //清除定时器
                timeOut.destroyTimeOutTask(getAdvKey() + "_" + loadRequestSerialNum);
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                // A null error becomes "未知错误", so the log, the record and onLoadFailMsg never hold
                // null.
                String errorMsg = vivoAdError != null ? vivoAdError.toString() : "未知错误";
                ULLog.e(TAG, "onAdFailed:" + errorMsg);

                String msg = ULAdvRecord.getInstance().getRecordFormat(TAG, "loadAdv", "onAdFailed", errorMsg, getArg());
                ULAdvRecord.getInstance().upDateAdvRecord(msg);
                // Kept so that a later showAdv in state 3 can report this exact reason.
                onLoadFailMsg = errorMsg;
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), errorMsg);

                //加载失败
                setPreLoadState(3);
                //记录加载失败数
                ULAdvManager.addAdvFailCount(getAdvKey());

                //清除定时器
                timeOut.destroyTimeOutTask(getAdvKey() + "_" + loadRequestSerialNum);

                //刷新广告
                reLoadAdv();
            }

            @Override
            public void onAdShow() {
                //广告的曝光
                ULLog.i(TAG, "onAdShow: ");
                String msg = ULAdvRecord.getInstance().getRecordFormat(TAG, "loadAdv", "onAdShow", getArg());
                ULAdvRecord.getInstance().upDateAdvRecord(msg);
                // Game sound is paused on exposure; onAdClose resumes it.
                ULAdvManager.pauseSound();
            }

            @Override
            public void onAdClose() {
                //广告关闭收到的回调
                ULLog.i(TAG, "onAdClose: ");

                String msg = ULAdvRecord.getInstance().getRecordFormat(TAG, "loadAdv", "onAdClose", getArg());
                ULAdvRecord.getInstance().upDateAdvRecord(msg);
                // The closed guard makes the reports below run once per show, even if the SDK
                // calls onAdClose more than once.
                if (!closed) {
                    closed = true;

                    ULAdvManager.resumeSound();
                    setOpened(false);
                    // completed is set by onRewardVerify or onVideoCompletion; if neither fired,
                    // closing counts as a failed play and is reported as a user close.
                    if (!completed) {
                        ULAdvManager.onAdvObjectLifeCycleFail(getAdvKey(), ULAdvManager.ADV_VIDEO_PLAY_FAIL_MSG, getShowData());
                        //统计关闭未完成
                        JsonArray label = new JsonArray();
                        label.add("miniEventUserCloseVideo");//event
                        ULEventDispatcher.getInstance().dispatchEventWith("eventPostMiniPlayMegaData", label);
                    } else {
                        ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", null, getShowData());
                        statisticVideoPlayComplete();
                    }
                    ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                    // Starts a new preload unless one is already loading (state 2), so one load is
                    // not stacked on another.
                    if (getPreLoadState() != 2) {
                        preLoadAdv();
                    }
                }
            }

            @Override
            public void onRewardVerify() {
                //奖励发放
                ULLog.i(TAG, "onRewardVerify: ");
                String msg = ULAdvRecord.getInstance().getRecordFormat(TAG, "loadAdv", "onRewardVerify", getArg());
                ULAdvRecord.getInstance().upDateAdvRecord(msg);
                // The reward callback is enough to count the show as complete, even without
                // onVideoCompletion.
                completed = true;
            }

            @Override
            public void onAdClick() {
                //广告被点击收到的回调
                ULLog.i(TAG, "onAdClick");
                String msg = ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdClick", getArg());
                ULAdvRecord.getInstance().upDateAdvRecord(msg);
                // Only the first click of a show is reported; clicked is reset in showAdv.
                if (!clicked) {
                    clicked = true;

                    //广告点击
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                    // The tag falls back from "tag" to "advId" to "". For example, {"advId":"a1"}
                    // gives "a1", and adding "tag":"t" gives "t".
                    String tag = ULTool.GetJsonVal(getShowData(), "advId", "");
                    tag = ULTool.GetJsonVal(getShowData(), "tag", tag);
                    JsonArray label = new JsonArray();
                    label.add("miniEventAdvPointClick");//event
                    label.add(tag);
                    label.add(System.currentTimeMillis());
                    ULEventDispatcher.getInstance().dispatchEventWith("eventPostMiniPlayMegaData", label);
                }
            }

        });
        vivoVideoAd.setMediaListener(new MediaListener() {
            @Override
            public void onVideoStart() {
                ULLog.i(TAG, "onVideoStart");
                String msg = ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onVideoStart", getArg());
                ULAdvRecord.getInstance().upDateAdvRecord(msg);

                JsonArray label = new JsonArray();
                label.add("miniEventOpenVideo");//event
                // "1" marks a started video; showAdv and onVideoError send "2" for failure.
                label.add("1");
                ULEventDispatcher.getInstance().dispatchEventWith("eventPostMiniPlayMegaData", label);

                statisticVideoPlayStart();
            }

            @Override
            public void onVideoPause() {
                ULLog.i(TAG, "onVideoPause");
                String msg = ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onVideoPause", getArg());
                ULAdvRecord.getInstance().upDateAdvRecord(msg);
            }

            @Override
            public void onVideoPlay() {
                ULLog.i(TAG, "onVideoPlay");
                String msg = ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onVideoPlay", getArg());
                ULAdvRecord.getInstance().upDateAdvRecord(msg);
                ULAdvManager.pauseSound();
            }

            @Override
            public void onVideoError(VivoAdError vivoAdError) {
                String errorMsg = vivoAdError != null ? vivoAdError.toString() : "未知错误";
                ULLog.e(TAG, "onVideoError:" + errorMsg);
                String msg = ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onVideoError", getArg(), errorMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(msg);
                onLoadFailMsg = errorMsg;
                completed = false;

                // State 1 means a ready ad was playing, so the open show is ended and skipped; in
                // any other state the error counts as a load failure.
                if (getPreLoadState() == 1) {
                    setOpened(false);
                    dispatchFailMsgToMc("eventShowVivoAdvCallBack", errorMsg);
                    advSkip(getShowData(), errorMsg);
                } else {
                    ULAdvManager.addAdvFailCount(getAdvKey());
                }

                //加载失败
                setPreLoadState(3);
                //刷新广告
                reLoadAdv();

                JsonArray label = new JsonArray();
                label.add("miniEventOpenVideo");//event
                label.add("2");
                ULEventDispatcher.getInstance().dispatchEventWith("eventPostMiniPlayMegaData", label);

            }

            @Override
            public void onVideoCached() {
                ULLog.i(TAG, "onVideoCached");
                String msg = ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onVideoCached", getArg());
                ULAdvRecord.getInstance().upDateAdvRecord(msg);
            }

            @Override
            public void onVideoCompletion() {
                ULLog.i(TAG, "onVideoCompletion");
                String msg = ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onVideoCompletion", getArg());
                ULAdvRecord.getInstance().upDateAdvRecord(msg);
                // Either this or onRewardVerify is enough for onAdClose to report success.
                completed = true;
                JsonArray label = new JsonArray();
                label.add("miniEventVideoSuccess");//event
                ULEventDispatcher.getInstance().dispatchEventWith("eventPostMiniPlayMegaData", label);
            }
        });
        vivoVideoAd.loadAd();

        //生成定时器
        loadRequestSerialNum++;
        timeOut.createTimeOutTask(getAdvKey() + "_" + loadRequestSerialNum);
    }

    /**
     * Has no body; a show ends only through the SDK close and error callbacks.
     */
    @Override
    public void closeAdv(JsonValue jsonValue) {

    }

    /**
     * Stores the SDK init result; only a true result triggers initAdv, which still waits for the
     * game activity.
     */
    @Override
    public void receiveInitState(boolean result) {
        initState = result;
        if (initState) {
            initAdv();
        }
    }

    /**
     * Drops only the ad reference; the timeout helper and the state flags are kept.
     */
    @Override
    public void onDisposeModule() {
        vivoVideoAd = null;
    }

    @Override
    public void onInitModule() {

    }

    @Override
    public String onJsonRpcCall(String jsonStr) {
        return null;
    }

    @Override
    public String onJsonAPI(String jsonStr) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject result) {
        return null;
    }

    /**
     * Called by ULAdvTimeOut when a load timer expires; it starts another preload.
     */
    @Override
    public void onAdTimeOut() {
        preLoadAdv();
    }
}
