/*
 * Shows one reservation group chosen by id at construction. A second request attaches its
 * reservations, and the group is rendered as JSON through the Nested view or as legacy text.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.ReservationGroup;
import com.tellenix.lm.tools.json.ReservationView;
import com.tellenix.lm.tools.utils.Render;

public class ListReservationsGroupCommand implements CommandExecutor {

    private final long groupId;

    public ListReservationsGroupCommand(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        ReservationGroup group = http.getReservationGroup(groupId);
        // Uses the id given at construction, not an id read from the returned group.
        group.setReservations(http.getAllReservationsForGroup(groupId));

        if (options.isJsonModeEnabled()) {
            Render.renderAsJsonWithView(options, group, ReservationView.Nested.class);
        } else {
            Render.renderLegacyReservations(group);
        }
    }
}
