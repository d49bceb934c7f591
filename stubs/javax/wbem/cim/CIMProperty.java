package javax.wbem.cim;

/** Stand-in for the WBEM client's CIM property. */
public class CIMProperty {

    private final CIMValue value;

    public CIMProperty(CIMValue value) {
        this.value = value;
    }

    public CIMValue getValue() {
        return value;
    }
}
