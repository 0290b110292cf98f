/*
 * Stand-in for "com.draleno.library.adapter.base.entity" (adapter helper, no registry serves it):
 * a row that BaseQuickAdapter.expand/collapse can open to show its sub-items. Own code.
 */
package com.draleno.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();
}
