package com.zalmero.app.ui.base.action;

// Paging state of a list: the page to request, starting at 1
public class PageBean {

    private int page = 1;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
