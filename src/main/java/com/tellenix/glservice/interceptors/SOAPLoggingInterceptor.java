package com.tellenix.glservice.interceptors;

import com.tellenix.glservice.logging.FormatLogger;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.ws.WebServiceMessage;
import org.springframework.ws.context.MessageContext;
import org.springframework.ws.server.EndpointInterceptor;

/**
 * Interceptor for SOAP endpoints: logs requests, responses and faults.
 *
 */
public class SOAPLoggingInterceptor implements EndpointInterceptor {
    private static final FormatLogger log =
            FormatLogger.getLogger(SOAPLoggingInterceptor.class);

    /**
     * Convert a message to a single-line string to be displayed in a log.
     * @param webServiceMessage  The message to convert.
     * @return  String representation of the message.
     */
    private static String msgContents(WebServiceMessage webServiceMessage) {
        try {
            ByteArrayOutputStream byteArrayTransportOutputStream = new ByteArrayOutputStream();
            webServiceMessage.writeTo(byteArrayTransportOutputStream);
            // Flattens line breaks so each message fits on one log line; carriage returns are left
            // as they are.
            return new String(byteArrayTransportOutputStream.toByteArray(), StandardCharsets.UTF_8).replace('\n', ' ');
        } catch (Exception e) {
            // Any failure while serializing gives a placeholder, so logging never stops the
            // request from being served.
            return "(unable to log contents)";
        }
    }

    /**
     * Handle the incoming SOAP request.
     */
    @Override
    public boolean handleRequest(MessageContext messageContext, Object endpoint) {
        log.fmtInfo("SOAP request: {0}",
                        msgContents(messageContext.getRequest()));

        // Returning false here would stop the interceptor chain and the endpoint would not be
        // invoked.
        return true;  // let servicing of our SOAPAction continue.
    }

    /**
     * Handle the outgoing SOAP response.
     */
    @Override
    public boolean handleResponse(MessageContext messageContext, Object endpoint) {
        log.fmtLicensing("SOAP response: {0}",
                                msgContents(messageContext.getResponse()));
        return true;
    }

    /**
     * Handle the outgoing SOAP fault.
     */
    @Override
    public boolean handleFault(MessageContext messageContext, Object endpoint) {
        // The fault is carried in the response message, so it is read from getResponse().
        log.fmtError("SOAP fault: {0}",
                        msgContents(messageContext.getResponse()));
        return true;
    }

    /**
     * Nothing to release; all logging happens in the handlers above.
     */
    @Override
    public void afterCompletion(MessageContext messageContext, Object endpoint, Exception ex) {

    }
}
