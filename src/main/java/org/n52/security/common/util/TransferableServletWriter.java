package org.n52.security.common.util;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletResponse;

import org.n52.security.common.artifact.SimpleTransferAttribute;
import org.n52.security.common.artifact.Transferable;

/**
 * Writes a transferable to a servlet response: the Integer attribute "status" sets the status,
 * each String attribute becomes a header and the payload the body.
 */
public class TransferableServletWriter {

    private final Transferable m_transferable;

    public TransferableServletWriter(Transferable transferable) {
        m_transferable = transferable;
    }

    public void write(HttpServletResponse resp) {
        for (SimpleTransferAttribute attribute : m_transferable.getAttributes()) {
            // A "status" whose value is no Integer falls through and becomes a header when it is a
            // String.
            if ("status".equals(attribute.getName()) && attribute.getValue() instanceof Integer) {
                resp.setStatus((Integer) attribute.getValue());
            } else if (attribute.getValue() instanceof String) {
                // setHeader replaces, so of attributes with the same name the last one wins;
                // values of other types are skipped.
                resp.setHeader(attribute.getName(), (String) attribute.getValue());
            }
        }
        // The body goes last because status and headers must be set before the response is
        // committed.
        try {
            resp.getOutputStream().write(m_transferable.getPayload());
        } catch (IOException e) {
            // Wrapped unchecked so write needs no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
