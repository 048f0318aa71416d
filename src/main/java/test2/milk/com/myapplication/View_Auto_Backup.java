/*
 * Restores the current week's data file from the archive copies listed in app().all, which
 * sortFiles prepares. In normal mode a list shows every file name. A long press asks for
 * confirmation through Additem_YesNo, and a confirmed choice moves that archive file over the week
 * file in Milk/. With the Swapfile extra, no list is shown. Instead a background task moves the
 * first archive file that passes checkFileIntegrity and then ends the process.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class View_Auto_Backup extends AppCompatActivity {

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    TextView Text;
    Button Butt;
    FunnyLookingAdapter2 m_adapter;
    ListView listView;
    Context context;
    public LongOperation longOperation = null;
    private boolean KeepActivityAlive = true;
    /**
     * Static so onActivityResult knows which row was long-pressed before the confirmation screen
     * opened.
     */
    static int pos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderonreturn);
        context = getApplicationContext();
        Intent passed = getIntent();
        boolean swapfile = passed.getBooleanExtra("Swapfile", false);
        Text = (TextView) findViewById(R.id.OORCust);
        Text.setVisibility(View.GONE);
        Butt = (Button) findViewById(R.id.OOR_Del1);
        Butt.setVisibility(View.GONE);
        setTitle("Recover Auto Backup");
        app().sortFiles();

        if (!swapfile) {
            m_adapter = new FunnyLookingAdapter2(context);
            listView = (ListView) this.findViewById(R.id.OOrlistView1);
            listView.setAdapter(m_adapter);
            listView.setFocusable(false);
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int itemno, long rid) {
                    Intent intent = new Intent(context, Additem_YesNo.class);
                    // Case-insensitively compares the first 8 characters of the names; while
                    // week_filename is empty, any file may be chosen.
                    if (GlobalData.week_filename.length() != 0 && !app().all[itemno].getName().regionMatches(true, 0, GlobalData.week_filename, 0, 8)) {
                        intent.putExtra("Caption", "Not Allowed");
                        intent.putExtra("Lin1", "Choose file from this week!");
                        intent.putExtra("Lin2", "");
                        startActivity(intent);
                    } else {
                        intent.putExtra("Caption", "Replace File with:-");
                        intent.putExtra("Lin1", app().all[itemno].getName());
                        intent.putExtra("Lin2", "Size=" + app().all[itemno].length() + " ??");
                        startActivityForResult(intent, 1);
                    }
                    pos = itemno;
                    return true;
                }
            });
        } else {
            longOperation = new LongOperation(this);
            longOperation.execute();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Repeats the week check after confirmation; when no week file is named yet, the first
            // 8 characters of the chosen name become its name.
            if (GlobalData.week_filename.length() != 0 && !app().all[pos].getName().regionMatches(true, 0, GlobalData.week_filename, 0, 8))
                return;
            if (GlobalData.week_filename.length() == 0)
                GlobalData.week_filename = app().all[pos].getName().substring(0, 8);
            File fin = new File(app().mysdcard + "Milk_Archive/" + app().all[pos].getName());
            File fout = new File(app().mysdcard + "Milk/" + GlobalData.week_filename);
            try {
                front.moveFile(fin, fout, true);
                DelList2.m_adapter = null;      // the kept delivery list is built again from the recovered file
                // Copies the backup's timestamp onto the restored file and into filedate, so both
                // report the backup's date.
                fout.setLastModified(app().all[pos].lastModified());
                if (front.v2 != null) front.v2.setText("Got file " + GlobalData.week_filename);
                GlobalData.filedate = app().all[pos].lastModified();
            } catch (IOException e) {
                front.BIG_ERROR("VALUE INP NUM FORMAT");
            }
            finish();
        }
    }

    private static class LongOperation extends AsyncTask<String, Integer, String> {
        private Context context;
        private WeakReference<View_Auto_Backup> activityReference;

        public LongOperation(Context context) {
            this.context = context;
            this.activityReference = new WeakReference<View_Auto_Backup>((View_Auto_Backup) context);
            this.activityReference.get().KeepActivityAlive = true;
        }

        @Override
        protected String doInBackground(String... params) {
            // Walks the sorted list and stops at the first file that passes the integrity check;
            // "T" means none passed and nothing was moved.
            app().sortFiles();
            for (int i = 0; i < app().all.length; i++) {
                String base = app().mysdcard;
                String name = app().all[i].getName();
                String path = base + "Milk_Archive/" + name;
                if (app().Weekf[0].checkFileIntegrity(path)) {
                    File fin = new File(path);
                    File fout = new File(app().mysdcard + "Milk/" + GlobalData.week_filename);
                    try {
                        front.moveFile(fin, fout, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fout.setLastModified(app().all[i].lastModified());
                    GlobalData.filedate = app().all[i].lastModified();
                    return "Swapped";
                }
            }
            return "T";
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            if (front.v2 != null) front.v2.setText("Got file " + GlobalData.week_filename);
            // The process is ended whether or not a file was swapped.
            System.exit(0);
        }
    }

    class FunnyLookingAdapter2 extends ArrayAdapter {
        Context ctxt = null;

        FunnyLookingAdapter2(Context ctxt) {
            super(ctxt, android.R.layout.simple_list_item_1);
            this.ctxt = ctxt;
        }

        public void contentChanged() {
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // A recycled row is reused as the TextView; new rows are created with a height of
            // densityDpi/8 before scaling.
            TextView label = (TextView) row;
            if (row == null) label = getGenericView(GlobalData.densityDpi / 8);
            label.setText(app().all[position].getName());
            label.setTextSize(GlobalData.densityDpi / 12);
            label.setTextColor(parent.getResources().getColor(R.color.white));
            return label;
        }

        public boolean isClickable(int row, int f) {
            return (true);
        }

        public TextView getGenericView(int viewHeight) {
            // Height and padding scale by densityDpi over DENSITY_DEFAULT (160), e.g. at 320 dpi a
            // viewHeight of 40 becomes 80 pixels.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, viewHeight * GlobalData.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
            TextView view = new TextView(ctxt);
            view.setLayoutParams(lp);
            view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            view.setPadding(10 * GlobalData.densityDpi / DisplayMetrics.DENSITY_DEFAULT, 0, 0, 0);
            return (view);
        }

        @Override
        public int getCount() {
            // With no file list loaded, the list shows no rows.
            if (app().all == null) return 0;
            return (app().all.length);
        }
    }
}
