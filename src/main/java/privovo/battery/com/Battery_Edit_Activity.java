/*
 * Shows a preview of a battery widget and lets the user change its look, saving each choice to the
 * shared preferences file named by PREFS_NAME. onCreate finds the views, loads the stored settings
 * into fields, paints the preview, and then attaches listeners to three spinners, five sliders,
 * three show toggles, the color buttons and a three-page background pager. Many of those listeners
 * save only when the "premium" or "trial" flag is set; otherwise they show a lite toast, and
 * onCreate rewrites the lite defaults on each launch. Live battery values arrive in broadcasts
 * with action "DATA", which updateUI copies into fields before it rereads the display choices from
 * preferences and redraws. Colors come back from Battery_Color_Activity through onActivityResult,
 * and countdown and countdown_short turn a count of seconds into the time text.
 */
package privovo.battery.com;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the preview views and the loaded settings in fields. The listeners created in onCreate,
 * the broadcast receiver and onActivityResult therefore all read and change the same state, and no
 * copy of it is passed between them.
 */
public class Battery_Edit_Activity extends Activity {
	
	/**
	 * This slider affects the preview only. Its listener redraws the gauge images and the level
	 * texts but never writes to preferences, and updateUI moves it to the level carried by each
	 * broadcast.
	 */
	private 	SeekBar 	level_bar;
	/**
	 * Page index n corresponds to widget_style n + 1. Each page is a separate inflation of the
	 * same back_layout, so the pages differ only in the image set on back1, back2 and back3.
	 */
	private 	ViewPager 	mPager;
	private 	View 		Page1, Page2, Page3;
	private 	List<View> mPages;
	private 	ImageView 	image_main, image_inner, image_shadow, rate, toggle_color_select, scale_color_select, 
		image_toggles_fon, back1, back2, back3, text_color_select;
	private 	TextView 	header, text_bat_level, show_temp_text, show_time_text, text_preview;
	private 	TextView 	text_transp, toggle_text_transp, scale_text_transp, shadow_text, shadow_text_transp, text_transp_text;
	private 	SeekBar 	text_transp_bar, shadow_transp_bar;
	private 	SeekBar 	transp_bar, toggle_transp_bar, scale_transp_bar;
	/**
	 * show_temp and show_time are 1/0 flags. style runs from 1 to 3. The three transparencies are
	 * alphas from 0 to 255, in the form stored in preferences, and are not percents.
	 */
	private 	int			show_temp, show_time, style, back_fon_tr, toggle_fon_tr, scale_tr;
	/**
	 * shadow_show is a 1/0 flag. The field initialisers are replaced in onCreate by the stored
	 * values, whose defaults are the same 1 and 255.
	 */
	private 	int 		shadow_show = 1, shadow_transparency = 255, text_transparency;
	/**
	 * A value of 0 means no color was chosen. For text this means the default 202,207,255, and for
	 * the scale and toggles it means no filter. widget_color is reused as a scratch value for
	 * whichever color was handled last.
	 */
	private 	int 		color_text, color_scale, color_toggle,  widget_color;
	/**
	 * These stay 0 until the first DATA broadcast reaches updateUI, so onCreate builds its preview
	 * texts from these zeros.
	 */
	private 	int 		level=0, temperature=0, voltage=0;
	private 	RelativeLayout show_temp_layout, show_time_layout, shadow_layout;
	private 	LinearLayout style_layout;
	private 	ToggleButton show_temp_toggle, show_time_toggle, show_shadow_toggle;
	private 	Spinner 	up_spin,  main_spin,  down_spin;
	private 	Button 		scroll_left, scroll_right;
	/**
	 * Each field holds one of the keys "Temp", "Volt", "Lev" or "Time", and the code always
	 * compares them ignoring case.
	 */
	private 	String 		up_info, main_info, down_info;
	private 	TextView 	text_temp, text_time, text_level;	
	/**
	 * Any value above 0 sends the time estimate down the charging branch. A value of 0 or below,
	 * including the initial 0, uses the discharge branch.
	 */
	private 	int 		current_status;
	/**
	 * These speeds come from the broadcast. A time estimate divides a level difference by one of
	 * them, and a speed of zero makes its guard fail so that the next fallback is tried.
	 */
	private 	float 		charge_speed, uncharge_speed, uncharge_speed_from_charge, uncharge_speed_near;
	private 	float 		charge_speed_from_begin_charge, average_charge_speed_near_last;
	private static final String PREFS_NAME = "privovo.battery.com";
	private SharedPreferences prefs;
	/**
	 * Holds the time in milliseconds when the lite message dialog was last considered. It is
	 * stored under "massege_time" and reads as 0 when the key is missing.
	 */
	private long prev_time = 0;
	private 	Context 	cont;
	/**
	 * The cached API level decides between ImageView.setImageAlpha, which exists from API 16, and
	 * the older setAlpha(int). Both take an alpha from 0 to 255.
	 */
	private 	int 		SDK_INT;
	private static final String APP_PNAME = "privovo.battery.com";
	/**
	 * Stays false until the last step of onCreate. The three spinner listeners show the lite toast
	 * only once it is true.
	 */
	private			boolean 		show_lite = false;
	/**
	 * Builds the whole screen in one pass. It finds the views, styles the labels, fills the
	 * spinners, applies the lite defaults, loads preferences into fields, paints the preview and
	 * finally attaches listeners. The slider positions are set before their listeners exist, so
	 * loading them does not run the listeners' preference writes.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_edit);
     
        SDK_INT = android.os.Build.VERSION.SDK_INT;
        LayoutInflater inflater = LayoutInflater.from(this);
        
        mPages = new ArrayList<View>();
        Page1 = inflater.inflate(R.layout.back_layout, null);
        Page2 = inflater.inflate(R.layout.back_layout, null);
        Page3 = inflater.inflate(R.layout.back_layout, null);

        mPages.add(Page1);
        mPages.add(Page2);
        mPages.add(Page3);
        // SamplePagerAdapter receives the three pages in this order. List index 0 is page 0, which
        // is style 1.
        SamplePagerAdapter adapter = new SamplePagerAdapter(mPages);
        mPager = (ViewPager)findViewById(R.id.viewpager);
        mPager.setAdapter(adapter);
        back1 = (ImageView) Page1.findViewById(R.id.image);
        back2 = (ImageView) Page2.findViewById(R.id.image);
        back3 = (ImageView) Page3.findViewById(R.id.image);
        
        // This order fixes the style mapping: page 0 (style 1) shows the black widget image, page
        // 1 (style 2) the metal one, and page 2 (style 3) button_bg.
        back1.setImageResource(R.drawable.widget_black_small);
        back2.setImageResource(R.drawable.widget_metall_small);
        back3.setImageResource(R.drawable.button_bg);
		
		// Lets the anonymous listeners reach the activity as a Context for getString and Toast,
		// without writing the outer class name.
		cont = this;
		
		show_temp_layout = (RelativeLayout) findViewById(R.id.show_temp_layout);
		show_time_layout = (RelativeLayout) findViewById(R.id.show_time_layout);
		style_layout = (LinearLayout) findViewById(R.id. style_layout);
		show_temp_toggle = (ToggleButton) findViewById(R.id.show_temp_toggle);
		show_time_toggle = (ToggleButton) findViewById(R.id.show_time_toggle);
		
		up_spin = (Spinner) findViewById(R.id.up_spinner);
    	main_spin = (Spinner) findViewById(R.id.main_spinner);
    	down_spin = (Spinner) findViewById(R.id.down_spinner);
		
		show_temp_text = (TextView) findViewById(R.id.show_temp_text);
		show_time_text = (TextView) findViewById(R.id.show_time_text);

		level_bar = (SeekBar) findViewById(R.id.level_bar);
		text_bat_level = (TextView) findViewById(R.id.text_battery_level);
		
		transp_bar = (SeekBar) findViewById(R.id.transp_bar);
		text_transp = (TextView) findViewById(R.id.transp_text);
		
		toggle_transp_bar = (SeekBar) findViewById(R.id.toggles_transp_bar);
		toggle_text_transp = (TextView) findViewById(R.id.toggles_transp_text);
		
		scale_transp_bar = (SeekBar) findViewById(R.id.scale_transp_bar);
		scale_text_transp = (TextView) findViewById(R.id.scale_transp_text);
		
		text_transp_text = (TextView) findViewById(R.id.text_trans_text);
		text_transp_bar = (SeekBar) findViewById(R.id.text_trans_bar);
		
		shadow_text = (TextView) findViewById(R.id.shadow_text);
		shadow_text_transp = (TextView) findViewById(R.id.shadow_transp_text);
		shadow_transp_bar = (SeekBar) findViewById(R.id.shadow_trans_bar);
		show_shadow_toggle = (ToggleButton) findViewById(R.id.show_shadow_toggle);
		shadow_layout = (RelativeLayout) findViewById(R.id.shadow_layout);
		image_shadow = (ImageView) findViewById(R.id.shadow);
		
		header = (TextView) findViewById(R.id.setting);
		rate = (ImageView) findViewById(R.id.rate_star);
		
		image_main =  (ImageView) findViewById(R.id.image_main_scale);
		image_inner =  (ImageView) findViewById(R.id.image_inner_scale);
		text_temp = (TextView) findViewById(R.id.text_temp);
		text_time = (TextView) findViewById(R.id.text_time);
		text_level = (TextView) findViewById(R.id.text_level);
		
		scroll_left = (Button) findViewById(R.id.scroll_button_left);
		scroll_right = (Button) findViewById(R.id.scroll_button_right);
		
		text_color_select = (ImageView) findViewById(R.id.text_color);
		scale_color_select = (ImageView) findViewById(R.id.scale_color);
		toggle_color_select = (ImageView) findViewById(R.id.toggle_color);
		
		image_toggles_fon = (ImageView) findViewById(R.id.toggles_fon);
		
		text_preview = (TextView) findViewById(R.id.text_preview);
		
		// The font is loaded once here for the fixed labels. The spinner adapters below load the
		// same asset again every time they draw a row.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/xolonium_bold.otf");
		show_temp_text.setTypeface(tf);
		show_time_text.setTypeface(tf);
		text_bat_level.setTypeface(tf);
    	text_transp.setTypeface(tf);
    	
    	shadow_text.setTypeface(tf);
		shadow_text_transp.setTypeface(tf);
		
		text_transp_text.setTypeface(tf);
    	text_preview.setTypeface(tf);
    	
    	toggle_text_transp.setTypeface(tf);
    	scale_text_transp.setTypeface(tf);
		
		header.setTypeface(tf);
		
		// Opaque light grey, shared by every label on the screen.
		int col = Color.argb(255, 200, 200, 200);
	
		show_temp_text.setTextColor(col);
		show_time_text.setTextColor(col);
		text_bat_level.setTextColor(col);
    	text_transp.setTextColor(col);
    	shadow_text.setTextColor(col);
		shadow_text_transp.setTextColor(col);
		
		text_preview.setTextColor(col);
		
		text_transp_text.setTextColor(col);
		
		toggle_text_transp.setTextColor(col);
    	scale_text_transp.setTextColor(col);
		header.setTextColor(col);
		
		header.setText(R.string.edit_header);
		text_preview.setText(R.string.edit_preview);
		text_bat_level.setText(R.string.edit_battery_level);
		
		show_temp_text.setText(R.string.edit_show_up);
		show_time_text.setText(R.string.edit_show_down);
		
		shadow_text.setText(R.string.edit_show_shadow);
		shadow_text_transp.setText(R.string.edit_shadow_trans);
		
		text_transp.setText(R.string.edit_back_trans);
    	
    	toggle_text_transp.setText(R.string.edit_toggle_trans);
    	scale_text_transp.setText(R.string.edit_scale_trans);
		
		// загружаем данные для спиннеров
		List<String> list1 = new ArrayList<String>();
		
		// The positions here must match up_spin's listener and the setSelection calls: 0 is Temp
		// and 1 is Volt.
		list1.add(cont.getString(R.string.edit_temp));
		list1.add(cont.getString(R.string.edit_volt));

		// The adapter is anonymous only so that it can put the bundled font on both the closed
		// spinner view and each drop-down row. It casts each row to TextView, so spinner_item and
		// dropdown_spinner_item must have a TextView as their root or a ClassCastException
		// follows.
		ArrayAdapter<String> dataAdapter1= new ArrayAdapter<String>(this, R.layout.spinner_item, list1) {
    		@Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
    			Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/xolonium_bold.otf");
                ((TextView) v).setTypeface(externalFont);
    			return v;
            }
    		public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v =super.getDropDownView(position, convertView, parent);
                Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/xolonium_bold.otf");
                ((TextView) v).setTypeface(externalFont);
                return v;
            }
    	};
		
		dataAdapter1.setDropDownViewResource(R.layout.dropdown_spinner_item);

		up_spin.setAdapter(dataAdapter1);
		
		List<String> list2 = new ArrayList<String>();

		// main_spin order: 0 is Lev, 1 is Time, 2 is Temp and 3 is Volt. The main listener,
		// onCreate and updateUI all select by these indexes.
		list2.add(cont.getString(R.string.edit_level));
		list2.add(cont.getString(R.string.edit_time));
		list2.add(cont.getString(R.string.edit_temp));
		list2.add(cont.getString(R.string.edit_volt));
		
		ArrayAdapter<String> dataAdapter2= new ArrayAdapter<String>(this, R.layout.spinner_item, list2) {
    		@Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
    			Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/xolonium_bold.otf");
                ((TextView) v).setTypeface(externalFont);
    			return v;
            }
    		public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v =super.getDropDownView(position, convertView, parent);
                Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/xolonium_bold.otf");
                ((TextView) v).setTypeface(externalFont);
                return v;
            }
    	};
		
		dataAdapter2.setDropDownViewResource(R.layout.dropdown_spinner_item);

		main_spin.setAdapter(dataAdapter2);
		
		List<String> list3 = new ArrayList<String>();
		
		// down_spin order: 0 is Time, 1 is Temp, 2 is Volt and 3 is Lev. The order differs from
		// main_spin, so the indexes are not interchangeable.
		list3.add(cont.getString(R.string.edit_time));
		list3.add(cont.getString(R.string.edit_temp));
		list3.add(cont.getString(R.string.edit_volt));
		list3.add(cont.getString(R.string.edit_level));

		ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this, R.layout.spinner_item, list3) {
    		@Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
    			Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/xolonium_bold.otf");
                ((TextView) v).setTypeface(externalFont);
    			return v;
            }
    		public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v =super.getDropDownView(position, convertView, parent);
                Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/xolonium_bold.otf");
                ((TextView) v).setTypeface(externalFont);
                return v;
            }
    	};
		
		dataAdapter3.setDropDownViewResource(R.layout.dropdown_spinner_item);

		down_spin.setAdapter(dataAdapter3);
		
		// This is the same private preferences file the rest of the app reads. Each write in this
		// class uses commit, which saves synchronously before it returns.
		prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		// Neither flag set means lite mode. The display choices, the style and the three
		// background alphas are forced back to their defaults on every launch, and the four
		// sliders below are greyed and locked. The shadow slider, the show toggles and the color
		// buttons stay usable.
		if (!prefs.getBoolean("premium", false) && !prefs.getBoolean("trial", false)){
			
			prefs.edit().putInt("show_temp", 1).commit();
    		prefs.edit().putInt("show_time", 1).commit();
    		prefs.edit().putInt("widget_style", 3).commit();
    		prefs.edit().putString("up_info", "Temp").commit();
    		prefs.edit().putString("main_info", "Lev").commit();
    		prefs.edit().putString("down_info", "Time").commit();
    		prefs.edit().putInt("back_transp", 255).commit();
    		prefs.edit().putInt("toggle_fon_transp", 255).commit();
    		prefs.edit().putInt("scale_transp", 255).commit();
    		
    		text_transp.setTextColor(Color.argb(255, 100, 100, 100));
    	    transp_bar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_neew_blocked));
    	    transp_bar.setThumb(getResources().getDrawable(R.drawable.slider_new_blocked));
    	    // Returning true consumes every touch, so the slider can never be dragged by hand.
    	    // setProgress further down still places its thumb.
    	    transp_bar.setOnTouchListener(new View.OnTouchListener() {
    	            @Override
    	            public boolean onTouch(View v, MotionEvent event) {
    	            	return true;
    	            }
    	    });
    	    
    	    toggle_text_transp.setTextColor(Color.argb(255, 100, 100, 100));
    	    toggle_transp_bar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_neew_blocked));
    	    toggle_transp_bar.setThumb(getResources().getDrawable(R.drawable.slider_new_blocked));
    	    toggle_transp_bar.setOnTouchListener(new View.OnTouchListener() {
    	            @Override
    	            public boolean onTouch(View v, MotionEvent event) {
    	            	return true;
    	            }
    	    });
    	    
    	    scale_text_transp.setTextColor(Color.argb(255, 100, 100, 100));
    	    scale_transp_bar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_neew_blocked));
    	    scale_transp_bar.setThumb(getResources().getDrawable(R.drawable.slider_new_blocked));
    	    scale_transp_bar.setOnTouchListener(new View.OnTouchListener() {
    	            @Override
    	            public boolean onTouch(View v, MotionEvent event) {
    	            	return true;
    	            }
    	    });
    	    
    	    text_transp_text.setTextColor(Color.argb(255, 100, 100, 100));
			text_transp_bar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_neew_blocked));
			text_transp_bar.setThumb(getResources().getDrawable(R.drawable.slider_new_blocked));
			text_transp_bar.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
			});
		}	
		
		// These defaults equal the lite values written above, so a missing key and a lite user
		// load the same settings.
		show_temp = prefs.getInt("show_temp", 1);
		show_time = prefs.getInt("show_time", 1);
		style = prefs.getInt("widget_style", 3);
		
		up_info = prefs.getString("up_info", "Temp");
		main_info = prefs.getString("main_info", "Lev");
		down_info = prefs.getString("down_info", "Time");
		
		back_fon_tr = prefs.getInt("back_transp", 255);
		toggle_fon_tr = prefs.getInt("toggle_fon_transp", 255);
		scale_tr = prefs.getInt("scale_transp", 255);
		
		shadow_show = prefs.getInt("show_shadow", 1);
		shadow_transparency = prefs.getInt("shadow_transp", 255);
		text_transparency = prefs.getInt("text_transp", 255);
		
		color_text = prefs.getInt("widget_text_color", 0);
		color_scale = prefs.getInt("widget_color", 0);
		color_toggle = prefs.getInt("toggle_color", 0);
		
		// This value is read here for the check near the end of onCreate that decides whether the
		// lite message appears.
		prev_time = prefs.getLong("massege_time", 0);
		
		// A stored value of 0 means no color. MULTIPLY tints the image by multiplying each of its
		// channels by the chosen color.
		if (color_toggle != 0){
			image_toggles_fon.setColorFilter(color_toggle, PorterDuff.Mode.MULTIPLY);
		}

		if (color_scale != 0){
			image_main.setColorFilter(color_scale, PorterDuff.Mode.MULTIPLY);
			image_inner.setColorFilter(color_scale, PorterDuff.Mode.MULTIPLY);
		}
		
		// The stored text color's own alpha is replaced by text_transparency. With no stored
		// color, the default 202,207,255 gets the same alpha, so both paths honour the text
		// slider.
		if (color_text != 0){
			text_level.setTextColor(Color.argb(text_transparency, Color.red(color_text), Color.green(color_text), Color.blue(color_text)));
			text_temp.setTextColor(Color.argb(text_transparency, Color.red(color_text), Color.green(color_text), Color.blue(color_text)));
			text_time.setTextColor(Color.argb(text_transparency, Color.red(color_text), Color.green(color_text), Color.blue(color_text)));
		}	else {
			int colt = Color.argb(text_transparency, 202, 207, 255);
			text_level.setTextColor(colt);
			text_temp.setTextColor(colt);
			text_time.setTextColor(colt);
		}
		
		// A value of 1 shows the shadow and checks its toggle. Any other value hides the shadow
		// with GONE.
		if (shadow_show == 1){
			image_shadow.setVisibility(View.VISIBLE);
			show_shadow_toggle.setChecked(true);

		}else{
			image_shadow.setVisibility(View.GONE);
			show_shadow_toggle.setChecked(false);
		}
		
		// Each alpha is applied with the call the API level supports. The same split is repeated
		// in each slider listener below.
		if (SDK_INT >= 16){
			image_toggles_fon.setImageAlpha(toggle_fon_tr);
			
			back1.setImageAlpha(back_fon_tr);
			back2.setImageAlpha(back_fon_tr);
			back3.setImageAlpha(back_fon_tr);
			image_main.setImageAlpha(scale_tr);
			image_inner.setImageAlpha(scale_tr);
			image_shadow.setImageAlpha(shadow_transparency);
		}else{
			image_toggles_fon.setAlpha(toggle_fon_tr);
			
			back1.setAlpha(back_fon_tr);
			back2.setAlpha(back_fon_tr);
			back3.setAlpha(back_fon_tr);
			image_main.setAlpha(scale_tr);
			image_inner.setAlpha(scale_tr);
			image_shadow.setAlpha(shadow_transparency);
		}
		
		// A 0–255 alpha becomes a 0–100 slider value. For example, 128 gives 128/255*100 = 50.2,
		// which rounds to 50. These calls come before the slider listeners are attached, so they
		// do not reach those listeners' saves.
		toggle_transp_bar.setProgress(Math.round((toggle_fon_tr/255f)*100));
		scale_transp_bar.setProgress(Math.round((scale_tr/255f)*100));
		
		transp_bar.setProgress(Math.round((back_fon_tr/255f)*100));
		
		shadow_transp_bar.setProgress(Math.round((shadow_transparency/255f)*100));

		text_transp_bar.setProgress(Math.round((text_transparency/255f)*100));
		
		// Each label repeats the slider's percent, for example "100%" for an alpha of 255.
		text_transp.setText(cont.getString(R.string.edit_back_trans) + Integer.toString(Math.round((back_fon_tr/255f)*100)) + "%");
		toggle_text_transp.setText(cont.getString(R.string.edit_toggle_trans) + Integer.toString(Math.round((toggle_fon_tr/255f)*100)) + "%");
		scale_text_transp.setText(cont.getString(R.string.edit_scale_trans) + Integer.toString(Math.round((scale_tr/255f)*100)) + "%");
		
		text_transp_text.setText(cont.getString(R.string.edit_text_trans) + Integer.toString(Math.round((text_transparency/255f)*100)) + "%");
		
		// This is the default text color. onActivityResult and the text slider overwrite it later.
		widget_color = Color.rgb(202, 207, 255);
		
        // Each check is independent. An unknown main_info matches none of them and leaves
        // text_level and main_spin unchanged. With level still 0, "Lev" shows "0".
        if (main_info.equalsIgnoreCase("Lev")){
			text_level.setText(Integer.toString(level));
			main_spin.setSelection(0);
    	} 
        
    	if (main_info.equalsIgnoreCase("Temp")){
			// The "°C" suffix here differs from the "°" used by updateUI.
			text_level.setText(Integer.toString(temperature/10) + "°C");
			main_spin.setSelection(2);
    	} 
    	
    	if (main_info.equalsIgnoreCase("Volt")){
			// Here voltage 4123 becomes 412 and then "4.12V".
			text_level.setText(Float.toString((voltage/10)/100f) + "V");
			main_spin.setSelection(3);
    	} 
    	
    	// All the battery fields are still 0 here. current_status chooses the discharge branch,
    	// level 0 fails the first two guards and uncharge_speed 0 fails the last, so no time text
    	// is set until updateUI runs.
    	if (main_info.equalsIgnoreCase("Time")){
    		// While charging, the estimate divides the part still missing, 100 - level, by a
    		// speed. For example, level 60 with average_charge_speed_near_last 0.00001 gives
    		// 40/0.00001 = 4,000,000, and the integer division by 1000 gives 4000, which
    		// countdown_short shows as "66m".
    		if (current_status > 0){
    			float lev = (100 - level);
    			float speed = charge_speed;
    			// This speed is tried first. Any nonzero value wins here, and the branch does not
    			// require level above 0.
    			if (average_charge_speed_near_last != 0){
    				text_level.setText(countdown_short(Math.round(lev/average_charge_speed_near_last)/1000));
    			}else if (charge_speed > 0 && level > 0){
    				text_level.setText(countdown_short(Math.round(lev/speed)/1000));
    			}
    		} else {
    			// While discharging, the level left is divided by the first usable speed in this
    			// order: the recent speed, then the speed since the last charge, then the overall
    			// discharge speed.
    			float lev = level;
    			float speed = uncharge_speed_near;
    			if (uncharge_speed_near > 0 && level > 0){
    				text_level.setText(countdown_short(Math.round(lev/speed)/1000));
    			}else if (uncharge_speed_from_charge > 0 && level > 0){
    				text_level.setText(countdown_short(Math.round(lev/uncharge_speed_from_charge)/1000));
    			}else if (uncharge_speed != 0){
    				text_level.setText(countdown_short(Math.round(lev/uncharge_speed)/1000));
    			}
    		}
	
    		main_spin.setSelection(1);
    	} 
		

		// The top line handles only Temp and Volt. For example, temperature 305 gives "30.5 °C"
		// and voltage 4123 gives "4.123 V". When the line is hidden, the view is set to GONE and
		// the toggle is unchecked.
		if (show_temp == 1){
			if (up_info.equalsIgnoreCase("Temp")){
				text_temp.setText(Float.toString(temperature/10f) + " °C");
				up_spin.setSelection(0);
			}
			
			if (up_info.equalsIgnoreCase("Volt")){
				text_temp.setText(Float.toString(voltage/1000f) + " V");
				up_spin.setSelection(1);
			}
			show_temp_toggle.setChecked(true);
		} else {
			text_temp.setVisibility(View.GONE);
			show_temp_toggle.setChecked(false);
		}
		// The bottom line uses the same time logic as the main line, but it formats with the
		// longer countdown. Lev adds a "%" sign here, which the main line leaves out.
		if (show_time == 1){
			if (down_info.equalsIgnoreCase("Time")){
				if (current_status > 0){
	    			float lev = (100 - level);
	    			float speed = charge_speed;
	    			if (average_charge_speed_near_last != 0){
	    				text_time.setText(countdown(Math.round(lev/average_charge_speed_near_last)/1000));
	    			}else if (charge_speed > 0 && level > 0){
	    				text_time.setText(countdown(Math.round(lev/speed)/1000));
	    			}
	    		} else {
	    			float lev = level;
	    			float speed = uncharge_speed_near;
	    			if (uncharge_speed_near > 0 && level > 0){
	    				text_time.setText(countdown(Math.round(lev/speed)/1000));
	    			}else if (uncharge_speed_from_charge > 0 && level > 0){
	    				text_time.setText(countdown(Math.round(lev/uncharge_speed_from_charge)/1000));
	    			}else if (uncharge_speed != 0){
	    				text_time.setText(countdown(Math.round(lev/uncharge_speed)/1000));
	    			}
	    		}
				down_spin.setSelection(0);
			}
			
			if (down_info.equalsIgnoreCase("Temp")){
				text_time.setText(Float.toString(temperature/10f) + " °C");
				down_spin.setSelection(1);
			}
			if (down_info.equalsIgnoreCase("Volt")){
				text_time.setText(Float.toString(voltage/1000f) + " V");
				down_spin.setSelection(2);
			}
			
			if (down_info.equalsIgnoreCase("Lev")){
				text_time.setText(Integer.toString(level) + "%");
				down_spin.setSelection(3);
			}
			show_time_toggle.setChecked(true);
		} else {
			text_time.setVisibility(View.GONE);
			show_time_toggle.setChecked(false);
		}
		
		// The chosen value is shown at once, but the choice is saved only for premium or trial
		// users. For a lite user, the next updateUI rereads the stored "Temp" and moves the
		// spinner back to position 0.
		up_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	    		if (pos == 0){
	    			text_temp.setText(Float.toString(temperature/10f) + " °C");
	    			if (prefs.getBoolean("premium", false) || prefs.getBoolean("trial", false)){
	    				prefs.edit().putString("up_info", "Temp").commit();
	    			}
	    		}
	    		if (pos == 1){
	    			text_temp.setText(Float.toString(voltage/1000f) + " V");
	    			if (prefs.getBoolean("premium", false) || prefs.getBoolean("trial", false)){
	    				prefs.edit().putString("up_info", "Volt").commit();
	    			}
	    		}
	    		// The lite toast is suppressed while show_lite is still false.
	    		if (!prefs.getBoolean("premium", false) && !prefs.getBoolean("trial", false)){
	    			if (show_lite){
	    				Toast.makeText(cont, cont.getString(R.string.settings_lite_none), Toast.LENGTH_LONG).show();
	    			}
				}
	    	}
	    	@Override
			public void onNothingSelected(AdapterView<?> parent) {}
	    });
	    
	    // Position maps to key as 0 Lev, 1 Time, 2 Temp and 3 Volt. The saved strings are exactly
	    // the ones that onCreate and updateUI match.
	    main_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	    		if (pos == 0) {
	    			text_level.setText(Integer.toString(level));
	    			if (prefs.getBoolean("premium", false) || prefs.getBoolean("trial", false)){
	    				prefs.edit().putString("main_info", "Lev").commit();
	    			}
	    		}
	    		if (pos == 1){ 
	    			if (current_status > 0){
		    			float lev = (100 - level);
		    			float speed = charge_speed;
		    			if (average_charge_speed_near_last != 0){
		    				text_level.setText(countdown_short(Math.round(lev/average_charge_speed_near_last)/1000));
		    			}else if (charge_speed > 0 && level > 0){
		    				text_level.setText(countdown_short(Math.round(lev/speed)/1000));
		    			}
		    		} else {
		    			float lev = level;
		    			float speed = uncharge_speed_near;
		    			if (uncharge_speed_near > 0 && level > 0){
		    				text_level.setText(countdown_short(Math.round(lev/speed)/1000));
		    			}else if (uncharge_speed_from_charge > 0 && level > 0){
		    				text_level.setText(countdown_short(Math.round(lev/uncharge_speed_from_charge)/1000));
		    			}else if (uncharge_speed != 0){
		    				text_level.setText(countdown_short(Math.round(lev/uncharge_speed)/1000));
		    			}
		    		}
	    			if (prefs.getBoolean("premium", false) || prefs.getBoolean("trial", false)){
	    				prefs.edit().putString("main_info", "Time").commit();
	    			}
	    		}
	    		if (pos == 2){ 
	    			// This shows whole degrees only: 305 / 10 is 30 in integer division, giving
	    			// "30°C".
	    			text_level.setText(Integer.toString(temperature/10) + "°C");
	    			if (prefs.getBoolean("premium", false) || prefs.getBoolean("trial", false)){
	    				prefs.edit().putString("main_info", "Temp").commit();
	    			}
	    		}   
	    		if (pos == 3){ 
	    			text_level.setText(Float.toString((voltage/10)/100f) + "V");
	    			if (prefs.getBoolean("premium", false) || prefs.getBoolean("trial", false)){
	    				prefs.edit().putString("main_info", "Volt").commit();
	    			}
	    		}
	    		if (!prefs.getBoolean("premium", false) && !prefs.getBoolean("trial", false)){
	    			if (show_lite){
	    				Toast.makeText(cont, cont.getString(R.string.settings_lite_none), Toast.LENGTH_LONG).show();
	    			}
				}
	    	}  
	    	@Override
			public void onNothingSelected(AdapterView<?> parent) {}
	        
	    });
	    
	    // Position maps to key as 0 Time, 1 Temp, 2 Volt and 3 Lev. When updateUI runs, it rereads
	    // down_info, so for lite users the bottom line returns to "Time".
	    down_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	@Override
			public void onItemSelected(AdapterView<?> parent,
									   View view, int pos, long id) {
	    		if (pos == 0){
	    			if (prefs.getBoolean("premium", false) || prefs.getBoolean("trial", false)){
	    				prefs.edit().putString("down_info", "Time").commit();
	    			}
	    			if (current_status > 0){
		    			float lev = (100 - level);
		    			float speed = charge_speed;
		    			if (average_charge_speed_near_last != 0){
		    				text_time.setText(countdown(Math.round(lev/average_charge_speed_near_last)/1000));
		    			}else if (charge_speed > 0 && level > 0){
		    				text_time.setText(countdown(Math.round(lev/speed)/1000));
		    			}
		    		} else {
		    			float lev = level;
		    			float speed = uncharge_speed_near;
		    			if (uncharge_speed_near > 0 && level > 0){
		    				text_time.setText(countdown(Math.round(lev/speed)/1000));
		    			}else if (uncharge_speed_from_charge > 0 && level > 0){
		    				text_time.setText(countdown(Math.round(lev/uncharge_speed_from_charge)/1000));
		    			}else if (uncharge_speed != 0){
		    				text_time.setText(countdown(Math.round(lev/uncharge_speed)/1000));
		    			}
		    		}
	    		}   
	    		if (pos == 1){
	    			text_time.setText(Float.toString(temperature/10f) + " °C");
	    			if (prefs.getBoolean("premium", false) || prefs.getBoolean("trial", false)){
	    				prefs.edit().putString("down_info", "Temp").commit();
	    			}
	    		} 
	    		if (pos == 2){
	    			text_time.setText(Float.toString(voltage/1000f) + " V");
	    			if (prefs.getBoolean("premium", false) || prefs.getBoolean("trial", false)){
	    				prefs.edit().putString("down_info", "Volt").commit();
	    			}
	    		}
	    		if (pos == 3){
	    			text_time.setText(Integer.toString(level) + "%");
	    			if (prefs.getBoolean("premium", false) || prefs.getBoolean("trial", false)){
	    				prefs.edit().putString("down_info", "Lev").commit();
	    			}
	    		}
	    		if (!prefs.getBoolean("premium", false) && !prefs.getBoolean("trial", false)){
	    			if (show_lite){
	    				Toast.makeText(cont, cont.getString(R.string.settings_lite_none), Toast.LENGTH_LONG).show();
	    			}
				}
	    	}  
	    	@Override
			public void onNothingSelected(AdapterView<?> parent) {}
	        
	    });
	    
		  
		// Each of the four quick-setting states becomes "on" or "off". The four words together
		// choose the toggles background drawable.
		String wifi_status;
		  
	    WifiManager mainWifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
	    if(mainWifi.isWifiEnabled()) {
	    	wifi_status = "on";
	    } else{
	        wifi_status = "off";
	    }
		  
	    String bluetooth_status;
	    
	    // getDefaultAdapter returns null on a device without Bluetooth, and that case counts as
	    // off.
	    BluetoothAdapter bluetooth_adapter = BluetoothAdapter.getDefaultAdapter();
	 
	    if(bluetooth_adapter != null && bluetooth_adapter.isEnabled() ) {
	    	bluetooth_status = "on";
	     } else {
	    	bluetooth_status = "off";
	      }
	    
	    String air_status;
	    
	    // Airplane mode is read from Settings.System only below API 17, because the setting moved
	    // to Settings.Global in API 17. From 17 on it is always reported as off here.
	    if(Build.VERSION.SDK_INT < 17) {
	    	boolean isEnabled = Settings.System.getInt(getContentResolver(), 
	    			Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	    	if(!isEnabled) {
		    	air_status = "off";
	    	}else{
	    		air_status = "on";
	    	}
	     }else{
		    	air_status = "off";
		 }
	    
	    String sync_status;
	    
	    // This is the global auto-sync switch that covers all accounts.
	    if (ContentResolver.getMasterSyncAutomatically()){
	    	sync_status = "on";
	    }else{
	    	sync_status = "off";
	    }
	    
	    // For example, Wi-Fi on, Bluetooth off, airplane off and sync on give
	    // "onoffoffon_toggle_small". getIdentifier returns 0 when no drawable has that name, and
	    // the image set in the layout is then kept.
	    String toggles_status = wifi_status + bluetooth_status + air_status + sync_status + "_toggle_small";
	    int toggles_stat_id = getResources().getIdentifier(toggles_status, "drawable", getPackageName());
		if (toggles_stat_id != 0){
			image_toggles_fon.setImageResource(toggles_stat_id);
		}

		// Style 1, 2 and 3 map to pages 0, 1 and 2. scroll_left moves to the next page and
		// scroll_right to the previous one, so the left button is hidden on the last page and the
		// right button on the first. A style outside 1–3 leaves the pager on page 0 and both
		// buttons as the layout sets them.
		if (style == 1){
			mPager.setCurrentItem(0);
			scroll_left.setVisibility(View.VISIBLE);
			scroll_right.setVisibility(View.GONE);
		}
		if (style == 2){
			mPager.setCurrentItem(1);
			scroll_left.setVisibility(View.VISIBLE);
			scroll_right.setVisibility(View.VISIBLE);
		}
		if (style == 3){
			mPager.setCurrentItem(2);
			scroll_left.setVisibility(View.GONE);
			scroll_right.setVisibility(View.VISIBLE);
		}
		
		// Tapping anywhere on the row flips the ToggleButton and the preview together. The flag is
		// saved without the premium check.
		show_temp_layout.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				if (show_temp_toggle.isChecked()){
					show_temp_toggle.setChecked(false);
					text_temp.setVisibility(View.GONE);
					show_temp = 0;
					prefs.edit().putInt("show_temp", show_temp).commit();
				}else{
					show_temp_toggle.setChecked(true);
					text_temp.setVisibility(View.VISIBLE);
					show_temp = 1;
					prefs.edit().putInt("show_temp", show_temp).commit();
				}
			}
		});
		
		show_time_layout.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				if (show_time_toggle.isChecked()){
					show_time_toggle.setChecked(false);
					text_time.setVisibility(View.GONE);
					show_time = 0;
					prefs.edit().putInt("show_time", show_time).commit();
				}else{
					show_time_toggle.setChecked(true);
					text_time.setVisibility(View.VISIBLE);
					show_time = 1;
					prefs.edit().putInt("show_time", show_time).commit();
				}
			}
		});
		
		shadow_layout.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				if (show_shadow_toggle.isChecked()){
					show_shadow_toggle.setChecked(false);
					image_shadow.setVisibility(View.GONE);
					shadow_show = 0;
					prefs.edit().putInt("show_shadow", shadow_show).commit();
				}else{
					show_shadow_toggle.setChecked(true);
					image_shadow.setVisibility(View.VISIBLE);
					shadow_show = 1;
					prefs.edit().putInt("show_shadow", shadow_show).commit();
				}
			}
		});

		// Moves one page forward: page 0 goes to 1 (style 2) and page 1 goes to 2 (style 3). On
		// page 2 nothing moves.
		scroll_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The page is read once into a local, so a single click can never match both
            	// checks and moves at most one step.
            	int page = mPager.getCurrentItem();
            	if (page == 1) {
                	mPager.setCurrentItem(2, true);
                	scroll_left.setVisibility(View.GONE);
        			scroll_right.setVisibility(View.VISIBLE);
        			style = 3;
        	        if (prefs.getBoolean("premium", false) || prefs.getBoolean("trial", false)){
        	        	prefs.edit().putInt("widget_style", 3).commit();
        	        }
               }	
            	if (page == 0) {
					mPager.setCurrentItem(1, true);
					scroll_left.setVisibility(View.VISIBLE);
        			scroll_right.setVisibility(View.VISIBLE);
        			style = 2;
        			 if (prefs.getBoolean("premium", false) || prefs.getBoolean("trial", false)){
        		        	prefs.edit().putInt("widget_style", 2).commit();
        		      }
				}
            	// Lite users get the toast on every click, even when the page did move. In that
            	// case the new style is not saved.
            	if (!prefs.getBoolean("premium", false) && !prefs.getBoolean("trial", false)){
        			Toast.makeText(cont, cont.getString(R.string.settings_lite_none), Toast.LENGTH_LONG).show();
				}
            }
        });
        
        // Moves one page back: page 1 goes to 0 (style 1) and page 2 goes to 1 (style 2). On page
        // 0 nothing moves.
        scroll_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	int page = mPager.getCurrentItem();
            	if (page == 1) {
                	mPager.setCurrentItem(0, true);
                	scroll_left.setVisibility(View.VISIBLE);
        			scroll_right.setVisibility(View.GONE);
        			style = 1;
        			 if (prefs.getBoolean("premium", false) || prefs.getBoolean("trial", false)){
         		        	prefs.edit().putInt("widget_style", 1).commit();
         		      }
				}
            	if (page == 2) {
                	mPager.setCurrentItem(1, true);
                	scroll_left.setVisibility(View.VISIBLE);
        			scroll_right.setVisibility(View.VISIBLE);
        			style = 2;
        			 if (prefs.getBoolean("premium", false) || prefs.getBoolean("trial", false)){
        		        	prefs.edit().putInt("widget_style", 2).commit();
        		      }
               }
            	if (!prefs.getBoolean("premium", false) && !prefs.getBoolean("trial", false)){
        			Toast.makeText(cont, cont.getString(R.string.settings_lite_none), Toast.LENGTH_LONG).show();
				}
            }
        });
        
		// The slider affects the preview only: dragging redraws the texts and the gauge without
		// saving anything. updateUI's setProgress(level) also reaches this listener whenever the
		// value changes.
		level_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			   
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress,
	                boolean fromUser) {
	        	text_bat_level.setText(cont.getString(R.string.edit_battery_level) + Integer.toString(progress) + "%");
	        	
	        	if (main_info.equalsIgnoreCase("Lev")){
	    			text_level.setText(Integer.toString(progress));
	        	}
	        	if (up_info.equalsIgnoreCase("Lev")){
	    			text_temp.setText(Integer.toString(progress) + "%");
	        	}
	        	if (down_info.equalsIgnoreCase("Lev")){
	    			text_time.setText(Integer.toString(progress) + "%");
	        	}
	        	
	        	// The ones digit picks the inner segment image, so 47 gives inner_7_small. A ones
	        	// digit of 0 uses inner_10_small from 10 upward and main_0_small for 0 itself.
	        	if (progress%10 == 1){
	        		image_inner.setImageResource(R.drawable.inner_1_small);
	        	}
	        	else if (progress%10 == 2){
	        		image_inner.setImageResource(R.drawable.inner_2_small);
	        	}
	        	else if (progress%10 == 3){
	        		image_inner.setImageResource(R.drawable.inner_3_small);
	        	}
	        	else if (progress%10 == 4){
	        		image_inner.setImageResource(R.drawable.inner_4_small);
	        	}
	        	else if (progress%10 == 5){
	        		image_inner.setImageResource(R.drawable.inner_5_small);
	        	}
	        	else if (progress%10 == 6){
	        		image_inner.setImageResource(R.drawable.inner_6_small);
	        	}
	        	else if (progress%10 == 7){
	        		image_inner.setImageResource(R.drawable.inner_7_small);
	        	}
	        	else if (progress%10 == 8){
	        		image_inner.setImageResource(R.drawable.inner_8_small);
	        	}
	        	else if (progress%10 == 9){
	        		image_inner.setImageResource(R.drawable.inner_9_small);
	        	}
	        	else if (progress%10 == 0 ){
	        		if (progress >= 10){
	            		image_inner.setImageResource(R.drawable.inner_10_small);
	            	}else{
	            		image_inner.setImageResource(R.drawable.main_0_small);
	            	}
	        	}
	        	
	        	// The tens digit picks the main image and its shadow, so 47 gives main_40_small
	        	// and 100 gives main_100_small. Below 10, the main image is main_0_small and the
	        	// shadow is button_bg.
	        	if (progress/10 == 1){
	        		image_main.setImageResource(R.drawable.main_10_small);
	        		// The shadow image changes only while shadow_show is 1 (loaded in onCreate,
	        		// switched by the shadow toggle below).
	        		if (shadow_show == 1){
	        			image_shadow.setImageResource(R.drawable.main_10_shadow_small);
	        		}
	        	}
	        	else if (progress/10 == 2){
	        		image_main.setImageResource(R.drawable.main_20_small);
	        		if (shadow_show == 1){
	        			image_shadow.setImageResource(R.drawable.main_20_shadow_small);
	        		}
	        	}
	        	else if (progress/10 == 3){
	        		image_main.setImageResource(R.drawable.main_30_small);
	        		if (shadow_show == 1){
	        			image_shadow.setImageResource(R.drawable.main_30_shadow_small);
	        		}
	        	}
	        	else if (progress/10 == 4){
	        		image_main.setImageResource(R.drawable.main_40_small);
	        		if (shadow_show == 1){
	        			image_shadow.setImageResource(R.drawable.main_40_shadow_small);
	        		}
	        	}
	        	else if (progress/10 == 5){
	        		image_main.setImageResource(R.drawable.main_50_small);
	        		if (shadow_show == 1){
	        			image_shadow.setImageResource(R.drawable.main_50_shadow_small);
	        		}
	        	}
	        	else if (progress/10 == 6){
	        		image_main.setImageResource(R.drawable.main_60_small);
	        		if (shadow_show == 1){
	        			image_shadow.setImageResource(R.drawable.main_60_shadow_small);
	        		}
	        	}
	        	else if (progress/10 == 7){
	        		image_main.setImageResource(R.drawable.main_70_small);
	        		if (shadow_show == 1){
	        			image_shadow.setImageResource(R.drawable.main_70_shadow_small);
	        		}
	        	}
	        	else if (progress/10 == 8){
	        		image_main.setImageResource(R.drawable.main_80_small);
	        		if (shadow_show == 1){
	        			image_shadow.setImageResource(R.drawable.main_80_shadow_small);
	        		}
	        	}
	        	else if (progress/10 == 9){
	        		image_main.setImageResource(R.drawable.main_90_small);
	        		if (shadow_show == 1){
	        			image_shadow.setImageResource(R.drawable.main_90_shadow_small);
	        		}
	        	}
	        	else if (progress/10 == 10){
	        		image_main.setImageResource(R.drawable.main_100_small);
	        		if (shadow_show == 1){
	        			image_shadow.setImageResource(R.drawable.main_100_shadow_small);
	        		}
	        	}
	        	else if (progress/10 == 0){
	        		image_main.setImageResource(R.drawable.main_0_small);
	        		if (shadow_show == 1){
	        			image_shadow.setImageResource(R.drawable.button_bg);
	        		}
	        		
	        	}
	        }
	 
	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }
	 
	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        }
	 
	    });    
        
        // A slider percent p becomes the alpha round(p/100*255). For example, 50 gives 127.5,
        // which rounds to 128. The alpha is applied to all three pages so that every background
        // matches.
        transp_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			   
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress,
	                boolean fromUser) {
	        	text_transp.setText(cont.getString(R.string.edit_back_trans) + Integer.toString(progress) + "%");
	        	float progr = progress;
	        	 if (SDK_INT >= 16){
	        		 back1.setImageAlpha(Math.round(progr/100*255));
	        		 back2.setImageAlpha(Math.round(progr/100*255));
	        		 back3.setImageAlpha(Math.round(progr/100*255));
	        	 }else{
	        		 back1.setAlpha(Math.round(progr/100*255));
	        		 back2.setAlpha(Math.round(progr/100*255));
	        		 back3.setAlpha(Math.round(progr/100*255));
	        	 }
	        	 // The saved value is the 0–255 alpha, which onCreate converts back to a percent.
	        	 if (prefs.getBoolean("premium", false) || prefs.getBoolean("trial", false)){
	        		 prefs.edit().putInt("back_transp", Math.round(progr/100*255)).commit();
	        	}
	        }
	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }
	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        }
	    });
        
        // Applies the same percent-to-alpha conversion to the toggles image and saves it as
        // "toggle_fon_transp".
        toggle_transp_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			   
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress,
	                boolean fromUser) {
	        	toggle_text_transp.setText(cont.getString(R.string.edit_toggle_trans) + Integer.toString(progress) + "%");
	        	float progr = progress;
	        	if (SDK_INT >= 16){
	        		image_toggles_fon.setImageAlpha(Math.round(progr/100*255));
	        	}else{
	        		image_toggles_fon.setAlpha(Math.round(progr/100*255));
	        	}
	        	if (prefs.getBoolean("premium", false) || prefs.getBoolean("trial", false)){
	        		prefs.edit().putInt("toggle_fon_transp", Math.round(progr/100*255)).commit();
	        	}
	        }
	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }
	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        }
	    });
        
        // One alpha covers both the main and the inner image, so the gauge fades as a whole and is
        // saved under a single key.
        scale_transp_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			   
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress,
	                boolean fromUser) {
	        	scale_text_transp.setText(cont.getString(R.string.edit_scale_trans) + Integer.toString(progress) + "%");
	        	float progr = progress;
	        	if (SDK_INT >= 16){
	        		image_main.setImageAlpha(Math.round(progr/100*255));
	    			image_inner.setImageAlpha(Math.round(progr/100*255));
	        	}else{
	        		image_main.setAlpha(Math.round(progr/100*255));
	    			image_inner.setAlpha(Math.round(progr/100*255));
	        	}
	        	if (prefs.getBoolean("premium", false) || prefs.getBoolean("trial", false)){
	        		prefs.edit().putInt("scale_transp", Math.round(progr/100*255)).commit();
	        	}
	        }
	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }
	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        }
	    });
        
        // Changes only the shadow image, and it saves without the premium check. Its value is
        // saved whether or not the shadow is shown.
        shadow_transp_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress,
	                boolean fromUser) {	        	
	        	float progr = progress;
	        	if (SDK_INT >= 16){
	        		image_shadow.setImageAlpha(Math.round(progr/100*255));
	    		}else{
	    			image_shadow.setAlpha(Math.round(progr/100*255));
	    		}
	        	prefs.edit().putInt("shadow_transp", Math.round(progr/100*255)).commit();
	        }
	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }
	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        }
	    });
        
        // Stores the new alpha in text_transparency, so a text color picked later keeps it. It
        // then recolors all three texts with that alpha.
        text_transp_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			   
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress,
	                boolean fromUser) {
	        	text_transp_text.setText(cont.getString(R.string.edit_text_trans) + Integer.toString(progress) + "%");
	        	
	        	float progr = progress;
	        	text_transparency = Math.round(progr/100*255);
	        	
	        	// Rereading preferences gives the saved text color even when widget_color last
	        	// held a scale or toggle color from onActivityResult.
	        	widget_color = prefs.getInt("widget_text_color", 0);
		  		 if (widget_color != 0){
		 				text_level.setTextColor(Color.argb(Math.round(progr/100*255),Color.red(widget_color), Color.green(widget_color), Color.blue(widget_color)));
		 				text_temp.setTextColor(Color.argb(Math.round(progr/100*255),Color.red(widget_color), Color.green(widget_color), Color.blue(widget_color)));
		 				text_time.setTextColor(Color.argb(Math.round(progr/100*255),Color.red(widget_color), Color.green(widget_color), Color.blue(widget_color)));
		 		 }		else{
		 				int coln = Color.argb(Math.round(progr/100*255), 202, 207, 255);
		 				text_level.setTextColor(coln);
		 				text_temp.setTextColor(coln);
		 				text_time.setTextColor(coln);
		 		 }
	        	if (prefs.getBoolean("premium", false) || prefs.getBoolean("trial", false)){
	        		prefs.edit().putInt("text_transp", Math.round(progr/100*255)).commit();
	        	}
	        }
	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }
	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        }
	    });
        
        // Both swipes and the scroll buttons' setCurrentItem calls land here. Position + 1 is
        // saved as the style for premium or trial users, the buttons are shown to match the page,
        // and lite users get the toast.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {       
	        @Override
	        public void onPageScrollStateChanged(int state) {}
	       
	        @Override
	        public void onPageScrolled(int position, float positionOffset,
	                int positionOffsetPixels) {}
	     
	        @Override
	        public void onPageSelected(int position) {      	
	        	
	        	if (prefs.getBoolean("premium", false) || prefs.getBoolean("trial", false)){
        			prefs.edit().putInt("widget_style", position + 1).commit();
        		}
	        	if (position == 0) {
	        		scroll_left.setVisibility(View.VISIBLE);
	    			scroll_right.setVisibility(View.GONE);    
	    		}
	        	if (position == 1) {
	    			scroll_left.setVisibility(View.VISIBLE);
	    			scroll_right.setVisibility(View.VISIBLE);   
	    		}
	        	if (position == 2) {
	    			scroll_left.setVisibility(View.GONE);
	    			scroll_right.setVisibility(View.VISIBLE);
	    		}
	        	if (!prefs.getBoolean("premium", false) && !prefs.getBoolean("trial", false)){
	        		Toast.makeText(cont, cont.getString(R.string.settings_lite_none), Toast.LENGTH_LONG).show();
	        	}	
	        }
	    });
        
        rate.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		prefs.edit().putBoolean("rated", true).commit();

        		try {
        			cont.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
        		} catch (ActivityNotFoundException e) {
        		}
            }
        });

        // Starts live updates from "DATA" broadcasts. onPause unregisters this receiver and
        // onResume registers it again.
        registerReceiver(broadcastReceiver, new IntentFilter("DATA"));
        
        // 360,000,000 ms is 100 hours. The timestamp is saved whenever the gap is exceeded, but
        // the dialog appears only for lite users. A missing key reads as 0, so the first launch
        // always passes the check.
        if (System.currentTimeMillis() - prev_time > 360000000){
	        prefs.edit().putLong("massege_time", System.currentTimeMillis()).commit();
	        if (!prefs.getBoolean("premium", false) && !prefs.getBoolean("trial", false)){	
	        	Typeface tff = Typeface.createFromAsset(getAssets(), "fonts/xolonium_bold.otf");		
				 // Declared final so that the button's listener can dismiss it.
				 final Dialog dialog = new Dialog(this);
		         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		         dialog.setContentView(R.layout.battery_help);
		         TextView text = (TextView) dialog.findViewById(R.id.help_text);
		         text.setTypeface(tff);
		         int colr = Color.argb(255, 200, 200, 200);
		         text.setTextColor(colr);
		         text.setText(R.string.settings_massege);
		         Button dialogButton = (Button) dialog.findViewById(R.id.button1);
		         dialogButton.setTypeface(tff);
		         dialogButton.setOnClickListener(new View.OnClickListener() {
		               @Override
		               public void onClick(View v) {
		                  dialog.dismiss();
		               }
		         });
		         dialog.show();		
	        }
        }
        
        // Each color button opens Battery_Color_Activity with a "type" of text, scale or toggle,
        // all using request code 1. onActivityResult tells the results apart by their "color_type"
        // extra, not by the request code.
        text_color_select.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				Intent data = new Intent(getApplicationContext(), Battery_Color_Activity.class);
	            data.putExtra("type", "text");
				startActivityForResult(data, 1);
			}
		});
        
        scale_color_select.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				Intent data = new Intent(getApplicationContext(), Battery_Color_Activity.class);
	            data.putExtra("type", "scale");
				startActivityForResult(data, 1);
			}
		});
        
        toggle_color_select.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				Intent data = new Intent(getApplicationContext(), Battery_Color_Activity.class);
	            data.putExtra("type", "toggle");
				startActivityForResult(data, 1);
			}
		});
        
        // Set last, after every spinner selection in onCreate has been made.
        show_lite = true;
    }
    /**
     * Acts on any returned Intent, whatever the request or result code. A color of 0, which is
     * also what a missing extra reads as, clears the tint or restores the default text color. That
     * 0 is saved, so onCreate later treats the color as unset.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{       
    	if (data != null) {
	    	String color_type = data.getStringExtra("color_type");
	    	widget_color = data.getIntExtra("color", 0);
	    	// Both gauge images get the same MULTIPLY filter. widget_color is saved under
	    	// "widget_color", the key that onCreate reads into color_scale.
	    	if (color_type.equalsIgnoreCase("scale")){
	    		if (widget_color != 0){
	    			image_main.setColorFilter(widget_color, PorterDuff.Mode.MULTIPLY);
	    			image_inner.setColorFilter(widget_color, PorterDuff.Mode.MULTIPLY);
	    			prefs.edit().putInt("widget_color", widget_color).commit();
	    		} else {
	    			image_main.clearColorFilter();
	    			image_inner.clearColorFilter();
	    			prefs.edit().putInt("widget_color", widget_color).commit();
	    		}
	    	}
	    	
	    	// Saved under "widget_text_color", which the text slider rereads whenever it recolors
	    	// the texts.
	    	if (color_type.equalsIgnoreCase("text")){
	    		if (widget_color != 0){
					// The text alpha comes from text_transparency, which the text slider keeps.
					text_level.setTextColor(Color.argb(text_transparency, Color.red(widget_color), Color.green(widget_color), Color.blue(widget_color)));
					text_temp.setTextColor(Color.argb(text_transparency, Color.red(widget_color), Color.green(widget_color), Color.blue(widget_color)));
					text_time.setTextColor(Color.argb(text_transparency, Color.red(widget_color), Color.green(widget_color), Color.blue(widget_color)));
					prefs.edit().putInt("widget_text_color", widget_color).commit();
				} else {
					int coltext = Color.argb(text_transparency, 202, 207, 255);
					text_level.setTextColor(coltext);
					text_temp.setTextColor(coltext);
					text_time.setTextColor(coltext);
					prefs.edit().putInt("widget_text_color", widget_color).commit();
				}
	    	}
	    	
	    	// Tints or clears only the toggles background. The value is saved as "toggle_color",
	    	// which onCreate applies on the next launch.
	    	if (color_type.equalsIgnoreCase("toggle")){
	    		if (widget_color != 0){
	    			image_toggles_fon.setColorFilter(widget_color, PorterDuff.Mode.MULTIPLY);
	    			prefs.edit().putInt("toggle_color", widget_color).commit();
	    		} else {
	    			image_toggles_fon.clearColorFilter();
	    			prefs.edit().putInt("toggle_color", widget_color).commit();
	    		} 
	    	}
        }
	}

	/**
	 * Stops receiving broadcasts while the screen is hidden, frees the image views' drawing caches
	 * and asks the VM to collect garbage. System.gc is only a request.
	 */
	@Override
	public void onPause(){
	    super.onPause(); 
	    this.unregisterReceiver(this.broadcastReceiver);
	    
	    image_main.destroyDrawingCache();
	    image_inner.destroyDrawingCache();
	    
	    image_toggles_fon.destroyDrawingCache();
	    
	    image_shadow.destroyDrawingCache();
	    back1.destroyDrawingCache();
	    back2.destroyDrawingCache();
	    back3.destroyDrawingCache();
	    
	    System.gc();
	}
	
	/**
	 * Registers the receiver again each time the screen returns, to pair with the unregister in
	 * onPause.
	 */
	@Override
	public void onResume(){
	    super.onResume(); 
	    this.registerReceiver(this.broadcastReceiver, new IntentFilter(
		    "DATA"));
	}
	
	/**
	 * Each broadcast with action "DATA" goes straight to updateUI. A receiver registered this way
	 * runs on the main thread, so touching views here is allowed.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
		updateUI(intent);
	    }
	};


	/**
	 * Copies the battery values from the broadcast into fields, then rereads the display settings
	 * and redraws the level, the gauge images and the three texts. Missing extras become 0 for
	 * level, status and the speeds, and -1 for temperature and voltage. A bare intent therefore
	 * shows "-0.1 °C" on the top line.
	 */
	private void updateUI(Intent intent) {
		level = (intent.getIntExtra("Level", 0));
		temperature = (intent.getIntExtra("Temp", -1));
		voltage = (intent.getIntExtra("Voltage", -1));
		current_status = (intent.getIntExtra("Status", 0));
		charge_speed = (intent.getFloatExtra("ChargeSpeed", 0));
		uncharge_speed = (intent.getFloatExtra("UnChargeSpeed", 0));
		uncharge_speed_from_charge = (intent.getFloatExtra("LastChargeUnChargeSpeed", 0));
		uncharge_speed_near = (intent.getFloatExtra("NearUnChargeSpeed", 0));
		charge_speed_from_begin_charge = intent.getFloatExtra("ChargeSpeedFromBegin", 0);
		average_charge_speed_near_last = intent.getFloatExtra("ChargeSpeedNear", 0);
		
		// These are reread on each broadcast, so choices saved by the listeners take effect here.
		// The shadow, color and text alpha are not reread.
		show_temp = prefs.getInt("show_temp", 1);
		show_time = prefs.getInt("show_time", 1);
		style = prefs.getInt("widget_style", 3);
		
		up_info = prefs.getString("up_info", "Temp");
		main_info = prefs.getString("main_info", "Lev");
		down_info = prefs.getString("down_info", "Time");
		
		back_fon_tr = prefs.getInt("back_transp", 255);
		toggle_fon_tr = prefs.getInt("toggle_fon_transp", 255);
		scale_tr = prefs.getInt("scale_transp", 255);
		
		// The slider label and position follow the real level. setProgress also runs the slider
		// listener when the value changes, and that listener draws the same images that are picked
		// again below.
		text_bat_level.setText(cont.getString(R.string.edit_battery_level) + Integer.toString(level) + "%");
		
		level_bar.setProgress(level);
        if (main_info.equalsIgnoreCase("Lev")){
			text_level.setText(Integer.toString(level));
			main_spin.setSelection(0);
    	}  
    	if (main_info.equalsIgnoreCase("Temp")){
			text_level.setText(Integer.toString(temperature/10) + "°");
			main_spin.setSelection(2);
    	} 
    	if (main_info.equalsIgnoreCase("Volt")){
			// Voltage is in millivolts and, as in onCreate and main_spin, keeps two decimals:
			// (4123 / 10) / 100f gives "4.12V".
			text_level.setText(Float.toString((voltage/10)/100f) + "V");
			main_spin.setSelection(3);
    	} 
    	// For example, discharging at level 50 with uncharge_speed_near 0.000005 gives 50/0.000005
    	// = 10,000,000, then 10000 after the division by 1000, which countdown_short shows as
    	// "2h".
    	if (main_info.equalsIgnoreCase("Time")){
    		if (current_status > 0){
    			float lev = (100 - level);
    			float speed = charge_speed;
    			if (average_charge_speed_near_last != 0){
    				text_level.setText(countdown_short(Math.round(lev/average_charge_speed_near_last)/1000));
    			}else if (charge_speed > 0 && level > 0){
    				text_level.setText(countdown_short(Math.round(lev/speed)/1000));
    			}
    		} else {
    			float lev = level;
    			float speed = uncharge_speed_near;
    			if (uncharge_speed_near > 0 && level > 0){
    				text_level.setText(countdown_short(Math.round(lev/speed)/1000));
    			}else if (uncharge_speed_from_charge > 0 && level > 0){
    				text_level.setText(countdown_short(Math.round(lev/uncharge_speed_from_charge)/1000));
    			}else if (uncharge_speed != 0){
    				text_level.setText(countdown_short(Math.round(lev/uncharge_speed)/1000));
    			}
    		}
    		main_spin.setSelection(1);
    	} 
    	
    	 // Uses the same digit mapping as the level slider listener, driven here by the broadcast
    	 // level instead of the slider.
    	 if (level%10 == 1){
     		image_inner.setImageResource(R.drawable.inner_1_small);
         	}
         	else if (level%10 == 2){
         		image_inner.setImageResource(R.drawable.inner_2_small);
         	}
         	else if (level%10 == 3){
         		image_inner.setImageResource(R.drawable.inner_3_small);
         	}
         	else if (level%10 == 4){
         		image_inner.setImageResource(R.drawable.inner_4_small);
         	}
         	else if (level%10 == 5){
         		image_inner.setImageResource(R.drawable.inner_5_small);
         	}
         	else if (level%10 == 6){
         		image_inner.setImageResource(R.drawable.inner_6_small);
         	}
         	else if (level%10 == 7){
         		image_inner.setImageResource(R.drawable.inner_7_small);
         	}
         	else if (level%10 == 8){
         		image_inner.setImageResource(R.drawable.inner_8_small);
         	}
         	else if (level%10 == 9){
         		image_inner.setImageResource(R.drawable.inner_9_small);
         	}
         	else if (level%10 == 0 ){
         		if (level >= 10){
            		image_inner.setImageResource(R.drawable.inner_10_small);
            	}else{
            		image_inner.setImageResource(R.drawable.main_0_small);
            	}
         	}
         	
         	if (level/10 == 1){
         		image_main.setImageResource(R.drawable.main_10_small);
         		if (shadow_show == 1){
         			image_shadow.setImageResource(R.drawable.main_10_shadow_small);
         		}
         	}
         	else if (level/10 == 2){
         		image_main.setImageResource(R.drawable.main_20_small);
         		if (shadow_show == 1){
         			image_shadow.setImageResource(R.drawable.main_20_shadow_small);
         		}
         	}
         	else if (level/10 == 3){
         		image_main.setImageResource(R.drawable.main_30_small);
         		if (shadow_show == 1){
         			image_shadow.setImageResource(R.drawable.main_30_shadow_small);
         		}
         	}
         	else if (level/10 == 4){
         		image_main.setImageResource(R.drawable.main_40_small);
         		if (shadow_show == 1){
         			image_shadow.setImageResource(R.drawable.main_40_shadow_small);
         		}
         	}
         	else if (level/10 == 5){
         		image_main.setImageResource(R.drawable.main_50_small);
         		if (shadow_show == 1){
         			image_shadow.setImageResource(R.drawable.main_50_shadow_small);
         		}
         	}
         	else if (level/10 == 6){
         		image_main.setImageResource(R.drawable.main_60_small);
         		if (shadow_show == 1){
         			image_shadow.setImageResource(R.drawable.main_60_shadow_small);
         		}
         	}
         	else if (level/10 == 7){
         		image_main.setImageResource(R.drawable.main_70_small);
         		if (shadow_show == 1){
         			image_shadow.setImageResource(R.drawable.main_70_shadow_small);
         		}
         	}
         	else if (level/10 == 8){
         		image_main.setImageResource(R.drawable.main_80_small);
         		if (shadow_show == 1){
         			image_shadow.setImageResource(R.drawable.main_80_shadow_small);
         		}
         	}
         	else if (level/10 == 9){
         		image_main.setImageResource(R.drawable.main_90_small);
         		if (shadow_show == 1){
         			image_shadow.setImageResource(R.drawable.main_90_shadow_small);
         		}
         	}
         	else if (level/10 == 10){
         		image_main.setImageResource(R.drawable.main_100_small);
         		if (shadow_show == 1){
         			image_shadow.setImageResource(R.drawable.main_100_shadow_small);
         		}
         	}
         	else if (level/10 == 0){
         		image_main.setImageResource(R.drawable.main_0_small);
         		if (shadow_show == 1){
         			image_shadow.setImageResource(R.drawable.button_bg);
         		}
         	}
		
	
		// The top line is redrawn only when it is shown. A hidden line keeps whatever text it had,
		// and this branch does not make it visible again.
		if (show_temp == 1){
			if (up_info.equalsIgnoreCase("Temp")){
				text_temp.setText(Float.toString(temperature/10f) + " °C");
				up_spin.setSelection(0);
			}
			
			if (up_info.equalsIgnoreCase("Volt")){
				text_temp.setText(Float.toString(voltage/1000f) + " V");
				up_spin.setSelection(1);
			}
			show_temp_toggle.setChecked(true);
		} else {
			text_temp.setVisibility(View.GONE);
			show_temp_toggle.setChecked(false);
		}
		// In the Time case the bottom line formats with countdown rather than countdown_short. For
		// example, 10000 seconds gives "2h46m" here but "2h" on the main line.
		if (show_time == 1){
			
			if (down_info.equalsIgnoreCase("Time")){
				if (current_status > 0){
	    			float lev = (100 - level);
	    			float speed = charge_speed;
	    			if (average_charge_speed_near_last != 0){
	    				text_time.setText(countdown(Math.round(lev/average_charge_speed_near_last)/1000));
	    			}else if (charge_speed > 0 && level > 0){
	    				text_time.setText(countdown(Math.round(lev/speed)/1000));
	    			}
	    		} else {
	    			float lev = level;
	    			float speed = uncharge_speed_near;
	    			if (uncharge_speed_near > 0 && level > 0){
	    				text_time.setText(countdown(Math.round(lev/speed)/1000));
	    			}else if (uncharge_speed_from_charge > 0 && level > 0){
	    				text_time.setText(countdown(Math.round(lev/uncharge_speed_from_charge)/1000));
	    			}else if (uncharge_speed != 0){
	    				text_time.setText(countdown(Math.round(lev/uncharge_speed)/1000));
	    			}
	    		}
				down_spin.setSelection(0);
			}
			if (down_info.equalsIgnoreCase("Temp")){
				text_time.setText(Float.toString(temperature/10f) + " °C");
				down_spin.setSelection(1);
			}
			if (down_info.equalsIgnoreCase("Volt")){
				text_time.setText(Float.toString(voltage/1000f) + " V");
				down_spin.setSelection(2);
			}
			if (down_info.equalsIgnoreCase("Lev")){
				text_time.setText(Integer.toString(level) + "%");
				down_spin.setSelection(3);
			}
			show_time_toggle.setChecked(true);
		} else {
			text_time.setVisibility(View.GONE);
			show_time_toggle.setChecked(false);
		}
	}
	
	/**
	 * Each argument counts half-hours from midnight: hours is t/2, and an odd t adds ":30". For
	 * example, (15, 44) gives "7:30 - 22:00". Hours get no zero padding, so (2, 3) gives "1:00 -
	 * 1:30".
	 */
	public String time_set(int t1, int t2){
		
		int time1_hours = t1/2;
		int time1_minutes = t1%2;
		
		String result;
			if (time1_minutes == 1){
				result = Integer.toString(time1_hours) + ":" + Integer.toString(30) + " - " ;
			}else{
				result = Integer.toString(time1_hours) + ":" + "00" + " - " ;
			}
			
		int time2_hours = t2/2;
		int time2_minutes = t2%2;
			if (time2_minutes == 1){
				result = result + Integer.toString(time2_hours) + ":" + Integer.toString(30) ;
			} else {
				result = result + Integer.toString(time2_hours) + ":" + "00" ;
			} 
		return result;
	}
	
	/**
	 * Splits a count of seconds into days, hours and minutes, with each reduced by the larger
	 * units. For example, 93784 gives 1 day, 26 - 24 = 2 hours and 1563 - 1440 - 120 = 3 minutes,
	 * so "1d2h3m". Under an hour it writes the full word, so 1500 gives "25minutes". Seconds never
	 * appear in the text.
	 */
	public String countdown(double ttime){
		long days = Math.round(ttime)/86400;
		long hours = Math.round(ttime)/3600 - 24*days;
		long minutes = Math.round(ttime)/60 - 24*60*days - 60*hours;
		long seconds = Math.round(ttime)%60;
		String result;
		
		if (days == 0){
			if(hours == 0){
				result = Long.toString(minutes) + "minutes";
			}else{
				result = Long.toString(hours) + "h" + Long.toString(minutes) + "m";
			}
		}else{
			result = Long.toString(days) + "d" + Long.toString(hours) + "h" + Long.toString(minutes) + "m";
		}
		
		
		return result;
	}
	
	/**
	 * Picks a single unit, but the hours and minutes are totals rather than remainders. For
	 * example, 5400 gives 1 hour, which is not above 1, so the result is "90m". 7200 gives "2h",
	 * three days (259200) give "72h", and from five days (432000) it gives "5d". Anything under a
	 * minute gives "0m".
	 */
	public String countdown_short(double ttime){
		long days = Math.round(ttime)/86400;
		long hours = Math.round(ttime)/3600;
		long minutes = Math.round(ttime)/60;
		long seconds = Math.round(ttime)%60;
		String result;
		
		if (days == 0){
			if(hours == 0){
				result = Long.toString(minutes) + "m";
			}else{
				if (hours > 1){
					result = Long.toString(hours) + "h";
				}else{
					result = Long.toString(minutes) + "m";
				}
			}
		}else{
			if (days > 4){
				result = Long.toString(days) + "d";
				}else if (hours > 1){
					result = Long.toString(hours) + "h";
				}else{
					result = Long.toString(minutes) + "m";
				}
		}
		
		return result;
	}


}
