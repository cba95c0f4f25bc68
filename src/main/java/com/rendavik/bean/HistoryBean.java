package com.rendavik.bean;

import java.util.List;

/**
 * 搜索历史，以 JSON 存在 DataCache 的 "history" 下。
 */
public class HistoryBean {
    private List<String> list;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
