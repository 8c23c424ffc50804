/*
 * Splits text on a delimiter string into a Vector, defaulting the delimiter to ";" when it is null
 * or empty.
 */
package unnamed;

import java.util.Vector;

public final class StringUtil {

    public static Vector split(String original, String reg) {
        Vector result = null;
        String delReg = reg;
        if (delReg == null || delReg.length() == 0) {
        	delReg = ";";
        }
        // A null input returns null, not an empty Vector.
        if (original != null) {
        	result = new Vector();
        	String str = original;
            int pos = 0;
            // Empty pieces between delimiters are kept but a trailing empty piece is not: "a;;b;"
            // gives "a", "", "b", and ";a" gives "", "a".
            while ((pos = str.indexOf(delReg)) != -1) {
                String elem = str.substring(0, pos);
                result.addElement(elem);
                if (pos < (str.length() - delReg.length())) {
                    str = str.substring(pos + delReg.length());
                }
                else {
                    str = "";
                }
            }
            if (!str.equals("")) {
                result.addElement(str);
            }
        }
        return result;
    }
}
