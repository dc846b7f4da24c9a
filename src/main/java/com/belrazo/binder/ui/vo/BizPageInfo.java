/*
 * Mutable state for one page of a contact list: a title, a paging offset, search keywords, flags
 * for search, sort and loading more, an optional group unit, and the ContactInfo rows gathered so
 * far.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BizGroupUnit;

import java.util.ArrayList;
import java.util.List;

public class BizPageInfo {
    private String title = "";
    private int start = 0;
    private boolean loadMoreEnable = false;
    private boolean search = false;
    private BizGroupUnit groupUnit = null;
    /**
     * Starts empty and has no setter, so addAll appends each loaded batch after the earlier ones
     * until clearListData empties it. getListData hands out this same list, so changes a caller
     * makes show up here.
     */
    private List<ContactInfo> listData = new ArrayList<>();
    private String keywords = "";
    private boolean sort = false;

    public BizPageInfo() {
    }

    public void addAll(List<ContactInfo> listData) {
        if (this.listData != null) {
            this.listData.addAll(listData);
        }
    }

    public void clearListData() {
        if (this.listData != null) {
            this.listData.clear();
        }
    }

    public BizGroupUnit getGroupUnit() {
        return groupUnit;
    }

    public String getKeywords() {
        return keywords;
    }

    public List<ContactInfo> getListData() {
        return listData;
    }

    public int getStart() {
        return start;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public boolean isSearch() {
        return search;
    }

    public boolean isSort() {
        return sort;
    }

    public void setGroupUnit(BizGroupUnit groupUnit) {
        this.groupUnit = groupUnit;
    }


    public void setIsLoadMoreEnable(boolean enable) {
        this.loadMoreEnable = enable;
    }

    public void setIsSearch(boolean search) {
        this.search = search;
    }

    public void setIsSort(boolean sort) {
        this.sort = sort;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * The offset is stored as given, with no check against the size of listData.
     */
    public void setStart(int start) {
        this.start = start;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
