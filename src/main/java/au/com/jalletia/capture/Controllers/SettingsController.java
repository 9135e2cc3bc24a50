/*
 * Describes app settings and lays out one row per setting. The constructor fills settings with
 * Setting entries, each holding a title, a description, a key and a list of option labels.
 * onCreateView then adds one SettingItem view to the inflated LinearLayout for each entry.
 */
package au.com.jalletia.capture.Controllers;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.SettingItem;

import com.bluelinelabs.conductor.Controller;

import java.util.ArrayList;

public class SettingsController extends Controller {

    private String[] timeoutOptions;
    private String[] scanningOptions;
    private String[] dataSavingOptions;

    public ArrayList<Setting> settings;

    public SettingsController() {
        super();

        settings = new ArrayList<Setting>();

        timeoutOptions = new String[] { "Never", "15 seconds", "30 seconds", "45 seconds", "60 seconds" };
        scanningOptions = new String[] { "Continue Scanning", "Go straight to profile", "Go to QQ Questions", "Go to notes" };
        dataSavingOptions = new String[] { "Off", "On" };

        settings.add(new Setting("Camera Timeout", "Select an amount of time the camera will stay active before closing", "cameraTimeout", timeoutOptions, 0));
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.settings_controller, container, false);

        for(int i = 0; i < settings.size(); i++) {
            SettingItem setting = new SettingItem(getActivity());
            view.addView(setting);
        }

        return view;
    }

    /**
     * One setting's description. defaultValue is an index into options, so the camera timeout's 0
     * selects "Never".
     */
    private class Setting {
        public String title;
        public String desc;
        public String key;
        public String[] options;
        public int defaultValue;

        public Setting(String title, String desc, String key, String[] options, int defaultValue) {
            this.title = title;
            this.desc = desc;
            this.key = key;
            this.options = options;
            this.defaultValue = defaultValue;
        }
    }
}
