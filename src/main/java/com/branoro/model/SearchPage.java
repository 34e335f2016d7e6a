package com.branoro.model;

import java.util.List;

/**
 * One page of search results: the items from offset, and the total number of matches.
 */
public class SearchPage<T> {

    private long offset;
    private long total;
    private List<T> list;

    public long getOffset() {
        return offset;
    }

    public long getTotal() {
        return total;
    }

    public List<T> getList() {
        return list;
    }

    public boolean hasMore() {
        return list != null && offset + list.size() < total;
    }
}
