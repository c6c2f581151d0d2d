package com.uc.tudoo.entity;

/**
 * One name and value pair of an analytics event.
 */
public class NameValue {
    public String name;
    public String value;
}
