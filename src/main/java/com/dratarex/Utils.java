/*
 * Static helpers with no shared state: API-level checks, solid-colour tinting of a drawable
 * through a colour matrix, currency symbol lookup, a connectivity probe, numeric parse checks,
 * reading a stream into one string, and conversion between Profile tag enums and their names. The
 * tag helpers work in pairs: the Get methods turn a flag string into constant names by enum
 * position, and the Set methods map such names back to positions and pass them to the Profile.
 */
package com.dratarex;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Utils {
	/**
	 * Private so the class is only used through its static methods.
	 */
	private Utils() { };
	
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
    
	public static Drawable FilterColorDrawable(int color, Drawable olddrawable) {
		int red = 	(0xFF0000 & color)/ 65535;
		int green = (0x00FF00 & color)/ 255;
		int blue = 	(0x0000FF & color);
		// The first three columns are zero, so every pixel's RGB is replaced by the constant
		// offsets in the last column, while the alpha row passes the source alpha through
		// unchanged.
		float[] matrix = new float[]{  0, 0, 0,0,red
								, 0, 0, 0,0,green
								, 0, 0, 0,0,blue
								, 0,0,0,1,0 };
		ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
	    // mutate() is called first so the filter stays on this drawable instead of the constant
	    // state it may share with others.
	    olddrawable.mutate().setColorFilter(colorFilter);
	    return olddrawable;
	}

	static String GetCurrencyText(String CurrencyCode){
		// Null and any unlisted code, like "JPY" or lowercase "usd", fall back to the euro sign,
		// since the comparisons are exact.
		if(CurrencyCode == null)return "€";
		if(CurrencyCode.equals("EUR"))return "€";
		if(CurrencyCode.equals("USD"))return "$";
		if(CurrencyCode.equals("GBP"))return "£";
		if(CurrencyCode.equals("CAD"))return "C $";
		if(CurrencyCode.equals("AUD"))return "AU $";    		
		return "€";
    }


	public static boolean isConnected(Context context) {
	    ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivityMgr != null) {
	        // The result is true as soon as any reported network is CONNECTED, and false if the
	        // service or the array is null.
	        NetworkInfo[] info = connectivityMgr.getAllNetworkInfo();
	        if (info != null) {
	            for (int i = 0; i < info.length; i++)
	                if (info[i].getState() == NetworkInfo.State.CONNECTED) return true;
	        }
	    }
	    return false;
	}
	
	public static boolean isInteger(String value){
	      boolean result = false;

	      // Parse failures, including a null value, are caught and leave the result false; for
	      // example "12" gives true but "1.5" gives false, while isDouble accepts both.
	      try {
	          Integer.parseInt(value);
	          result = true;
	        } catch(Exception e){}

	      return result;
	}
	public static boolean isDouble(String value){
	      boolean result = false;
	      try {
	          Double.parseDouble(value);
	          result = true;
	        } catch(Exception e){}

	      return result;
	}

	// Input is a space-separated list of "0"/"1" flags, one per sport tag in enum order
	public static List<String> GetSportTags(String Input){
		List<String> OutString = new ArrayList<String>();
		if(Input != null){
			String[] binary_array = Input.split(" ");
			int index = 0;
			// The flag at position index belongs to the enum constant at the same position, so "0
			// 1 1" selects the second and third constants.
			for(Profile.SportTags sporttags : Profile.SportTags.values()){
				if(binary_array[index].equals("1"))
					OutString.add(sporttags.toString());
				index++;
			}
			return OutString;
		}
		return OutString;
	}

	// Input is a space-separated list of "0"/"1" flags, one per hobby tag in enum order
	public static List<String> GetHobbyTags(String Input){
		List<String> OutString = new ArrayList<String>();
		if(Input != null){
			String[] binary_array = Input.split(" ");
			int index = 0;
			for(Profile.HobbyTags hobbytags : Profile.HobbyTags.values()){
				if(binary_array[index].equals("1"))
					OutString.add(hobbytags.toString());
				index++;
			}
			return OutString;
		}
		return OutString;
	}

	public static void SetHobbyTags(Profile profile, List<String> Input){
		// Each name is checked against every constant, and i is the position of the match. A name
		// matching the third constant calls AppendHobby(2), unknown names are skipped, and a
		// repeated name is passed each time it appears.
		for(int j = 0; j < Input.size(); j++){
			int i = 0;
			for(Profile.HobbyTags hobbytags : Profile.HobbyTags.values()){
				if(hobbytags.toString().equals(Input.get(j)))
					profile.AppendHobby(i);
				i++;
			}
		}
	}

	public static void SetSportTags(Profile profile, List<String> Input){
		for(int j = 0; j < Input.size(); j++){
			int i = 0;
			for(Profile.SportTags sporttags : Profile.SportTags.values()){
				if(sporttags.toString().equals(Input.get(j)))
					profile.AppendSport(i);
				i++;
			}
		}
	}

	public static double maximum(double a, double b) {
	    // When either argument is NaN the comparison is false, so b is returned.
	    return a > b ? a : b;
	}
	
	
	public static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String result = "";
        String line = "";
        try {
            // readLine drops line terminators, so lines are joined with no separator between them.
            while((line = bufferedReader.readLine()) != null) {
                result += line;
            }
        } finally {
            // The stream is closed even if reading throws.
            inputStream.close();
        }
        return result;

}
}
