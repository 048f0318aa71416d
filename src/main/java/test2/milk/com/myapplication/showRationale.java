/*
 * Shows a non-cancelable dialog that explains why one permission is needed, then asks the system
 * for that permission and closes once any answer comes back. The caller passes an index in the
 * "permission" extra. That index picks the permission name from the shared GlobalData table and
 * its explanation text, and it is also used as the request code.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

public class showRationale extends Activity {


    public static GlobalData app() {return GlobalData.getInstance();}

public showRationale(){

}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller must supply this extra with a value that is in range for app().permissions,
        // because the -1 default is not a valid array index.
        int PERMISSIONS_REQUESTED = getIntent().getIntExtra("permission",-1);

final int permission_number =PERMISSIONS_REQUESTED;
        final String permission = app().permissions[PERMISSIONS_REQUESTED];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Milk 23");
        builder.setCancelable(false);
        builder.setIcon(R.drawable.icon);
        builder.setMessage(app().getRational(PERMISSIONS_REQUESTED));

        // Both buttons dismiss the dialog and request the same permission, so either choice leads
        // to the system prompt.
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
                ActivityCompat.requestPermissions(showRationale.this,
                        new String[]{permission}, permission_number);

            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
                ActivityCompat.requestPermissions(showRationale.this,
                        new String[]{permission}, permission_number);
            }
        });
        AlertDialog dialog = builder.create();

        if (dialog != null) dialog.show();
    }

    /**
     * Finishes the activity whether the permission was granted or denied, and the outcome is not
     * recorded here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
    }
}
