// Stand-in for the app's Cloud Functions server (it can't be had here): the two callables the app
// calls, run by HttpsCallableReference when no test has set a handler for the name. They read and
// write the Firestore stand-in as the server would: applyPromoCode looks the code up in the
// promoCodes collection, deleteTempUser deletes a guest's cart, wishlist and user document.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class BuiltInFunctions {
    private BuiltInFunctions() {
    }

    /** Runs the callable of that name; an unknown name fails as the server does (NOT_FOUND). */
    static Task<?> call(String name, Map<?, ?> data) {
        switch (name) {
            case "applyPromoCode":
                return applyPromoCode(String.valueOf(data.get("promoCode")));
            case "deleteTempUser":
                return deleteTempUser(String.valueOf(data.get("userId")));
            default:
                return Tasks.forException(new FirebaseFunctionsException("NOT_FOUND", FirebaseFunctionsException.Code.NOT_FOUND, null));
        }
    }

    /**
     * promoCodes/{code} holds the code's whole-number discount. Status 0 with the discount for a
     * known code, status 1 with the reason for an unknown one (a path can't name it either).
     */
    private static Task<Map<String, Object>> applyPromoCode(String code) {
        Map<String, Object> invalid = Map.of("status", 1, "response", "Invalid promo code");
        if (code.isEmpty() || code.contains("/")) {
            return Tasks.forResult(invalid);
        }
        return FirebaseFirestore.getInstance().collection("promoCodes").document(code).get()
                .onSuccessTask(promo -> {
                    if (!promo.exists()) {
                        return Tasks.forResult(invalid);
                    }
                    long discount = promo.getLong("discount");
                    return Tasks.forResult(Map.of("status", 0, "discount", discount, "code", code,
                            "response", "You save ₹ " + discount));
                });
    }

    /** Deletes the documents of users/{userId}/cart and users/{userId}/wishlist, then users/{userId}. */
    private static Task<Void> deleteTempUser(String userId) {
        DocumentReference user = FirebaseFirestore.getInstance().collection("users").document(userId);
        return Tasks.whenAllSuccess(user.collection("cart").get(), user.collection("wishlist").get())
                .onSuccessTask(lists -> {
                    List<Task<Void>> deletes = new ArrayList<>();
                    for (Object list : lists) {
                        for (DocumentSnapshot doc : ((QuerySnapshot) list).getDocuments()) {
                            deletes.add(doc.getReference().delete());
                        }
                    }
                    deletes.add(user.delete());
                    return Tasks.whenAll(deletes);
                });
    }
}
