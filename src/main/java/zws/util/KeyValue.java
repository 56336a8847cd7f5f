/*
 * Holds a string key and any value, both set only at construction.
 */
package zws.util;

public class KeyValue {

    public KeyValue(String key, Object value) {

        this.key = key;
        this.value = value;
    }

    public String getKey() {

        return key;
    }

    public Object getValue() {

        return value;
    }

    private String key;

    private Object value;
}
