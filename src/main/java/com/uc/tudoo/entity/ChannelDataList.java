/*
 * Serializable holder that pairs a channel list with the time it was last updated.
 */
package com.uc.tudoo.entity;

import java.io.Serializable;
import java.util.List;

public class ChannelDataList implements Serializable {

    private static final long serialVersionUID = -4309127945412833946L;

    // 更新时间
    private long lastUpdateTime;

    // 频道数据列表
    private List<ChannelData> listChannelData;

    /**
     * Stores the given list reference as it is, so later changes to that list show through
     * getListChannelData; null is accepted.
     */
    public ChannelDataList(long lastUpdateTime, List<ChannelData> listChannelData) {
        this.lastUpdateTime = lastUpdateTime;
        this.listChannelData = listChannelData;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public List<ChannelData> getListChannelData() {
        return listChannelData;
    }

    public void setListChannelData(List<ChannelData> listChannelData) {
        this.listChannelData = listChannelData;
    }

}
