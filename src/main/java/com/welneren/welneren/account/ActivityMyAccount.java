/*
 * Fills the account screen from the Firebase user who is signed in, read once in onCreate. The
 * toolbar's navigation button closes the screen. The user is read without a null check, so the
 * screen relies on someone being signed in when it opens.
 */
package com.welneren.welneren.account;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.welneren.welneren.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Shows the signed-in user's name, email and photo, each where present, as the drawer header does.
 */
public class ActivityMyAccount extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        Toolbar toolbar = findViewById(R.id.my_account_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        TextView nameView = findViewById(R.id.my_account_name_tv);
        TextView emailView = findViewById(R.id.my_account_email_tv);
        ImageView photoView = findViewById(R.id.my_account_photo_iv);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // A missing name, email or photo leaves that view as the layout sets it. Glide loads the
        // photo asynchronously and ties the request to this activity's lifecycle.
        if (user.getDisplayName() != null)
            nameView.setText(user.getDisplayName());
        if (user.getEmail() != null)
            emailView.setText(user.getEmail());
        if (user.getPhotoUrl() != null)
            Glide.with(this)
                    .load(user.getPhotoUrl())
                    .into(photoView);
    }
}
