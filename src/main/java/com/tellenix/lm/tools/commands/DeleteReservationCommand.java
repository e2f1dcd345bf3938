/*
 * Deletes one reservation, identified by both its group ID and its reservation ID, and confirms on
 * standard output.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

/**
 * Delete a specified reservation.
 */
public class DeleteReservationCommand implements CommandExecutor {
    private final long groupId;
    private final long reservationId;

    public DeleteReservationCommand(long groupId, long reservationId) {
        this.groupId = groupId;
        this.reservationId = reservationId;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getReservationId() {
        return reservationId;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        http.deleteReservation(groupId, reservationId);
        // Reached only when deleteReservation returns without throwing, so the confirmation
        // follows a completed request.
        System.out.println("Reservation  " + reservationId + " in group " + groupId + " deleted.");
    }
}
