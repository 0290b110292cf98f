/*
 * A mutable Java bean with two constructors: an empty one for parsing, and (value, title) for
 * entries built in code. path, c and sub_c have getters only, so nothing in this class sets them.
 */
package com.ixmevex.basemodule.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A dictionary entry (types, makers, events, departments, ...) with its sub-entries. check is the
 * local selection of a tab list, path the area path of an admin area. Java getters, because callers
 * use both getName() and name. Serializable as part of FireBean (adminArea).
 */
public class MainDict implements Serializable {
    private String value;
    private String title;
    private String name;
    private String code;
    private String p_code;
    private ArrayList<MainDict> children;
    private boolean check;
    private String path;
    /** Device category and sub-category an alarm event applies to ("all" for any). */
    private String c;
    private String sub_c;

    public MainDict() {
    }

    /**
     * Leaves name, code, p_code and children null and check false.
     */
    public MainDict(String value, String title) {
        this.value = value;
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getP_code() {
        return p_code;
    }

    public void setP_code(String p_code) {
        this.p_code = p_code;
    }

    /**
     * Null for an entry made by either constructor until setChildren is called.
     */
    public ArrayList<MainDict> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<MainDict> children) {
        this.children = children;
    }

    public boolean isCheck() {
        return check;
    }

    /**
     * Selection is kept on the entry itself, so a list that shares entries shares their checked
     * state.
     */
    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * Text of the entry in an options picker; an entry without a title (the empty placeholder of
     * a column) shows nothing.
     */
    public String getC() {
        return c;
    }

    public String getSub_c() {
        return sub_c;
    }

    /**
     * A null title gives ""; any other title, an empty one included, is returned as it is.
     */
    public String getPickerViewText() {
        return title == null ? "" : title;
    }
}
