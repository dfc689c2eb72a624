/*
 * String helpers for reading settings: replacing every occurrence of a substring, a lenient
 * boolean test, and splitting on a single delimiter character.
 */
import java.util.Vector;

public final class ConfigParser
{
    public static String replace(String target, String newSub, String pattern)
    {
        // A null pattern is treated as empty, so every occurrence of newSub is removed.
        if(pattern == null) pattern = "";

        int newSubPos;
        while((newSubPos = target.indexOf(newSub)) != -1)
            target = new StringBuffer().append(target.substring(0, newSubPos))
            .append(pattern)
            .append(target.substring(newSubPos + newSub.length()))
            .toString();

        return target;
    }

    public static boolean parseBoolean(String boolValue)
    {
        // Accepts "true" in any letter case, or "1"; null and anything else give false.
        return boolValue != null && ("true".equals(boolValue.toLowerCase()) || "1".equals(boolValue));
    }

    public static String[] split(String target, int delim)
    {
        Vector result = new Vector();

        int currentPos = 0;

        // Each delimiter closes a piece, so empty pieces are kept and the text after the last
        // delimiter is always added: "a,,b," split on ',' gives "a", "", "b", "".
        for(int curDelim; (curDelim = target.indexOf(delim, currentPos)) != -1; currentPos = (curDelim + 1))
            result.addElement(target.substring(currentPos, curDelim));

        result.addElement(target.substring(currentPos));

        String array[] = new String[result.size()];
        result.copyInto(array);
        return array;
    }
}
