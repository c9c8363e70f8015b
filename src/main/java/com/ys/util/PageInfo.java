/*
 * Carries one page's position for a list reply: page number, page size and the total row count
 * over all pages.
 */
package com.ys.util;

/**
 * 分页信息, written out by fastjson in JsonMessageBuilder.success(data, pageInfo).
 */
public class PageInfo {
    private int pageNum;
    private int pageSize;
    private long total;

    /**
     * The no-argument constructor and the setters let a bean library build it field by field.
     */
    public PageInfo() {
    }

    public PageInfo(int pageNum, int pageSize, long total) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.total = total;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
