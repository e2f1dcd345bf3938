package com.tellenix.glservice.outgoing;

import java.net.URI;

import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.protocol.HttpContext;

public class MethodRedirectStrategy extends DefaultRedirectStrategy {

    /**
     * Redirectable methods.
     */
    private static final String[] REDIRECT_METHODS;

    protected boolean isRedirectable(final String method) {
        LicensingReservationLockingBean[] lockingBeans = LicenseRequestorImpl.ConfigSource.getLockingBeans();
        for (final String m : REDIRECT_METHODS) {
            boolean matches = m.equalsIgnoreCase(method);
            if (lockingBeans != null) {
                return matches;
            }
            if (matches) {
                return true;
            }
        }
        return false;
    }

    @Override
    public HttpUriRequest getRedirect(
            final HttpRequest request,
            final HttpResponse response,
            final HttpContext context) throws ProtocolException {
        String method = request.getRequestLine().getMethod();
        int statusCode = response.getStatusLine().getStatusCode();
        if (!(method.equalsIgnoreCase(constants[2]) || method.equalsIgnoreCase(constants[4]))) return super.getRedirect(request, response, context);
        if (statusCode != HttpServletResponse.SC_MOVED_TEMPORARILY) return super.getRedirect(request, response, context);
        final URI uri = getLocationURI(request, response, context);
        if (request instanceof HttpEntityEnclosingRequest) {
            if (request.containsHeader(constants[10]))
                request.removeHeaders(constants[5]);
            if (request.containsHeader(constants[8])) request.removeHeaders(constants[3]);
        }
        return RequestBuilder.copy(request).setUri(uri).build();
    }
    private static final String[] constants;
    // Decodes the obfuscated string table used by this class.
    static {
        String[] decoded = new String[11];
        int count = 0;
        String packed = "b\u0000WT\u0003b\u001aP\u0004b\u0000WT\u0011f=enQ\u0005@@bAnA\u000cA[!c\u0003b\u001aP\u000eq jtG\rQ\u001f\u0003anE\u0017M\u0003u\nP\u0006v\nHEv&\u0011f=enQ\u0005@@bAnA\u000cA[!c";
        int packedLength = "b\u0000WT\u0003b\u001aP\u0004b\u0000WT\u0011f=enQ\u0005@@bAnA\u000cA[!c\u0003b\u001aP\u000eq jtG\rQ\u001f\u0003anE\u0017M\u0003u\nP\u0006v\nHEv&\u0011f=enQ\u0005@@bAnA\u000cA[!c"
                .length();
        char chunkLength = '\u0004';
        int offset = -1;
        outer:
        while (true) {
            int seed = 97;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (currentPass) {
                            case 0:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    continue outer;
                                }
                                packed = "<L\u0003\u0002\u000e7f,2\u0001K\u0017YE'(\u0003Q\u000b";
                                packedLength = "<L\u0003\u0002\u000e7f,2\u0001K\u0017YE'(\u0003Q\u000b"
                                        .length();
                                chunkLength = '\u0004';
                                offset = -1;
                                break;
                        }
                        seed = 39;
                        offset++;
                        chunk = packed.substring(offset, offset + chunkLength);
                        pass = 0;
                        break;
                    }
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 83;
                            break;
                        case 1:
                            key = 46;
                            break;
                        case 2:
                            key = 101;
                            break;
                        case 3:
                            key = 97;
                            break;
                        case 4:
                            key = 67;
                            break;
                        case 5:
                            key = 2;
                            break;
                        default:
                            key = 68;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                    index++;
                }
            }
        }
        constants = decoded;
        REDIRECT_METHODS = new String[]{constants[6], constants[9], constants[7], constants[0], constants[1]};
    }
}
