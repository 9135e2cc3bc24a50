/*
 * Shows the licenses.txt asset's text in a text view under a header with a back icon and a fixed
 * title.
 */
package au.com.jalletia.capture.Controllers;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.HeaderBar;

import com.bluelinelabs.conductor.Controller;

import java.io.IOException;
import java.io.InputStream;

public class LicenseController extends Controller {

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {

        View view = inflater.inflate(R.layout.license_layout, container, false);

        String licenseData = loadData("licenses.txt");

        TextView licenseTextView = view.findViewById(R.id.license_text);
        licenseTextView.setText(licenseData);

        HeaderBar header = view.findViewById(R.id.license_header);
        header.setPrimaryButtonImage(R.drawable.icon_back_big);
        header.setHeaderTitle("License Information");

        return view;

    }

    /**
     * Reads the asset in one read call into a buffer sized by available() and decodes it with the
     * platform default charset. On an IOException the result is the empty string, so the view
     * shows no text.
     */
    private String loadData(String inFile) {
        String tContents = "";
        try {
            InputStream stream = getActivity().getAssets().open(inFile);
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            tContents = new String(buffer);
        } catch (IOException e) {}
        return tContents;
    }

}
