/*
 * Loads one alarm's settings into this screen, lets the user flip the alarm, snooze and vibration
 * switches, opens other screens for time, voices and snooze, and changes the music volume. With
 * SCENE_ID 0 the saved values are first copied into the edit keys; any other SCENE_ID shows the
 * edit keys as they stand. Switches write to the edit keys at once, and every button that opens
 * another screen also finishes this one, so the edit keys carry the draft between screens. Saving
 * copies the draft into the saved keys, then either cancels all pending alarms or schedules
 * MyAlarmService through AlarmManager, once per selected weekday or once with no day.
 */
package jp.co.normetix.gochiusa.chino;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Screen for one alarm's settings. Edits go to the KEY_EDIT_* preferences, and only saving (the
 * save button, or yes when leaving with edits) copies them into the KEY_SAVE_* keys that
 * scheduling reads.
 */
public class AlarmConf extends Activity implements View.OnClickListener {
	
	private final String TAG = "AlarmConf";
	private SharedPreferences mSp;		
	/**
	 * alarm_id defaults to 1 and is only passed on to the next screen; scene_id 0 marks a fresh
	 * visit that reloads from the saved keys.
	 */
	private int alarm_id, scene_id;
	/**
	 * The three switch flags are the values alarmConfSave writes to the saved keys; edit_flag
	 * decides whether back asks to save first.
	 */
	private boolean alarm_flag, snooze_flag, vibration_flag, edit_flag;
	
	/**
	 * Indexed by the snooze index, so that value must stay within 0 to 5; alarmNotify turns index
	 * n into n + 1 snooze intervals.
	 */
	private String[] snooze_row = 
		{"　５分钟后", "１０分钟后", "１５分钟后", "２０分钟后", "２５分钟后", "３０分钟后"};
	/**
	 * Index 0 is Sunday, matching the day keys _00 to _06 and alarmNotify's DAY_OF_WEEK - 1.
	 */
	private String[] days_row = {"日 ", "月 ", "火 ", "水 ", "木 ", "金 ", "土 "};
	
	private AudioManager audioManager;
	
    // For Alarm
    private PendingIntent mAlarmSender;
    /**
     * Both are reassigned on every cancel and schedule, so they carry nothing from one call to the
     * next.
     */
    private AlarmManager alarmManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// No Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_conf);
        
		Log.d(TAG, "@@@@@ AlarmConf @@@@@");
		
		// Extras
		Intent intent = getIntent();
		// Missing extras give alarm 1 and scene 0, so a launch with no extras behaves as a fresh
		// visit.
		alarm_id = intent.getIntExtra("ALARM_ID", 1);
		scene_id = intent.getIntExtra("SCENE_ID", 0);		
		
		// Header
		new Header(this, (ViewGroup)findViewById(R.id.Headers),
				R.string.title_alarm_conf);
		
		// Footer
		new Footer(this, (ViewGroup)findViewById(R.id.Footers),
				R.string.title_alarm_conf);
		
		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		
		int alarm_hh = 0,alarm_mm = 0,snooze_index = 0;
		// Scene 0 starts a new draft by overwriting whatever edit keys an earlier visit left;
		// other scenes keep the draft that another screen changed.
		if(scene_id == 0) {
			alarm_hh = mSp.getInt("KEY_SAVE_ALARM_TIME_HH", 0);
			alarm_mm = mSp.getInt("KEY_SAVE_ALARM_TIME_MM", 0);
			snooze_index = mSp.getInt("KEY_SAVE_SNOOZE_TIME", 0);
			
			mSp.edit().putInt("KEY_EDIT_ALARM_TIME_HH", alarm_hh).commit();
			mSp.edit().putInt("KEY_EDIT_ALARM_TIME_MM", alarm_mm).commit();
			mSp.edit().putInt("KEY_EDIT_SNOOZE_TIME", snooze_index).commit();
		} else {
			alarm_hh = mSp.getInt("KEY_EDIT_ALARM_TIME_HH", 0);
			alarm_mm = mSp.getInt("KEY_EDIT_ALARM_TIME_MM", 0);
			snooze_index = mSp.getInt("KEY_EDIT_SNOOZE_TIME", 0);
		}
		
		String str_day = "";
		int count = 0;
		boolean dayFlag = false;
		// Builds the day label while loading; for example, with days 1 and 3 set the label is
		// days_row[1] + days_row[3].
		for(int i = 0; i < 7; i++){
			if(scene_id == 0) {
				dayFlag = mSp.getBoolean("KEY_SAVE_DAY_"
						+ String.format("%1$02d", i), false);
				mSp.edit().putBoolean("KEY_EDIT_DAY_"
						+ String.format("%1$02d", i), dayFlag).commit();
			} else {
				dayFlag = mSp.getBoolean("KEY_EDIT_DAY_"
						+ String.format("%1$02d", i), false);
			}
			if(dayFlag){
				str_day += days_row[i];
				count++;
			}
		}
		// No selected day shows the once label, which matches the single non-repeating alarm in
		// alarmNotify; all seven show the every-day label.
		if(count == 0) str_day = "１回";
		else if(count >= 7) str_day = "毎日";
		
		int voice_index_01, voice_index_02, voice_index_03;
		if(scene_id == 0) {
			voice_index_01 = mSp.getInt("KEY_SAVE_VOICE_INDEX_1", 0);
			voice_index_02 = mSp.getInt("KEY_SAVE_VOICE_INDEX_2", 0);
			voice_index_03 = mSp.getInt("KEY_SAVE_VOICE_INDEX_3", 0);
			
			mSp.edit().putInt("KEY_EDIT_VOICE_INDEX_1", voice_index_01).commit();
			mSp.edit().putInt("KEY_EDIT_VOICE_INDEX_2", voice_index_02).commit();
			mSp.edit().putInt("KEY_EDIT_VOICE_INDEX_3", voice_index_03).commit();
		} else {
			voice_index_01 = mSp.getInt("KEY_EDIT_VOICE_INDEX_1", 0);
			voice_index_02 = mSp.getInt("KEY_EDIT_VOICE_INDEX_2", 0);
			voice_index_03 = mSp.getInt("KEY_EDIT_VOICE_INDEX_3", 0);
		}
		
		// A stored first voice index of 0 is shown as entry 1 of voice_row; the stored value
		// itself is left unchanged.
		if(voice_index_01 == 0) voice_index_01 = 1;
		if(voice_index_02 == 0) voice_index_03 = 0;
		
		// Button
		ImageView btn_01 = (ImageView) findViewById(R.id.Button01);
		ImageView btn_02 = (ImageView) findViewById(R.id.Button02);
		ImageView btn_03 = (ImageView) findViewById(R.id.Button03);
		ImageView btn_04 = (ImageView) findViewById(R.id.Button04);
		ImageView btn_05 = (ImageView) findViewById(R.id.Button05);
		ImageView btn_06 = (ImageView) findViewById(R.id.Button06);
		ImageView btn_07 = (ImageView) findViewById(R.id.Button07);
		ImageView btn_08 = (ImageView) findViewById(R.id.Button08);
		ImageView btn_09 = (ImageView) findViewById(R.id.Button09);
		ImageView btn_save = (ImageView) findViewById(R.id.ButtonSave);
		ImageView btn_back = (ImageView) findViewById(R.id.ButtonBack);
		
		btn_01.setOnClickListener(this);
		btn_02.setOnClickListener(this);
		btn_03.setOnClickListener(this);
		btn_04.setOnClickListener(this);
		btn_05.setOnClickListener(this);
		btn_06.setOnClickListener(this);
		btn_07.setOnClickListener(this);
		btn_08.setOnClickListener(this);
		btn_09.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		
		// ON, OFF Button
		if(scene_id == 0) {
			alarm_flag = mSp.getBoolean("KEY_SAVE_ALARM_ONOFF", false);
			snooze_flag = mSp.getBoolean("KEY_SAVE_SNOOZE_ONOFF", false);
			vibration_flag = mSp.getBoolean("KEY_SAVE_VIBRATION_ONOFF", false);
			
			mSp.edit().putBoolean("KEY_EDIT_ALARM_ONOFF", alarm_flag).commit();
			mSp.edit().putBoolean("KEY_EDIT_SNOOZE_ONOFF", snooze_flag).commit();
			mSp.edit().putBoolean("KEY_EDIT_VIBRATION_ONOFF", vibration_flag).commit();
			// A fresh visit starts with no edits recorded, so back will not ask for confirmation
			// until something sets the flag.
			mSp.edit().putBoolean("KEY_EDIT_FLAG", false).commit();
		} else {
			alarm_flag = mSp.getBoolean("KEY_EDIT_ALARM_ONOFF", false);
			snooze_flag = mSp.getBoolean("KEY_EDIT_SNOOZE_ONOFF", false);
			vibration_flag = mSp.getBoolean("KEY_EDIT_VIBRATION_ONOFF", false);
		}
		// Draws each switch image from the flags just loaded, before any click can change them.
		alarmOnOffView();
		snoozeOnOffView();
		vibrationOnOffView();
		
        // Set Alarm Time
		TextView alarm_text_time = (TextView) findViewById(R.id.TextAlarmTime);
		alarm_text_time.setText(String.format("%1$02d", alarm_hh) + " : " + 
				String.format("%1$02d", alarm_mm));
		
		// Set Alarm Day
		TextView alarm_text_day = (TextView) findViewById(R.id.TextAlarmDay);
		alarm_text_day.setText(str_day);
		
		// Set Voice
		String voice_data = Util.getStageWordKanji(this, 1);
		// Voice names come from one slash-separated string and each voice index picks an element,
		// so an index past its length throws ArrayIndexOutOfBoundsException.
		final String[] voice_row = voice_data.split("/");

		TextView voice_text_01 = (TextView) findViewById(R.id.TextVoice01);
		voice_text_01.setText(voice_row[voice_index_01]);
		
		TextView voice_text_02 = (TextView) findViewById(R.id.TextVoice02);
		voice_text_02.setText(voice_row[voice_index_02]);
		
		TextView voice_text_03 = (TextView) findViewById(R.id.TextVoice03);
		voice_text_03.setText(voice_row[voice_index_03]);
		
		// Set Snooze
		TextView snooze_text = (TextView) findViewById(R.id.TextSnooze);
		// An out-of-range snooze index throws here in the same way.
		snooze_text.setText(snooze_row[snooze_index]);
		
		// Font
		Typeface typeface = Typeface.createFromAsset(getAssets(), 
				"fonts/A-OTF-MARUFOPRO-REGULAR.OTF");
		alarm_text_time.setTypeface(typeface);
		alarm_text_day.setTypeface(typeface);
		voice_text_01.setTypeface(typeface);
		voice_text_02.setTypeface(typeface);
		voice_text_03.setTypeface(typeface);
		snooze_text.setTypeface(typeface);
		
        // Volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		
        SeekBar volSeekBar = (SeekBar) findViewById(R.id.VolumeSeekBar);
        int volumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volSeekBar.setMax(volumeMax);
        
        int volumeNow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Progress is set before the listener is attached, so loading the current volume does not
        // write it back or show the system volume UI.
        volSeekBar.setProgress(volumeNow);
        
        //ボリューム変更時の処理
        volSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //シークバーの値が変更された時
            public void onProgressChanged(SeekBar seekBar, int progress,
            	boolean fromUser) {
            	
            	// Runs for programmatic changes as well as drags because fromUser is not checked;
            	// each step changes the music volume at once, not on save.
            	audioManager.setStreamVolume(
            			AudioManager.STREAM_MUSIC,
            			progress,
            			AudioManager.FLAG_SHOW_UI);
            }
            
            //シークバーにタッチした時
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            //シークバーから指を離した時
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        
        // Toggles set this to true. Otherwise it keeps what KEY_EDIT_FLAG holds (false on a fresh
        // visit, true after a sub-screen saved), and that decides whether back asks for confirmation.
        edit_flag = mSp.getBoolean("KEY_EDIT_FLAG", false);
        
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		
		switch(v.getId()){
		
		// AlarmTime ON/OFF
		case R.id.Button01:
			// The row and the switch image both toggle; the switch writes KEY_EDIT_ALARM_ONOFF at
			// once, while edit_flag is kept only in this field.
			edit_flag = true;
			alarmSwitch();
			alarmOnOffView();
			break;
		case R.id.ButtonAlarmOnOff:
			edit_flag = true;
			alarmSwitch();
			alarmOnOffView();
			break;
		
		// Set AlarmTime
		case R.id.Button02:
			// The next screen replaces this activity through finish(), so any state worth keeping
			// must already be in the KEY_EDIT_* keys.
			intent.setClassName(getPackageName(),
					getPackageName()+".AlarmTime");
			intent.putExtra("ALARM_ID", alarm_id);
			startActivity(intent);
			finish();
			break;
		
		// Set Voice
		case R.id.Button03:
			intent.setClassName(getPackageName(),
					getPackageName()+".VoiceSelect");
			intent.putExtra("ALARM_ID", alarm_id);
			// Buttons 03, 04 and 05 differ only in VOICE_ID 1, 2 and 3, matching the three voice
			// rows shown.
			intent.putExtra("VOICE_ID", 1);
			startActivity(intent);
			finish();
			break;
		case R.id.Button04:
			intent.setClassName(getPackageName(),
					getPackageName()+".VoiceSelect");
			intent.putExtra("ALARM_ID", alarm_id);
			intent.putExtra("VOICE_ID", 2);
			startActivity(intent);
			finish();
			break;
		case R.id.Button05:
			intent.setClassName(getPackageName(), 
					getPackageName()+".VoiceSelect");
			intent.putExtra("ALARM_ID", alarm_id);
			intent.putExtra("VOICE_ID", 3);
			startActivity(intent);
			finish();
			break;
			
		// Snooze ON/OFF
		case R.id.Button06:
			edit_flag = true;
			snoozeSwitch();
			snoozeOnOffView();
			break;
		case R.id.ButtonSnoozeOnOff:
			edit_flag = true;
			snoozeSwitch();
			snoozeOnOffView();
			break;
		
		// Set Snooze
		case R.id.Button07:
			intent.setClassName(getPackageName(), 
					getPackageName()+".SnoozeTime");
			intent.putExtra("ALARM_ID", alarm_id);
			startActivity(intent);
			finish();
			break;
			
		// Vibration ON/OFF
		case R.id.Button09:
			edit_flag = true;
			vibrationSwitch();
			vibrationOnOffView();
			break;
		case R.id.ButtonVibrationOnOff:
			edit_flag = true;
			vibrationSwitch();
			vibrationOnOffView();
			break;
		
		// SAVE
		case R.id.ButtonSave:
			// Must run before alarmNotify, which reads the KEY_SAVE_* time, days and snooze values
			// rather than the draft.
			alarmConfSave();
			
			if(alarm_flag == true) {
				alarmNotify();
			} else {
				// Switching off cancels every per-day and once-only pending intent, so no earlier
				// schedule survives.
				alarmCancel();
				Toast.makeText(
						this,
						String.format("设定内容已保存。\n闹钟状态为「OFF」。"),
						Toast.LENGTH_SHORT).show();
			}
			
			intent.setClassName(getPackageName(),
					getPackageName()+".TopView");
			startActivity(intent);
			finish();
			break;
		
		// BACK
		case R.id.ButtonBack:
			// Without edits this leaves the previously saved alarm as it is; with edits the dialog's
			// yes saves them as the save button does.
			if(edit_flag){
				showAlertDialog("保存所有设定。\n确认吗？");
			} else {
				intent.setClassName(getPackageName(),
						getPackageName()+".TopView");
				intent.putExtra("ALARM_ID", alarm_id);
				startActivity(intent);
				// Clearing the marker keeps a later visit with a nonzero scene from starting in
				// the edited state.
				mSp.edit().putBoolean("KEY_EDIT_FLAG", false).commit();
				finish();
			}
			break;
		}
	}
	
	/**
	 * Flips the field and writes the draft key at once; alarmConfSave later copies the field, not
	 * this key, into KEY_SAVE_ALARM_ONOFF.
	 */
	private void alarmSwitch(){
		if(alarm_flag){
			alarm_flag = false;
		} else {
			alarm_flag = true;
		}
		mSp.edit().putBoolean("KEY_EDIT_ALARM_ONOFF", alarm_flag).commit();
	}
	
	/**
	 * Only updates the image, so callers must flip the flag first.
	 */
	private void alarmOnOffView(){
		if(alarm_flag) {
			((ImageView) findViewById(R.id.ButtonAlarmOnOff)).setImageResource(R.drawable.button_on_off);
		} else {
			((ImageView) findViewById(R.id.ButtonAlarmOnOff)).setImageResource(R.drawable.button_off_off);
		}
	}
	
	/**
	 * Same pattern as alarmSwitch; the field also decides whether alarmNotify computes snooze
	 * minutes.
	 */
	private void snoozeSwitch(){
		if(snooze_flag){
			snooze_flag = false;
		} else {
			snooze_flag = true;
		}
		mSp.edit().putBoolean("KEY_EDIT_SNOOZE_ONOFF", snooze_flag).commit();
	}
	
	private void snoozeOnOffView(){
		if(snooze_flag) {
			((ImageView) findViewById(R.id.ButtonSnoozeOnOff)).setImageResource(R.drawable.button_on_off);
		} else {
			((ImageView) findViewById(R.id.ButtonSnoozeOnOff)).setImageResource(R.drawable.button_off_off);
		}
	}

	/**
	 * Same pattern for vibration; in this class the flag is read only by its image and by the
	 * save.
	 */
	private void vibrationSwitch(){
		if(vibration_flag){
			vibration_flag = false;
		} else {
			vibration_flag = true;
		}
		mSp.edit().putBoolean("KEY_EDIT_VIBRATION_ONOFF", vibration_flag).commit();
    }

	private void vibrationOnOffView(){
		if(vibration_flag) {
			((ImageView) findViewById(R.id.ButtonVibrationOnOff)).setImageResource(R.drawable.button_on_off);
		} else {
			((ImageView) findViewById(R.id.ButtonVibrationOnOff)).setImageResource(R.drawable.button_off_off);
		}
	}
	
	
    // Confirmation dialog shown when leaving with edited settings
    private void showAlertDialog(String msg) {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(msg);
			alert.setPositiveButton(getText(R.string.button_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d(TAG, "Data Save Dialog YES!");
							
							// Saves and schedules as the save button does, clears the edited marker
							// and returns to TopView.
							alarmConfSave();
							if(alarm_flag == true) {
								alarmNotify();
							} else {
								alarmCancel();
							}
							// Clears the marker so that a later visit with a nonzero scene does
							// not ask again.
							mSp.edit().putBoolean("KEY_EDIT_FLAG", false).commit();
							
							Intent intent = new Intent();
							intent.setClassName(getPackageName(),
									getPackageName()+".TopView");
							intent.putExtra("ALARM_ID", alarm_id);
							startActivity(intent);
							
							dialog.cancel();
							finish();
						}
					});
			// No closes only the dialog; the draft and edit_flag stay, so the user remains on this
			// screen and back asks again.
			alert.setNegativeButton(getText(R.string.button_no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d(TAG, "Data Save Dialog NO!");
							dialog.cancel();
						}
					});
			alert.show();
		} catch (Exception e) {
		}
	}
	
    /**
     * The three switches come from the fields; time, voices, snooze index and the seven days are
     * copied from the draft keys, using 0 or false where a draft key is missing.
     */
    private void alarmConfSave() {
    	mSp.edit().putBoolean("KEY_SAVE_ALARM_ONOFF", alarm_flag).commit();
    	mSp.edit().putBoolean("KEY_SAVE_SNOOZE_ONOFF", snooze_flag).commit();
    	mSp.edit().putBoolean("KEY_SAVE_VIBRATION_ONOFF", vibration_flag).commit();
    	
    	mSp.edit().putInt("KEY_SAVE_ALARM_TIME_HH",
    			mSp.getInt("KEY_EDIT_ALARM_TIME_HH", 0)).commit();
    	mSp.edit().putInt("KEY_SAVE_ALARM_TIME_MM",
    			mSp.getInt("KEY_EDIT_ALARM_TIME_MM", 0)).commit();
    	
    	mSp.edit().putInt("KEY_SAVE_VOICE_INDEX_1",
    			mSp.getInt("KEY_EDIT_VOICE_INDEX_1", 0)).commit();
    	mSp.edit().putInt("KEY_SAVE_VOICE_INDEX_2",
    			mSp.getInt("KEY_EDIT_VOICE_INDEX_2", 0)).commit();
    	mSp.edit().putInt("KEY_SAVE_VOICE_INDEX_3",
    			mSp.getInt("KEY_EDIT_VOICE_INDEX_3", 0)).commit();
    	mSp.edit().putInt("KEY_SAVE_SNOOZE_TIME",
    			mSp.getInt("KEY_EDIT_SNOOZE_TIME", 0)).commit();
    	mSp.edit().putBoolean("KEY_SAVE_DAY_00",
    			mSp.getBoolean("KEY_EDIT_DAY_00", false)).commit();
    	mSp.edit().putBoolean("KEY_SAVE_DAY_01",
    			mSp.getBoolean("KEY_EDIT_DAY_01", false)).commit();
    	mSp.edit().putBoolean("KEY_SAVE_DAY_02",
    			mSp.getBoolean("KEY_EDIT_DAY_02", false)).commit();
    	mSp.edit().putBoolean("KEY_SAVE_DAY_03",
    			mSp.getBoolean("KEY_EDIT_DAY_03", false)).commit();
    	mSp.edit().putBoolean("KEY_SAVE_DAY_04",
    			mSp.getBoolean("KEY_EDIT_DAY_04", false)).commit();
    	mSp.edit().putBoolean("KEY_SAVE_DAY_05",
    			mSp.getBoolean("KEY_EDIT_DAY_05", false)).commit();
    	mSp.edit().putBoolean("KEY_SAVE_DAY_06",
    			mSp.getBoolean("KEY_EDIT_DAY_06", false)).commit();
    }
    
    // Cancels the alarm.
    private void alarmCancel() {
    	// Tags "0" to "6" are the per-day alarms set by alarmNotify; building an equal pending
    	// intent again is enough to cancel it.
    	for(int i = 0; i < 7; i++) {
    		mAlarmSender = getPendingIntent(String.valueOf(i));
    		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    		alarmManager.cancel(mAlarmSender);
    	}
    	// Then the tag used for the no-day alarm, so whichever mode was scheduled last is cleared.
    	mAlarmSender = getPendingIntent("");
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(mAlarmSender);
    }
	
    // Schedules the alarm for each selected weekday, or once if no day is selected.
    private void alarmNotify() {
    	// Clears every earlier schedule first, so days unchecked since the last save stop firing.
    	alarmCancel();
    	
    	int count_day = 0;
    	mSp.edit().putBoolean("KEY_FLAG_SNOOZE", false).commit();
    	
    	Calendar cal;
    	Calendar now = Calendar.getInstance();
		// Calendar.SUNDAY is 1, so today runs from 0 for Sunday to 6 for Saturday, matching
		// days_row and the day keys.
		int today = now.get(Calendar.DAY_OF_WEEK) - 1;
		int alarm_hh = mSp.getInt("KEY_SAVE_ALARM_TIME_HH", 0);
		int alarm_mm = mSp.getInt("KEY_SAVE_ALARM_TIME_MM", 0);
		int snooze_mm = 0;
		
		if(snooze_flag) {
			// Index n gives n + 1 intervals; for example, index 2 gives three times
			// StaticElement.snooze_interval, and the value stays 0 when snooze is off.
			snooze_mm = (mSp.getInt("KEY_SAVE_SNOOZE_TIME", 0) + 1) * StaticElement.snooze_interval;
		}
    	
    	for(int i = 0; i < 7; i++){
    		if(mSp.getBoolean("KEY_SAVE_DAY_"
    				+ String.format("%1$02d", i), false)){
    			
    			// Each day has its own tag, so up to seven alarms can be pending at once without
    			// replacing each other.
    			mAlarmSender = getPendingIntent(String.valueOf(i));
    			
    			cal = Calendar.getInstance();
    			cal.setTimeInMillis(System.currentTimeMillis());
    			cal.set(Calendar.HOUR_OF_DAY, alarm_hh);
    			cal.set(Calendar.MINUTE, alarm_mm);
    			cal.set(Calendar.SECOND, 0);
    			cal.set(Calendar.MILLISECOND, 0);
    			
    			// Days ahead: today 3 with i 1 adds 7 - 2 = 5 days, and today 3 with i 5 adds 2;
    			// the same day moves a week on only if the time has passed, so it can still fire
    			// today.
    			if(today == i){
    				if(cal.getTimeInMillis() < System.currentTimeMillis()){
    					// 次の週
    					cal.add(Calendar.DAY_OF_YEAR, 7);
    				}
    			} else if(today > i){
    				// 次の週
    				cal.add(Calendar.DAY_OF_YEAR, 7 - (today - i));
    			} else if(today < i){
    				// 今週
    				cal.add(Calendar.DAY_OF_YEAR, i - today);
    			}
    			
    			// Schedule the alarm!
    			alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    			// Each per-day alarm is one set() call, not a repeating alarm, so it fires once at
    			// the computed time.
    			alarmManager.set(AlarmManager.RTC_WAKEUP, 
    					cal.getTimeInMillis(), mAlarmSender);
    			count_day++;
    		}
    	}
    	
    	// With no day selected, one alarm is set for the next occurrence of the time: today if it
    	// is still ahead, otherwise tomorrow.
    	if(count_day == 0){
			mAlarmSender = getPendingIntent("");
			cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.set(Calendar.HOUR_OF_DAY, alarm_hh);
			cal.set(Calendar.MINUTE, alarm_mm);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			if(cal.getTimeInMillis() < System.currentTimeMillis()){
				cal.add(Calendar.DAY_OF_YEAR, 1);
			}
			
			// Schedule the alarm!
			alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, 
					cal.getTimeInMillis(), mAlarmSender);

			Toast.makeText(
					this,
					String.format("设定内容已保存。\n闹钟状态为「ON」。"),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					this,
					String.format("设定内容已保存。\n闹钟状态为「ON」。"),
					Toast.LENGTH_SHORT).show();
		}
    }
	
    /**
     * Every tag uses the same request code, so only the intent type taken from tag keeps the
     * pending intents apart; FLAG_UPDATE_CURRENT keeps an existing match and updates its extras.
     */
    private PendingIntent getPendingIntent(String tag) {
    	Intent intent = new Intent(this, MyAlarmService.class);
    	intent.setType(tag);
    	PendingIntent pendingIntent = 
    			PendingIntent.getService(
    			this,
    			PendingIntent.FLAG_ONE_SHOT,
    			intent,
    			PendingIntent.FLAG_UPDATE_CURRENT);
    	return pendingIntent;
    }
}
