/*
 * Describes one channel: its identity and position, subscription flags, bound category ids and an
 * operational mark with start and end times. It can be built from a JSON object or overwritten
 * field by field from another instance. Equality uses only the id while ordering uses pos, so two
 * channels can be equal yet sort apart.
 */
package com.uc.tudoo.entity;

import com.uc.tudoo.util.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelData implements Serializable, Comparable<ChannelData> {

    private static final long serialVersionUID = 910351488409578204L;

    public boolean isFixed; // 是否固定

    public boolean isDefault; // 是否默认订阅

    /**
     * Starts as an empty list, but update or a caller can replace it with another list or with
     * null.
     */
    public List<String> bindCategoryId = new ArrayList<String>();

    public boolean isSubscribed; // 是否已订阅

    // 运营
    public int opMarkType; // 运营标记
    public String opMark;//标记文案
    public long opMarkStm;//标记生效时间
    public long opMarkEtm;//标记失效时间

    public long id; // 频道id
    public String name; // 频道名称
    public int pos; // 频道位置

    public ChannelData(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public ChannelData() {
    }

    /**
     * Overwrites every field, including id. bindCategoryId is assigned by reference, so both
     * objects share one list afterwards. A null argument throws NullPointerException.
     */
    public void update(ChannelData channelData) {
        this.isFixed = channelData.isFixed;
        this.isDefault = channelData.isDefault;
        this.bindCategoryId = channelData.bindCategoryId;
        this.isSubscribed = channelData.isSubscribed;

        this.opMarkType = channelData.opMarkType;
        this.opMark = channelData.opMark;
        this.opMarkStm = channelData.opMarkStm;
        this.opMarkEtm = channelData.opMarkEtm;

        this.id = channelData.id;
        this.name = channelData.name;
        this.pos = channelData.pos;
    }

    @Override
    public String toString() {
        return "ChannelData{" +
                "isFixed=" + isFixed +
                ", isDefault=" + isDefault +
                ", bindCategoryId=" + bindCategoryId +
                ", isSubscribed=" + isSubscribed +
                ", opMarkType=" + opMarkType +
                ", opMark='" + opMark + '\'' +
                ", opMarkStm=" + opMarkStm +
                ", opMarkEtm=" + opMarkEtm +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", pos=" + pos +
                '}';
    }

    /**
     * Two ChannelData objects are equal when their ids match, whatever their other fields hold.
     * For null or any other type it falls back to Object.equals, which returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (null == o || !(o instanceof ChannelData)) {
            return super.equals(o);
        }
        return this.id == ((ChannelData) o).id;
    }

    /**
     * Orders by ascending pos: pos 2 against pos 5 gives -3, so the first sorts earlier. A null
     * argument compares as equal.
     */
    @Override
    public int compareTo(ChannelData another) {
        return null == another ? 0 : this.pos - another.pos;
    }

    /**
     * Returns null for null input or when parsing throws. The keys are snake_case names written
     * inline; absent ones default to false, 0 or an empty string, and a missing bind_category_id
     * gives an empty list.
     */
    public static ChannelData jsonToEntity(JSONObject jsonObject) {
        ChannelData channelData = null;
        if (null != jsonObject) {
            try {
                // only handed out once fully parsed
                ChannelData parsed = new ChannelData();

                parsed.isFixed = jsonObject.optBoolean("is_fixed");
                parsed.isDefault = jsonObject.optBoolean("is_default");
                List<String> bindCategoryId = new ArrayList<String>();
                JSONArray jsonArray = jsonObject.optJSONArray("bind_category_id");
                for (int i = 0; null != jsonArray && i < jsonArray.length(); i++) {
                    bindCategoryId.add(jsonArray.optString(i));
                }
                parsed.bindCategoryId = bindCategoryId;
                parsed.isSubscribed = jsonObject.optBoolean("is_subscribed");

                parsed.opMarkType = jsonObject.optInt("op_mark_type");
                parsed.opMark = jsonObject.optString("op_mark");
                parsed.opMarkStm = jsonObject.optLong("op_mark_stm");
                parsed.opMarkEtm = jsonObject.optLong("op_mark_etm");

                parsed.id = jsonObject.optLong("id");
                parsed.name = jsonObject.optString("name");
                parsed.pos = jsonObject.optInt("pos");
                channelData = parsed;
            } catch (Exception e) {
                Logger.exception("ChannelData", e, "jsonToEntity error");
            }
        }
        return channelData;
    }

}
