// Stand-in for Firebase Firestore (in-memory, for running the app under Robolectric): a query on
// one collection, following Firestore's rules. Filters must all match; a range filter only
// matches values of its own type. orderBy leaves out documents that lack the field, several
// orderBy apply in turn, and ties go by document id (in the last orderBy's direction). With a
// range filter and no orderBy, results are ordered by the filtered field. startAfter and limit
// page through the ordered result.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction {
        ASCENDING, DESCENDING
    }

    private enum Operator {
        EQUAL, IN, ARRAY_CONTAINS, ARRAY_CONTAINS_ANY, GREATER_THAN_OR_EQUAL
    }

    private static final class Filter {
        final String field;
        final Operator operator;
        final Object value;

        Filter(String field, Operator operator, Object value) {
            this.field = field;
            this.operator = operator;
            this.value = value;
        }

        boolean matches(Map<String, Object> data) {
            if (!data.containsKey(field)) {
                return false;
            }
            Object stored = data.get(field);
            switch (operator) {
                case EQUAL:
                    return Values.equal(stored, value);
                case IN:
                    return containsEqual((List<?>) value, stored);
                case ARRAY_CONTAINS:
                    return stored instanceof List && containsEqual((List<?>) stored, value);
                case ARRAY_CONTAINS_ANY:
                    if (stored instanceof List) {
                        for (Object wanted : (List<?>) value) {
                            if (containsEqual((List<?>) stored, wanted)) {
                                return true;
                            }
                        }
                    }
                    return false;
                default:
                    return Values.typeOrder(stored) == Values.typeOrder(value) && Values.compare(stored, value) >= 0;
            }
        }

        private static boolean containsEqual(List<?> list, Object value) {
            for (Object element : list) {
                if (Values.equal(element, value)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static final class Order {
        final String field;
        final boolean descending;

        Order(String field, boolean descending) {
            this.field = field;
            this.descending = descending;
        }
    }

    final String collectionPath;
    private final List<Filter> filters = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private long limit = -1;
    private DocumentSnapshot startAfter;

    Query(String collectionPath) {
        this.collectionPath = collectionPath;
    }

    private Query copy() {
        Query query = new Query(collectionPath);
        query.filters.addAll(filters);
        query.orders.addAll(orders);
        query.limit = limit;
        query.startAfter = startAfter;
        return query;
    }

    private Query where(String field, Operator operator, Object value) {
        Query query = copy();
        query.filters.add(new Filter(field, operator, Values.copyIn(value, false)));
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, Operator.EQUAL, value);
    }

    /**
     * No upper bound on the list size here; Firestore rejects 'in' lists longer than its limit
     * when the query is built.
     */
    public Query whereIn(String field, List<? extends Object> values) {
        checkNotEmpty(values, "in");
        return where(field, Operator.IN, values);
    }

    public Query whereArrayContains(String field, Object value) {
        return where(field, Operator.ARRAY_CONTAINS, value);
    }

    public Query whereArrayContainsAny(String field, List<? extends Object> values) {
        checkNotEmpty(values, "array-contains-any");
        return where(field, Operator.ARRAY_CONTAINS_ANY, values);
    }

    /**
     * A null value here matches documents whose field is null. Firestore instead throws when the
     * query is built, since null only supports equality filters.
     */
    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, Operator.GREATER_THAN_OR_EQUAL, value);
    }

    private static void checkNotEmpty(List<?> values, String operator) {
        if (values == null || values.isEmpty()) {
            throw new IllegalArgumentException("Invalid Query. A non-empty array is required for '" + operator + "' filters.");
        }
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orders.add(new Order(field, direction == Direction.DESCENDING));
        return query;
    }

    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        Query query = copy();
        query.limit = limit;
        return query;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        if (!snapshot.exists()) {
            throw new IllegalArgumentException("Can't use a DocumentSnapshot that doesn't exist for startAfter().");
        }
        for (Order order : effectiveOrders()) {
            if (!snapshot.data.containsKey(order.field)) {
                throw new IllegalArgumentException("Invalid query. You are trying to start or end a query using a document for which the field '"
                        + order.field + "' (used as the orderBy) does not exist.");
            }
        }
        Query query = copy();
        query.startAfter = snapshot;
        return query;
    }

    public Task<QuerySnapshot> get() {
        return FirebaseFirestore.run(() -> {
            FirebaseFirestore.checkOnline();
            return evaluate();
        });
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return FirebaseFirestore.addListener(this, listener);
    }

    // ------------------------------------------------------------------ internals

    private List<Order> effectiveOrders() {
        if (orders.isEmpty()) {
            for (Filter filter : filters) {
                if (filter.operator == Operator.GREATER_THAN_OR_EQUAL) {
                    List<Order> implicit = new ArrayList<>();
                    implicit.add(new Order(filter.field, false));
                    return implicit;
                }
            }
        }
        return orders;
    }

    private boolean matches(Map<String, Object> data) {
        for (Filter filter : filters) {
            if (!filter.matches(data)) {
                return false;
            }
        }
        for (Order order : effectiveOrders()) {
            if (!data.containsKey(order.field)) {
                return false;
            }
        }
        return true;
    }

    private int compare(DocumentSnapshot a, DocumentSnapshot b) {
        List<Order> effective = effectiveOrders();
        for (Order order : effective) {
            int result = Values.compare(a.data.get(order.field), b.data.get(order.field));
            if (result != 0) {
                return order.descending ? -result : result;
            }
        }
        int result = a.path.compareTo(b.path);
        boolean descending = !effective.isEmpty() && effective.get(effective.size() - 1).descending;
        return descending ? -result : result;
    }

    /** Whether a write that changed the document at path (before and after, null when absent) concerns this query. */
    boolean watches(String path, Map<String, Object> before, Map<String, Object> after) {
        return FirebaseFirestore.parentOf(path).equals(collectionPath)
                && ((before != null && matches(before)) || (after != null && matches(after)));
    }

    QuerySnapshot evaluate() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : FirebaseFirestore.contents(collectionPath).entrySet()) {
            if (matches(entry.getValue())) {
                result.add(new QueryDocumentSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        result.sort(this::compare);
        if (startAfter != null) {
            result.removeIf(document -> compare(document, startAfter) <= 0);
        }
        if (limit >= 0 && result.size() > limit) {
            result = new ArrayList<>(result.subList(0, (int) limit));
        }
        return new QuerySnapshot(result);
    }
}
