/*
 * Lets the user pick which customers the DelList2 screen will show: those with chosen flag letters
 * included or excluded, all of them, or one order list. onCreate copies and opens the week file,
 * reads its flags record and builds two grids whose cells are single characters of a string. Each
 * choice is written into shared GlobalData fields (Flags, include, orderlistcust, ExcludePaid1).
 * getIntent then adds the StartofWeek extra and closes the week file before DelList2 is started
 * for a result. When DelList2 returns, the file may be backed up, is closed, and this screen
 * finishes. A self-reposting runnable calls DBErrors every 1.5 s until onPause.
 */
package test2.milk.com.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class GetFlagSet extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
	
	Dialog PayList;
	public Intent MyIntent;
	static GridView FlagsSet;
	static GridView ListSet;
	/**
	 * One toggle per flag-grid cell, indexed by grid position. The Include and Exclude buttons
	 * match it against the characters of the flags string.
	 */
	boolean [] selected = new boolean [26];
	Button All, Include, Exclude;
	public CheckBox ExcludePaid, StartofWeek;
	TextView Sellist;
	char c;
	char [] orderlist = new char [26];
	int list_custno = 0;
	String blank = "";
	String orderlists = "";
	String goodlists = "";

	public static final GlobalData app() {
		return GlobalData.getInstance();
	}

    private Handler handler1 = new Handler();

    /**
     * Each run re-posts itself 1500 ms later, so the single run() call at the end of onCreate
     * starts a loop that lasts until onPause removes it.
     */
    private Runnable runnable = new Runnable(){
        public void run() {
            app().DBErrors(GetFlagSet.this);
            handler1.postDelayed(this, 1500L);
        }
    };

    @Override
    protected void onPause(){
        // Only onCreate starts the loop, so polling does not resume if the activity comes back
        // without being recreated.
        handler1.removeCallbacks(runnable);
        super.onPause();
    }

	public void onCreate (Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		MyIntent = new Intent(this, DelList2.class);
        // Without the permission the screen closes before the file is opened and the check starts.
        if (!this.app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ)) {
            finish();
            return;
        }
		// Slot 0 gets a fresh Weekfile before the copy under mysdcard's Milk folder is loaded,
		// then the same file name is opened under data_folder.
		GlobalData.Weekf[0] = new Weekfile(0);
		GlobalData.Weekf[0].CopyfiletoMemory(app().mysdcard + "Milk/" + GlobalData.week_filename);

		// If Openfile fails, no layout is set, the screen stays blank and only the error-polling
		// loop starts.
		if (GlobalData.Weekf[0].Openfile(app().data_folder + GlobalData.week_filename)) {

			GlobalData.fileopen = true;
			GlobalData.orderlistcust = 0;
			// A position of 0 means no flags record was found; flags is then set to "", which
			// gives the flag grid no cells.
			int flagpos = GlobalData.Weekf[0].allflagsread();
			if (flagpos != 0) {
				GlobalData.Weekf[0].Read_Data(flagpos);
			} else {
				GlobalData.Weekf[0].flags = "";
			}
			// The adapter reads the cells as the characters of element 0, so the whole flags
			// string is wrapped in a one-element array.
			String[] flagsset = new String[1];
			flagsset[0] = GlobalData.Weekf[0].flags;

			setContentView(R.layout.flagsets);

			StartofWeek = (CheckBox) findViewById(R.id.Flag_CheckBox02);
			// This override replaces the base body and does not call super, so it only clears the
			// cached orders and the DelList2 adapter, which forces them to be rebuilt.
			StartofWeek.setOnCheckedChangeListener(new myCheckBoxChnageClicker() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					app().m_orders = null;
					if (DelList2.m_adapter != null) {
						DelList2.m_adapter = null;
					}
				}
			});
			// On days below 4 the box starts checked. The listener is already attached, so a state
			// change here also clears the cached orders.
			if (app().GetYwd_date().day < 4) {
				StartofWeek.setChecked(true);
			} else {
				StartofWeek.setChecked(false);
			}

			if (flagsset[0] != null) {
				GridView FlagsSet = (GridView) findViewById(R.id.flaggrid);
				FlagsSet.setAdapter(new FunnyLookingAdapter(this, android.R.layout.simple_list_item_1, flagsset));

				FlagsSet.setFocusable(true);
				FlagsSet.setFocusableInTouchMode(true);
				FlagsSet.setClickable(true);

				FlagsSet.setOnItemSelectedListener(this);
				FlagsSet.invalidate();
				FlagsSet.forceLayout();

				FlagsSet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView parent, View v,
											int position, long id) {
						// A tap toggles the cell: yellow means selected, cadetblue means not
						// selected.
						if (!selected[position]) {
							v.setBackgroundColor(Color.YELLOW);
							selected[position] = true;
						} else {
							v.setBackgroundColor(getResources().getColor(R.color.cadetblue));
							selected[position] = false;
						}
						v.invalidate();
						FlagsSet.setSelection(position);
						FlagsSet.setSelected(true);

					}
				});
			}

			Include = (Button) findViewById(R.id.flagincl);
			Include.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View arg0) {
					app().Flags = "";
					// Keeps only the selected characters, in string order. For example, flags
					// "ABC" with positions 0 and 2 selected gives Flags "AC". With no selection
					// nothing starts.
					for (int i = 0; i < GlobalData.Weekf[0].flags.length(); i++) {
						if (selected[i]) {
							app().Flags = app().Flags + GlobalData.Weekf[0].flags.charAt(i);
						}
					}
					if (app().Flags.length() != 0) {
						app().include = 1;
                        // ExcludePaid is assigned further down in onCreate, but it is set before
                        // any click can reach this handler.
                        app().ExcludePaid1 = ExcludePaid.isChecked();
                        startActivityForResult(getIntent(MyIntent), 0);
					}
				}
			});

			Exclude = (Button) findViewById(R.id.flagexcl);
			Exclude.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View arg0) {
					app().Flags = "";
					for (int i = 0; i < GlobalData.Weekf[0].flags.length(); i++) {
						if (selected[i]) {
							app().Flags = app().Flags + GlobalData.Weekf[0].flags.charAt(i);
						}
					}
					if (app().Flags.length() != 0) {
						// The same as Include, except that include is -1 so the chosen flags are
						// excluded.
						app().include = -1;
                        app().ExcludePaid1 = ExcludePaid.isChecked();
                        startActivityForResult(getIntent(MyIntent), 0);
					}
				}
			});

			All = (Button) findViewById(R.id.flagall);
			All.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View arg0) {
					// include 0 with empty Flags asks for every customer.
					app().include = 0;
					app().Flags = "";
                    app().ExcludePaid1 = ExcludePaid.isChecked();
                    startActivityForResult(getIntent(MyIntent), 0);
				}
			});

			ExcludePaid = (CheckBox) findViewById(R.id.Flag_CheckBox01);
			// The saved value is restored before the listener is attached, so restoring it neither
			// writes preferences nor clears cached orders.
			ExcludePaid.setChecked(app().ExcludePaid1);
			ExcludePaid
					.setOnCheckedChangeListener(new myCheckBoxChnageClicker() {
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							app().ExcludePaid1 = isChecked;
							SharedPreferences settings = getSharedPreferences(app().get_PREF_FILE_NAME(),MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("ExcludePaid", ExcludePaid
									.isChecked());
							editor.apply();
							app().m_orders = null;
							if (DelList2.m_adapter != null) {
								DelList2.m_adapter = null;
							}
						}

					});

			// Each list number present is mapped to a letter counted from 'A' at ListBasemin. For
			// example, with ListBasemin 10, list 12 becomes 'C' (12 - 10 + 65).
			for (int i = GlobalData.Weekf[0].ListBasemin(); i <= GlobalData.Weekf[0].ListBasemax(); i++) {
				if (GlobalData.Weekf[0].list_present(i)) {
					orderlists = orderlists + (char) (i - GlobalData.Weekf[0].ListBasemin() + 65);
				}
			}
			if (orderlists.length() > 0) {
				for (int i = 0; i < orderlists.length(); i++) {
					char c = orderlists.charAt(i);
					// The reverse mapping: 'C' (67) with ListBasemin 10 gives list 10 + 67 - 65 =
					// 12.
					int listno = GlobalData.Weekf[0].ListBasemin() + c - 65;
					// Only lists for which check_if_list_good returns a positive value get a cell.
					if (app().check_if_list_good(listno) > 0) {
						goodlists = goodlists + c;
					}
				}
				if (goodlists.length() > 0) {
					String[] orderlistsset = new String[1];
					orderlistsset[0] = goodlists;
					GridView ListSet = (GridView) findViewById(R.id.flaggrid1);
					ListSet.setAdapter(new FunnyLookingAdapter(this, android.R.layout.simple_list_item_1, orderlistsset));

					ListSet.setFocusable(true);
					ListSet.setFocusableInTouchMode(true);
					ListSet.setClickable(true);

					ListSet.setOnItemSelectedListener(this);
					ListSet.invalidate();
					ListSet.forceLayout();

					// Choosing a list starts DelList2 at once with include 2 and orderlistcust set
					// to that list. The flag selection is cleared.
					ListSet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView parent, View v,
												int position, long id) {
							char listc = goodlists.charAt(position);

							int listno = GlobalData.Weekf[0].ListBasemin() + listc - 65;
							app().include = 2;
							app().Flags = "";
							GlobalData.orderlistcust = listno;
							app().ExcludePaid1 = ExcludePaid.isChecked();
							startActivityForResult(getIntent(MyIntent), 0);
						}
					});
				}
			} else {
				// When no list is present, the list heading and grid are hidden.
				Sellist = (TextView) findViewById(R.id.flagtext1);
                GridView ListSet = (GridView) findViewById(R.id.flaggrid1);
                Sellist.setVisibility(View.GONE);
                ListSet.setVisibility(View.GONE);
            }
		}
        runnable.run();
	}

	/**
	 * Overloads Activity.getIntent() with a parameter. It adds the StartofWeek extra, closes the
	 * week file, and returns the same Intent object it was given.
	 */
	public Intent getIntent(Intent MyIntent){
		MyIntent.putExtra("StartofWeek", StartofWeek.isChecked());
		GlobalData.Weekf[0].Closefile();
        return MyIntent;
	}

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		// Runs for any result code. A pending backup time above 0 triggers one upload of the data
		// file, and the time is reset to 0 so it is not repeated.
		if (GlobalData.fileopen) {
			if (app().nextbackup_at_time > 0L && GlobalData.Weekf[0] != null) {
				File dbfil = new File(app().data_folder + GlobalData.week_filename);
				GlobalData.Weekf[0].saveFiletoDrive(dbfil);
				app().nextbackup_at_time = 0L;
			}
			GlobalData.Weekf[0].Closefile();
		}
		finish();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		// Handles selection by keyboard or D-pad. A DPAD_CENTER key-down is sent to the cell
		// before the toggle. Both grids register this listener, so either grid toggles the same
		// selected array.
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		v.dispatchKeyEvent(down);
		if (selected[position] == false) {
			v.setBackgroundColor(Color.YELLOW);
			selected[position] = true;
		} else {
			v.setBackgroundColor(Color.BLACK);
			selected[position] = false;
		}
		v.invalidate();

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {


	}

	/**
	 * The grid's cell count comes from the length of flags[0], not from the array given to the
	 * superclass, and each cell shows one character of that string.
	 */
	public class FunnyLookingAdapter extends ArrayAdapter<String> {
		private String[] flags;
		public Context ctxt; 

		FunnyLookingAdapter(Context context, int textViewResourceId,
				String[] flags) {
			super(context, textViewResourceId, flags);
			ctxt = context;
			this.flags = flags;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(ctxt);
                // A cell is inflated only when no recycled view is supplied. Recycled views are
                // only relabelled.
                row = inflater.inflate(R.layout.flagrow, null);
            }

            TextView label = (TextView) row.findViewById(R.id.flagrow1);
			label.setText(Character.toString(flags[0].charAt(position)));
            label.setGravity(Gravity.CENTER);
			label.setTextColor(Color.BLACK);

			return row;
		}
		
		public int getCount(){
			return (flags[0].length());
			
		}
		
		public long getItemId(int position) {
		    // Every cell reports item id 0. Click handlers go by position.
		    return 0;
		  }

	
	
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// The grant result is stored under the request code, true only when the first result is
		// PERMISSION_GRANTED.
		app().permission_granted[requestCode] = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Base listener that records either checkbox into GlobalData and saves ExcludePaid. Both
	 * listeners created in onCreate override this method without calling super, so this body does
	 * not run for them.
	 */
	class myCheckBoxChnageClicker implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView == ExcludePaid) {
				app().ExcludePaid1 = isChecked;
			}
            if (buttonView == StartofWeek) {
                app().StartofWeek1 = isChecked;
            }
            SharedPreferences settings = getSharedPreferences(app().get_PREF_FILE_NAME(),MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("ExcludePaid", ExcludePaid.isChecked());
            editor.apply();
        }
    }
}
