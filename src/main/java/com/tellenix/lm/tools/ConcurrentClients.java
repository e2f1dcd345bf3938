/*
 * Runs a load test that sends capability requests to one server URL from many threads at once.
 * processArgs fills the instance fields and a template CapabilityRequestUtil from the command
 * line. execute then builds one Client per thread, each constructed from that template, starts
 * them all and waits for every one to finish. Each Client sends repeatCount requests, varying the
 * client host ID and activation IDs per thread and per repetition, and prints one progress
 * character per request. Argument problems are raised as UsageException and turned into help text
 * and exit status 1 in main.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.StringUtil;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Simulation of concurrent clients sending capability requests to a server.
 * 
 */
public class ConcurrentClients {
  public static void main(String[] args) throws Exception
  {
    // Exits with 1 when execute reports failure, and also exits with 1 after printing help when
    // any UsageException reaches here.
    ConcurrentClients me = new ConcurrentClients();
    try
    {
        me.processArgs(args);
        if (!me.execute()) System.exit(1);
        
    } catch (UsageException e)
    {
      usage(e);
      System.exit(1);
    }
  }
  
  /**
   * Settings go into the fields declared at the end of the class and into cru, the template each
   * Client is built from, so this must run before execute.
   */
  private void processArgs(String[] args)
  {
    ArrayList<File> files = new ArrayList<File>();
    ArrayList<URL> urls = new ArrayList<URL>();

    ArgumentHelper argHelper = new ArgumentHelper(args);
    try
    {
      while (argHelper.getNextOption() != null) {
        if (argHelper.isOption("-help")) {
            usage("Generates a capability request message.", true);
  
        } else if (argHelper.isOptionWithValue("-id")) {
          cru.setIdentityFile(new File(argHelper.getNext()));
  
        } else if (argHelper.isOptionWithValue("-threads")) {
          threadCount = Integer.parseInt(argHelper.getNext());
  
        } else if (argHelper.isOptionWithValue("-repeat")) {
          repeatCount = Integer.parseInt(argHelper.getNext());
  
        } else if (argHelper.isOptionWithValue("-prefix")) {
          prefix = argHelper.getNext();
  
        } else if (argHelper.isOptionWithValue("-offset")) {
          idOffset = Integer.parseInt(argHelper.getNext());
  
        } else if (argHelper.isOption("-increment")) {
          increment = true;
  
        } else if (argHelper.isOption("-force")) {
          cru.setForceResponse(true);
  
        } else if (argHelper.isOption("-trusted")) {
          cru.setTrusted(true);
  
        } else if (argHelper.isOptionWithValue("-activate") || argHelper.isOptionWithValue("-rightsid")) {
          // -activate and -rightsid are handled the same way. Any following all-digit arguments
          // are copy counts, so -activate A 1 5 stores [1, 5] and a bare -activate A stores [1].
          // Repeating the same ID replaces its earlier list.
          String id = argHelper.getNext();
          List<Integer> copies = new LinkedList<Integer>();
          while (argHelper.haveNextMatching("\\d+"))
          {
              copies.add(Integer.parseInt(argHelper.getNext()));
          }
          if (copies.isEmpty())
          {
              copies.add(Integer.valueOf(1));
          }
          activationIds.put(id, copies);
  
        } else if (argHelper.isOptionWithValues("-feature", 2)) {
          String name = argHelper.getNext().trim();
          if (name.length() == 0)
          {
              usage("Non-empty feature name required for -feature option.");
          }
  
          String version = argHelper.getNext();
          long count = 1;
          // The count is optional and may be negative; an argument that does not match -?\d+ is
          // left for the next option.
          if (argHelper.haveNextMatching("-?\\d+"))
          {
              count = Long.parseLong(argHelper.getNext());
          }
          cru.addFeature(name, version, count, false);
  
        } else if (argHelper.isOptionWithValues("-header", 2)) {
          cru.addHeader(argHelper.getNext(), argHelper.getNext());
  
        } else if (argHelper.getOption().startsWith("-")) {
            usage("Unknown option: " + argHelper.getOption());
  
        } else if (StringUtil.isUrl(argHelper.getOption())) {
            urls.add(new URL(argHelper.getOption()));
  
        } else {
          files.add(new File(argHelper.getOption()));
  
        }
      }
    } catch (UsageException t) {
        // A UsageException from a nested usage call is rethrown as is, so the generic handler
        // below does not wrap it. Any other failure, such as a non-numeric -threads value or a
        // malformed URL, is reported together with the option being processed.
        throw t;
        
    } catch (Throwable t)
    {
        usage("Problem processing " + argHelper.getOption() + " command line option:\n    " + ExceptionUtil.toString(t));
    }

    // Positional arguments that look like URLs go to urls and all others go to files; only a
    // single URL and no files are accepted.
    if (files.size() > 0)
    {
        usage("Unexpected files supplied.");
    }
    if (urls.size() != 1)
    {
        usage("Must supply URL for server.");
    }
    cru.setUrl(urls.get(0));
    
    cru.setQuiet(true);
  }
  
  private boolean execute()
  {
    try
    {
        // All threads are created before any is started, so a failure in a Client constructor
        // stops the run before any request is sent.
        List<Thread> threads = new LinkedList<Thread>();
        for (int i = 0; i < threadCount; i++)
        {
            threads.add(new Thread(new Client(i)));
        }
        
        for (int i = 0; i < threadCount; i++)
        {
            threads.get(i).start();
        }
     
        // Threads are joined in start order. An interrupted join is ignored and the same thread is
        // joined again, so this loop ends only after every thread has ended.
        while (!threads.isEmpty())
        {
            try
            {
                threads.get(0).join();
                threads.remove(0);
            } catch (InterruptedException e)
            {
            }
        }
    } catch (Throwable t)
    {
        // usage throws UsageException, so this failure reaches main's handler, which prints help
        // and exits with status 1.
        usage("Problem starting threads:\n    " + ExceptionUtil.toString(t));
        return false;
    }
    // Ends the line of progress characters printed by the clients.
    System.out.println();
    return true;
  }
  
  /**
   * One simulated client. It reads the outer instance's settings, which are all set before its
   * thread starts and are not changed by any client, so Thread.start makes them visible to it.
   */
  private class Client implements Runnable
  {
    private int threadId;
    /**
     * Per-thread request builder constructed from cru; host and activation IDs are set on this
     * object, not on cru.
     */
    private CapabilityRequestUtil tcru;
    
    public Client(int threadId) throws FlxException
    {
      this.threadId = threadId;
      this.tcru = new CapabilityRequestUtil(cru);
      // Without -increment the host ID is fixed for the whole thread; prefix "c", offset 5 and
      // thread 2 give "c7".
      if (!increment)
      {
          tcru.addHostId(SharedConstants.HostIdType.STRING, prefix + (threadId + idOffset));
      }
    }
    
    @Override
    public void run()
    {
      for (int i = 0; i < repeatCount; i++)
      {
        try
        {
          // The progress marker is chosen by thread number modulo 64, so thread 0 prints '0',
          // thread 10 prints 'a', and threads 64 apart print the same character.
          System.out.print("0123456789abcedefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ+*".charAt(threadId % 64));
          
          // With -increment each request gets a new host ID from a block of repeatCount per
          // thread. With 100 repeats, request 3 of thread 2 uses prefix + 203, so threads never
          // reuse each other's numbers.
          if (increment)
          {
              tcru.clearHostIds();
              tcru.addHostId(SharedConstants.HostIdType.STRING, prefix + (threadId * repeatCount + i + idOffset));
          }
          // Activation IDs are rebuilt from scratch for each request.
          tcru.clearActivationIds();
          for (Map.Entry<String, List<Integer>> entry : activationIds.entrySet())
          {
              List<Integer> copies = entry.getValue();
              // Without -increment, an ID with a single copy count is sent only on the first
              // request. With several counts the requests cycle through them: counts [1, 5] give
              // 1, 5, 1 for i = 0, 1, 2.
              if (!increment && i > 0 && copies.size() == 1)
              {
                  continue;
              }
              tcru.addActivationId(entry.getKey(), copies.get(i % copies.size()).intValue());
          }
          // Names a per-request file such as fail-2-3.bin for request 3 of thread 2.
          tcru.setFailedFile(new File("fail-" + threadId + "-" + i + ".bin"));
          tcru.processRequest();
        }
        catch (Exception e)
        {
          // A failed request is reported, and the loop moves on to the next repetition.
          System.err.println("Failed to process request: " + ExceptionUtil.toString(e));
        }
      }
    }
  }
  
  private static void usage(String message)
  {
    usage(message, false);
  }
  
  /**
   * Always throws, so no statement after a usage call runs; full selects the complete option
   * descriptions instead of the short hint.
   */
  private static void usage(String message, boolean full)
  {
    throw new UsageException(message, full);
  }
  
  /**
   * Prints the message, the synopsis and either the full descriptions or a pointer to -help, all
   * to standard error; exiting is left to the caller.
   */
  private static void usage(UsageException e)
  {
    System.err.println(e.getMessage());
    System.err.println();
    
    System.err.println("Usage:");
    System.err.println();
    System.err.println("    concurrentclients -help | -id id-file [-threads count] [-repeat count]");
    System.err.println("                      [-increment] [-prefix id-prefix] [-offset id-offset]");
    System.err.println("                      [-force] [-header name value]");
    System.err.println("                      [-activate activation-id [copies ...]]");
    System.err.println("                      [-feature name version [count]]");
    System.err.println("                      server-url");
    System.err.println();
    if (e.isFull())
    {
      System.err.println("where:");
      System.err.println();
      System.err.println("    -help               Prints this help information and exits.");
      System.err.println();
      System.err.println("    -id id-file         File containing publisher client identity.");
      System.err.println();
      System.err.println("    -threads count      The number of concurrent clients to simulate.");
      System.err.println("                        Each thread will issue repeated request for a");
      System.err.println("                        unique client host ID.  Default is 10.");
      System.err.println();
      System.err.println("    -repeat count       The number of of requests to be sent for each");
      System.err.println("                        unique client host ID.  Default is 100.");
      System.err.println();
      System.err.println("    -increment          If true, client id increments for each repetition");
      System.err.println("                        within a thread.");
      System.err.println();
      System.err.println("    -prefix id-prefix   The prefix to use for client IDs.  The default is 'c'.");
      System.err.println();
      System.err.println("    -offset id-offset   Offset to start generated client host IDs at.");
      System.err.println("                        Client host IDs are of the form c<thread#> by");
      System.err.println("                        The offset will be added to the thread number");
      System.err.println("                        when forming client host IDs.  Default is 0.");
      System.err.println();
      System.err.println("    -force              Set the force response flag.");
      System.err.println();
      System.err.println("    -header name value  An HTTP header property to set on the request.");
      System.err.println("                        This option may be specified multiple times.");
      System.err.println();
      System.err.println("    -activate activation-id [copies ...]");
      System.err.println("                        An activation ID to add to the request.  This");
      System.err.println("                        option may be specified multiple times.");
      System.err.println("                        An optional number of copies may be given and");
      System.err.println("                        defaults to 1 if omitted.  The activation ID will");
      System.err.println("                        only be included on the first request for each thread");
      System.err.println("                        unless the -increment option is specified or more than");
      System.err.println("                        one value for copies is specified, in which case");
      System.err.println("                        subsequent requests for a host cycle through the set");
      System.err.println("                        of values given.");
      System.err.println();
      System.err.println("    -feature name version [count]");
      System.err.println("                        A desired feature to add to the requests.  This");
      System.err.println("                        option may be specified multiple times.");
      System.err.println("                        An optional feature count may be given and");
      System.err.println("                        defaults to 1 if omitted.");
      System.err.println();
      System.err.println("    server-url          URL of back-office or license server. The request");
      System.err.println("                        will be POSTed to this URL and the response received");
      System.err.println("                        will be parsed and the signature verified.");
    }
    else
    {
      System.err.println("   Use -help option to get full option descriptions.");
    }
  }

  /**
   * Being unchecked, it can be raised anywhere during argument parsing and reach main without
   * throws clauses.
   */
  private static class UsageException extends RuntimeException
  {
    private boolean full;

    public UsageException(String message, boolean full)
    {
      super(message);
      this.full = full;
    }

    public boolean isFull() { return full; }
  }
  
  /**
   * Defaults when the options are omitted are offset 0, 10 threads, 100 repeats each and prefix
   * "c".
   */
  private int idOffset = 0;
  private int threadCount = 10;
  private int repeatCount = 100;
  private boolean increment = false;
  /**
   * A LinkedHashMap keeps activation IDs in command-line order when they are added to each
   * request.
   */
  private Map<String, List<Integer>> activationIds = new LinkedHashMap<String, List<Integer>>();
  private String prefix = "c";
  /**
   * Template builder filled by processArgs; each Client is constructed from it.
   */
  private CapabilityRequestUtil cru = new CapabilityRequestUtil();
}
