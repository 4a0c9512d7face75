/*
 * A fixed name and value pair attached to a transferable; readers check the value's type, so
 * String and Integer values are treated differently.
 */
package org.n52.security.common.artifact;

public class SimpleTransferAttribute {

    private final String m_name;

    private final Object m_value;

    public SimpleTransferAttribute(String name, Object value) {
        m_name = name;
        m_value = value;
    }

    public String getName() {
        return m_name;
    }

    public Object getValue() {
        return m_value;
    }
}
