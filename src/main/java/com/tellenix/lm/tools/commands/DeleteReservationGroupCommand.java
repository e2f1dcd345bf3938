/*
 * Deletes the reservation group with the given ID through the server API and prints a confirmation
 * once the call returns.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

/**
 * Delete a specified reservation group and its reservations.
 */
public class DeleteReservationGroupCommand implements CommandExecutor {
    private final long groupId;

    public DeleteReservationGroupCommand(long groupId) {
        this.groupId = groupId;
    }

    public long getGroupId() {
        return groupId;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        http.deleteReservationGroup(groupId);
        // Printed only after deleteReservationGroup returns without an exception.
        System.out.println("Reservation group " + groupId + " deleted.");
    }
}
