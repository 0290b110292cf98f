/*
 * Holds what a login returns: user info, port, token, permission lists, platform list, alarm
 * notices and map settings. It is Serializable so the whole bean can be stored. getUser reads the
 * saved copy back through RouteUtils under the key taken from AppConfig.
 */
package com.ixmevex.basemodule.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 登录返回的
 * 用户信息+ port+ token
 * 报警数据
 */
public class LoginBean implements Serializable {
    /**
     * A fixed ID keeps stored copies readable after the class is rebuilt, as long as the fields
     * stay compatible. Changing the ID makes old copies fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 5432032215418302825L;
    /**
     * Java serialization also writes the list elements and the nested beans, so AlarmNotice, Auth,
     * UserInfo and LoginMapLnglat objects must be serializable when they are non-null.
     */
    private ArrayList<AlarmNotice> alarmnotice;
    //地图模式的zoom
    private int zoom = 16;
    //地图模式的地图中心点
    private LoginMapLnglat lnglat;
    //gis地图情况下的，地图中心点
    private String mapcenter;
    private int port;
    private String token;
    private UserInfo info;
    private ArrayList<Auth> auth;
    private ArrayList<Auth> plats;

    public ArrayList<AlarmNotice> getAlarmnotice() {
        return alarmnotice;
    }

    public void setAlarmnotice(ArrayList<AlarmNotice> alarmnotice) {
        this.alarmnotice = alarmnotice;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public LoginMapLnglat getLnglat() {
        return lnglat;
    }

    public void setLnglat(LoginMapLnglat lnglat) {
        this.lnglat = lnglat;
    }

    public ArrayList<Auth> getPlats() {
        return plats;
    }

    public void setPlats(ArrayList<Auth> plats) {
        this.plats = plats;
    }

    public String getMapcenter() {
        return mapcenter;
    }

    public void setMapcenter(String mapcenter) {
        this.mapcenter = mapcenter;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ArrayList<Auth> getAuth() {
        return auth;
    }

    public void setAuth(ArrayList<Auth> auth) {
        this.auth = auth;
    }

    public UserInfo getInfo() {
        return info;
    }

    public void setInfo(UserInfo info) {
        this.info = info;
    }

    /** The login saved under the app's login key (the fire login in the fire module). */
    public static LoginBean getUser() {
        // Nothing is cached in this class: each call asks RouteUtils again for the bean stored
        // under the current save key.
        return com.ixmevex.basemodule.utils.RouteUtils.INSTANCE.getLoginBean(com.ixmevex.basemodule.config.AppConfig.INSTANCE.getSaveKey());
    }
}
