/*
 * Holds the resource ids of one colour and drawable theme, chosen by a skin number. Callers turn
 * the ids into colours themselves, as in getResources().getColor(skin.ColorBackground). The
 * constructor fills the two fixed extra palettes and then calls SetColors, which overwrites the
 * main colours, the drawables and the dark flag for choices 0 to 4. SetColors can be called again
 * on the same object to switch theme in place, as QuestionSportActivity.UpdateSkin does with the
 * stored "skin" preference.
 */
package com.dratarex;

public class Skin {

	/**
	 * These initial values last only for a choice outside 0 to 4, because each listed case
	 * reassigns all eight colour fields.
	 */
	public int ColorBackground = R.color.black;
	public int ColorForeground = R.color.blue_dark7;
	public int ColorSelected = R.color.orange_light;
	public int ColorTextMain = R.color.orange_palid2;
	public int ColorTextSecondaryLight = R.color.blue_light;
	public int ColorTextSecondaryDark = R.color.black;
	public int ColorTextSecondaryList = R.color.orange_light;
	public int ColorListChoice = R.color.blue_light4;
	/**
	 * These four drawable ids have no initializer, so on a new Skin with an unmatched choice they
	 * stay 0, which is not a valid resource id.
	 */
	public int drawable_selectable_button_id;
	public int drawable_selectable_button_price_id;
	public int drawable_cell_shape_id;
	public int drawable_check_button;
	
	/**
	 * SetColors never touches this field, so it stays selectable_button_skin1 for every choice.
	 */
	public int Selectable_button = R.drawable.selectable_button_skin1;
	/**
	 * These palettes are the same for every skin and are filled only in the constructor, with
	 * valid indexes 0 to 9 and 0 to 2.
	 */
	public int ColorsExtra[] = new int[10];
	public int ColorsExtraLight[] = new int[3];
	
	/**
	 * This is true for choices 1 and 4 and false for 0, 2 and 3. An unmatched choice leaves it
	 * unchanged, which is false on a new Skin.
	 */
	public boolean dark;					// DETERMINES WHETHER THE SKIN IS DARK OR LIGHT
	
	public Skin(int skin_choice){
		
		ColorsExtra[0] = R.color.blue_dark5;
		ColorsExtra[1] = R.color.blue_dark6;
		ColorsExtra[2] = R.color.blue_dark7;
		ColorsExtra[3] = R.color.blue_dark9;
		ColorsExtra[4] = R.color.brown;
		ColorsExtra[5] = R.color.green_dark2;
		ColorsExtra[6] = R.color.green_dark5;
		ColorsExtra[7] = R.color.gray;
		ColorsExtra[8] = R.color.darkgray;
		ColorsExtra[9] = R.color.black;
		
		ColorsExtraLight[0] = R.color.blue_light3;
		ColorsExtraLight[1] = R.color.blue_light2;
		ColorsExtraLight[2] = R.color.blue_light;
		
		SetColors(skin_choice);
	}
	
	/**
	 * With no stored preference, prefs.getInt("skin", 0) gives 0, which selects a white background
	 * with blue_dark5 main text. Any other number, for example 5 or -1, matches no case and leaves
	 * every field as it was, so a switch to such a value keeps the previous theme.
	 */
	public void SetColors(int choice){
		
		switch(choice){
			case 0:
				
				ColorBackground = R.color.white;
				ColorForeground = R.color.blue_dark1;
				ColorSelected = R.color.black;
				ColorTextMain = R.color.blue_dark5;
				ColorTextSecondaryLight = R.color.black;
				ColorTextSecondaryDark = R.color.black;
				ColorTextSecondaryList = R.color.orange_light;
				ColorListChoice = R.color.blue_light4;
				drawable_selectable_button_id = R.drawable.selectable_button_skin0;
				drawable_cell_shape_id = R.drawable.cell_shape_skin0;
				drawable_selectable_button_price_id = R.drawable.selectable_button_price_skin0;
				drawable_check_button = R.drawable.custom_checkbutton_b;
				
				dark = false;
				
				break;
			case 1:
				
				// Choice 1 is a dark theme: a black background with orange_palid2 main text and
				// blue_light as the dark secondary text.
				ColorBackground = R.color.black;
				ColorForeground = R.color.blue_dark1;
				ColorSelected = R.color.blue_light4;
				ColorTextMain = R.color.orange_palid2;
				ColorTextSecondaryLight = R.color.black;
				ColorTextSecondaryDark = R.color.blue_light;
				ColorTextSecondaryList = R.color.blue_light4;
				ColorListChoice = R.color.blue_dark9;
				drawable_selectable_button_id = R.drawable.selectable_button_skin1;
				drawable_cell_shape_id = R.drawable.cell_shape_skin1;
				drawable_selectable_button_price_id = R.drawable.selectable_button_price_skin1;
				drawable_check_button = R.drawable.custom_checkbutton;
				
				dark = true;
				break;
			case 2:
				
				ColorBackground = R.color.white;
				ColorForeground = R.color.green_dark6;
				ColorSelected = R.color.green_dark3;
				ColorTextMain = R.color.blue_dark5;
				ColorTextSecondaryLight = R.color.orange_palid2;
				ColorTextSecondaryDark = R.color.black;
				ColorTextSecondaryList = R.color.orange_light;
				ColorListChoice = R.color.green_light2;
				drawable_selectable_button_id = R.drawable.selectable_button_skin2;
				drawable_cell_shape_id = R.drawable.cell_shape_skin2;
				drawable_selectable_button_price_id = R.drawable.selectable_button_price_skin2;
				drawable_check_button = R.drawable.custom_checkbutton_b;
				
				dark = false;
				
				break;
			case 3:
				// Choice 3 reuses cell_shape_skin0 from choice 0 for its cell shape, while its
				// buttons use their own skin3 drawables.
				ColorBackground = R.color.blue_light;
				ColorForeground = R.color.pink_light;
				ColorSelected = R.color.pink_light;
				ColorTextMain = R.color.blue_dark5;
				ColorTextSecondaryLight = R.color.orange_palid2;
				ColorTextSecondaryDark = R.color.black;
				ColorTextSecondaryList = R.color.pink_light;
				ColorListChoice = R.color.listchoice_color3;
				drawable_selectable_button_id = R.drawable.selectable_button_skin3;
				drawable_cell_shape_id = R.drawable.cell_shape_skin0;
				drawable_selectable_button_price_id = R.drawable.selectable_button_price_skin3;
				drawable_check_button = R.drawable.custom_checkbutton_b;
				
				dark = false;
				
				break;
			case 4:
				
				// Choice 4 is the second dark theme: a black background with orange5 as foreground
				// and brown for selection.
				ColorBackground = R.color.black;
				ColorForeground = R.color.orange5;
				ColorSelected = R.color.brown;
				ColorTextMain = R.color.orange_palid2;
				ColorTextSecondaryLight = R.color.black;
				ColorTextSecondaryDark = R.color.blue_light;
				ColorTextSecondaryList = R.color.orange5;
				ColorListChoice = R.color.brown;
				
				drawable_selectable_button_id = R.drawable.selectable_button_skin4;
				drawable_cell_shape_id = R.drawable.selectable_button_skin3;
				drawable_selectable_button_price_id = R.drawable.selectable_button_price_skin4;
				drawable_check_button = R.drawable.custom_checkbutton;
				
				dark = true;
				
				break;
			
		}
		
	}
	
}
