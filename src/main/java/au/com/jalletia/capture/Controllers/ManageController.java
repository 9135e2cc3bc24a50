/*
 * Builds the manage screen: a header tinted with the project's header colour and a set of rows,
 * each of which opens another controller through MainActivity's navigateToController. The contacts
 * and export rows first check for a network connection and show a long toast instead of navigating
 * when there is none. The tab bar is shown every time the view is created.
 */
package au.com.jalletia.capture.Controllers;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.HeaderBar;

import com.bluelinelabs.conductor.Controller;

public class ManageController extends Controller {
    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        View v = inflater.inflate(R.layout.manage_layout, container, false);
        HeaderBar headerBar = v.findViewById(R.id.manage_header_bar);
        // The colour is read from the Project singleton's design, so design must be non-null when
        // this view is built.
        headerBar.setHighlightColor(Project.getInstance().design.getHeaderColour());

        v.findViewById(R.id.manage_settings).setOnClickListener(view -> {
           ((MainActivity)getRouter().getActivity()).navigateToController(new SettingsController());
        });

        v.findViewById(R.id.manage_qq).setOnClickListener(view -> {
          ((MainActivity)getRouter().getActivity()).navigateToController(new ModifyQualifyingQuestionsController());
        });

        v.findViewById(R.id.manage_contact).setOnClickListener(view -> {
            // Only contacts and export are gated on connectivity; settings, questions, logout and
            // about open whatever the network state.
            if (EntegyTools.isNetworkAvaliable(getActivity())) {
                ((MainActivity)getRouter().getActivity()).navigateToController(new TeamContactsController());
            } else {
                Toast.makeText(getActivity(), R.string.network_con_error, Toast.LENGTH_LONG).show();
            }
        });

        v.findViewById(R.id.manage_export).setOnClickListener(view -> {
            if (EntegyTools.isNetworkAvaliable(getActivity())) {
                ((MainActivity) getRouter().getActivity()).navigateToController(new ExportLeadsController());
            } else {
                Toast.makeText(getActivity(), R.string.network_con_error, Toast.LENGTH_LONG).show();
            }
        });

        v.findViewById(R.id.manage_logout).setOnClickListener(view -> {
            ((MainActivity)getRouter().getActivity()).navigateToController(new LogoutController());
        });

        v.findViewById(R.id.manage_about).setOnClickListener(view -> {
            ((MainActivity)getRouter().getActivity()).navigateToController(new AboutController());
        });

        v.findViewById(R.id.manage_tutorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the string "0" under the "tutorial" shared preference, then leaves this
                // screen through the activity's back handling instead of opening a controller.
                EntegyTools.setSharedPref(getActivity(), "tutorial", "0");
                ((MainActivity) getActivity()).onBackPressed();
            }
        });

        ((MainActivity)getActivity()).showTabBar();

        return v;
    }
}
