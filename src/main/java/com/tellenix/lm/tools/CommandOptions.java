/*
 * Holds the settings parsed from the command line together with state learned from the server
 * during a run, and is passed with HttpOperations to each command. AuthorizeCommand stores the
 * bearer token here, already prefixed with "Bearer ", along with the user's role names.
 * ConfigurationMetadataActions later reads those roles to choose which configuration metadata to
 * request. The HttpOperations object must be attached with setHttp before setBaseUrl is called.
 * One ObjectMapper is created per instance and shared through getObjectMapper.
 */
package com.tellenix.lm.tools;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.StdObjectMapper;

import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Argument options parsed from command line
 */
public class CommandOptions {
    private boolean noCertCheck = false;
    private String outputPath;
    private String bearerToken;
    private ServerHostInfo hostInfo;
    private boolean serverIsCls;
    private boolean serverIsSecured;
    /**
     * Starts as an empty set rather than null, so role checks such as contains work before any
     * authorization has run; the getter hands out this same set, not a copy.
     */
    private Set<String> userRoles = new HashSet<>();
    private ObjectMapper objectMapper = StdObjectMapper.create();
    private boolean jsonModeEnabled = false;
    private HttpOperations http;

    public boolean isServerCls() {
        return serverIsCls;
    }

    public boolean isServerSecured() {
        return serverIsSecured;
    }

    /**
     * Empty when no output path was given, which ActivateCommand uses to choose between direct
     * activation and writing the response to a file.
     */
    public Optional<String> getOutputPath() {
        return Optional.ofNullable(outputPath);
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getBearerToken() {
        return bearerToken;
    }

    public void setBearerToken(String bearerToken) {
        this.bearerToken = bearerToken;
    }

    public ServerHostInfo getHostInfo() {
        return hostInfo;
    }

    public void setHostInfo(ServerHostInfo hostInfo) {
        this.hostInfo = hostInfo;
    }

    public boolean isJsonModeEnabled() {
        return jsonModeEnabled;
    }

    public void setJsonModeEnabled(boolean jsonModeEnabled) {
        this.jsonModeEnabled = jsonModeEnabled;
    }

    public Set<String> getUserRoles() {
        return userRoles;
    }

    public void setUserRoles(Set<String> userRoles) {
        this.userRoles = userRoles;
    }

    public void setHttp(HttpOperations http) {
        this.http = http;
    }

    public void setBaseUrl(String baseUrl) {
        // Throws NullPointerException with this message if setHttp has not been called yet.
        Objects.requireNonNull(http, "Command Options needs a HttpOperations object").setBaseUrl(baseUrl);
    }

    public void setServerState(boolean serverIsCls, boolean serverIsSecured) {
        this.serverIsCls = serverIsCls;
        this.serverIsSecured = serverIsSecured;
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    @Override
    public String toString() {
        return "CommandOptions{" +
                "noCertCheck=" + noCertCheck +
                ", outputPath='" + outputPath + '\'' +
                ", bearerToken='" + bearerToken + '\'' +
                ", hostInfo=" + hostInfo +
                ", serverIsCls=" + serverIsCls +
                ", serverIsSecured=" + serverIsSecured +
                ", userRoles=" + userRoles +
                ", jsonModeEnabled=" + jsonModeEnabled +
                '}';
    }
}
