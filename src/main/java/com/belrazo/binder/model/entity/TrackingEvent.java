/*
 * Plain mutable holder for one tracking event: three string fields and a value of any type, all
 * null until set, with no validation or derived state.
 */
package com.belrazo.binder.model.entity;

/**
 * Tracking event data
 */
public class TrackingEvent<T> {
    private String category;    // category
    private String action;      // action
    private String label;       // label
    private T value;            // <Event value>

    public String getAction() { return action; }
    public String getCategory() { return category; }
    public String getLabel() { return label; }
    public T getValue() { return value; }

    public void setAction(String action) { this.action = action; }
    public void setCategory(String category) { this.category = category; }
    public void setLabel(String label) { this.label = label; }
    public void setValue(T value) { this.value = value; }
}
