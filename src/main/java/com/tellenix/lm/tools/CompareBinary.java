/*
 * Compares two binary message files property by property after parsing each into a Record.
 * Properties can be ignored when they are named on the command line, listed in files, or newer
 * than a chosen protocol level or software release. Before reading arguments, main scans the
 * PropName enum for threshold constants named MAX_PROP_PROTOCOL_n and MAX_PROP_RELEASE_a_b_c and
 * maps each level or dotted release to that constant's id. -protocol and -version look up that id
 * and exclude every property id above it. Exclusions go into two sets, one of enum names and one
 * of raw ids, and both are passed to Record.compare. Any usage call prints help and exits with
 * status 1.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.Record;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility that compares two binary files and reports any differences.  The 
 * files are parsed as Record objects before being compared.
 * 
 */
public class CompareBinary {
  public static void main(String[] args)
  {   
    // -brief drops the detail logger and prints one summary line for each failed check instead.
    boolean brief = false;
    // Set only by -protocol or -version; it becomes true when the chosen threshold id is below the
    // 3.1.0 release id, which turns on the extended-type check.
    boolean checkTypes = false;
    
    Set<PropName> exclude = new HashSet<PropName>();
    Set<Integer> excludeId = new HashSet<Integer>();
    
    ArrayList<File> files = new ArrayList<File>();
    
    // The level is taken from the constant's name: MAX_PROP_RELEASE_3_1_0 maps key "3.1.0" to that
    // constant's id, and a constant named MAX_PROP_PROTOCOL_4 would map key "4".
    Pattern protocolPat = Pattern.compile("MAX_PROP_PROTOCOL_(\\d+)");
    Pattern releasePat = Pattern.compile("MAX_PROP_RELEASE_(\\d+)_(\\d+)_(\\d+)");
    Map<String,Integer> protoThresh = new HashMap<String, Integer>();
    Map<String,Integer> releaseThresh = new HashMap<String, Integer>();
    
    // matches() requires the whole constant name to fit a pattern, so ordinary property names add
    // nothing to either map.
    for (PropName prop : PropName.values())
    {
        String name = prop.name();
        Matcher pm = protocolPat.matcher(name);
        if (pm.matches())
        {
            protoThresh.put(pm.group(1), prop.getId());
        }
        Matcher rm = releasePat.matcher(name);
        if (rm.matches())
        {
            releaseThresh.put(rm.group(1) + '.' + rm.group(2) + '.' + rm.group(3), prop.getId());
        }
    }
    
    ArgumentHelper argHelper = new ArgumentHelper(args);
    while (argHelper.getNextOption() != null) {
        if (argHelper.isOption("-help")) {
            usage("Compares two binary message files.");

        } else if (argHelper.isOption("-brief")) {
            brief = true;
            
        } else if (argHelper.isOptionWithValue("-exclude")) {
            String name = argHelper.getNext();
            addExclude(exclude, excludeId, name);
            
        } else if (argHelper.isOptionWithValue("-excludes")) {
            // Each -excludes file is read line by line and split on runs of whitespace, so names
            // and ids may be separated by spaces, tabs or newlines.
            BufferedReader in = null;
            try
            {
                in = new BufferedReader(new FileReader(argHelper.getNext()));
            } catch (FileNotFoundException e1)
            {
                // usage exits, so the loop below never runs with a null reader.
                usage("Input excludes file not found.");
            }
            String line;
            while (true)
            {
                line = null;
                try
                {
                    line = in.readLine();
                } catch (IOException e)
                {
                    usage("Problem reading from excludes file: " + e);
                }
                // readLine returns null at end of file, which ends the loop.
                if (line == null)
                {
                    break;
                }

                for (String name : line.split("\\s+"))
                {
                    // A line that starts with whitespace splits into an empty first element, which
                    // is skipped here.
                    if (name.length() > 0)
                    {
                        addExclude(exclude, excludeId, name);
                    }
                }
            }
            
        } else if (argHelper.isOptionWithValue("-protocol")) {
            String level = argHelper.getNext();
            // The level must be all digits and must equal a key taken from a MAX_PROP_PROTOCOL_n
            // name exactly, so "04" finds nothing unless a constant's name has that leading zero.
            if (!level.matches("\\d+"))
            {
                usage("Bad -protocol specification: " + level);
            }
            Integer max = protoThresh.get(level); 
            if (max == null)
            {
                usage("The protcol specified for -version is unknown: " + level);
            }
            // Each -protocol or -version adds its ids to excludeId and overwrites checkTypes, so
            // with several of them the exclusions accumulate while the last one decides the type
            // check.
            checkTypes = addExcludeOver(excludeId, max);

        } else if (argHelper.isOptionWithValue("-version")) {
            String spec = argHelper.getNext();
            // Accepts major, major.minor or major.minor.maintenance; group 1 holds the .minor part
            // onward and group 2 the .maintenance part.
            Matcher m = Pattern.compile("\\d+(\\.\\d+(\\.\\d+)?)?").matcher(spec);
            if (!m.matches())
            {
                usage("Bad -version specification: " + spec);
            }
            // Missing parts are filled with zeros to form the map key, so "3" becomes "3.0.0" and
            // "3.1" becomes "3.1.0".
            if (m.group(1) == null)
            {
                spec += ".0.0";
            }
            else
            if (m.group(2) == null)
            {
                spec += ".0";
            }
            Integer max = releaseThresh.get(spec); 
            if (max == null)
            {
                usage("The release specified for -version is unknown: " + spec);
            }
            checkTypes = addExcludeOver(excludeId, max);

        } else if (argHelper.getOption().startsWith("-")) {
            usage("Unknown option: " + argHelper.getOption());

        } else {
            files.add(new File(argHelper.getOption())); 

        }
    }
    
    // Exactly two positional names are required, and they are compared in the order given.
    if (files.size() != 2) {
        usage("Need two input files to compare.");
    }
    
    Record first = parseInput(files.get(0));
    Record second = parseInput(files.get(1));
    
    // In brief mode a null logger is passed instead of a writer on standard error, and only the
    // summary lines below are printed.
    PrintWriter logger = brief ? null:new PrintWriter(System.err);
    boolean typesOK = true;
    if (checkTypes)
    {
        // The && short-circuits, so the second file is not checked once the first is found to have
        // extended types.
        typesOK = !first.hasExtendedTypes(logger) && !second.hasExtendedTypes(logger);
        if (brief && !typesOK)
        {
            System.err.println("Input files have types that would fail in specified protocol level.");
        }
    }
    // Both exclusion sets, names and raw ids, are applied by the comparison.
    boolean same = first.compare(second, exclude, excludeId, logger);
    if (brief && !same)
    {
        System.err.println("Input files differ.");
    }
  }
  
  /**
   * This is the id of the 3.1.0 release threshold; a -protocol or -version threshold below it
   * enables the extended-type check.
   */
  private static int MIN_UNDEFINED_TYPE_ALLOWED = PropName.MAX_PROP_RELEASE_3_1_0.getId();
  
  /**
   * Adds every PropName id greater than max to excludeId and returns whether max is below
   * MIN_UNDEFINED_TYPE_ALLOWED. For example, with max 40, ids 41 and above are excluded and the
   * result tells whether 40 is below the 3.1.0 id.
   */
  private static boolean addExcludeOver(Set<Integer> excludeId, int max)
  {
    for (PropName prop : PropName.values())
    {
        int id = prop.getId();
        if (id > max)
      {
            excludeId.add(id);
      }
    }
    return max < MIN_UNDEFINED_TYPE_ALLOWED;
  }

  /**
   * All-digit names go to the id set as integers, so "12" adds 12. Other names are upper-cased and
   * looked up as PropName constants, so "foo" needs a constant FOO. An unknown name, or digits too
   * large for an int, throws and ends the run through usage.
   */
  private static void addExclude(Set<PropName> exclude, Set<Integer> excludeId, String name)
  {
      try
      {
          if (name.matches("\\d+"))
          {
              excludeId.add(Integer.valueOf(name));
          }
          else
          {
              exclude.add(PropName.valueOf(name.toUpperCase()));
          }
      } catch (Exception e)
      {
          usage("Not a valid attribute name: " + name);
      }
  }
  
  /**
   * Requires a regular file, so a directory or missing path ends the run; any parse exception also
   * ends it, so a returned record has finished parseAll without throwing.
   */
  private static Record parseInput(File file)
  {
      if (!file.isFile())
      {
          usage("Input file does not exist: " + file.getPath());
      }
      Record record = new Record();
      try
      {
          record.parseAll(new FileInputStream(file));
      } catch (Exception e)
      {
          usage("Unable to parse " + file.getPath() + ": " + e);
      }
      return record;
  }

  /**
   * Prints the message and help text to standard error and exits with status 1.
   */
  private static void usage(String message)
  {
      System.err.println(message);
      System.err.println();
      
      System.err.println("Usage:");
      System.err.println();
      System.err.println("    diffbin -help | [-brief] [-exclude prop ...] [-excludes ex-file ...]");
      System.err.println("            [-protocol level | -version major[.minor[.maintenance]] ]");
      System.err.println("            binary-file binary-file");
      System.err.println();
      System.err.println("where:");
      System.err.println();
      System.err.println("    -help              Prints this help information and exits.");
      System.err.println();
      System.err.println("    -brief             Report only whether the files differ, not");
      System.err.println("                       the details of the differences.");
      System.err.println();
      System.err.println("    -exclude prop      Optional name or integer id of a property to exclude");
      System.err.println("                       from the comparison.  ");
      System.err.println("                       This option may be specified multiple times.");
      System.err.println();
      System.err.println("    -excludes ex-file  Optional file containing property names or ids to");
      System.err.println("                       exclude from the comparison.");
      System.err.println("                       This option may be specified multiple times.");
      System.err.println();
      System.err.println("    -protocol level    Protocol level to use for basis of the comparison.");
      System.err.println("                       Properties that were not present in the specified");
      System.err.println("                       protocol will be ignored.");
      System.err.println();
      System.err.println("    -version major[.minor[.maintenance]]");
      System.err.println("                       Software version to use for basis of the comparison.");
      System.err.println("                       Properties that were not present in the specified");
      System.err.println("                       release will be ignored.");
      System.err.println();
      System.err.println("    binary-file        The binary files to compare.");
      System.exit(1);
  }
}
