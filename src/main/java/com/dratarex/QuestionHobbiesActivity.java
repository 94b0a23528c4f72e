/*
 * Hobby page of the profile questionnaire: each of the 40 check boxes writes straight into the
 * shared QuestionActivity.profile through AppendHobby and RemoveHobby. Boxes sit in ten groups
 * that start hidden and are toggled by their plus rows; when editing, boxes and groups are
 * restored from the profile's hobby array. Next computes the tech level and opens
 * QuestionSportActivity with the same edit extras, while Menu ends the questionnaire here by
 * inserting or updating the profile through DBExternal and returning to MenuPagerActivity. Skin
 * colours are applied in onCreate and again on every resume.
 */
package com.dratarex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class QuestionHobbiesActivity extends Activity {
	public Profile profile = QuestionActivity.profile;
	static private final String DB_NAME = "giftITDB.sql";
	String TAG = "QuestionHobbiesActivity";
	public static SharedPreferences prefs = null;
	ViewHolder holder;
	int id;
	Skin skin;
	/**
	 * Database id of the profile being edited, from the intent extras; -1 makes Menu insert a new
	 * profile, and values above 0 restore the check boxes.
	 */
	int idtoedit;
	int idtoedit_vector;

	private class ViewHolder {
		LinearLayout back;
		LinearLayout next;
		LinearLayout menu;
		RelativeLayout main;
		TextView title;
		/**
		 * One box per HobbyTags constant, so box k maps to index k of the profile's hobby array.
		 */
		CheckBox[] chk = new CheckBox[Profile.HobbyTags.values().length];
		LinearLayout[] group = new LinearLayout[10];
		LinearLayout[] l_plus = new LinearLayout[10];
		TextView[] text = new TextView[10];
		ImageView[] plus = new ImageView[10];
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_hobbies);
		profile = QuestionActivity.profile;

		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		holder = new ViewHolder();
		skin = new Skin(prefs.getInt("skin", 0));
		holder.back = (LinearLayout) findViewById(R.id.back);
		holder.next = (LinearLayout) findViewById(R.id.next);
		holder.menu = (LinearLayout) findViewById(R.id.menu);

		// Views are found by names built from the index (group1 to group10, text1, plus1, l_plus1
		// and so on), so the layout has to declare all ten of each for the calls on them to work.
		for (int i = 0; i < 10; i++) {
			String buttonID = "group" + (i + 1);
			int resID = getResources().getIdentifier(buttonID, "id",
					getPackageName());
			holder.group[i] = (LinearLayout) findViewById(resID);
			holder.group[i].setVisibility(View.GONE);

			buttonID = "text" + (i + 1);
			resID = getResources().getIdentifier(buttonID, "id",
					getPackageName());
			holder.text[i] = (TextView) findViewById(resID);

			buttonID = "plus" + (i + 1);
			resID = getResources().getIdentifier(buttonID, "id",
					getPackageName());
			holder.plus[i] = (ImageView) findViewById(resID);

			buttonID = "l_plus" + (i + 1);
			resID = getResources().getIdentifier(buttonID, "id",
					getPackageName());
			holder.l_plus[i] = (LinearLayout) findViewById(resID);

			// i is copied into a final local because the anonymous listener can capture only
			// effectively final variables; each listener flips its own group between VISIBLE and
			// GONE.
			final int groupIndex = i;
			holder.l_plus[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.group[groupIndex].getVisibility() == View.VISIBLE)
						holder.group[groupIndex].setVisibility(View.GONE);
					else
						holder.group[groupIndex].setVisibility(View.VISIBLE);

				}

			});

		}

		final DBExternal dbexternal_instance = new DBExternal(this, DB_NAME);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		idtoedit = extras.getInt("idtoedit");
		idtoedit_vector = extras.getInt("idtoedit_vector");

		// CheckBox(k+1) is bound to hobby index k; the listener reads the box's state after the
		// click and adds or removes that hobby accordingly.
		for (int k = 0; k < 40; k++) {
			String buttonID = "CheckBox" + (k + 1);
			final int j = k;
			int resID = getResources().getIdentifier(buttonID, "id",
					getPackageName());
			holder.chk[k] = (CheckBox) findViewById(resID);

			holder.chk[k].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;
					if (checkBox.isChecked()) {
						profile.AppendHobby(j);
					} else {
						profile.RemoveHobby(j);
					}
				}
			});
		}

		holder.back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		holder.next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ComputeTechLevel();
				Intent QuestionSportScreen = new Intent(
						getApplicationContext(), QuestionSportActivity.class);
				QuestionSportScreen.putExtra("idtoedit", idtoedit);
				QuestionSportScreen.putExtra("idtoedit_vector", idtoedit_vector);
				startActivity(QuestionSportScreen);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});

		holder.menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Menu saves from this page: finished becomes 1 and the tech level is computed
				// before the database write.
				profile.setFinished(1);
				ComputeTechLevel();
				// For a new profile the row id from InsertProfile becomes the profile id, the
				// profile is appended to the fragment lists, and the current position becomes the
				// profile count minus one; with 3 stored profiles it becomes 2.
				if (idtoedit == -1) {
					long id = dbexternal_instance.InsertProfile(profile);
					profile.setID((int) id);
					QuestionActivity.SetNewProfileAlarm(QuestionHobbiesActivity.this);
					MyProfilesFragment.my_profiles.add(profile);
					MyProfilesFragment.list_for_iconshow.add(new Model(0));
					FindGiftFragment.current_user_pos = dbexternal_instance
							.getNumProfiles() - 1;
					MyGiftsFragment.current_user_pos = dbexternal_instance
							.getNumProfiles() - 1;
				}
				else
				{
					dbexternal_instance.UpdateProfile(profile,idtoedit);
					FindGiftFragment.current_user_pos = idtoedit_vector;
					MyGiftsFragment.current_user_pos = idtoedit_vector;
				}
				
				Intent MenuScreen = new Intent(getApplicationContext(),
						MenuPagerActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP closes the questionnaire screens above an existing
				// MenuPagerActivity in the task instead of stacking a new menu over them.
				MenuScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(MenuScreen);
			}
		});

		// firstUse defaults to 1, so on a first run or with the key missing Menu is hidden and the
		// user must continue through Next.
		if (prefs.getInt("firstUse", 1) == 1) {
			holder.menu.setVisibility(View.GONE);
		}

		// Restores saved choices: each box mirrors the profile's array, and a group opens when any
		// hobby in its range is selected; the ranges 0-3, 4-7, 8-11, 12-15, 16-19, 20-25, 26-27,
		// 28-33, 34-37 and 38-39 tie hobby indices to the ten groups, and UpdateSkin uses the same
		// ranges.
		if (idtoedit > 0) {

			boolean[] v = profile.getHobbies_vector();
			for (int i = 0; i < 40; i++) {
				if (v[i])
					holder.chk[i].setChecked(true);
				else
					holder.chk[i].setChecked(false);
			}
			for (int i = 0; i < 4; i++) {
				if (v[i])
					holder.group[0].setVisibility(View.VISIBLE);
			}
			for (int i = 4; i < 8; i++) {
				if (v[i])
					holder.group[1].setVisibility(View.VISIBLE);
			}
			for (int i = 8; i < 12; i++) {
				if (v[i])
					holder.group[2].setVisibility(View.VISIBLE);
			}
			for (int i = 12; i < 16; i++) {
				if (v[i])
					holder.group[3].setVisibility(View.VISIBLE);
			}
			for (int i = 16; i < 20; i++) {
				if (v[i])
					holder.group[4].setVisibility(View.VISIBLE);
			}
			for (int i = 20; i < 26; i++) {
				if (v[i])
					holder.group[5].setVisibility(View.VISIBLE);
			}
			for (int i = 26; i < 28; i++) {
				if (v[i])
					holder.group[6].setVisibility(View.VISIBLE);
			}
			for (int i = 28; i < 34; i++) {
				if (v[i])
					holder.group[7].setVisibility(View.VISIBLE);
			}
			for (int i = 34; i < 38; i++) {
				if (v[i])
					holder.group[8].setVisibility(View.VISIBLE);
			}
			for (int i = 38; i < 40; i++) {
				if (v[i])
					holder.group[9].setVisibility(View.VISIBLE);
			}

		}

		holder.main = (RelativeLayout) findViewById(R.id.main);
		holder.title = (TextView) findViewById(R.id.title);

		UpdateSkin();
	}

	/**
	 * Runs in onCreate and onResume, so a skin changed elsewhere shows on returning. Skin 4 also
	 * gets the blue check-box drawable and one extra text colour per group.
	 */
	private void UpdateSkin() {
		skin.SetColors(prefs.getInt("skin", 0));
		int BG = getResources().getColor(skin.ColorBackground);
		int TSD = getResources().getColor(skin.ColorTextSecondaryDark);
		holder.main.setBackgroundColor(BG);
		for (int i = 0; i < 10; i++)
			holder.group[i].setBackgroundResource(skin.drawable_selectable_button_id);

		if (prefs.getInt("skin", 0) == 4) {
			for (int i = 0; i < 40; i++) {
				Drawable checkButtonDrawable = getResources()
						.getDrawable(R.drawable.custom_checkbutton_blue);
				holder.chk[i].setButtonDrawable(checkButtonDrawable);
			}
			for (int i = 0; i < 4; i++) {
				holder.chk[i].setTextColor(getResources().getColor(
						skin.ColorsExtra[0]));
			}
			for (int i = 4; i < 8; i++) {
				holder.chk[i].setTextColor(getResources().getColor(
						skin.ColorsExtra[1]));
			}
			for (int i = 8; i < 12; i++) {
				holder.chk[i].setTextColor(getResources().getColor(
						skin.ColorsExtra[2]));
			}
			for (int i = 12; i < 16; i++) {
				holder.chk[i].setTextColor(getResources().getColor(
						skin.ColorsExtra[3]));
			}
			for (int i = 16; i < 20; i++) {
				holder.chk[i].setTextColor(getResources().getColor(
						skin.ColorsExtra[4]));
			}
			for (int i = 20; i < 26; i++) {
				holder.chk[i].setTextColor(getResources().getColor(
						skin.ColorsExtra[5]));
			}
			for (int i = 26; i < 28; i++) {
				holder.chk[i].setTextColor(getResources().getColor(
						skin.ColorsExtra[6]));
			}
			for (int i = 28; i < 34; i++) {
				holder.chk[i].setTextColor(getResources().getColor(
						skin.ColorsExtra[7]));
			}
			for (int i = 34; i < 38; i++) {
				holder.chk[i].setTextColor(getResources().getColor(
						skin.ColorsExtra[8]));
			}
			for (int i = 38; i < 40; i++) {
				holder.chk[i].setTextColor(getResources().getColor(
						skin.ColorsExtra[9]));
			}
		}

		holder.title.setTextColor(TSD);
		Drawable addIcon = getResources().getDrawable(R.drawable.add2);
		// The add icon is tinted once with the secondary text colour and the same drawable is set
		// on all ten plus images.
		addIcon = Utils.FilterColorDrawable(TSD, addIcon);
		for (int i = 0; i < 10; i++) {
			holder.text[i].setTextColor(TSD);
			holder.plus[i].setImageDrawable(addIcon);
		}
	}

	/**
	 * Tech score is the rounded sum of four parts: tech hobby count capped at 3 (0.5 when none),
	 * 0.25 for gender "M", freak score divided by 5, and 0.75 for age up to 50 or 1.5 - 0.015 x
	 * age above it. With 2 tech hobbies, male, freak 4.0, age 30: 2 + 0.25 + 0.8 + 0.75 = 3.8,
	 * stored as 4; age 60 gives 0.6 for the age part.
	 */
	void ComputeTechLevel() {
		float hobbies_factor = profile.getNumTechHobbies();
		if (profile.getNumTechHobbies() >= 3)
			hobbies_factor = 3.0f;
		if (profile.getNumTechHobbies() == 0)
			hobbies_factor = 0.5f;
		float gender_factor = 0;
		// equals is called on the gender, so it must be non-null here; the no-argument Profile
		// constructor sets it to an empty string.
		if (profile.getGender().equals("M"))
			gender_factor = 0.25f;
		float geek_factor = (float) profile.getFreak() / 5.0f;
		float age_factor = 0.75f;
		if (profile.getAge() > 50)
			age_factor = 1.5f - profile.getAge() * 0.015f;

		float tech_level_float = hobbies_factor + gender_factor + geek_factor
				+ age_factor;

		int tech_level = Math.round(tech_level_float);

		profile.setTech(tech_level);
	}

	@Override
	public void onResume() {
		super.onResume();
		UpdateSkin();
	}

}
