/*
 * Prints time-zone and network settings to a given stream, each section headed by a title and
 * closed by a blank line. printNetwork first finds which interface carries the local host address.
 * It then prints every interface through printNetworkInterface, which marks that address with an
 * asterisk. Any exception from resolving the host or listing interfaces ends the section with a
 * message and stack trace instead of propagating. main prints only the network section, with a
 * four-space indent.
 */
package com.sap.jvm.impl.util;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.TimeZone;

public class ShowSettingsHelper
{
    // prints an interface with its index and addresses, marking the local host address
    private static void printNetworkInterface(NetworkInterface ni, InetAddress local, PrintStream ostream, String indent)
    {
        Integer index = null;
        try
        {
            // The interface index is read by reflection through a declared getIndex method. When
            // that method is missing or inaccessible, the index stays null and its line is
            // skipped.
            Method getIndex = ni.getClass().getDeclaredMethod("getIndex");
            getIndex.setAccessible(true);
            index = (Integer)getIndex.invoke(ni);
        }
        catch (Exception e)
        {
        }

        ostream.println(indent + "Interface: " + ni.getName() + " (" + ni.getDisplayName() + ")");
        if (index != null)
            ostream.println(indent + "    Index " + index);
        Enumeration it2 = ni.getInetAddresses();

        int ipNr = 1;
        while (it2.hasMoreElements())
        {
            InetAddress addr = (InetAddress)it2.nextElement();
            // Numbering restarts at 1 for each interface. A null local host never matches, so in
            // that case no address is marked.
            if (addr.equals(local))
                ostream.println(indent + "  * IP-Addr Nr. " + ipNr + ": " + addr.toString());
            else
                ostream.println(indent + "    IP-Addr Nr. " + ipNr + ": " + addr.toString());

            ipNr++;
        }
    }

    public static void printTimeZone(PrintStream ostream, String indent)
    {
        TimeZone timeZone = TimeZone.getDefault();

        ostream.println("Time zone settings:");
        ostream.println(indent + "default time zone = " + timeZone.getDisplayName());
        ostream.println(indent + "default time zone id = " + timeZone.getID());
        ostream.println();
    }

    public static void printNetwork(PrintStream ostream, String indent)
    {
        ostream.println("Network settings:");

        // Only the exact value true of java.net.preferIPv4Stack produces this note.
        if ("true".equals(System.getProperty("java.net.preferIPv4Stack")))
            ostream.println(indent + "Prefering IPV4 over IPV6");

        try
        {
            InetAddress local = InetAddress.getLocalHost();
            if (local != null)
            {
                Enumeration it = NetworkInterface.getNetworkInterfaces();
                NetworkInterface localNi = null;
                while (it.hasMoreElements())
                {
                    NetworkInterface ni = (NetworkInterface)it.nextElement();

                    Enumeration it2 = ni.getInetAddresses();
                    while (it2.hasMoreElements())
                    {
                        InetAddress addr = (InetAddress)it2.nextElement();
                        // The first interface found with the local address is kept as localNi.
                        // Each later match prints the warning once.
                        if (local.equals(addr))
                        {
                            if (localNi != null)
                                ostream.println(indent + "Local Host IP-Address bound to more than one network interface!");
                            else
                                localNi = ni;
                        }
                    }
                }

                ostream.println(indent + "Local Host Name: " + local.getCanonicalHostName());
                if (localNi != null)
                    ostream.println(indent + "Local Host IP-Addr: " + local + " via " + localNi.getName() + " (" + localNi.getDisplayName() + ")");
                else
                    ostream.println(indent + "Local Host IP-Addr: " + local);
            }

            ostream.println();

            // Interfaces are enumerated a second time for printing, so the printed order follows
            // this second listing.
            Enumeration it = NetworkInterface.getNetworkInterfaces();
            while (it.hasMoreElements())
            {
                NetworkInterface ni = (NetworkInterface)it.nextElement();
                printNetworkInterface(ni, local, ostream, indent);
            }
        }
        catch (Exception e)
        {
            ostream.println(indent + "Cannot get information about network interfaces:");
            e.printStackTrace(ostream);
        }

        ostream.println();
    }

    public static void main(String[] args)
    {
        printNetwork(System.out, "    ");
    }
}
