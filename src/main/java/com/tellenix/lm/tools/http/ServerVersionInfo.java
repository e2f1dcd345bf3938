/*
 * Immutable holder for five version strings reported by the server. It is built by fetching the
 * health document through the HTTP operations and reading one nested JSON object, and toString
 * lists every field inside brackets.
 */
package com.tellenix.lm.tools.http;

import java.util.StringJoiner;

import org.json.JSONObject;

public class ServerVersionInfo {

    private final String buildDate;
    private final String buildVersion;
    private final String fneBuildVersion;
    private final String version;
    private final String patch;

    public ServerVersionInfo(String buildDate, String buildVersion, String fneBuildVersion, String version, String patch) {
        this.buildDate = buildDate;
        this.buildVersion = buildVersion;
        this.fneBuildVersion = fneBuildVersion;
        this.version = version;
        this.patch = patch;
    }

    public static ServerVersionInfo create(HttpOperations http) {

        String health = http.getHealth();
        JSONObject rootObject = new JSONObject(health);
        // service could be a CLS and using an object named "GLS" or an ELS/LVC  using "LLS"
        boolean serverIsCls = !rootObject.has("LLS");
        JSONObject nestedObject = serverIsCls ?  rootObject.getJSONObject("GLS") : rootObject.getJSONObject("LLS");

        // All five keys must be present in the chosen object, otherwise getString throws a
        // JSONException and no instance is created.
        return new ServerVersionInfo(
                nestedObject.getString("buildDate"),
                nestedObject.getString("buildVersion"),
                nestedObject.getString("fneBuildVersion"),
                nestedObject.getString("version"),
                nestedObject.getString("patch"));
    }

    public String getBuildDate() {
        return buildDate;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public String getFneBuildVersion() {
        return fneBuildVersion;
    }

    public String getVersion() {
        return version;
    }

    public String getPatch() {
        return patch;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", ServerVersionInfo.class.getSimpleName() + "[", "]")
                .add("buildDate='" + buildDate + "'")
                .add("buildVersion='" + buildVersion + "'")
                .add("fneBuildVersion='" + fneBuildVersion + "'")
                .add("version='" + version + "'")
                .add("patch='" + patch + "'")
                .toString();
    }
}
