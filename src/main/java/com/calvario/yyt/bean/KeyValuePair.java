/*
 * A key/value option whose equality and hash use both fields, so two options with the same key but
 * different display text are not equal.
 */
package com.calvario.yyt.bean;

/**
 * 键值对（下拉框选项）：按key和value判断相等，显示value。
 */
public class KeyValuePair {

    private String key;
    private String value;

    public KeyValuePair() {
    }

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KeyValuePair)) {
            return false;
        }
        KeyValuePair other = (KeyValuePair) o;
        // A null field matches only a null field.
        return (key == null ? other.key == null : key.equals(other.key))
                && (value == null ? other.value == null : value.equals(other.value));
    }

    @Override
    public int hashCode() {
        // Combines both hashes so that equal pairs always hash alike, with a null field counting
        // as 0; a pair with null key and null value hashes to 0.
        return 31 * (key == null ? 0 : key.hashCode()) + (value == null ? 0 : value.hashCode());
    }

    /** ArrayAdapter用toString显示选项 */
    @Override
    public String toString() {
        return value;
    }
}
