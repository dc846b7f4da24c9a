package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;

public class CorePagerVO {
    private BinderObject binder;
    private BinderFolder openedFolder;
    private EntityBase openedPage;
    private BinderFlow flow;
    private BinderTodo todo;
    private BinderTransaction transaction;
    private boolean justShowThisFile;
    /**
     * Starts at -1, while sortOrdering starts at 0, until the setters are called.
     */
    private int sortType = -1;
    private int sortOrdering;

    public BinderObject getBinder() {
        return binder;
    }

    public BinderFlow getFlow() {
        return flow;
    }

    public BinderFolder getOpenedFolder() {
        return openedFolder;
    }

    public EntityBase getOpenedPage() {
        return openedPage;
    }

    public int getSortOrdering() {
        return sortOrdering;
    }

    public int getSortType() {
        return sortType;
    }

    public BinderTodo getTodo() {
        return todo;
    }

    public BinderTransaction getTransaction() {
        return transaction;
    }

    public boolean isJustShowThisFile() {
        return justShowThisFile;
    }

    public void setBinder(BinderObject binder) {
        this.binder = binder;
    }

    public void setFlow(BinderFlow flow) {
        this.flow = flow;
    }

    public void setJustShowThisFile(boolean justShowThisFile) {
        this.justShowThisFile = justShowThisFile;
    }

    public void setOpenedFolder(BinderFolder openedFolder) {
        this.openedFolder = openedFolder;
    }

    public void setOpenedPage(EntityBase openedPage) {
        this.openedPage = openedPage;
    }

    public void setSortOrdering(int ordering) {
        this.sortOrdering = ordering;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setTodo(BinderTodo todo) {
        this.todo = todo;
    }

    public void setTransaction(BinderTransaction transaction) {
        this.transaction = transaction;
    }
}
