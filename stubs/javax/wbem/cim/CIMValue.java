package javax.wbem.cim;

/** Stand-in for the WBEM client's CIM value: as text, a string value stands in quotes. */
public class CIMValue {

    private final Object value;

    public CIMValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
    }
}
