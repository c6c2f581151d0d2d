package com.uc.tudoo.entity;

import java.util.ArrayList;

/**
 * Name and value pairs passed as one argument to Analytics.log, which writes them in order.
 */
public class NameValueList extends ArrayList<NameValue> {

    private static final long serialVersionUID = 1L;
}
