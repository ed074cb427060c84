/*
 * Shows a startup screen and makes sure storage read and write permissions are held before moving
 * on to DashboardActivity. onCreate applies the locale, sets the layout and calls
 * checkAndRequestPermissions. If permissions are missing, the system result arrives in
 * onRequestPermissionsResult. A grant starts a 1.8 second timer that opens the dashboard and
 * finishes this activity. A denial shows a dialog that cannot be dismissed, and its button asks
 * again.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class StartupActivity extends AppCompatActivity {

    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Mp3EditorApplication.setLocale(this);

        setContentView(R.layout.activity_startup);


        checkAndRequestPermissions();

    }


    private void scheduleDashboardLaunch() {
        handler = new Handler();
        handler.postDelayed(() -> {
            // If the activity is already finishing during the delay, for example because the user
            // left, the dashboard is not opened.
            if (!isFinishing()) {
                Intent dashboardIntent = new Intent(StartupActivity.this, DashboardActivity.class);
                startActivity(dashboardIntent);
                finish();
            }
        }, 1800); // 1.8 seconds
    }



    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        switch (requestCode) {
            // 101 is the request code passed in checkAndRequestPermissions.
            case 101: {
                // Only the first entry decides, which is WRITE_EXTERNAL_STORAGE in the request
                // order. An empty array, as from an interrupted request, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Log.d("Granted","hurray");

                    scheduleDashboardLaunch();

                } else {
                    // Storage permission denied: explain and ask again
                    AlertDialog permissionDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                            .setTitle(getResources().getString(R.string.permission_text))
                            .setMessage("\n"+getResources().getString(R.string.permission_message_text)+"\n")
                            .setCancelable(false)
                            .setPositiveButton("Let's Grant", (dialog, which) -> {

                                // This runs the check again, so the launch is scheduled if both
                                // permissions are now held, and the request is made again
                                // otherwise.
                                checkAndRequestPermissions();

                            }).show();
                }
                return;
            }

        }
    }


    private void checkAndRequestPermissions() {
        // Below API 23, permissions are granted at install, so the timer starts right away.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED

                    ||checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(StartupActivity.this
                        ,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
                return;
            } else{
                scheduleDashboardLaunch();
            }
        } else{
            scheduleDashboardLaunch();
        }
    }



}
