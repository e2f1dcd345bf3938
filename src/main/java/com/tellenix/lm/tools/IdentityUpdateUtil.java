/*
 * Updates a client identity data file with replay, device-id restriction and device-id caching
 * settings, and writes the result to a second file. main reads the options through ArgumentHelper,
 * adding device-id types to two static lists and keeping flags and a caching duration in locals.
 * It then checks the option combination, the file count, that the input exists and that the types
 * are valid. validateTypes checks both lists against the adaptor's supported types and reduces a
 * list to just "all" when that entry is present. An IdentityUpdateUtilAdaptor then receives only
 * the requested settings and performs the update; any failure ends in usage, which exits with
 * status 1.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.IdentityUpdateUtilAdaptor;

import java.io.File;
import java.util.ArrayList;

public class IdentityUpdateUtil
{
     /**
     * Identity Update utility used to update the identity data which is collected by client code.
     * Following are the valid strings for device id types (parameter to all the options ) :
     * mac, mac_ecmc, vmuuid, flexid9, flexid10, ipv4, ipv6, ip_all, user, container_id, all.
     */
    private static ArrayList<String> restrictedDeviceIdTypes = new ArrayList<String>();
    /**
     * Filled by each -enable-device-id-caching value, as restrictedDeviceIdTypes is by
     * -restrict-device-id-detection. Both are static so validateTypes can read and rewrite them
     * after parsing.
     */
    private static ArrayList<String> cachedDeviceIdTypes = new ArrayList<String>();
    
    public static void main(String[] args)
    {
        try
        {
            boolean responseReplay = false;
            boolean restrictDeviceId = false;
            boolean cachingEnabled = false;
            boolean cachingDurationSpecified = false;
            ArrayList<File> files = new ArrayList<File>();
            long cachingDuration = 0;
            ArgumentHelper ah = new ArgumentHelper(args);
            while (ah.getNextOption() != null)
            { 
                if (ah.isOption("-help"))
                {
                    usage("Updates the identity data.", true);
                }
                else if (ah.isOption("-allow-response-replay"))
                {
                    responseReplay = true;
                }
                else if (ah.isOptionWithValues("-restrict-device-id-detection",1))
                {
                    restrictDeviceId = true;
                    // Values are lower-cased and trimmed before they are stored, so "MAC " and
                    // "mac" are both compared as "mac" against the supported types.
                    restrictedDeviceIdTypes.add(ah.getNext().toLowerCase().trim());
                }
                else if (ah.isOptionWithValues("-enable-device-id-caching",1))
                {
                    cachingEnabled = true;
                    cachedDeviceIdTypes.add(ah.getNext().toLowerCase().trim());
                }
                else if (ah.isOptionWithValues("-caching-duration",1))
                {
                    cachingDurationSpecified = true;
                    // A non-numeric value throws NumberFormatException, which the outer catch
                    // passes to usage.
                    cachingDuration = Long.parseLong(ah.getNext().trim());
                    // Accepts 0 through 4294967295: Math.pow gives 4294967296.0, the long cast
                    // keeps it exact, and subtracting 1 gives the upper bound.
                    if(cachingDuration < 0 || cachingDuration > ((long)Math.pow(2, 32) - 1))
                    {
                        usage("Acceptable duration values are: 1 to 2^32.");
                    }
                }
                else if (ah.getOption().startsWith("-"))
                {
                    usage("Unknown option: " + ah.getOption());
                }    
                else
                {
                    files.add(new File(ah.getOption()));
                }
            }
           
            // -caching-duration on its own does not count. At least one of replay, restriction or
            // caching must be requested.
            if(!responseReplay && !restrictDeviceId && !cachingEnabled)
            {
                usage("Need at least one option.");
            }
            
            // A duration is rejected unless at least one -enable-device-id-caching was given.
            if(cachingDurationSpecified && !cachingEnabled)
            {
                usage("Caching duration is valid only if caching is enabled.");
            }
            
            // The first file is the input identity file and the second is the output path; only
            // the input is checked for existence.
            if (files.size() != 2) // expect only two files
            {
                usage("Wrong number of files supplied.");
            }

            if(files.get(0).exists() != true)
            {
                usage("Identity file does not exist: " + files.get(0).getPath());
            }
            
            // Types are checked after the file checks, so a wrong file count or a missing input is
            // reported first.
            if(!validateTypes())
            {
                usage("One of the specified device id type is invalid.");
            }
            
            // Both paths are turned into absolute paths, resolved against the current working
            // directory.
            IdentityUpdateUtilAdaptor identityUpdateUtilAdaptor = new IdentityUpdateUtilAdaptor(files.get(0).getAbsolutePath(),files.get(1).getAbsolutePath());
            // Each setter is called only for a requested setting, and the duration only together
            // with the cached types. updateIdentityData runs last, after all settings are in
            // place.
            if(responseReplay)
                identityUpdateUtilAdaptor.setResponseReplayFlag();
            if(restrictDeviceId)
                identityUpdateUtilAdaptor.setRestrictedDeviceIdTypes(restrictedDeviceIdTypes);
            if(cachingEnabled)
            {
                identityUpdateUtilAdaptor.setCachedDeviceIdTypes(cachedDeviceIdTypes);
                identityUpdateUtilAdaptor.setCachingDuration(cachingDuration);
            }
            identityUpdateUtilAdaptor.updateIdentityData();
        }
        catch(Exception ex)
        {
            // Any exception during parsing, validation or the update is reported through usage
            // with the exception's message, ending the process with status 1.
            usage(ex.getMessage());
        }
    }

    /**
     * Returns false at the first type that is not in IdentityUpdateUtilAdaptor.supportedTypes.
     * Otherwise it reduces a list holding "all" to that single entry, so restrictions ["mac",
     * "all"] become ["all"]. The restricted list is checked and reduced before the cached list is
     * examined, so a false result from the cached list still leaves the restricted list reduced.
     */
    private static boolean validateTypes() 
    {
        for(String type : restrictedDeviceIdTypes)
        {
            if(!IdentityUpdateUtilAdaptor.supportedTypes.contains(type))
                return false;
        }
        
          // Runs only after every restricted entry has passed, so the reduction never hides an
          // invalid type.
          if(restrictedDeviceIdTypes.contains("all"))
        {
            restrictedDeviceIdTypes.clear();
            restrictedDeviceIdTypes.add("all");
        }
        
        for(String type : cachedDeviceIdTypes)
        {
            if(!IdentityUpdateUtilAdaptor.supportedTypes.contains(type))
                return false;
        }
        
        if(cachedDeviceIdTypes.contains("all"))
        {
            cachedDeviceIdTypes.clear();
            cachedDeviceIdTypes.add("all");
        }
        
        return true;
    }
    
    private static void usage(String message)
    {
        usage(message, false);
    }

    /**
     * Prints the message and synopsis, and the option details only when full is true. It always
     * exits with status 1, so no call to it returns.
     */
    private static void usage(String message, boolean full)
    {
        System.err.println();
        System.err.println( message);
        System.err.println();        
        System.err.println( "Usage:");
        System.err.println();
        System.err.println( "    identityupdateutil -help | ");
        System.err.println( "            [-restrict-device-id-detection type]");
        System.err.println( "            [-enable-device-id-caching type]");
        System.err.println( "            [-caching-duration seconds]");
        System.err.println( "            input-identity-file output-identity-file");
        System.err.println();

        if (full)
        {
            System.err.println( "where:");
            System.err.println();
            System.err.println( "    -help                    Prints this help information and exits.");
            System.err.println();
            System.err.println( "    -restrict-device-id-detection type");
            System.err.println( "                             Restricts the device id detection for given type.");
            System.err.println( "                             This option may be specified multiple times.");
            System.err.println( "                             If not specified, all the available Device Ids");
            System.err.println( "                             will be detected.");
            System.err.println( "                             Following 'type' values are accepted:");
            System.err.println( "                             mac, mac_ecmc, vmuuid, flexid9, flexid10,");
            System.err.println( "                             ipv4, ipv6, ip_all, user, container_id, all.");
            System.err.println();
            System.err.println( "    -enable-device-id-caching type");
            System.err.println( "                             Enables the caching of the detected device Ids.");
            System.err.println( "                             This option may be specified multiple times.");
            System.err.println( "                             If not specified, caching will be disabled.");
            System.err.println( "                             Following 'type' values are accepted:");
            System.err.println( "                             mac, mac_ecmc, vmuuid, flexid9, flexid10,");
            System.err.println( "                             ipv4, ipv6, ip_all, user, container_id, all.");
            System.err.println();
            System.err.println( "    -caching-duration seconds");
            System.err.println( "                             Resets the cache after given number of seconds.");
            System.err.println( "                             Valid duration values range from 0 to 2^32 seconds.");
            System.err.println( "                             Specify this optional switch only if caching is");
            System.err.println( "                             enabled. The duration will be applied to all");
            System.err.println( "                             the cached device ids. If not specified or 0, cache");
            System.err.println( "                             will not reset.");
            System.err.println();
            System.err.println( "    input-identity-file");
            System.err.println( "                             Binary identity data file to update. ");
            System.err.println( "                             Only client identity files are accepted");
            System.err.println();
            System.err.println( "    output-identity-file");
            System.err.println( "                             Output file path.");
            System.err.println( "                             Updated identity data will be written");
            System.err.println( "                             to 'output-identity-file'.");
            System.err.println();  
        }
        else
        {
            System.err.println( "    Use -help option to get full option descriptions.");
        }
        System.exit(1);
    }
}
