package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

/**
 * A module of the SDK: NorroViaManager creates the modules that the config names and hands them
 * their life cycle.
 */
public abstract class ULModuleBase {

    public abstract void onInitModule();

    public abstract void onDisposeModule();

    public abstract String onJsonAPI(String jsonData);

    public abstract String onJsonRpcCall(String jsonRpcData);

    public abstract JsonObject onResultChannelInfo(JsonObject channelInfoJson);
}
