/*
 * Wraps a raw HashMap with lenient typed getters for loosely typed values. Values are stored as
 * given and converted on the way out. Strings are trimmed, and absent or empty values become zeros
 * or empty strings instead of null, while unparsable text still throws NumberFormatException.
 */
package vt.ret.dp.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DataSet extends HashMap implements Serializable {

    public DataSet() {
        super();
    }

    /**
     * Copies the entries of param into the new map.
     */
    public DataSet(Map param) {
        super();
        this.putAll(param);
    }

    public DataSet(int capacity) {
        super(capacity);
    }



    /**
     * Returns this instead of the previous value so puts can be chained, e.g. new
     * DataSet().put("a", 1).put("b", 2).
     */
    @Override
    public DataSet put(Object key, Object value) {
        super.put(key, value);
        return this;
    }

    /**
     * A null value gives an empty array, an Object[] is returned as is, and any other value is
     * wrapped, e.g. "x" gives {"x"}.
     */
    public Object[] gets(Object key) {
        Object obj = super.get(key);

        if (obj != null) {
            return obj.getClass().isArray() ? (Object[])obj : new Object[]{obj};
        } else {
            return new Object[0];
        }
    }

    public Object getObject(Object key) {
        return super.get(key);
    }

    /**
     * Returns "" for an absent key and for the literal text "null"; anything else goes through
     * String.valueOf and trim, so 5 gives "5".
     */
    @Override
    public String get(Object key) {
        Object value = super.get(key);
        if (value == null) return "";
        if ("null".equals(value)) return "";
        return String.valueOf(value).trim();
    }

    /**
     * The default is used only when the key is absent; unlike get(key), a stored "null" text is
     * returned as "null".
     */
    public String get(Object key, String defaultVal) {
        Object value = super.get(key);
        if (value == null) {
            return defaultVal;
        }
        return String.valueOf(value).trim();
    }

    /**
     * Same as get(key) except that the text "null" is kept.
     */
    public String getString(Object key) {
        Object value = super.get(key);
        if (value == null) return "";
        return String.valueOf(value).trim();
    }

    public String getString(Object key, String defaultVal) {
        Object value = super.get(key);
        if (value == null) {
            return defaultVal;
        }
        return String.valueOf(value).trim();
    }

    /**
     * Absent keys and values whose text is exactly empty give 0. The text is trimmed before
     * parsing, so " 42 " gives 42 but " " throws NumberFormatException. The other numeric getters
     * follow the same rule.
     */
    public Long getLong(Object key) {
        Object value = super.get(key);
        if (value == null) return 0L;
        if ("".equals(value.toString())) return 0L;
        return Long.parseLong(value.toString().trim());
    }

    /**
     * The default applies only to an absent key; an empty value still gives 0, not defaultVal.
     */
    public Long getLong(Object key, Long defaultVal) {
        Object value = super.get(key);
        if (value == null) {
            return defaultVal;
        }
        if ("".equals(value.toString())) return 0L;
        return Long.parseLong(value.toString().trim());
    }

    public Integer getInt(Object key) {
        Object value = super.get(key);
        if (value == null) return 0;
        if ("".equals(value.toString())) return 0;
        return Integer.parseInt(value.toString().trim());
    }

    public Integer getInt(Object key, Integer defaultVal) {
        Object value = super.get(key);
        if (value == null) {
            return defaultVal;
        }
        if ("".equals(value.toString())) return 0;
        return Integer.parseInt(value.toString().trim());
    }

    public Float getFloat(Object key) {
        Object value = super.get(key);
        if (value == null) return 0f;
        if ("".equals(value.toString())) return 0f;
        return Float.parseFloat(value.toString().trim());
    }

    public Float getFloat(Object key, Float defaultVal) {
        Object value = super.get(key);
        if (value == null) {
            return defaultVal;
        }
        if ("".equals(value.toString())) return 0f;
        return Float.parseFloat(value.toString().trim());
    }

    public Double getDouble(Object key) {
        Object value = super.get(key);
        if (value == null) return 0D;
        if ("".equals(value.toString())) return 0D;
        return Double.parseDouble(value.toString().trim());
    }

    public Double getDouble(Object key, Double defaultVal) {
        Object value = super.get(key);
        if (value == null) {
            return defaultVal;
        }
        if ("".equals(value.toString())) return 0D;
        return Double.parseDouble(value.toString().trim());
    }

    @Override
    public String toString() {
        // Writes one line per key, with the key padded to 25 columns and arrays listed as [ a, b
        // ]. Line order follows HashMap iteration.
        StringBuffer buf = new StringBuffer();
        for (Object key : this.keySet()) {
            Object value = getObject(key);

            if (value != null && value.getClass().isArray()) {

                buf.append(String.format("%-25s : [ ", String.valueOf(key)));

                StringBuilder valueBuf = new StringBuilder();
                for (int i=0, len=((Object[])value).length; i<len; i++) {
                    if(valueBuf.length()>0) valueBuf.append(", ");
                    valueBuf.append(String.valueOf(((Object[]) value)[i]));
                }

                buf.append(valueBuf.toString() + " ]\n" );

            } else {
                buf.append(String.format("%-25s : %s\n", String.valueOf(key), String.valueOf(value)));
            }
        }

        return buf.toString();
    }

}
