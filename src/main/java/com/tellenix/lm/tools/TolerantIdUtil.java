/*
 * Builds and inspects tolerant host IDs from command-line options. -element options collect
 * elements and -ratio sets the ratio of the ID being built, while -id parses existing tolerant
 * host ID strings. After all options are read, a built ID, if any elements were given, is placed
 * first and every ID's value, ratio and elements are printed. Any invalid input ends the run
 * through usage.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.binary.TolerantHostId;
import com.tellenix.lm.binary.TolerantHostId.Element;

import java.util.LinkedList;
import java.util.List;

public class TolerantIdUtil
        {
    /**
     * Validation errors exit the process through usage, so code after each try/catch only runs
     * with a parsed value.
     */
    public static void main(String[] args)
            {
        // Elements are only collected here and are applied to tolerantId after all options are
        // read, so -ratio and -element may appear in any order.
        List<Element> elements = new LinkedList<>();
        List<TolerantHostId> ids = new LinkedList<>();
        // Ratio changes apply to this ID alone, never to IDs parsed with -id.
        TolerantHostId tolerantId = new TolerantHostId();
        int ratio = 100;

        ArgumentHelper argHelper = new ArgumentHelper(args);
        while (null!=argHelper.getNextOption())
        {
            if (argHelper.isOption("-help"))
                usage("Utility to manipulate tolerant host IDs.");
            else if (argHelper.isOptionWithValues("-element", 3))
            {
                String idStr = argHelper.getNext();
                int id = 0;
                try { id = Integer.parseInt(idStr); }
                catch (Exception e) { usage("Invalid id: " + idStr); }

                String weightStr = argHelper.getNext();
                int weight = 0;
                try { weight = Integer.parseInt(weightStr); }
                catch (Exception e) { usage("Invalid weight: " + weightStr); }

                byte[] value = StringUtil.fromHexOrText(argHelper.getNext());
                try
                { elements.add(new Element(id, weight, value)); }
                catch (FlxException e) { usage("Invalid element. " + e.getLocalizedMessage()); }
            }
            else if (argHelper.isOptionWithValue("-ratio"))
            {
                String ratStr = argHelper.getNext();
                try { ratio = Integer.parseInt(ratStr); }
                catch (Exception e) { usage("Invalid ratio: " + ratStr); }
                // The ratio is checked by TolerantHostId, which rejects values it does not accept
                // through FlxException.
                try { tolerantId.setRatio(ratio); }
                catch (FlxException e) { usage("Invalid ratio. " + e.getLocalizedMessage()); }
            }
            else if (argHelper.isOptionWithValue("-id"))
            {
                // The string is parsed by the TolerantHostId constructor; an unparsable value is
                // reported and ends the run.
                try
                { ids.add(new TolerantHostId(argHelper.getNext())); }
                catch (FlxException e) { usage("Invalid id: " + e.getLocalizedMessage()); }
            }
            else
            {
                // Positional arguments are not accepted; any unmatched token is reported as an
                // unknown option.
                usage("Unknown option: " + argHelper.getOption());
            }
        }

        // At least one of -element or -id is required, otherwise there is nothing to show.
        if ((elements.size()==0) && (ids.size()==0))
            usage("Must specify at least one -id or -element option.");

        if (elements.size()>0)
        {
            try { tolerantId.setElements(elements.toArray(new Element[0])); }
            catch (FlxException e) { usage("Can't generate id: " + e.getLocalizedMessage()); }
            // The built ID is placed at the front, so its details print before any parsed -id
            // values.
            ids.add(0, tolerantId);
        }

        for (TolerantHostId id : ids)
        {
            System.out.println("Details for \"" + id.getValue() + "\":");
            System.out.println("    ratio=" + id.getRatio());
            // Each element is printed with its value as hex plus text.
            for (Element e : id.getElements())
            {
                System.out.print("    [ id=" + e.getType() + ", weight=" + e.getWeight() +
                        ", value=" + StringUtil.toHexWithText(e.getValue()));
                System.out.println(" ]");
            }
        }
    }

    /**
     * Prints the message and full usage to standard error and exits with status 1, including for
     * -help.
     */
    private static void usage(String message) {
        System.err.println(message);
        System.err.println();

        System.err.println("Usage:");
        System.err.println();
        System.err.println("    tolerantidutil -help | [-element id weight value]");
        System.err.println("            [-ratio value] [-id tolerant-id]");
        System.err.println();
        System.err.println("where:");
        System.err.println();
        System.err.println("    -help              Prints this help information and exits.");
        System.err.println();
        System.err.println("    -element id weight value");
        System.err.println("                       Add an element to the tolerant host ID.");
        System.err.println("                       May be specified multiple time.  If the");
        System.err.println("                       value is of the form '0x<hex-digits>' then");
        System.err.println("                       it will be converted to byte data, one byte");
        System.err.println("                       for each pair of hex digits.  Otherwise, the");
        System.err.println("                       bytes will be taken from the string value");
        System.err.println("                       using the default encoding.");
        System.err.println();
        System.err.println("    -ratio value       The tolerant hostID ratio to use for the");
        System.err.println("                       tolerant host ID (between 0 and 100).");
        System.err.println("                       The default value is 100.  A value of zero");
        System.err.println("                       means all elements can be wrong and host ID");
        System.err.println("                       would still be in tolerance.  A value of 100");
        System.err.println("                       means if any element does not match that host");
        System.err.println("                       ID will not be in tolerance.");
        System.err.println();
        System.err.println("    -id tolerant-id    A tolerant hostID value to parse and");
        System.err.println("                       display.");

        System.exit(1);
    }
}
