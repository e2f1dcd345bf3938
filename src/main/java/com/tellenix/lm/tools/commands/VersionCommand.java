/*
 * Prints this tool's version from the manifest attributes of its own package, then a build version
 * if one can be found.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

public class VersionCommand implements CommandExecutor{

    @Override
    public void execute(CommandOptions options, HttpOperations http) {

        Package versionInfo = Package.getPackage("com.tellenix.lm.tools.commands");
        System.out.println("Version\t\t\t"  + versionInfo.getSpecificationVersion());
        String buildVersion = versionInfo.getImplementationVersion();
        // When the implementation version is the literal text "null", the build part comes from
        // the specification version instead: "3.2-145" splits into two parts and prints "145",
        // while other shapes print no build line.
        if ("null".equals(buildVersion)) {
            String[] components = versionInfo.getSpecificationVersion().split("-");
            if (components.length == 2) {
                System.out.println("Build Version\t\t" + components[1]);
            }
        } else {
            System.out.println("Build Version\t\t" + buildVersion);
        }
    }
}
