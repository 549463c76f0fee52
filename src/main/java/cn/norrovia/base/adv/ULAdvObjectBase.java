/*
 * Base for one ad position: it keeps its key, type and constructor argument, tracks init and
 * preload state, and forwards statistics and skip events. Subclasses implement init, load, show
 * and close; ULAdvManager calls receiveMainActivityCreate and receiveSetVersion when it registers
 * the object and receiveInitState when the network's SDK reports. Reloads go through preLoadAdv on
 * the main looper after a fixed delay.
 */
package cn.norrovia.base.adv;

import android.os.Handler;
import android.os.Looper;

import cn.norrovia.base.ULModuleBase;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * One ad position of an ad network, driven by ULAdvManager.
 */
public abstract class ULAdvObjectBase extends ULModuleBase {

    private static final long RELOAD_DELAY_MILLIS = 5000;

    protected boolean initState;//广告SDK是否初始化成功
    protected boolean isInit;
    protected int preLoadState;//1 就绪, 2 加载中, 3 加载失败
    protected String onLoadFailMsg;

    private final String arg;
    private final String advType;
    private final String advKey;
    private String statisticsAdvertiser;
    private JsonObject showData;
    private boolean opened;
    /**
     * Bound to the main looper, so delayed reloads run on the main thread whichever thread asks
     * for them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ULAdvObjectBase(String arg, String advType, String advKey) {
        this.arg = arg;
        this.advType = advType;
        this.advKey = advKey;
    }

    public String getArg() {
        return arg;
    }

    /**
     * ULAdvManager uses this as its map key, so two objects with one key replace each other there.
     */
    public String getAdvKey() {
        return advKey;
    }

    protected void setStatisticsAdvertiser(String statisticsAdvertiser) {
        this.statisticsAdvertiser = statisticsAdvertiser;
    }

    protected void statisticVideoPlayStart() {
        recordPlay("statisticVideoPlayStart");
    }

    protected void statisticVideoPlayComplete() {
        recordPlay("statisticVideoPlayComplete");
    }

    private void recordPlay(String step) {
        // Writes one line such as step|advertiser|advType|advKey; until setStatisticsAdvertiser is
        // called the advertiser part reads null.
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(step, statisticsAdvertiser, advType, advKey));
    }

    protected void setShowData(JsonObject showData) {
        this.showData = showData;
    }

    protected JsonObject getShowData() {
        return showData;
    }

    protected void setOpened(boolean opened) {
        this.opened = opened;
    }

    protected int getPreLoadState() {
        return preLoadState;
    }

    protected void setPreLoadState(int preLoadState) {
        this.preLoadState = preLoadState;
    }

    protected void preLoadAdv() {
        // The state is set before loadAdv runs, so the subclass can overwrite it with its load
        // result, even when that result comes back at once.
        preLoadState = 2;
        loadAdv();
    }

    /**
     * Loads again after a pause, never at once, so that a failing network cannot loop; the state
     * stays as it is until then.
     */
    protected void reLoadAdv() {
        // Each call posts its own runnable and none is ever removed, so two calls within the 5000
        // ms give two loads.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preLoadAdv();
            }
        }, RELOAD_DELAY_MILLIS);
    }

    protected void dispatchFailMsgToMc(String event, String msg) {
        // The data is the bare message string, not a JSON object, so listeners must cast it to
        // String.
        ULEventDispatcher.getInstance().dispatchEventWith(event, msg);
    }

    protected void advSkip(JsonObject showData, String msg) {
        // Goes through ULAdvManager so the game hears a skip step tagged with this object's key.
        ULAdvManager.advSkip(advKey, msg, showData);
    }

    protected abstract void initAdv();

    protected abstract void loadAdv();

    public abstract void showAdv(JsonObject showData);

    public abstract void closeAdv(JsonValue jsonValue);

    public abstract void receiveInitState(boolean result);

    public abstract String getMainClassName();

    protected abstract void receiveMainActivityCreate();

    protected abstract void receiveSetVersion();
}
