/*
 * Turns any object into a readable string that ends in its identity hash, with extra detail for
 * classes and class loaders. dump picks the path from the detail level. The detailed loader paths
 * read private fields such as name, parent, otherParents, urls and resource through getField,
 * which yields null for a missing field, so unfamiliar loader types still print. Any exception
 * raised while building the string is caught in dump and replaced by a shorter fallback.
 */
package com.sap.jvm.impl.util;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Provides a Utility method to map objects including ClassLoaders and Classes to a readable unique String.
 *
 */
public class ObjectDumper
{
    /**
     * Detail levels for dump. Any value other than BASIC or DETAILED is handled like NORMAL.
     */
    public final static int BASIC = 0;
    public final static int NORMAL = 1;
    public final static int DETAILED = 2;


    static public String dump(Object obj, int detailLevel)
    {
        try
        {
            if (obj == null)
            {
                return "<null>";
            }

            if (detailLevel == BASIC)
            {
                return getBasicInformation(obj);
            }

            // For a loader, NORMAL and DETAILED differ only in whether the loader's own toString
            // may replace the built description. For a class, DETAILED passes that permission on
            // to the class's loader.
            if (obj instanceof ClassLoader)
            {
                if (detailLevel == DETAILED)
                {
                    return getDetailedLoaderInformation((ClassLoader)obj, true);
                }
                else
                {
                    return getDetailedLoaderInformation((ClassLoader)obj, false);
                }
            }

            if (obj instanceof Class)
            {
                if (detailLevel == DETAILED)
                {
                    return getDetailedClassInformation((Class)obj);
                }
                else
                {
                    return getClassInformation((Class)obj);
                }
            }

            return getBasicInformation(obj);
        }
        catch (Throwable t)
        {
            try
            {
                // Fallback when building the description failed, for example inside a loader's
                // toString. If even this throws, a fixed placeholder is returned, so dump itself
                // never throws.
                return obj.getClass() + hashString(obj);
            }
            catch (Throwable t2)
            {
                return "<unknown object>";
            }
        }
    }


    private static String getBasicInformation(Object obj)
    {
        if (obj instanceof Class)
        {
            return getBasicClassInformation((Class)obj);
        }

        if (obj instanceof ClassLoader)
        {
            return getBasicLoaderInformation((ClassLoader)obj);
        }

        if (obj instanceof String)
        {
            return "string \"" + obj.toString() + "\"" + hashString(obj);
        }

        if (obj instanceof StringBuffer)
        {
            return "string buffer \"" + obj.toString() + "\"" + hashString(obj);
        }

        // Any other object is shown only by its class and identity hash, without calling its
        // toString; Class.toString supplies the class or interface prefix.
        return obj.getClass() + hashString(obj);
    }


    private static String getBasicClassInformation(Class clazz)
    {
        return "class " + clazz.getName() + hashString(clazz) + " (" + getBasicLoaderInformation(clazz.getClassLoader()) + ")";
    }


    private static String getClassInformation(Class clazz)
    {
        return "class " + clazz.getName() + hashString(clazz) + " (" + getDetailedLoaderInformation(clazz.getClassLoader(), false) + ")";
    }


    private static String getDetailedClassInformation(Class clazz)
    {
        return "class " + clazz.getName() + hashString(clazz) + " (" + getDetailedLoaderInformation(clazz.getClassLoader(), true) + ")";
    }


    private static String getBasicLoaderInformation(ClassLoader loader)
    {
        if (loader == null)
        {
            return "<boostrap classloader>";
        }

        final String loaderName = getLoaderName(loader);
        // A found name already carries angle brackets from getLoaderName. For example, a loader
        // named app prints as loader <app>, followed by its class name and hash.
        return "loader " + (loaderName == null ? "" : loaderName + " ") + loader.getClass().getName() + hashString(loader);
    }


    private static String getLoaderIdentifier(ClassLoader loader)
    {
        if (loader == null)
        {
            return "<boostrap classloader>";
        }

        final String loaderName = getLoaderName(loader);

        if (loaderName != null)
        {
            // Names from getLoaderName already start with an angle bracket and are kept unchanged.
            // Unnamed loaders are identified by class name and identity hash instead.
            if (loaderName.startsWith("<"))
            {
                return loaderName;
            }
            else
            {
                return "<" + loaderName + ">";
            }
        }

        return loader.getClass().getName() + hashString(loader);
    }


    private static String getDetailedLoaderInformation(ClassLoader loader, boolean allowToString)
    {
        if (loader == null)
        {
            return "<boostrap classloader>";
        }

        final ClassLoader[] parents = getParents(loader);
        final String urls[] = getUrls(loader);
        final String loaderName = getLoaderName(loader);

        // getParents always returns at least one entry, so a length of one means there are no
        // otherParents. With no URLs and no name either, the loader's own toString is used when
        // allowed.
        if (parents.length == 1 && urls.length == 0 &&
            loaderName == null && allowToString)
        {
            // result is basically the same as the loaders toString call
            return loader.toString();
        }
        else
        {
            final StringBuffer b = new StringBuffer(getBasicLoaderInformation(loader));

            b.append(" (resources: [");

            for (int i = 0; i < urls.length; i++)
            {
                if (i > 0)
                {
                    b.append(", ");
                }

                b.append(urls[i]);
            }

            b.append("], parents: [");

            for (int i = 0; i < parents.length; i++)
            {
                if (i > 0)
                {
                    b.append(", ");
                }

                // Parents appear only in the short identifier form and are not expanded further. A
                // null parent prints as the bootstrap placeholder.
                b.append(getLoaderIdentifier(parents[i]));
            }

            b.append("])");
            return b.toString();
        }
    }


    private static String getLoaderName(ClassLoader loader)
    {
        // A name stored as UTF-8 bytes is tried first. A String field called name is consulted
        // only when that first lookup yields null.
        String name = utf8ToString((byte[])getField(loader, byte[].class, "name"));

        if (name == null)
        {
            name = (String)getField(loader, String.class, "name");
        }

        if (name == null)
        {
            return null;
        }
        else
        {
            return "<" + name + ">";
        }
    }


    private static ClassLoader[] getParents(ClassLoader loader)
    {
        // The plain parent comes first and may be null for the bootstrap loader. Any otherParents
        // follow it in their own order, so two other parents give an array of three.
        final ClassLoader parent = (ClassLoader)getField(loader, ClassLoader.class, "parent");
        final ClassLoader[] otherParents = (ClassLoader[])getField(loader, ClassLoader[].class, "otherParents");

        if (otherParents == null)
        {
            return new ClassLoader[]{ parent };
        }
        else
        {
            final ClassLoader[] result = new ClassLoader[otherParents.length + 1];
            System.arraycopy(otherParents, 0, result, 1, otherParents.length);
            result[0] = parent;
            return result;
        }
    }


    private static String[] getUrls(ClassLoader loader)
    {
        // A byte-array urls field takes precedence, and the resource field is consulted only when
        // urls is absent. An empty result from the resource field gives the same empty array as
        // having neither field.
        final byte[][] rawUrls = (byte[][])getField(loader, byte[][].class, "urls");

        if (rawUrls != null)
        {
            final String[] result = new String[rawUrls.length];

            for (int i = 0; i < rawUrls.length; ++i)
            {
                result[i] = utf8ToString(rawUrls[i]);
            }

            return result;
        }

        final Object resource = getField(loader, null, "resource");

        if (resource != null)
        {
            final String[] resources = extractResourceStrings(resource);

            if (resources.length> 0)
            {
                return resources;
            }
        }

        return new String[0];
    }


    private static String[] extractResourceStrings(Object resource)
    {
        // the resource kind is recognized by the suffix of its class name
        final String clazz = resource.getClass().getName();
        // The composite kinds hold a child array in the field res, jars or dirs, which is
        // flattened depth-first in order. The single kinds contribute one name each.
        final boolean isMultiResource = clazz.endsWith(".MultipleResource");
        final boolean isJarsResource = clazz.endsWith(".JarsResource");
        final boolean isDirsResource = clazz.endsWith(".DirsResource");
        final boolean isJarResource = clazz.endsWith(".JarResource");
        final boolean isDirResource = clazz.endsWith(".DirResource");

        if (isMultiResource || isJarsResource || isDirsResource)
        {
            final String field = isMultiResource ? "res" : isJarsResource ? "jars" : "dirs";
            final Object resources[] = (Object[])getField(resource, null, field);
            String[] result = new String[0];

            for (int i = 0; i < resources.length; i++)
            {
                final String[] toAdd = extractResourceStrings(resources[i]);
                final String newResult[] = new String[result.length + toAdd.length];
                System.arraycopy(result, 0, newResult, 0, result.length);
                System.arraycopy(toAdd, 0, newResult, result.length, toAdd.length);
                result = newResult;
            }

            return result;
        }

        if (isJarResource || isDirResource)
        {
            final String field = isJarResource ? "jarName" : "dirName";
            final String jar = (String)getField(resource, String.class, field);

            // Unknown resource kinds, and single kinds whose name field is null, contribute
            // nothing.
            if (jar != null)
            {
                return new String[] { jar };
            }
        }

        return new String[0];
    }


    private static String hashString(Object obj)
    {
        // Uses the identity hash in hex, independent of any overridden hashCode. For example, an
        // identity hash of 255 gives @ff.
        return "@" + Integer.toHexString(System.identityHashCode(obj));
    }


    private static Object getField(final Object obj, final Class type, final String name)
    {
        if (obj == null)
        {
            return null;
        }

        // Runs privileged because setAccessible may need a permission under a security manager.
        // Starting at the runtime class, it returns the first declared field of this name whose
        // type is assignable to the requested type; a null type accepts any field. A field of that
        // name with another type, or any reflection error, moves the search to the superclass.
        // Null is returned when no class in the hierarchy fits.
        return AccessController.doPrivileged(
            new PrivilegedAction()
            {
                public Object run()
                {
                    Class clazz = obj.getClass();

                    while (clazz != null)
                    {
                        try
                        {
                            final Field field = clazz.getDeclaredField(name);
                            field.setAccessible(true);

                            if (type == null || type.isAssignableFrom(field.getType()))
                            {
                                return field.get(obj);
                            }
                        }
                        catch (Exception ex)
                        {
                        }

                        clazz = clazz.getSuperclass();
                    }

                    return null;
                }
            });
    }


    private static String utf8ToString(byte[] utf8)
    {
        if (utf8 == null)
        {
            return null;
        }
        else
        {
            // Every Java platform must support UTF-8, so this catch only satisfies the checked
            // exception.
            try
            {
                return new String(utf8, "UTF-8");
            }
            catch (UnsupportedEncodingException ex)
            {
                return null;
            }
        }
    }


    private static void dumpAllClasses(int details)
    {
        // Prints each class reported by VmNatives.getAllClasses on its own line, as the class's
        // toString followed by the dump output at the given level.
        System.out.println("Dumping all classes");
        final Class[] classes = VmNatives.getAllClasses();

        for (int i = 0; i < classes.length; i++)
        {
            System.out.println(classes[i] + " " + dump(classes[i], details));
        }

        System.out.println("Done");
    }


    private static String[] getAllClasses(int details)
    {
        // Uses the same per-class format as dumpAllClasses, collected into an array in the order
        // the classes were returned.
        final Class[] classes = VmNatives.getAllClasses();
        final String[] result = new String[classes.length];

        for (int i = 0; i < classes.length; i++)
        {
            result[i] = classes[i] + " " + dump(classes[i], details);
        }

        return result;
    }


    private static String getAllClassDetails()
    {
        final Class[] classes = VmNatives.getAllClasses();
        final StringBuffer result = new StringBuffer();

        for (int i = 0; i < classes.length; i++)
        {
            result.append(classes[i] + " " + dump(classes[i], DETAILED) + "\n");
        }

        return result.toString();
    }
}
