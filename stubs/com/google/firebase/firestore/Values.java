// Stand-in for Firebase Firestore (in-memory, for running the app under Robolectric): how field
// values are stored, copied and compared. Whole numbers are kept as Long, other numbers as
// Double, Dates as Timestamps; maps and lists are deep-copied on the way in and out so callers
// never share the store's objects. Values of different types order as Firestore orders them:
// null, booleans, numbers, timestamps, strings, references, arrays, maps.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {
    private Values() {
    }

    /** A document's data as the store keeps it; FieldValue sentinels stay until the write is applied. */
    static Map<String, Object> copyData(Object data) {
        // Firestore's set also accepts plain objects, which it maps through their getters and
        // fields. Here anything but a Map throws.
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("This stand-in only writes Map data, not " + data);
        }
        return copyMapIn((Map<?, ?>) data, false);
    }

    static Object copyIn(Object value, boolean inArray) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double || value instanceof Timestamp || value instanceof DocumentReference) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Date) {
            return new Timestamp((Date) value);
        }
        if (value instanceof FieldValue) {
            if (inArray) {
                throw new IllegalArgumentException("FieldValue is not supported inside arrays");
            }
            return value;
        }
        if (value instanceof Map) {
            return copyMapIn((Map<?, ?>) value, inArray);
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object element : (List<?>) value) {
                copy.add(copyIn(element, true));
            }
            return copy;
        }
        // Blob and GeoPoint values reach this line and throw, though Firestore stores and orders
        // both kinds.
        throw new IllegalArgumentException("Unsupported field value type: " + value.getClass().getName());
    }

    private static Map<String, Object> copyMapIn(Map<?, ?> map, boolean inArray) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (!(entry.getKey() instanceof String)) {
                throw new IllegalArgumentException("Map keys must be strings: " + entry.getKey());
            }
            copy.put((String) entry.getKey(), copyIn(entry.getValue(), inArray));
        }
        return copy;
    }

    /** Turns FieldValue sentinels into values at write time; old is the value stored there before. */
    static Object resolve(Object value, Object old, Timestamp writeTime) {
        if (value instanceof FieldValue) {
            return ((FieldValue) value).apply(old, writeTime);
        }
        if (value instanceof Map) {
            Map<String, Object> resolved = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : castMap(value).entrySet()) {
                Object oldField = old instanceof Map ? ((Map<?, ?>) old).get(entry.getKey()) : null;
                resolved.put(entry.getKey(), resolve(entry.getValue(), oldField, writeTime));
            }
            return resolved;
        }
        return value;
    }

    static Map<String, Object> copyMap(Map<String, Object> map) {
        return castMap(copyOut(map));
    }

    /** A deep copy of a stored value, for handing to callers. */
    static Object copyOut(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : castMap(value).entrySet()) {
                copy.put(entry.getKey(), copyOut(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object element : (List<?>) value) {
                copy.add(copyOut(element));
            }
            return copy;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object map) {
        return (Map<String, Object>) map;
    }

    static int typeOrder(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof Boolean) {
            return 1;
        } else if (value instanceof Number) {
            return 2;
        } else if (value instanceof Timestamp) {
            return 3;
        } else if (value instanceof String) {
            return 4;
        } else if (value instanceof DocumentReference) {
            return 5;
        } else if (value instanceof List) {
            return 6;
        }
        return 7;
    }

    static boolean equal(Object a, Object b) {
        return compare(a, b) == 0;
    }

    static int compare(Object a, Object b) {
        int typeA = typeOrder(a);
        int typeB = typeOrder(b);
        if (typeA != typeB) {
            return Integer.compare(typeA, typeB);
        }
        switch (typeA) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                return compareNumbers((Number) a, (Number) b);
            case 3:
                return ((Timestamp) a).compareTo((Timestamp) b);
            case 4:
                return ((String) a).compareTo((String) b);
            case 5:
                return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
            case 6:
                return compareSequences(((List<?>) a).iterator(), ((List<?>) b).iterator());
            default:
                return compareSequences(new TreeMap<>(castMap(a)).entrySet().iterator(),
                        new TreeMap<>(castMap(b)).entrySet().iterator());
        }
    }

    /** Numbers compare by value whatever their type; NaN comes before every other number. */
    private static int compareNumbers(Number a, Number b) {
        if (a instanceof Long && b instanceof Long) {
            return Long.compare(a.longValue(), b.longValue());
        }
        // A Long and a Double compare as doubles here, so longs beyond 2^53 can tie with a nearby
        // double. Firestore compares such mixed pairs exactly.
        double x = a.doubleValue();
        double y = b.doubleValue();
        if (Double.isNaN(x) || Double.isNaN(y)) {
            return Boolean.compare(!Double.isNaN(x), !Double.isNaN(y));
        }
        return x < y ? -1 : (x > y ? 1 : 0);
    }

    /** Element by element (map entries by key, then value); a prefix comes first. */
    private static int compareSequences(Iterator<?> a, Iterator<?> b) {
        while (a.hasNext() && b.hasNext()) {
            Object x = a.next();
            Object y = b.next();
            int result;
            if (x instanceof Map.Entry) {
                Map.Entry<?, ?> entryX = (Map.Entry<?, ?>) x;
                Map.Entry<?, ?> entryY = (Map.Entry<?, ?>) y;
                result = ((String) entryX.getKey()).compareTo((String) entryY.getKey());
                if (result == 0) {
                    result = compare(entryX.getValue(), entryY.getValue());
                }
            } else {
                result = compare(x, y);
            }
            if (result != 0) {
                return result;
            }
        }
        return Boolean.compare(a.hasNext(), b.hasNext());
    }
}
