package javax.wbem.cim;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the WBEM client's CIM instance: its properties by name. */
public class CIMInstance {

    private final Map<String, CIMProperty> properties = new HashMap<>();

    public void setProperty(String name, Object value) {
        properties.put(name, new CIMProperty(new CIMValue(value)));
    }

    /** The property of that name; null when there is none. */
    public CIMProperty getProperty(String name) {
        return properties.get(name);
    }
}
