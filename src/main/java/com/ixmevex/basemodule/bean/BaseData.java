/*
 * A Java bean whose getters and setters read and set the tree fields. getItemType is the only
 * logic: it lets the tree adapter choose a row type from the node's depth.
 */
package com.ixmevex.basemodule.bean;

import com.draleno.library.adapter.base.entity.AbstractExpandableItem;
import com.draleno.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * A node of a tree (areas, industries, groups, ...) shown by TreeDataAdapter. level is the depth
 * the screen assigns (roots 1) and doubles as the item type, so each depth gets its own indent.
 * p_code is the value of the parent node.
 */
public class BaseData extends AbstractExpandableItem<BaseData> implements MultiItemEntity, Serializable {
    private int id;
    private String title;
    private String value;
    private String p_code;
    /**
     * Stays 0 until the screen assigns depths; the type then follows whatever value it was given.
     */
    private int level;
    private List<BaseData> children;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getP_code() {
        return p_code;
    }

    public void setP_code(String p_code) {
        this.p_code = p_code;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<BaseData> getChildren() {
        return children;
    }

    public void setChildren(List<BaseData> children) {
        this.children = children;
    }

    /**
     * For example, a root with level 1 and its child with level 2 are bound as item types 1 and 2,
     * each with its own layout and indent.
     */
    @Override
    public int getItemType() {
        return level;
    }
}
