/*
 * LitePal-backed record (it extends DataSupport) that groups ZuJiInfo entries under a time string
 * and carries a separate timeid. The in-memory list field is only set and read back, while
 * getZuJiList queries the database on its own.
 */
package com.rendavik.bean;

import java.util.List;

import org.litepal.crud.DataSupport;

public class ZuJi extends DataSupport{

    private long  timeid;
    private String time;
    private List<ZuJiInfo> list;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<ZuJiInfo> getList() {
        return list;
    }

    public void setList(List<ZuJiInfo> list) {
        this.list = list;
    }


    /**
     * Selects ZuJiInfo rows whose cuttentTime equals this time, ordered by id descending, so ids
     * 3, 7 and 5 come back as 7, 5, 3.
     */
    public List<ZuJiInfo> getZuJiList(){
        return DataSupport.where("cuttentTime = ?", time).order("id desc").find(ZuJiInfo.class);
    }

    public long  getTimeid() {
        return timeid;
    }

    public void setTimeid(long timeid) {
        this.timeid = timeid;
    }
}
