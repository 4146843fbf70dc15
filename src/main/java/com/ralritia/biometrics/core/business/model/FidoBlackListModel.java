/*
 * Holds a blacklist reply: a name, timestamp, version and id plus a list of strings. All are set
 * through setters after the no-argument constructor, with nothing derived or checked.
 */
package com.ralritia.biometrics.core.business.model;

import java.io.Serializable;
import java.util.List;

public class FidoBlackListModel implements Serializable {
    private static final long serialVersionUID = -2074782925554695469L;

    private String name;
    private String timestamp;
    private String version;
    private String id;
    /**
     * Null until setList is called. setList keeps the caller's list reference without copying, so
     * later changes to that list show here, and getList hands out the same list.
     */
    private List<String> list;

    public FidoBlackListModel() {
    }

    public String getId() {
        return id;
    }

    public List<String> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getVersion() {
        return version;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The list prints through its own toString, or as null if it was never set.
     */
    @Override
    public String toString() {
        return "FidoBlackListModel{" +
                "name='" + name + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", version='" + version + '\'' +
                ", id='" + id + '\'' +
                ", list=" + list +
                '}';
    }
}
