/*
 * Supplies the profile tab's page: onCreateView builds one centred TextView reading "Profile",
 * sized to fill its parent, and returns it for the framework to attach.
 */
package fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The profile tab of ActivityHomePage2. Its view is built in code: a full-size page showing the tab's
 * title. The activity shows and hides it as the bottom tabs change.
 */
public class ProfilePageFragment extends Fragment {

    /**
     * Kept public and empty because the fragment framework re-creates fragments through their
     * no-argument constructor, for example after a configuration change.
     */
    public ProfilePageFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built from the inflater's context, and the container is not used, so the view is
        // returned unattached as onCreateView expects.
        TextView page = new TextView(inflater.getContext());
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        page.setGravity(Gravity.CENTER);
        page.setText("Profile");
        return page;
    }
}
