/*
 * Runs the alarm screen when an alarm fires: it turns the screen on over the lock screen, plays up
 * to three stored voice clips in turn with optional vibration, and offers a snooze. onCreate reads
 * the KEY_SAVE_* settings, sets 10 plays per configured voice and, if snooze is enabled,
 * immediately schedules a snooze alarm through alarmNotify. onStart starts the first clip, and
 * onCompletion chains the next clip until the play count reaches zero. The first Stop press
 * silences the clip and, with snooze on, cancels the scheduled alarm and asks whether to
 * reschedule it; later presses open AlarmConf. The KEY_VOICE_PLAY and KEY_FLAG_SNOOZE flags are
 * written for other screens to read.
 */
package jp.co.normetix.gochiusa.chino;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Random;

public class AlarmView extends Activity implements MediaPlayer.OnCompletionListener {

	private final String TAG = "AlarmActivity";
	private SharedPreferences mSp;
    private AlarmManager alarmManager;
    /**
     * Set by alarmNotify; the Stop handler uses it to cancel the pending snooze.
     */
    private PendingIntent mAlarmSender;
	private boolean flag_stop;
	private MediaPlayer mVoice = null;
	private int voice_id_01;
	private int voice_id_02;
	private int voice_id_03;
	/**
	 * Number of configured voices (1 to 3), used by onCompletion to choose the rotation.
	 */
	private int voiceCount = 1;
	/**
	 * Total plays remaining, 10 per configured voice: with voices 1 and 2 set it becomes 20 and
	 * voiceCount becomes 2.
	 */
	private int maxPlayCount = 10;
	private boolean vibration_onoff;
	private boolean snooze_onoff;
	private int snooze_time;
	private int count_day;
	private PendingIntent mAlarmCanceler;

	/* ------------------------------------
	 * onCreate() :::ファイルが読込まれた時点の処理
	 * ------------------------------------ */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルを非表示
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// レイアウトファイルの読込
		setContentView(R.layout.alarm_view);
		Log.d(TAG, "@@@@@ AlarmView :START @@@@@");

		// 画面ロック解除・画面ON状態の維持
        getWindow().addFlags(
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // ボタン音・音量設定
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// 共通ヘッダーのセット
		new Header(this,(ViewGroup)findViewById(R.id.Headers),R.string.title_alarm_view);
		// 共通フッターのセット
		new Footer(this,(ViewGroup)findViewById(R.id.Footers),R.string.title_alarm_view);

		// プリファレンスの生成
		this.mSp = PreferenceManager.getDefaultSharedPreferences(this);
		// 保存されている音声ファイルのIDを取得
		this.voice_id_01 = mSp.getInt("KEY_SAVE_VOICE_INDEX_1", 0);
		this.voice_id_02 = mSp.getInt("KEY_SAVE_VOICE_INDEX_2", 0);
		this.voice_id_03 = mSp.getInt("KEY_SAVE_VOICE_INDEX_3", 0);
		// A stored index of 0 means no voice was chosen, so the first voice falls back to index 1.
		if ( this.voice_id_01 == 0 ){
		    this.voice_id_01 = 1;
		}
		// アラーム音声の鳴動回数（音声が増えた場合）
		if ( this.voice_id_02 > 0 ) {
		    this.maxPlayCount += 10;
		    this.voiceCount += 1;
            if ( this.voice_id_03 > 0 ) {
                this.maxPlayCount += 10;
                this.voiceCount += 1;
            }
		}

		// スヌーズ機能のONOFF
		this.snooze_onoff = mSp.getBoolean("KEY_SAVE_SNOOZE_ONOFF", false);
		// スヌーズボタン設定
		if ( this.snooze_onoff ) {
	        this.snooze_time = mSp.getInt("KEY_SAVE_SNOOZE_TIME", 0);
            // The stored snooze setting is a zero-based index, so index 0 gives 1 ×
            // StaticElement.snooze_interval minutes, index 1 gives twice that, and so on.
            this.snooze_time = (this.snooze_time + 1) * StaticElement.snooze_interval;
	        // The snooze is scheduled now so the alarm repeats even if Stop is never pressed; the
	        // Stop handler cancels it.
	        alarmNotify(this.snooze_time);
	        this.mSp.edit().putBoolean("KEY_FLAG_SNOOZE", true).commit();
	    } else {
	        this.mSp.edit().putBoolean("KEY_FLAG_SNOOZE", false).commit();
	    }

		// バイブ設定の取得
		this.vibration_onoff = mSp.getBoolean("KEY_SAVE_VIBRATION_ONOFF", false);

		// 対象曜日数の取得
        String DayKey = "";
        // Counts how many of KEY_SAVE_DAY_00 to KEY_SAVE_DAY_06 are enabled.
        this.count_day = 0;
        for (int n = 0; n < 7; n++) {
            DayKey = "KEY_SAVE_DAY_" + String.format("%1$02d", n);
            if (mSp.getBoolean(DayKey, false)) {
                this.count_day += 1;
            }
        }
        Log.d(TAG, "count_day:" + this.count_day);
        // 一つもないならアラーム情報をoffにしておく
        if ( this.count_day == 0 ) {
            this.mSp.edit().putBoolean("KEY_EDIT_ALARM_ONOFF", false).commit();
            this.mSp.edit().putBoolean("KEY_SAVE_ALARM_ONOFF", false).commit();
        }

		// 停止フラグ初期化
		this.flag_stop = false;
		// 背景画像をランダムに変える
	    Random random = new Random();
	    // nextInt(31) returns 0 to 30, so n is 1 to 31 and selects drawables alarm_image_01 to
	    // alarm_image_31.
	    int n = random.nextInt(31)+1; //1から31まで
	    Log.d(TAG, "n:"+n);
	    int id = getResources().getIdentifier("ImageArea","id",getPackageName());
		ImageView alarm_image = (ImageView)findViewById( id );
		int imageid = getResources().getIdentifier("alarm_image_"+String.format("%1$02d",n),"drawable",getPackageName());
        alarm_image.setImageResource( imageid );

        // ボタンイベント生成
        ImageView btn_stop = (ImageView)findViewById( R.id.ButtonStop);
		btn_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 音声停止
				if (mVoice != null){
					mVoice.stop();
				}
				// 音声停止フラグ
				mSp.edit().putBoolean("KEY_VOICE_PLAY", false).commit();

				if ( !flag_stop ){
					// 初回ボタン押下時>アラーム停止（設定画面へ移行）
					if ( v.getId() > 0) {
					    ImageView btn_main = (ImageView)findViewById( R.id.ButtonStop );
					    btn_main.setImageResource( R.drawable.button_setup2 );

                        // スヌーズ確認ダイアログ表示
            			if ( snooze_onoff ){
            			    Log.d(TAG, "showAlertDialog()");
            			    // alarmManager is non-null here because snooze_onoff being true means
            			    // alarmNotify already ran in onCreate and assigned it. The request
            			    // code of -1 differs from the one getPendingIntent uses, and both
            			    // intents are cancelled.
            			    mAlarmCanceler = cancelPendingIntent();
            			    alarmManager.cancel( mAlarmSender );
            			    alarmManager.cancel( mAlarmCanceler );
            				showAlertDialog( "多长时间后再响？（"+snooze_time+"分钟后)", snooze_time );
            			}


					}
					flag_stop = true;
				}else {
					// 毎回ボタン>アラーム停止（設定画面へ移行）
					Intent intent = new Intent();
					intent.setClassName( getPackageName() ,getPackageName() +".AlarmConf");
					// Unlike AlarmTime, this returns to AlarmConf with a fixed alarm id of 1 and
					// SCENE_ID 0.
					intent.putExtra("ALARM_ID", 1);
					intent.putExtra("SCENE_ID", 0);
					startActivity(intent);
				}
			}
		});


	}

	/* ------------------------------------
	* スヌーズ ダイアログ表示・イベント処理
	* ------------------------------------ */
	private void showAlertDialog( String msg, final int snooze_time ) {
		// If building or showing the dialog throws, the exception is caught and no dialog appears,
		// so the snooze stays cancelled.
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(msg);
			// YESの時
			DialogInterface.OnClickListener onClickListenerYes = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "Snooze button YES!");
					// YES schedules a new snooze snooze_time minutes from now and sets
					// KEY_FLAG_SNOOZE; NO leaves the snooze cancelled and clears the flag.
					alarmNotify( snooze_time );
					dialog.cancel();
					mSp.edit().putBoolean("KEY_FLAG_SNOOZE", true).commit();
				}
			};
			alert.setPositiveButton(getText(R.string.button_yes), onClickListenerYes);
			// NOの時
			DialogInterface.OnClickListener onClickListenerNo = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "Snooze button NO!");
					dialog.cancel();
					mSp.edit().putBoolean("KEY_FLAG_SNOOZE", false).commit();
				}
			};
			alert.setNegativeButton(getText(R.string.button_no), onClickListenerNo);
			// ダイアログを表示
			alert.show();
		} catch (Exception e) {}

	}
	/* ----------------------------------------
	 * alarmNotify() : alarm を設定・実行します
	 * ---------------------------------------- */
	private void alarmNotify( int snooze_time ) {
		Log.d(TAG, "AlarmView alarmNotify() START");

	    // Alarm登録
		mAlarmSender = getPendingIntent("");
		// 現在時刻を取得
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis()); // 現在の時刻をセットする

		int alarm_hh = cal.get(Calendar.HOUR_OF_DAY);
		int alarm_mm = cal.get(Calendar.MINUTE);
		// Example: at 23:55 with a 10-minute snooze, the minutes become 65, so the hour becomes 24
		// and the minutes 5; the next check then sets the hour to 0 and moves the date forward one
		// day, giving 00:05 tomorrow.
		alarm_mm = alarm_mm + snooze_time;
		if ( alarm_mm >=60 ){
		    alarm_hh = alarm_hh + 1;
            alarm_mm = alarm_mm % 60;
		}
		if ( alarm_hh == 24 ){
		    alarm_hh = 0;
		    cal.add(Calendar.DAY_OF_YEAR, 1);
		}
		// Only the hour and minute are replaced; seconds and milliseconds keep the current time's
		// values.
		cal.set(Calendar.HOUR_OF_DAY, alarm_hh);
		cal.set(Calendar.MINUTE, alarm_mm);

		alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		//アラームを登録する
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), mAlarmSender);
		Log.v(TAG, cal.getTimeInMillis()+"ms");
		Log.v(TAG,"闹钟设定完毕 赖床");
	}

	/* ---------------------
	 * PendingIntent() Get&Cansel
	 * --------------------- */
	private PendingIntent getPendingIntent( String tag) {
		Log.v( TAG, "tag:"+tag);
		Intent intent = new Intent(this, MyAlarmService.class);
		intent.setType(tag);
		// FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras
		// instead of creating a new one.
		PendingIntent pendingIntent = PendingIntent.getService(this, PendingIntent.FLAG_ONE_SHOT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}
    private PendingIntent cancelPendingIntent() {
        Intent intent = new Intent(this, MyAlarmService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

	/* ------------------------------------
	 * onStart() :::画面表示時の処理
	 * ------------------------------------ */
	@Override
	public void onStart() {
		// KEY_VOICE_PLAY defaults to true, and both the Stop button and onDestroy set it to false,
		// so a later onStart after a stop does not replay the voice.
		super.onStart();

		// 音声の再生
		if (mSp.getBoolean("KEY_VOICE_PLAY", true)){
			// 多重起動が発生するため（スクリーンがONになった時に発動する）
			if ( mVoice == null ) {
    			// 音声ファイルを取得
    			mVoice = Util.getStageVoice(getApplicationContext(), this.voice_id_01);
    			// 再生終了時のListener設定
    			mVoice.setOnCompletionListener(this);
    			// 音声再生
    			mVoice.start();
			}
		}
	}

	/* ------------------------------------
	 * onCompletion() :::アラーム音の再生
	 * ------------------------------------ */
	@Override
	public void onCompletion( MediaPlayer mp ) {
	    // ほどよい間をとる
	    try {Thread.sleep(1000);} catch (InterruptedException e) {System.out.println(e);}
	    // アラーム再生回数カウント
	    this.maxPlayCount--;
	    // 音声切り替え
		if ( this.maxPlayCount > 0) {
            // The finished player is released before it is replaced. Example with three voices:
            // onStart plays voice 1 and the count starts at 30; 29 % 3 = 2 then plays voice 2, 28
            // gives voice 3 and 27 gives voice 1 again. With two voices, odd counts play voice 2
            // and even counts play voice 1.
            mVoice.release();
            if ( this.voiceCount == 3 ) {
                if ( this.maxPlayCount % 3 == 0 ){
                    mVoice = Util.getStageVoice(getApplicationContext(), this.voice_id_01);
                }else if ( this.maxPlayCount % 3 == 2){
                    mVoice = Util.getStageVoice(getApplicationContext(), this.voice_id_02);
                }else if ( this.maxPlayCount % 3 == 1){
                    mVoice = Util.getStageVoice(getApplicationContext(), this.voice_id_03);
                }
            }else if ( this.voiceCount == 2 ) {
                if ( this.maxPlayCount % 2 == 0 ){
                    mVoice = Util.getStageVoice(getApplicationContext(), this.voice_id_01);
                }else {
                    mVoice = Util.getStageVoice(getApplicationContext(), this.voice_id_02);
                }
            }else {
                mVoice = Util.getStageVoice(getApplicationContext(), this.voice_id_01);
            }
            if ( mVoice != null ) {
                mVoice.setOnCompletionListener(this);
                mVoice.start();
			}
			// 振動
			if (this.vibration_onoff) {
			    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			    // Vibrates for 500 ms each time another clip starts, only while plays remain and
			    // vibration is enabled.
			    vibrator.vibrate(500);
			}
        }
	}

	/* ------------------------------------
	 * onDestroy() :::画面終了時の処理
	 * ------------------------------------ */
	@Override
	public void onDestroy() {
	    // Releases the player, then clears KEY_VOICE_PLAY so that a new instance of this screen
	    // would not start playing.
	    super.onDestroy();

	    // 音声停止
	    stopAndRelease();

	    // 音声停止フラグ
	    mSp.edit().putBoolean("KEY_VOICE_PLAY", false).commit();
	}
	private void stopAndRelease() {
		if (mVoice != null) {
			mVoice.stop();
			mVoice.release();
		}
	}


	/* ------------------------------------
	 * onResume() :::画面表示の回復時の処理
	 * ------------------------------------ */
	@Override
	protected void onResume() {
		super.onResume();

	}

	/* ------------------------------------
	 * dispatchKeyEvent
	 * システムボタンの取得
	 * ------------------------------------ */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back finishes the screen on key-down, and the event is still passed to the default
		// dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// 戻るボタンで画面を閉じる
				finish();
				break;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}


}
