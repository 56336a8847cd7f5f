package zws.qx;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values that a request carries beside its XML instruction.
 */
public class QxContext {

    public void set(String name, String value) {

        values.put(name, value);
    }

    public String get(String name) {

        // An unset name gives null; the cast holds because set stores only strings.
        return (String) values.get(name);
    }

    private Map values = new HashMap<String, String>();
}
