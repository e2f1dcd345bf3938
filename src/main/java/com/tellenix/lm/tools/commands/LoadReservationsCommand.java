/*
 * Uploads a reservation group from a JSON file. The text is parsed as a ReservationGroup only to
 * check its shape, and then the original text, not the parsed object, is posted. A non-success
 * outcome becomes an ArgumentUsageException that carries the outcome's text.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.exceptions.ArgumentUsageException;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.ReservationGroup;
import com.tellenix.lm.tools.json.ReservationOutcome;
import com.tellenix.lm.tools.utils.FileIO;

import java.io.IOException;

public class LoadReservationsCommand implements CommandExecutor {

    private final String filePath;

    public LoadReservationsCommand(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {

        String reservationJson = FileIO.fileTextContents(filePath);

        try {
            // The parsed result is discarded; this step only rejects files the mapper cannot read
            // as a ReservationGroup, before any request is sent.
            options.getObjectMapper().readValue(reservationJson, ReservationGroup.class);
        } catch (IOException e) {
            throw new ArgumentUsageException(filePath + " does not appear to be reservation JSON", e);
        }

        ReservationOutcome outcome = http.postReservationGroup(reservationJson);
        if (outcome.getStatus() != ReservationOutcome.Result.SUCCESS) {
            throw new ArgumentUsageException("Reservation load failed with status:\n" + outcome.toString());
        }
    }
}
