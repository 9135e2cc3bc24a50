/*
 * Runs a full-screen QR scanner on ZXingScannerView. In team mode it returns the scanned text to
 * the caller. Otherwise it checks the text against the stored badge patterns, records it as a lead
 * locally and uploads unsynced scans. A CountDownTimer closes the screen after an idle period.
 * Each result cancels the timer, pauses the preview and lays a ScannerOverlay over it showing
 * success or error. The overlay's add button, or a back press, removes the overlay, resumes
 * scanning and restarts the timer. The camera starts in onResume when the CAMERA permission is
 * already held, or later in onRequestPermissionsResult once it is granted.
 */
package au.com.jalletia.capture;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import au.com.jalletia.capture.Events.NewLeadsEvent;
import au.com.jalletia.capture.Models.Lead;
import au.com.jalletia.capture.Models.LeadProfile;
import au.com.jalletia.capture.Widgets.ScannerOverlay;

import com.google.zxing.Result;

import java.util.ArrayList;

import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScanningActivity extends Activity implements ZXingScannerView.ResultHandler {
    /**
     * Profile of the latest valid scan; read by the user button and by the upload callback.
     */
    private LeadProfile leadProfile;
    private ZXingScannerView mScannerView;
    private ViewFinderView mViewFinderView;
    private ScannerOverlay mScannerOverlay;
    private CountDownTimer countDownTimer;
    /**
     * Codes accepted during this activity instance. A repeat only reloads its profile, without
     * another save, unsynced row or upload.
     */
    private ArrayList<String> scannedBadgeReferences = new ArrayList<>();
    /**
     * Copied from the launching intent and sent back unchanged in the team-mode result.
     */
    String callback = "";

    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        mScannerView.setLaserEnabled(false);
        mScannerView.setBorderColor(Color.WHITE);
        mScannerView.setBorderCornerRadius(3);
        mScannerView.setBorderStrokeWidth(15);
        mScannerView.setMaskColor(Color.TRANSPARENT);
        setContentView(mScannerView);                // Set the scanner view as the content view

        // CountDownTimer reads this value as milliseconds.
        int cameraTimeout = Constants.ParseCameraTimoutValue.ParseValue(EntegyTools.getSharedPref(getApplicationContext(), "cameraTimeout"));
        if (cameraTimeout < 0) { // Negative timeout means the camera stays open
            // Integer.MAX_VALUE milliseconds is about 24.8 days, so the timer in effect never
            // fires.
            cameraTimeout = Integer.MAX_VALUE;
        }

        // Ticks every 5 seconds, but onTick does nothing; only onFinish, which closes the screen,
        // matters.
        countDownTimer = new CountDownTimer(cameraTimeout, 5 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                finish();
            }
        }.start();

        if (getIntent().hasExtra("callback")) {
            callback = getIntent().getExtras().getString("callback");
        }

        mScannerOverlay = new ScannerOverlay(getApplicationContext());
        // Hands the latest valid scan's badge reference and profile id back to the caller.
        mScannerOverlay.getUserButton().onCameraButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("badgeRef", leadProfile.badgeReference);
                returnIntent.putExtra("profileId", leadProfile.profileId);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
        mScannerOverlay.getAddButton().onCameraButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startNewScanned();

            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the exit animation with a fade-out on every finish, including timeout and
        // permission denial.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the helper reports CAMERA as not yet held, the camera is started instead in
        // onRequestPermissionsResult for request code 1.
        if (EntegyTools.requestPermission(this, Manifest.permission.CAMERA, 1)) {
            mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
            mScannerView.startCamera(0);          // Start camera on resume
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping on pause releases the camera while the screen is hidden; onResume starts it
        // again.
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void onBackPressed() {
        // The overlay is a child of the scanner view only while a result is shown, so back then
        // returns to scanning instead of leaving.
        if (mScannerOverlay.getParent() == mScannerView) {
            startNewScanned();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Without camera access scanning cannot work, so denial closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
                    mScannerView.startCamera(0);          // Start camera on resume
                } else {
                    finish();
                    return;
                }
                return;
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        final String qrCode = rawResult.getText();

        boolean addToTeam = getIntent().getExtras().getBoolean("addToTeam");

        // In team mode the raw text is returned with no pattern check, storage or upload.
        if (addToTeam) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("badgeRef", qrCode);
            returnIntent.putExtra("callback", callback);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            return;
        }

        EntegyTools.getUnsyncedScans(this.getApplication());
        boolean isValid = false;
        // The preference is read as a JSON array of patterns. String.matches needs a whole-string
        // match, so "[0-9]+" accepts "1234" but not "A1234". A parse error or a bad pattern marks
        // the code invalid.
        String regexJSON = EntegyTools.getSharedPref(this.getApplication(), "badgeRegex");
        try {
            JSONArray regexArray = new JSONArray(regexJSON);
            for (int i = 0; i < regexArray.length(); i++) {
                String regex = regexArray.getString(i);
                if (qrCode.matches(regex)) {
                    isValid = true;
                    break;
                }
            }
        } catch (Exception e) {
            isValid = false;
        }

        if (isValid) {
            if (scannedBadgeReferences.contains(qrCode)) {
                leadProfile = new LeadProfile();
                leadProfile.loadWithProfileIdOrBadgeReference(getApplicationContext(), "", qrCode);
                handleOnScanned(true);
                return;
            }
            scannedBadgeReferences.add(qrCode);
            leadProfile = new LeadProfile();
            leadProfile.loadWithProfileIdOrBadgeReference(getApplicationContext(), "", qrCode);
            // Saved before the overlay is shown, so the user button can read the new profile
            // straight away.
            leadProfile.save(this.getApplication());
            handleOnScanned(true);

            SQLiteDatabase db = new DatabaseManager(getApplication()).getDB();

            // Kept so the callback can delete exactly this row, matched by badge reference and
            // creation time.
            String date = TimeManager.getCurrentUTCTimeString();

            try {
                ContentValues values = new ContentValues();
                values.put("badge_reference", qrCode);
                values.put("client_created", date);
                // A failed insert is only logged; the scan is still shown as a success.
                db.insert("lead_unsynced_lead", null, values);
            } catch (Exception e) {
                Log.i("ENTEGY", e.getMessage());
            }
            db.close();
            // Tells listeners that lead counts have changed.
            EventBus.getDefault().post(new NewLeadsEvent());
            // The upload body holds every unsynced scan, not just this one.
            JSONObject newLeads = EntegyTools.getUnsyncedScans(getBaseContext());
            new GenericJsonAsync(this.getApplication(), Api.addLeads()) {
                @Override
                public void processResult(JSONObject jsonObject) {
                    try {
                        // Only a response of 200 applies server data; in any other case the
                        // unsynced row stays for a later upload.
                        if (jsonObject != null && jsonObject.getInt("response") == 200) {
                            DatabaseManager databaseManager = new DatabaseManager(ScanningActivity.this.getBaseContext());
                            SQLiteDatabase db = databaseManager.getDB();
                            JSONArray profiles = jsonObject.getJSONArray("profiles");
                            JSONArray leads = jsonObject.getJSONArray("leads");

                            for (int i = 0; i < profiles.length(); i++) {
                                JSONObject p = profiles.getJSONObject(i);
                                LeadProfile profile = new LeadProfile();
                                profile.loadWithProfileIdOrBadgeReference(ScanningActivity.this.getApplication(), "", qrCode);
                                profile.profileId = p.getString("profileId");
                                profile.badgeReference = p.getString("badgeReference");
                                profile.title = p.getString("title");
                                profile.firstName = p.getString("firstName");
                                profile.lastName = p.getString("lastName");
                                profile.position = p.getString("position");
                                profile.organisation = p.getString("organisation");
                                profile.image = p.getString("image");
                                profile.rating = p.getInt("rating");
                                profile.save(ScanningActivity.this.getApplication());
                            }
                            for (int i = 0; i < leads.length(); i++) {
                                JSONObject l = leads.getJSONObject(i);
                                Lead lead = new Lead();
                                lead.leadId = l.getString("leadId");
                                lead.creatorId = l.getString("deviceId");
                                lead.profileId = l.getString("leadProfileId");
                                lead.clientCreatedFormatted = l.getString("clientCreated");
                                lead.serverCreatedFormatted = l.getString("serverCreated");
                                lead.save(ScanningActivity.this.getApplication());
                            }

                            // Removes only this scan's row; rows for other scans in the same
                            // upload stay.
                            String sql = "DELETE FROM lead_unsynced_lead WHERE badge_reference = ? AND client_created = ?";

                            db.execSQL(sql, new Object[]{qrCode, date});
                            db.close();
                            // Reloads the profile that the server data just updated, so the user
                            // button shows the name and image from the server. A later scan's
                            // profile, showing by now, is left as it is.
                            if (qrCode.equals(leadProfile.badgeReference)) {
                                leadProfile.loadWithProfileIdOrBadgeReference(ScanningActivity.this.getApplication(), "", qrCode);
                                mScannerOverlay.getUserButton().setText("View\n" + leadProfile.firstName);
                                mScannerOverlay.getUserButton().setImage(leadProfile.image);
                            }
                            EventBus.getDefault().post(new NewLeadsEvent());
                        }
                    } catch (Exception e) {
                        Log.i("ENTEGY", e.getMessage());
                    }
                }

                @Override
                public void badResult() {
                    System.out.println();
                }
            }.execute(newLeads);
        } else {
            JSONObject jsonDetails = new JSONObject();
            try {
                jsonDetails.put("qrCode", qrCode);
            } catch (Exception ex) {

            }
            EntegyTools.addLog(this, Constants.DeviceLogType.CaptureScanInvalidRegex, "", jsonDetails.toString());
            handleOnScanned(false);
        }
    }

    private void handleOnScanned(boolean success) {
        // Cancelled so the screen does not close while a result is shown; startNewScanned restarts
        // it.
        countDownTimer.cancel();
        if (mViewFinderView == null) {
            // The view finder is found once among the scanner's children and cached.
            for (int i = 0; i < mScannerView.getChildCount(); i++) {
                if (mScannerView.getChildAt(i) instanceof ViewFinderView) {
                    mViewFinderView = ((ViewFinderView) mScannerView.getChildAt(i));
                }
            }
        }
        // Any overlay already attached is removed first, because adding a view that already has a
        // parent throws IllegalStateException.
        for (int i = 0; i < mScannerView.getChildCount(); i++) {
            if (mScannerView.getChildAt(i) instanceof ScannerOverlay) {
                mScannerView.removeView(mScannerView.getChildAt(i));
            }
        }
        if (success)
            mScannerOverlay.setSuccessScan();
        else
            mScannerOverlay.setErrorScan();
        // Freezes the preview until startNewScanned calls resumeCameraPreview, which also
        // registers this handler again.
        mScannerView.stopCameraPreview();
        mViewFinderView.setVisibility(View.INVISIBLE);
        mScannerView.addView(mScannerOverlay);
        mScannerOverlay.animateOverlayIn();
    }

    private void startNewScanned() {
        // CountDownTimer.start restarts the countdown from its full duration.
        countDownTimer.start();
        if (mViewFinderView == null) {
            for (int i = 0; i < mScannerView.getChildCount(); i++) {
                if (mScannerView.getChildAt(i) instanceof ViewFinderView) {
                    mViewFinderView = ((ViewFinderView) mScannerView.getChildAt(i));
                }
            }
        }
        mViewFinderView.setVisibility(View.VISIBLE);
        mScannerView.removeView(mScannerOverlay);
        mScannerView.resumeCameraPreview(this);
        mScannerOverlay.preSetViews();
    }

}
