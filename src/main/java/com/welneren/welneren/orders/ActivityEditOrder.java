/*
 * Loads one of the signed-in user's orders from Firestore into six editable fields and writes the
 * edited values back. onCreate calls initViews, which reads the ORDER_ID extra and the user's uid
 * and shows the progress overlay. Then loadOrder reads users/{uid}/orders/{orderId}, and
 * onOrderFetched fills the fields and hides the overlay. updateOrder writes the same six keys to
 * that document and, on success, returns RESULT_OK and closes. Read and write key names must stay
 * identical, including the capitalised DeliveryInst.
 */
package com.welneren.welneren.orders;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.welneren.welneren.R;
import com.welneren.welneren.homepage.HomeHelpers;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Objects;

import com.google.android.gms.tasks.Task;

public class ActivityEditOrder extends AppCompatActivity {

    /**
     * Both ids must be set by initViews before any document path is built; userId stays null when
     * nobody is signed in.
     */
    private String orderId;
    private String userId;
    FirebaseFirestore firestore;

    private View progressOverlay;
    private EditText receiverNameInput;
    private EditText receiverMobileInput;
    private EditText altMobileInput;
    private EditText addressInput;
    private EditText areaInput;
    private EditText deliveryInstructionsInput;

    /**
     * The read is asynchronous, so the fields stay empty and the overlay stays visible until
     * onOrderFetched runs, on success or failure.
     */
    private void loadOrder() {
        firestore.collection("users").document(userId).collection("orders").document(orderId).get()
                .addOnCompleteListener(this::onOrderFetched);
    }

    private void onOrderFetched(@NonNull Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            // A successful task without a snapshot throws NullPointerException here. A document
            // that does not exist still gives a snapshot whose getString calls return null, so the
            // fields are left empty.
            Objects.requireNonNull(task.getResult());
            DocumentSnapshot document = task.getResult();
            receiverNameInput.setText(document.getString("receiverName"));
            receiverMobileInput.setText(document.getString("receiverMobile"));
            altMobileInput.setText(document.getString("receiverAltMobile"));
            addressInput.setText(document.getString("address"));
            areaInput.setText(document.getString("area"));
            deliveryInstructionsInput.setText(document.getString("DeliveryInst"));
            HomeHelpers.animateVisibility(progressOverlay, View.GONE);
        } else {
            // On failure the fields stay as they are but the overlay is still hidden, so the user
            // can type values and save.
            Toast.makeText(this, "Failed to load Data", Toast.LENGTH_SHORT).show();
            HomeHelpers.animateVisibility(progressOverlay, View.GONE);
        }
    }

    /**
     * Success path of updateOrder: the dialog is dismissed before finish, and RESULT_OK tells a
     * caller that started this screen for a result that the order changed.
     */
    private void onOrderUpdated(ProgressDialog progressDialog, Void aVoid) {
        progressDialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    private static void logUpdateError(@NonNull Exception e) {
        Log.w("ActivityEditOrder", "Error updating document", e);
    }

    /**
     * The overlay is shown here, before loadOrder starts, and the Firestore instance and ids exist
     * before either method builds a path.
     */
    private void initViews() {
        Intent intent = getIntent();
        orderId = intent.getStringExtra("ORDER_ID");
        firestore = FirebaseFirestore.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            userId = user.getUid();
        }
        progressOverlay = findViewById(R.id.progress_overlay);
        HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE);
        receiverNameInput = findViewById(R.id.et_receiverName);
        receiverMobileInput = findViewById(R.id.et_receiverMobile);
        altMobileInput = findViewById(R.id.et_receiverMobile_alternate);
        addressInput = findViewById(R.id.et_address);
        areaInput = findViewById(R.id.et_area);
        deliveryInstructionsInput = findViewById(R.id.et_deliveryInstructions);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order);

        initViews();
        loadOrder();
    }

    /**
     * Takes a View so it can act as a click handler. update changes only the six listed keys and
     * fails if the order document does not exist. An empty field is stored as an empty string.
     */
    public void updateOrder(View view) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Updating Order");
        progressDialog.show();
        DocumentReference orderRef = firestore.collection("users").document(userId).collection("orders").document(orderId);
        orderRef.update("receiverName", receiverNameInput.getText().toString(),
                        "receiverMobile", receiverMobileInput.getText().toString(),
                        "receiverAltMobile", altMobileInput.getText().toString(),
                        "address", addressInput.getText().toString(),
                        "area", areaInput.getText().toString(),
                        "DeliveryInst", deliveryInstructionsInput.getText().toString())
                .addOnSuccessListener(aVoid -> onOrderUpdated(progressDialog, aVoid))
                .addOnFailureListener(e -> {
                    // The dialog closes but the activity stays open with the user's edits intact,
                    // so saving can be retried.
                    logUpdateError(e);
                    progressDialog.dismiss();
                    Toast.makeText(this, "Failed to update order", Toast.LENGTH_SHORT).show();
                });
    }
}
