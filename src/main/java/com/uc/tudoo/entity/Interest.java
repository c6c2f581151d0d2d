package com.uc.tudoo.entity;

import java.util.List;

/**
 * One interest of the picker card, with its sub-interests. JsonUtils.toJson writes it by field
 * name, so the field names are the keys the server reads back.
 */
public class Interest {
    public String code;
    public String name;
    public int type;
    public int pos;
    public List<Interest> children;
    // set by a tap on the picker; only selected interests are submitted
    public boolean isSelected;

    public Interest() {
    }
}
