/*
 * Holds one client record for Jackson to read and write: a numeric id, three JsonHostId values for
 * the client, the request and the server, a correlation id, a free-form dictionary, string-typed
 * expiry and update times, host and machine descriptions, the requested operation, the served
 * status and a trusted flag. Each field has a plain getter and setter with no checks or
 * conversion, so whatever a setter receives, including null, is stored and later serialized as
 * given.
 */
package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

/**
 * NON_ABSENT drops null fields from the output but keeps empty values, so an empty dictionary is
 * still written as {} and an empty string as ""; the primitive trusted flag can never be null and
 * so is always written.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
public class Client {

    private Long id;

    private JsonHostId hostid;

    private JsonHostId requestHostId;

    private String correlationId;

    /**
     * Starts as an empty HashMap so getDictionary does not return null on a fresh instance;
     * setDictionary stores the caller's map itself and getDictionary hands out the live map, so
     * changes made through either side show up here.
     */
    private Map<String, Object> dictionary = new HashMap<>();

    private String expiry;

    private String hostName;

    private String hostType;

    private String machineType;

    private String requestOperation;

    private String servedStatus;


    private JsonHostId serverHostId;

    private boolean trusted;

    private String updateTime;

    /**
     * Protected so ordinary callers outside the package or subclasses cannot construct it
     * directly, while Jackson can still create an instance through reflection and then fill it in.
     */
    protected Client() {
        super();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public JsonHostId getHostid() {
        return hostid;
    }

    public void setHostid(JsonHostId hostid) {
        this.hostid = hostid;
    }

    public JsonHostId getRequestHostId() {
        return requestHostId;
    }

    public void setRequestHostId(JsonHostId requestHostId) {
        this.requestHostId = requestHostId;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public Map<String, Object> getDictionary() {
        return dictionary;
    }

    public void setDictionary(Map<String, Object> dictionary) {
        this.dictionary = dictionary;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostType() {
        return hostType;
    }

    public void setHostType(String hostType) {
        this.hostType = hostType;
    }

    public String getMachineType() {
        return machineType;
    }

    public void setMachineType(String machineType) {
        this.machineType = machineType;
    }

    public String getRequestOperation() {
        return requestOperation;
    }

    public void setRequestOperation(String requestOperation) {
        this.requestOperation = requestOperation;
    }

    public String getServedStatus() {
        return servedStatus;
    }

    public void setServedStatus(String servedStatus) {
        this.servedStatus = servedStatus;
    }

    public JsonHostId getServerHostId() {
        return serverHostId;
    }

    public void setServerHostId(JsonHostId serverHostId) {
        this.serverHostId = serverHostId;
    }

    public boolean isTrusted() {
        return trusted;
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "Client{" +
                "id=" + id +
                ", hostid=" + hostid +
                ", requestHostId=" + requestHostId +
                ", correlationId='" + correlationId + '\'' +
                ", dictionary=" + dictionary +
                ", expiry='" + expiry + '\'' +
                ", hostName='" + hostName + '\'' +
                ", hostType='" + hostType + '\'' +
                ", machineType='" + machineType + '\'' +
                ", requestOperation='" + requestOperation + '\'' +
                ", servedStatus='" + servedStatus + '\'' +
                ", serverHostId=" + serverHostId +
                ", trusted=" + trusted +
                ", updateTime='" + updateTime + '\'' +
                '}';
    }
}
