/*
 * Lets the user edit one alarm's time and its seven weekday toggles, then returns to AlarmConf.
 * onCreate loads draft values from the default SharedPreferences (KEY_EDIT_ALARM_TIME_HH/MM and
 * KEY_EDIT_DAY_00 to KEY_EDIT_DAY_06) into the TimePicker and the day_flag array. Each weekday tap
 * flips one flag and redraws that button's image. Save writes the picker and flags back to the
 * same KEY_EDIT_* keys and sets KEY_EDIT_FLAG. Both Save and Back then start AlarmConf with the
 * alarm id and SCENE_ID 1 and finish this screen.
 */
package jp.co.normetix.gochiusa.chino;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TimePicker;

public class AlarmTime extends Activity implements View.OnClickListener {

	private final String TAG = "AlarmConf";
	/**
	 * Passed back unchanged to AlarmConf by both Save and Back, so the caller returns to the alarm
	 * it opened.
	 */
	private int alarm_id;
	/**
	 * Index n matches a two-digit suffix in three names: n=3 pairs with preference
	 * KEY_EDIT_DAY_03, view ButtonDay03 and drawables button_day_03_on/off.
	 */
	private boolean[] day_flag = new boolean[7];
	private SharedPreferences mSp;

	/* ------------------------------------
	 * onCreate() :::ファイルが読込まれた時点の処理
	 * ------------------------------------ */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルを非表示
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// レイアウトファイルの読込
		setContentView(R.layout.alarm_time);
		Log.d(TAG, "@@@@@ AlarmTime @@@@@");

		// Intent 取得
		Intent intent = this.getIntent();
		// When the caller sends no ALARM_ID extra, alarm id 1 is used.
		this.alarm_id = intent.getIntExtra("ALARM_ID", 1);

		// 共通ヘッダーのセット
		new Header(this,(ViewGroup)findViewById(R.id.Headers),R.string.title_alarm_time);
		// 共通フッターのセット
		new Footer(this,(ViewGroup)findViewById(R.id.Footers),R.string.title_alarm_time);

		// ボタンの音量調整を期待通りにするため
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// プリファレンスの生成
		this.mSp = PreferenceManager.getDefaultSharedPreferences(this);

		// DayofWeek の on/offを設定
		int alarm_time_hh = this.mSp.getInt("KEY_EDIT_ALARM_TIME_HH", 0);
		int alarm_time_mm = this.mSp.getInt("KEY_EDIT_ALARM_TIME_MM", 0);
		Log.d(TAG, "alarm_time_hh("+alarm_time_hh+")");
		Log.d(TAG, "alarm_time_mm("+alarm_time_mm+")");
		// The picker shows the stored draft time; if neither key has been written yet it shows
		// 00:00.
		TimePicker timePicker = (TimePicker) findViewById(R.id.time_picker);
		timePicker.setCurrentHour(alarm_time_hh);
		timePicker.setCurrentMinute(alarm_time_mm);
		String DayKey;
	    for (int n = 0; n < 7; n++) {
	        // "%1$02d" zero-pads to two digits, so n=5 gives KEY_EDIT_DAY_05; saveData builds keys
	        // the same way, and the two must stay in step.
	        DayKey = "KEY_EDIT_DAY_" + String.format("%1$02d",n);
	        this.day_flag[n] = this.mSp.getBoolean(DayKey, false);
            // Besides drawing the image, dayOnOffView registers this activity as the click
            // listener of each day button, so day taps only reach onClick after this loop has run.
            dayOnOffView( n );
	    }

	    // Save Button のイベント登録
	    ImageView btn_save = (ImageView)findViewById( R.id.ButtonSave);
	    btn_save.setOnClickListener(this);

	    // Back Button のイベント登録
	    ImageView btn_back = (ImageView)findViewById( R.id.ButtonBack);
	    btn_back.setOnClickListener(this);

	}
	/* ------------------------------------
	 * onClick() :::Viewがクリックされた時の処理
	 * ------------------------------------ */
	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick (View:"+v+")");

		Intent intentType = null;
		// ボタンのIDを取得
		switch (v.getId()) {

			// 1：保存して戻る
			case R.id.ButtonSave:
				// 設定値を保存
				saveData();

				// Save and Back build the same intent; the only difference is that Save calls
				// saveData first.
				intentType = new Intent();
				intentType.setClassName(getPackageName() ,getPackageName()+".AlarmConf");
				intentType.putExtra("ALARM_ID", this.alarm_id);
				intentType.putExtra("SCENE_ID", 1);
				this.startActivity(intentType);

				// Finishing here removes this screen from the back stack, so going back from
				// AlarmConf does not return to it.
				finish();
				break;

			// 2：更新なしで戻る
			case R.id.ButtonBack:
				intentType = new Intent();
				intentType.setClassName(getPackageName() ,getPackageName()+".AlarmConf");
				intentType.putExtra("ALARM_ID", this.alarm_id);
				intentType.putExtra("SCENE_ID", 1);
				this.startActivity(intentType);

				finish();
				break;

			// DayofWeek
            case R.id.ButtonDay00:
                Log.d(TAG, "R.id.ButtonDay00");
                // The flag is toggled before the redraw so the image shows the new state.
                daySwitch(0);
                dayOnOffView( 0 );
                break;
            case R.id.ButtonDay01:
                Log.d(TAG, "R.id.ButtonDay01");
                daySwitch(1);
                dayOnOffView( 1 );
                break;
            case R.id.ButtonDay02:
                Log.d(TAG, "R.id.ButtonDay02");
                daySwitch(2);
                dayOnOffView( 2 );
                break;
            case R.id.ButtonDay03:
                Log.d(TAG, "R.id.ButtonDay03");
                daySwitch(3);
                dayOnOffView( 3 );
                break;
            case R.id.ButtonDay04:
                Log.d(TAG, "R.id.ButtonDay04");
                daySwitch(4);
                dayOnOffView( 4 );
                break;
            case R.id.ButtonDay05:
                Log.d(TAG, "R.id.ButtonDay05");
                daySwitch(5);
                dayOnOffView( 5 );
                break;
            case R.id.ButtonDay06:
                Log.d(TAG, "R.id.ButtonDay06");
                daySwitch(6);
                dayOnOffView( 6 );
                break;

		}
	}
	/* ------------------------------------
	 * daySwitch() :::On/Offボタンの切り替え
	 * ------------------------------------ */
	private void daySwitch( int i ) {
	    // Inverts the flag for weekday i (0 to 6); it has the same effect as day_flag[i] =
	    // !day_flag[i].
	    if (this.day_flag[i]) {
	        this.day_flag[i] = false;
	    }else {
	        this.day_flag[i] = true;
	    }
	}
    /* ------------------------------------
	 * dayOnOffView() :::ボタンの表示切り替え
	 * ------------------------------------ */
	private void dayOnOffView(int i) {
	    Log.d(TAG, "dayOnOffView():"+i);
		// 対象ボタン取得・設定
	    int imageid = 0;
		// The button is found by its resource name at run time, e.g. i=6 looks up "ButtonDay06",
		// so layout ids must follow this naming.
		int id = getResources().getIdentifier("ButtonDay"+String.format("%1$02d",i),"id",getPackageName());
		ImageView button = (ImageView)findViewById( id );

		// 画像設定
        if (this.day_flag[i]) {
        	// ON
        	imageid = getResources().getIdentifier("button_day_"+String.format("%1$02d",i)+"_on","drawable",getPackageName());
        } else {
        	// OFF
        	imageid = getResources().getIdentifier("button_day_"+String.format("%1$02d",i)+"_off","drawable",getPackageName());
        }
        // ボタンの画像を設定
        button.setImageResource(imageid);

        // イベント登録
        button.setOnClickListener(this);
	}

	/* ------------------------------------
	 * saveData() :::選択したアラーム設定を保存
	 * ------------------------------------ */
	public void saveData(){
		// Writes KEY_EDIT_FLAG first, then each weekday flag, then hour and minute, each with its
		// own synchronous commit. It only updates the draft KEY_EDIT_* keys, which are the same
		// keys onCreate reads.
		Log.d(TAG, "saveAlarmData");

		// プリファレンスの書き込み準備
        this.mSp.edit().putBoolean("KEY_EDIT_FLAG", true).commit(); //編集フラグ

		// 選択画面の時間
		TimePicker timePicker = (TimePicker) findViewById(R.id.time_picker);
		// The hour is in 24-hour form (0 to 23), which matches what onCreate passes to
		// setCurrentHour.
		int hour = timePicker.getCurrentHour();
        int min = timePicker.getCurrentMinute();
        // 選択画面の曜日
        String DayKey="";
	    for (int n = 0; n < 7; n++) {
	        DayKey = "KEY_EDIT_DAY_" + String.format("%1$02d", n);
	        this.mSp.edit().putBoolean(DayKey, this.day_flag[n]).commit();
	    }

		// 設定された時間を書きこみ
        this.mSp = PreferenceManager.getDefaultSharedPreferences(this);
        this.mSp.edit().putInt("KEY_EDIT_ALARM_TIME_HH", hour).commit();
        this.mSp.edit().putInt("KEY_EDIT_ALARM_TIME_MM", min).commit();
	}
}
