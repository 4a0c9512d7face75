/*
 * Turns an error message into a small UTF-8 XML exception report with the OGC exception
 * Content-Type, ready to be written back to the client.
 */
package org.n52.security.common.artifact;

import java.nio.charset.StandardCharsets;

/**
 * An error that is reported to the client as an OGC service exception report.
 */
public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public Transferable getAsTransferable() {
        // The ampersand is escaped first so the entities added for angle brackets are not escaped
        // twice; User <bob> becomes User &lt;bob&gt;.
        String message = getMessage().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String report = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<ServiceExceptionReport version=\"1.1.0\"><ServiceException>" + message
                + "</ServiceException></ServiceExceptionReport>\n";
        Transferable transferable = new Transferable(report.getBytes(StandardCharsets.UTF_8));
        transferable.addAttribute(new SimpleTransferAttribute("Content-Type", "application/vnd.ogc.se_xml"));
        return transferable;
    }
}
