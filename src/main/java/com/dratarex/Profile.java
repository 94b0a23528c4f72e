/*
 * Holds one person's profile in memory: name, age, gender, birthday, sizes, a set of double
 * scores, pairs of int values, and flags stored as ints. Hobbies and sports are boolean arrays
 * indexed by the ordinal of HobbyTags and SportTags. AppendHobby, RemoveHobby, AppendSport and
 * RemoveSport keep running counts for those arrays. getHobbies and getSports write the arrays as
 * space-separated strings of 0s and 1s, and setHobbies and setSports parse them back, rebuilding
 * the counts from zero. Most other methods are plain getters and setters.
 */
package com.dratarex;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Profile {
	
	int _id;
	String _name;
	String _gender;
	int _usual_size;
	int _shoes_size;
	int _age;
	int _birthday_day;
	int _birthday_month;
	int _birthday_year;
	double _sport;
	double _culture;
	double _adventure;
	double _freak;
	double _tech;
	double _classic;
	double _romantic;
	double _funny;
	int _animal;
	int _music;
	double _drink;
	/**
	 * Each _v array holds two ints, both set to 4 by the no-argument constructor; its setter
	 * writes only positions below 2.
	 */
	int[] _culture_v = new int[2];
	int[] _adventure_v = new int[2];
	int[] _funny_v = new int[2];
	int[] _freak_v = new int[2];
	int[] _classic_v = new int[2];
	int[] _romantic_v = new int[2];
	/**
	 * Sized 40 to match the 40 HobbyTags constants, so index i is the constant with ordinal i;
	 * reordering the enum changes what stored hobby strings mean.
	 */
	boolean[] _hobbies_vector = new boolean[40];
	/**
	 * Changed by AppendHobby and RemoveHobby, and counted again with _numTechHobbies by setHobbies.
	 */
	int _numHobbies = 0;
	/**
	 * Counts selected hobbies with index 0 to 3, the first four HobbyTags;
	 * QuestionHobbiesActivity.ComputeTechLevel reads it as its hobby factor.
	 */
	int _numTechHobbies = 0;
	/**
	 * Sized 22 to match the 22 SportTags constants, indexed by ordinal like the hobby array.
	 */
	boolean[] _sports_vector = new boolean[22];
	int _numSports = 0;
	String _image_file;
	String _photo_path;
	int _relation;
	int _finished;
	int _set_alarm;
	int _set_lock;
	int _password;
	int _numSavedGifts;
	int _numRecommendedGifts;
	
	/**
	 * Constant order matters: ordinals are the indices into _hobbies_vector and the token
	 * positions in getHobbies, and ordinals 0 to 3 are the ones counted as tech hobbies.
	 */
	static enum HobbyTags {
        Computers, Devices, Car, Audiovideo,
        TV, Music, Cinema, Reading,
        Mode,  Makeup, Beauty, Healthwellness,
        Travel, Hiking, Camping, Fishing,
        ComputerGames, Tablegames, Modelconstruction, Crosswords,
        Cooking, Homeimprovement, Baking, Gardening, Household,  Decoration,
        Dancing, Yoga,  Fotography, Writing, Musicplaying, Videomaking, Painting, Sculpture,  
        Science, Politics, Philosophy,  Languages, Animals, Driving 
        };
		
    /**
     * Ordinals index _sports_vector and the token positions written by getSports.
     */
    static enum SportTags {
        Football, Basketball, Tennis, Cycling,
        PingPong, Jogging, Swimming, Squash,
        Paddel, Skating, Ski, Sailing,
        VolleyBall, Handball, MartialArts, ScubaDiving,
        Surf, Motor, Aerobic,  Golf,
        Bowling, Fitness     
         };

	/**
	 * Builds a blank profile with every hobby and sport unselected, all double scores and _v
	 * entries at 4, age, relation and password at -1, music and animal at 0, an empty gender, a
	 * default drawable resource URI as image, and sizes 2 and 8.
	 */
	public Profile() {
		// initialize hobbies to not selected
				int M = HobbyTags.values().length;
				for (int i = 0; i < M; i++) {
					_hobbies_vector[i] = false;
				}
				// initialize sports to not selected
				int N = SportTags.values().length;
				for (int i = 0; i < N; i++) {
					_sports_vector[i] = false;
				}
				_age = -1;
				_sport = 4.0;
				_culture = 4.0;
				_adventure = 4.0;
				_freak = 4.0;
				_tech = 4.0;
				_romantic = 4.0;
				_classic = 4.0;
				_funny = 4.0;
				_animal = 0;
				_music = 0;
				_drink = 4.0;
				_culture_v[0] = 4;
				_culture_v[1] = 4;
				_adventure_v[0] = 4;
				_adventure_v[1] = 4;
				_funny_v[0] = 4;
				_funny_v[1] = 4;
				_freak_v[0] = 4;
				_freak_v[1] = 4;
				_classic_v[0] = 4;
				_classic_v[1] = 4; 
				_romantic_v[0] =4;
				_romantic_v[1] = 4;
				_gender = "";
				_relation = -1;
				_image_file = "android.resource://com.dratarex/drawable/userboy";
				_finished = 0;
				_set_alarm = 0;
				_set_lock = 0;
				_password = -1;
				_usual_size = 2;
				_shoes_size = 8;
				_numSavedGifts = 0;
				_numRecommendedGifts = 0;
				
	}

	/**
	 * Sets the four given fields and clears both selection arrays; scores, _v pairs, image and the
	 * rest keep Java defaults (0, 0.0 or null) instead of the values the no-argument constructor
	 * sets.
	 */
	public Profile(int id, String name, int age, String gender) {
		this._id = id;
		this._name = name;
		this._age = age;
		this._gender = gender;
		// initialize hobbies to not selected
		int M = HobbyTags.values().length;
		for (int i = 0; i < M; i++) {
			this._hobbies_vector[i] = false;
		}
		// initialize sports to not selected
		int N = SportTags.values().length;
		for (int i = 0; i < N; i++) {
			this._sports_vector[i] = false;
		}

	}

	/**
	 * Sets only name and age; every other field keeps its Java default, so gender and image are
	 * null and no hobby or sport is selected.
	 */
	public Profile(String name, int age) {
		this._name = name;
		this._age = age;
	}

	// ID
	public int getID() {
		return this._id;
	}

	public void setID(int id) {
		this._id = id;
	}

	// NAME
	public String getName() {
		return this._name;
	}

	public void setName(String name) {
		this._name = name;
	}

	// AGE
	public int getAge() {
		return this._age;
	}

	public void setAge(int age) {
		this._age = age;
	}

	// GENDER
	public String getGender() {
		return this._gender;
	}

	public void setGender(String gender) {
		this._gender = gender;
	}

	// SPORT
	public double getSport() {
		return this._sport;
	}

	public void setSport(double sport) {
		this._sport = sport;
	}

	// CULTURE
	public double getCulture() {
		return this._culture;
	}

	public void setCulture(double culture) {
		this._culture = culture;
	}

	// ADVENTURE
	public double getAdventure() {
		return this._adventure;
	}

	public void setAdventure(double adventure) {
		this._adventure = adventure;
	}

	// TECH
	public double getTech() {
		return this._tech;
	}

	public void setTech(double tech) {
		this._tech = tech;
	}

	// FREAK
	public double getFreak() {
		return this._freak;
	}

	public void setFreak(double freak) {
		this._freak = freak;
	}

	// ROMANTIC
	public double getRomantic() {
		return this._romantic;
	}

	public void setRomantic(double romantic) {
		this._romantic = romantic;
	}

	// CLASSIC
	public double getClassic() {
		return this._classic;
	}

	public void setClassic(double classic) {
		this._classic = classic;
	}

	// FUNNY
	public double getFunny() {
		return this._funny;
	}

	public void setFunny(double funny) {
		this._funny = funny;
	}

	// DRINK
	public double getDrink() {
		return this._drink;
	}

	public void setDrink(double drink) {
		this._drink = drink;
	}

	// IMAGE
	public String getImage() {
		return this._image_file;
	}

	public void setImage(String image_file) {
		this._image_file = image_file;
	}

	// month
	public int getBirthdayMonth() {
		return this._birthday_month;
	}

	public void setBirthdayMonth(int birthday_month) {
		this._birthday_month = birthday_month;
	}

	// day
	public int getBirthdayDay() {
		return this._birthday_day;
	}

	public void setBirthdayDay(int birthday_day) {
		this._birthday_day = birthday_day;
	}

	// year
	public int getBirthdayYear() {
		return this._birthday_year;
	}

	public void setBirthdayYear(int birthday_year) {
		this._birthday_year = birthday_year;
	}

	/**
	 * Writes only when pos is below 2 and ignores larger positions; the other _v setters below
	 * follow the same rule.
	 */
	public void setCulture_v(int pos, int val) {
		if (pos < 2)
			this._culture_v[pos] = val;
	}

	public void setAdventure_v(int pos, int val) {
		if (pos < 2)
			this._adventure_v[pos] = val;
	}

	public void setFunny_v(int pos, int val) {
		if (pos < 2)
			this._funny_v[pos] = val;
	}

	public void setFreak_v(int pos, int val) {
		if (pos < 2)
			this._freak_v[pos] = val;

	}

	public void setClassic_v(int pos, int val) {
		if (pos < 2)
			this._classic_v[pos] = val;
	}

	public void setRomantic_v(int pos, int val) {
		if (pos < 2)
			this._romantic_v[pos] = val;
	}

	/**
	 * Reads with no range check, so pos must be 0 or 1 or the array access throws
	 * ArrayIndexOutOfBoundsException; the same holds for the other _v getters.
	 */
	public int getCulture_v(int pos) {
		return this._culture_v[pos];
	}

	public int getAdventure_v(int pos) {
		return this._adventure_v[pos];
	}

	public int getFunny_v(int pos) {
		return this._funny_v[pos];
	}

	public int getFreak_v(int pos) {
		return this._freak_v[pos];

	}

	public int getClassic_v(int pos) {
		return this._classic_v[pos];
	}

	public int getRomantic_v(int pos) {
		return this._romantic_v[pos];
	}

	/**
	 * Marks hobby pos as selected and raises the counts, including the tech count when pos is 0 to
	 * 3. The counters move on every call, so they stay accurate only if pos was not already
	 * selected; setHobbies zeroes them before rebuilding.
	 */
	public void AppendHobby(int pos) {
		this._hobbies_vector[pos] = true;
		this._numHobbies++;
		if (pos < 4) {
			this._numTechHobbies++;
		}
	}

	/**
	 * Mirror of AppendHobby, lowering the same counters; the counts stay accurate only if pos was
	 * selected.
	 */
	public void RemoveHobby(int pos) {
		this._hobbies_vector[pos] = false;
		this._numHobbies--;
		if (pos < 4) {
			this._numTechHobbies--;
		}
	}

	public void AppendSport(int pos) {
		this._sports_vector[pos] = true;
		this._numSports++;
	}

	public void RemoveSport(int pos) {
		this._sports_vector[pos] = false;
		this._numSports--;
	}

	/**
	 * Returns the internal array itself, so writes by the caller change this profile without
	 * updating _numHobbies or _numTechHobbies.
	 */
	public boolean[] getHobbies_vector() {
		return this._hobbies_vector;
	}

	public boolean[] getSports_vector() {
		return this._sports_vector;
	}

	/**
	 * Emits one token per HobbyTags constant, each followed by a space; with hobbies 0 and 2
	 * selected the string starts "1 0 1 0 " and has 40 tokens plus a trailing space, the format
	 * setHobbies reads back.
	 */
	public String getHobbies() {

		String HobbiesString = "";
		int M = HobbyTags.values().length;
		for (int i = 0; i < M; i++) {
			if (this._hobbies_vector[i] == true) {
				HobbiesString = HobbiesString + "1 ";
			} else {
				HobbiesString = HobbiesString + "0 ";
			}
		}
		return HobbiesString;
	}

	public String getSports() {

		String SportString = "";
		int M = SportTags.values().length;
		for (int i = 0; i < M; i++) {
			if (this._sports_vector[i] == true) {
				SportString = SportString + "1 ";
			} else {
				SportString = SportString + "0 ";
			}
		}
		return SportString;
	}
	
	/**
	 * Walks the constants in ordinal order alongside index i, so names come out in enum order,
	 * each being the constant name such as "Computers".
	 */
	public List<String> getHobbiesTags()
	{
		List<String> OutString = new ArrayList<String>();
		int i = 0;
		for (HobbyTags hobbiestags: HobbyTags.values())
        {
			if (this._hobbies_vector[i]) 
			{
				OutString.add(hobbiestags.toString());
			}
			i++;
        }
		return(OutString);
	}
	
	public List<String> getSportsTags()
	{
		List<String> OutString = new ArrayList<String>();
		int i = 0;
		for (SportTags sporttags: SportTags.values())
        {
			if (this._sports_vector[i]) 
			{
				OutString.add(sporttags.toString());
			}
			i++;
        }
		return(OutString);
	}

	/**
	 * Parses the format written by getSports. split drops the trailing empty token, so "1 0 ... 0
	 * " yields exactly 22 parts; any other count only logs an error and leaves vector and count as
	 * they were. On a match the count is reset and rebuilt through AppendSport, and any token
	 * other than "1" clears that sport.
	 */
	public void setSports(String sport_string) {
		if (sport_string != "" && sport_string != null) {
			String[] arr = sport_string.split(" ");
			int N = arr.length;
			int M = SportTags.values().length;
			if (M != N) {
				Log.e("Profile", "Error (Set Sports): M = " + M + " != " + N
						+ " N");
			} else {
				this._numSports = 0;
				for (int i = 0; i < M; i++) {
					if (arr[i].equals("1")) {
						AppendSport(i);
					} else
						this._sports_vector[i] = false;
				}
			}
		}
	}

	/**
	 * Same parsing as setSports over 40 hobby tokens; both counters are zeroed first so
	 * AppendHobby rebuilds them to match the parsed vector.
	 */
	public void setHobbies(String hobby_string) {
		if (hobby_string != "" && hobby_string != null) {
			String[] arr = hobby_string.split(" ");
			int N = arr.length;
			int M = HobbyTags.values().length;
			if (M != N) {
				Log.e("Profile (Set Hobbies)", "Error : M = " + M + " != " + N
						+ " N");
			} else {
				this._numHobbies = this._numTechHobbies = 0;
				for (int i = 0; i < M; i++) {
					if (arr[i].equals("1")) {
						AppendHobby(i);
					} else
						this._hobbies_vector[i] = false;
				}
			}
		}
	}

	public int getNumHobbies() {
		return this._numHobbies;
	}

	public int getNumTechHobbies() {
		return this._numTechHobbies;
	}

	public int getNumSports() {
		return this._numSports;
	}

	public int getFinished() {
		return this._finished;
	}

	public void setFinished(int b) {
		this._finished = b;
	}
	
	public int getSetAlarm() {
		return this._set_alarm;
	}

	public void setSetAlarm(int b) {
		this._set_alarm = b;
	}
	
	public int getSetLock() {
		return this._set_lock;
	}

	public void setSetLock(int b) {
		this._set_lock = b;
	}
	
	public int getPassword() {
		return this._password;
	}

	public void setPassword(int b) {
		this._password = b;
	}
	
	public int getMusic() {
		return this._music;
	}

	public void setMusic(int b) {
		this._music = b;
	}

	public int getAnimal() {
		return this._animal;
	}

	public void setAnimal(int b) {
		this._animal = b;
	}

	public int getRelation() {
		return this._relation;
	}

	public void setRelation(int b) {
		this._relation = b;
	}
	
	public String getPhotoPath() {
		return this._photo_path;
	}

	public void setPhotoPath(String b) {
		this._photo_path = b;
	}
	
	public int getUsualSize() {
		return this._usual_size;
	}

	public void setUsualSize(int b) {
		this._usual_size = b;
	}
	
	public int getShoesSize() {
		return this._shoes_size;
	}

	public void setShoesSize(int b) {
		this._shoes_size = b;
	}
	
	public void setNumRecommendedGifts(int b) {
		this._numRecommendedGifts = b;
	}

	public int getNumRecommendedGifts() {
		return this._numRecommendedGifts;
	}

}
