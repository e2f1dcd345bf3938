/*
 * Reads argv once, left to right, with the shared cursor pos. Each top-level option consumes its
 * own sub-options and values by moving pos on. The results go into a single server slot, a single
 * authorize slot, a list of output options and a list of actions kept in command-line order. run
 * then executes them in a fixed order: server, a check that a host is known, authorization, output
 * options, and finally the actions.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.binary.ActivationId;
import com.tellenix.lm.tools.commands.ActivateCommand;
import com.tellenix.lm.tools.commands.AuthorizeCommand;
import com.tellenix.lm.tools.commands.BindingCommand;
import com.tellenix.lm.tools.commands.CommandExecutor;
import com.tellenix.lm.tools.commands.CreateEditUserCommand;
import com.tellenix.lm.tools.commands.CreateEditUserCommand.UserAction;
import com.tellenix.lm.tools.commands.DeleteModelCommand;
import com.tellenix.lm.tools.commands.DeleteReservationCommand;
import com.tellenix.lm.tools.commands.DeleteReservationGroupCommand;
import com.tellenix.lm.tools.commands.DeleteUserCommand;
import com.tellenix.lm.tools.commands.FeaturesCommand;
import com.tellenix.lm.tools.commands.FileActivateCommand;
import com.tellenix.lm.tools.commands.GenerateJsonReservationCommand;
import com.tellenix.lm.tools.commands.ImportAccessKeyCommand;
import com.tellenix.lm.tools.commands.InstanceStatusCommand;
import com.tellenix.lm.tools.commands.InstanceStatusCommand.StatusCommand;
import com.tellenix.lm.tools.commands.JsonModeCommand;
import com.tellenix.lm.tools.commands.KeyValueToMapGenerator;
import com.tellenix.lm.tools.commands.LicenseCommand;
import com.tellenix.lm.tools.commands.ListActiveHostIdsCommand;
import com.tellenix.lm.tools.commands.ListConfigurationCommand;
import com.tellenix.lm.tools.commands.ListModelCommand;
import com.tellenix.lm.tools.commands.ListReservationsCommand;
import com.tellenix.lm.tools.commands.ListReservationsGroupCommand;
import com.tellenix.lm.tools.commands.ListUsersCommand;
import com.tellenix.lm.tools.commands.LoadConfigurationCommand;
import com.tellenix.lm.tools.commands.LoadReservationsCommand;
import com.tellenix.lm.tools.commands.OutputPathCommand;
import com.tellenix.lm.tools.commands.PartitionsCommand;
import com.tellenix.lm.tools.commands.PostModelCommand;
import com.tellenix.lm.tools.commands.ResetConfigurationCommand;
import com.tellenix.lm.tools.commands.SelectedActiveHostIdCommand;
import com.tellenix.lm.tools.commands.ServerCommand;
import com.tellenix.lm.tools.commands.SetActiveHostIdCommand;
import com.tellenix.lm.tools.commands.SetConfigurationCommand;
import com.tellenix.lm.tools.commands.VersionCommand;
import com.tellenix.lm.tools.exceptions.ArgumentUsageException;
import com.tellenix.lm.tools.exceptions.BaseUrlException;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.PutHostId;
import com.tellenix.lm.tools.utils.RoleParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns the command line into commands and runs them: the server first, then authorization,
 * output options and the actions in the order given.
 */
public class ArgumentExecutor {
    private final String[] argv;
    /**
     * Index of the next unread argument; every helper below reads and advances it.
     */
    private int pos = 0;
    /**
     * With a repeated -server or -authorize, the last one replaces the earlier ones.
     */
    private CommandExecutor server;
    private CommandExecutor authorize;
    /**
     * Output options are kept apart from actions, so they run before every action wherever they
     * appear on the command line.
     */
    private final List<CommandExecutor> outputOptions = new ArrayList<>();
    private final List<CommandExecutor> actions = new ArrayList<>();

    /**
     * Parse the command line.
     *
     * @param argv Arguments
     * @throws ArgumentUsageException on help or bad arguments
     */
    public ArgumentExecutor(String[] argv) {
        this.argv = argv;
        while (pos < argv.length) {
            // The post-increment moves past the option itself; parseOption moves pos further past
            // any values it takes.
            parseOption(argv[pos++]);
        }
        // For example, "-server URL -json" alone fails here because it has no action.
        if (actions.isEmpty()) {
            throw new ArgumentUsageException("No command was given.");
        }
    }

    private void parseOption(String option) {
        switch (option) {
            case "-help": case "-h": case "--help": case "-?":
                // Help stops parsing at once by throwing, so the options after it are never read.
                throw new ArgumentUsageException("Command line tool to administer a license server.", true);
            case "-server":
                // next takes the following argument even when it starts with "-", so "-server
                // -json" uses "-json" as the URL.
                server = new ServerCommand(next(option, "a server URL"));
                break;
            case "-authorize":
                // The authorizing account is given no roles.
                authorize = new AuthorizeCommand(new Account(next(option, "a user name"),
                        next(option, "a password"), Collections.emptySet()));
                break;
            case "-json":
                outputOptions.add(new JsonModeCommand());
                break;
            case "-output":
                outputOptions.add(new OutputPathCommand(next(option, "a file path")));
                break;
            case "-version":
                actions.add(new VersionCommand());
                break;
            case "-features":
                actions.add(new FeaturesCommand());
                break;
            case "-licenses":
                // The flag is set only when "-verbose" is the very next argument.
                actions.add(new LicenseCommand(subOption("-verbose")));
                break;
            case "-status":
                actions.add(new InstanceStatusCommand(StatusCommand.SHOW));
                break;
            case "-suspend":
                actions.add(new InstanceStatusCommand(StatusCommand.SUSPEND));
                break;
            case "-resume":
                actions.add(new InstanceStatusCommand(StatusCommand.RESUME));
                break;
            case "-binding":
                actions.add(new BindingCommand());
                break;
            case "-config":
                actions.add(configCommand());
                break;
            case "-users":
                actions.add(usersCommand());
                break;
            case "-reservations":
                actions.add(reservationsCommand());
                break;
            case "-model":
                actions.add(modelCommand());
                break;
            case "-partitions":
                actions.add(new PartitionsCommand());
                break;
            case "-activate":
                actions.add(activateCommand());
                break;
            case "-accessKey":
                actions.add(new ImportAccessKeyCommand(next(option, "a key file")));
                break;
            case "-hostids":
                actions.add(hostIdsCommand());
                break;
            default:
                throw new ArgumentUsageException("Unknown option " + option);
        }
    }

    private CommandExecutor configCommand() {
        // Only the argument right after -config is checked for a sub-option, in the order -set,
        // -reset, -load.
        if (subOption("-set")) {
            // All following arguments that do not start with "-" are taken as key=value pairs, and
            // at least one is required.
            return new SetConfigurationCommand(KeyValueToMapGenerator.constructKeyValueMap(values("-config -set", "key=value")));
        } else if (subOption("-reset")) {
            return new ResetConfigurationCommand(values("-config -reset", "a key"));
        } else if (subOption("-load")) {
            return new LoadConfigurationCommand(next("-config -load", "a file path"));
        }
        List<String> categories = optionalValues();
        // "-config" alone lists the category "none"; "-config a b" lists a and b.
        return new ListConfigurationCommand(categories.isEmpty() ? Collections.singletonList("none") : categories);
    }

    private CommandExecutor usersCommand() {
        if (subOption("-create")) {
            return new CreateEditUserCommand(userAccount("-users -create"), UserAction.CREATE);
        } else if (subOption("-edit")) {
            return new CreateEditUserCommand(userAccount("-users -edit"), UserAction.EDIT);
        } else if (subOption("-delete")) {
            return new DeleteUserCommand(next("-users -delete", "a user name"));
        }
        return new ListUsersCommand();
    }

    private Account userAccount(String option) {
        String user = next(option, "a user name");
        String password = next(option, "a password");
        // The roles argument is optional: it is read only when the next argument does not start
        // with "-", otherwise RoleParser gets null.
        return new Account(user, password, RoleParser.asRoles(hasValue() ? argv[pos++] : null));
    }

    private CommandExecutor reservationsCommand() {
        if (subOption("-group")) {
            // A non-numeric group id stops parsing with a usage error from number.
            return new ListReservationsGroupCommand(number("-reservations -group", "a group id"));
        } else if (subOption("-load")) {
            return new LoadReservationsCommand(next("-reservations -load", "a file path"));
        } else if (subOption("-delete")) {
            long groupId = number("-reservations -delete", "a group id");
            // "-reservations -delete 5" deletes group 5, while "-reservations -delete 5 7" deletes
            // reservation 7 of group 5. A negative second id starts with "-" and is therefore read
            // as the next option.
            if (hasValue()) {
                return new DeleteReservationCommand(groupId, number("-reservations -delete", "a reservation id"));
            }
            return new DeleteReservationGroupCommand(groupId);
        } else if (subOption("-template")) {
            return new GenerateJsonReservationCommand(next("-reservations -template", "a file path"));
        }
        return new ListReservationsCommand();
    }

    private CommandExecutor modelCommand() {
        if (subOption("-load")) {
            return new PostModelCommand(next("-model -load", "a file path"));
        } else if (subOption("-delete")) {
            return new DeleteModelCommand();
        }
        return new ListModelCommand();
    }

    private CommandExecutor activateCommand() {
        if (subOption("-load")) {
            return new FileActivateCommand(next("-activate -load", "a file path"));
        }
        List<ActivationId> rights = new ArrayList<>();
        for (String value : values("-activate", "a rights id")) {
            // Trace of "-activate A 3 B": A becomes A×1, then "3" turns it into A×3, and B becomes
            // B×1. A leading number such as "5" counts as a rights id, and "A 3 4" ends as A×4
            // because each number replaces the count of the last entry.
            if (!rights.isEmpty() && value.matches("\\d+")) {
                // A number after a rights id is its count of copies.
                ActivationId last = rights.remove(rights.size() - 1);
                rights.add(new ActivationId(last.getId(), Integer.parseInt(value)));
            } else {
                rights.add(new ActivationId(value, 1));
            }
        }
        return new ActivateCommand(rights);
    }

    private CommandExecutor hostIdsCommand() {
        if (subOption("-selected")) {
            return new SelectedActiveHostIdCommand();
        } else if (subOption("-set")) {
            // Two values are required, in the order host id type and then value.
            return new SetActiveHostIdCommand(new PutHostId(next("-hostids -set", "a host id type"),
                    next("-hostids -set", "a host id value")));
        }
        return new ListActiveHostIdsCommand();
    }

    private boolean subOption(String name) {
        // A sub-option must match the next argument exactly; if it does not, nothing is consumed.
        if (pos < argv.length && argv[pos].equals(name)) {
            ++pos;
            return true;
        }
        return false;
    }

    private String next(String option, String what) {
        if (pos >= argv.length) {
            throw new ArgumentUsageException(option + " needs " + what);
        }
        return argv[pos++];
    }

    private long number(String option, String what) {
        String value = next(option, what);
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new ArgumentUsageException(option + " needs " + what + ", not " + value);
        }
    }

    private boolean hasValue() {
        // A value is any argument that does not begin with "-"; the first argument that does ends
        // the list.
        return pos < argv.length && !argv[pos].startsWith("-");
    }

    private List<String> optionalValues() {
        List<String> values = new ArrayList<>();
        while (hasValue()) {
            values.add(argv[pos++]);
        }
        return values;
    }

    private List<String> values(String option, String what) {
        List<String> values = optionalValues();
        // Unlike optionalValues, an empty list is an error here.
        if (values.isEmpty()) {
            throw new ArgumentUsageException(option + " needs " + what);
        }
        return values;
    }

    /**
     * Run the commands.
     *
     * @param options Options the commands share
     * @param http    Server access
     */
    public void run(CommandOptions options, HttpOperations http) {
        if (server != null) {
            // The server option runs before the check on options.getHostInfo() below.
            server.execute(options, http);
        }
        // Only VersionCommand and GenerateJsonReservationCommand can run without a host. For
        // example, "-version" alone passes the check, while "-version -features" needs a host.
        boolean needsServer = authorize != null || actions.stream()
                .anyMatch(a -> !(a instanceof VersionCommand || a instanceof GenerateJsonReservationCommand));
        if (needsServer && options.getHostInfo() == null) {
            throw new BaseUrlException(null);
        }
        if (authorize != null) {
            // Authorization comes before the output options and actions, which all run after it.
            authorize.execute(options, http);
        }
        for (CommandExecutor option : outputOptions) {
            option.execute(options, http);
        }
        // Actions run in the order they were given, each with the same options and http.
        for (CommandExecutor action : actions) {
            action.execute(options, http);
        }
    }
}
