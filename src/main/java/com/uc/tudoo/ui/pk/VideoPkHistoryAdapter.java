package com.uc.tudoo.ui.pk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.uc.tudoo.entity.VideoPk;
import com.uc.tudoo.widgets.item.HistoryPkItem;

import java.util.List;

/**
 * One HistoryPkItem row per past pk, newest first as the server sends them. refer is passed on to
 * each row as the scene of the video detail it opens.
 */
public class VideoPkHistoryAdapter extends BaseAdapter {

    private List<VideoPk> pks;
    private String refer;

    public VideoPkHistoryAdapter(List<VideoPk> pks, String refer) {
        this.pks = pks;
        this.refer = refer;
    }

    @Override
    public int getCount() {
        return pks != null ? pks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return pks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryPkItem item;
        if (convertView instanceof HistoryPkItem) {
            item = (HistoryPkItem) convertView;
        } else {
            item = new HistoryPkItem(parent.getContext());
        }
        item.bind(pks.get(position), refer);
        return item;
    }
}
