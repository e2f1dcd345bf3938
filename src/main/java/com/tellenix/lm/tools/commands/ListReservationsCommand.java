/*
 * Lists every reservation group with its reservations. It fetches all groups, sends one request
 * per group to attach that group's reservations, then renders the result through the Size JSON
 * view or as legacy text.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.ReservationGroup;
import com.tellenix.lm.tools.json.ReservationView;
import com.tellenix.lm.tools.utils.Render;

import java.util.List;

public class ListReservationsCommand implements CommandExecutor {

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        List<ReservationGroup> groups = http.getAllReservationGroups();
        // Each group is filled in place before rendering, so both output paths see its
        // reservations.
        for (ReservationGroup group : groups) {
            group.setReservations(http.getAllReservationsForGroup(group.getId()));
        }

        if (options.isJsonModeEnabled()) {
            Render.renderAsJsonWithView(options, groups, ReservationView.Size.class);
        } else {
            Render.renderLegacyReservations(groups);
        }
    }
}
