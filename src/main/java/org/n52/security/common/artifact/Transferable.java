/*
 * A byte payload with an ordered list of named attributes in which a name may occur more than
 * once; the getters return the held array and list themselves, not copies.
 */
package org.n52.security.common.artifact;

import java.util.ArrayList;
import java.util.List;

/**
 * A payload with named attributes.
 */
public class Transferable {

    private final byte[] m_payload;

    private final List<SimpleTransferAttribute> m_attributes = new ArrayList<SimpleTransferAttribute>();

    public Transferable(byte[] payload) {
        m_payload = payload;
    }

    public byte[] getPayload() {
        return m_payload;
    }

    public void addAttribute(SimpleTransferAttribute attribute) {
        m_attributes.add(attribute);
    }

    public List<SimpleTransferAttribute> getAttributes() {
        return m_attributes;
    }

    /**
     * The value of the first attribute with that name, or null.
     */
    public Object getAttributeValue(String name) {
        // Scans in insertion order, so when a name was added twice the earlier value wins.
        for (SimpleTransferAttribute attribute : m_attributes) {
            if (attribute.getName().equals(name)) {
                return attribute.getValue();
            }
        }
        return null;
    }
}
