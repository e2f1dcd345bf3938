/*
 * Checks the responses of binary-protocol requests made through Retrofit. isBinaryResponse uses
 * Content-Type to decide whether a body is binary. processBinaryResponse(byte[]) parses the body
 * into a Record and passes its first property map to the PropertyMap overload. That overload
 * throws HttpException for error records, for unexpected message types and for any non-empty
 * status list. It returns normally only when the expected capability request or response carries
 * no status items, and statusListErrorMessage formats those items into the message.
 */
package com.tellenix.lm.tools.utils;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.CapabilityRequestRecord;
import com.tellenix.lm.binary.CapabilityResponseRecord;
import com.tellenix.lm.binary.ErrorRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.StatusList;
import com.tellenix.lm.tools.exceptions.HttpException;

import java.util.List;
import java.util.Optional;

import okhttp3.MediaType;

import retrofit2.Response;

public class RequestParser {

    /**
     * Returns true when any Content-Type value is application/octet-stream, ignoring case, and
     * also when the header is missing entirely. A value such as application/json gives false, and
     * a malformed value makes MediaType.get throw.
     */
    public static boolean isBinaryResponse(Response<Record.PropertyMap> response) {

        List<String> values = response.headers().values("Content-Type");
        for (String v : values) {
            MediaType mType = MediaType.get(v);
            if ("application".equalsIgnoreCase(mType.type())
                && "octet-stream".equalsIgnoreCase(mType.subtype())
            ) {
                return true;
            }
        }
        // This line is reached only when no value matched, so an empty list here means there was
        // no Content-Type header.
        return values.isEmpty();
    }

    /**
     * A null or empty list gives an empty Optional, meaning no error. One item gives its text as
     * it is; with several items, each is preceded by a newline and four spaces, so items A and B
     * give "\n    A\n    B".
     */
    public static Optional<String> statusListErrorMessage(StatusList statusList) {
        if (statusList != null && statusList.size() > 0) {
            StringBuilder statusMessage = new StringBuilder();
            boolean separate = statusList.size() > 1;
            for (StatusList.Item item : statusList.getAll()) {
                if (separate)
                    statusMessage.append("\n    ");
                statusMessage.append(item.toString());
            }
            return Optional.of(statusMessage.toString());
        }
        return Optional.empty();
    }

    private static Optional<String> capabilityErrorMessage(CapabilityResponseRecord cr) {

        StatusList statusList = cr.getStatusList();
        return statusListErrorMessage(statusList);
    }

    private static Optional<String> capabilityErrorMessage(CapabilityRequestRecord cr) {

        StatusList statusList = cr.getStatusList();
        return statusListErrorMessage(statusList);
    }

    public static void processBinaryResponse(Record.PropertyMap pmap,
        SharedConstants.PropMessageType expectedType) {
        // ERROR is checked first, so an error record throws whatever expectedType was asked for.
        if (pmap.isMessageType(SharedConstants.PropMessageType.ERROR)) {
            ErrorRecord er = new ErrorRecord(pmap);
            throw new HttpException(er.toString());
        }
        else if (pmap.isMessageType(expectedType)) {
            Optional<String> error;
            // Only SERVED_CAPABILITY_RESPONSE and CAPABILITY_REQUEST can pass; any other expected
            // type that matches still ends in "Couldn't handle".
            if (pmap.isMessageType(SharedConstants.PropMessageType.SERVED_CAPABILITY_RESPONSE)) {
                error = capabilityErrorMessage(new CapabilityResponseRecord(pmap));
                if (error.isPresent())
                    throw new HttpException(error.get());
            }
            else if (pmap.isMessageType(SharedConstants.PropMessageType.CAPABILITY_REQUEST)) {
                error = capabilityErrorMessage(new CapabilityRequestRecord(pmap));
                if (error.isPresent())
                    throw new HttpException(error.get());
            }
            else {
                throw new HttpException("Couldn't handle: " + pmap);
            }
        }
        else {
            // The record is of some type other than ERROR or the expected one.
            throw new HttpException("Unexpected response " + pmap);
        }
    }

    public static void processBinaryResponse(byte[] rBody, SharedConstants.PropMessageType expectedType) {

        // A null or zero-length body is rejected before any parsing.
        if (rBody == null || rBody.length == 0)
            throw new HttpException("Capability request failed: empty response.");

        Record record = new Record();
        try {
            record.parseAll(rBody);
        }
        catch (Record.ParseException e) {
            throw new HttpException(
                "Capability request failed: unable to parse content: " + e.getLocalizedMessage());
        }

        // Parsing succeeded but produced no property maps.
        if (record.size() == 0) {
            throw new HttpException("Capability request failed: a capability response was expected, but nothing was found.");

        }
        // Only the first property map is checked; any later ones are ignored.
        Record.PropertyMap pmap = record.getProperties(0);
        processBinaryResponse(pmap, expectedType);
    }
}
