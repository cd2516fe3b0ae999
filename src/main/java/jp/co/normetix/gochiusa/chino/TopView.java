/*
 * Home screen. It may hand off to help shortly after startup, then shows one of three alarm states
 * from shared preferences. It plays a blinking character animation and a random voice clip when
 * the character is tapped. Snooze in use takes priority over a saved alarm, which takes priority
 * over the empty prompt. The Timer and MediaPlayer are the resources it holds, and onDestroy
 * releases both.
 */
package jp.co.normetix.gochiusa.chino;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TopView extends Activity implements OnClickListener {
	// 定数
	private final String TAG = "MainActivity";
	private String[] days_row = { "Sun ",
								  "Mon ",
	 							  "Tue ",
								  "Wed ",
								  "Thu ",
								  "Fri ",
								  "Sat "
								};

	// フィールド
	private SharedPreferences mSp;
	private MediaPlayer mVoice = new MediaPlayer();			// サウンド制御用
	private Timer timer;
	
	/**
	 * 起動中のOSより呼び出される初期化処理メソッド
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.top_view);
		
		Log.d(TAG, "@@@@@ Start @@@@@");
		
		// 画面切り替わり時の値を取得
        Intent intent = getIntent();
        // A missing extra defaults to 1; only 0, sent by MainActivity at launch, can trigger the
        // help redirect.
        int scene_id = intent.getIntExtra("SCENE_ID", 1);
    	Log.d(TAG, "scene_id:" +scene_id);

		// ヘッダの表示
		new Header(this, (ViewGroup) findViewById(R.id.Headers), R.string.title_top_view);
		
		// フッタの表示
		new Footer(this, (ViewGroup) findViewById(R.id.Footers), R.string.title_top_view);
		
    	// サウンドの設定
    	this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	// プリファレンス読み込み
    	mSp = PreferenceManager.getDefaultSharedPreferences(this);

    	// ヘルプ画面の表示
    	if (scene_id == 0) {
        	// KEY_HELP_ONOFF is set by the checkbox on the help screen, and when it is true the
        	// redirect is skipped.
        	boolean flg = mSp.getBoolean("KEY_HELP_ONOFF", false);
        	Log.d(TAG, "@@@@@ KEY_HELP_ONOFF:" + flg);

        	if (flg == false) {
        		// false なら表示処理 = ヘルプを表示しないようにチェックを入れてないなら
        		// 1秒後にヘルプ画面に遷移
    			timer = new Timer(false);
    			// Runs once on the timer's own thread about 1000 ms later. This TopView is then
    			// finished and replaced by help, unless it was destroyed first (onDestroy cancels).
    			timer.schedule( new TimerTask() {
    				@Override
    				public void run() {
    					Intent intent = new Intent();
    					intent.setClassName(TopView.this.getPackageName(), TopView.this.getPackageName() + ".HelpView");
    					intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
    					// SCENE_ID 0 makes HelpView show its checkbox.
    					intent.putExtra("SCENE_ID", 0);
    					
    					startActivity(intent);
    					finish();
    				}
    			}, 1000 );
        	}
    	}

		// アラーム表示
		
    	// スヌーズを利用している場合
    	if (mSp.getBoolean("KEY_FLAG_SNOOZE", false) == true &&
			mSp.getBoolean("KEY_SAVE_SNOOZE_ONOFF", false) == true){

        	TextView text_alarm_time = (TextView) findViewById(R.id.TextAlarmTime);

    		text_alarm_time.setText("     ");
    		
    		TextView text_alarm_message = (TextView) findViewById(R.id.TextMessage);
    		text_alarm_message.setText("   赖床中");
    		text_alarm_message.setTextSize(24);
    		
    	} else if (mSp.getBoolean("KEY_SAVE_ALARM_ONOFF", false) == true){
    		// スヌーズのフラグがfalse もしくは スヌーズのONOFFがfalseなら
			// アラーム設定を利用していれば
            int alarm_hh = mSp.getInt("KEY_SAVE_ALARM_TIME_HH", 0);
            int alarm_mm = mSp.getInt("KEY_SAVE_ALARM_TIME_MM", 0);
			int i, count = 0;
			String str_day = "";
			ImageView bell;
			int bell_id;

			// アラームをかけた曜日別のカウント処理
			for (i = 0; i < 7; i++) {
				// Day keys run from KEY_SAVE_DAY_00 to KEY_SAVE_DAY_06 and are indexed like
				// days_row, starting from Sun. With Mon and Wed set, str_day becomes "Mon Wed "
				// and count becomes 2.
				if (mSp.getBoolean("KEY_SAVE_DAY_" +String.format("%1$02d", i), false) == true) {
					str_day += days_row[i];
					count++;
				}
			}

			
			// アラームのベル表示
			bell = (ImageView) findViewById(R.id.Bell);
			bell_id = getResources().getIdentifier("bell", "drawable", getPackageName());
			bell.setImageResource(bell_id);
			
			
			// 通常アラーム利用中時に表示
			TextView text_alarm_time = (TextView) findViewById(R.id.TextAlarmTime);
			// Hour and minute are zero-padded to two digits, so 7 and 5 show as "07 : 05".
			text_alarm_time.setText(String.format("%1$02d", alarm_hh) + " : " +
									String.format("%1$02d", alarm_mm));
			
			TextView text_alarm_day = (TextView) findViewById(R.id.TextAlarmDay);
			// Counts 3 to 6 match no branch, so the joined day names keep the view's existing text
			// size.
			if (count == 0) {
				// Once
				str_day = "Once";
				text_alarm_day.setTextSize(28);
			} else if (count == 1) {
				// 一つ
				text_alarm_day.setTextSize(28);
			} else if (count == 2) {
				// 二つ
				text_alarm_day.setTextSize(24);
			} else if (count >= 7) {
				// ７つ
				str_day = "Every day";
				text_alarm_day.setTextSize(28);
			}
			text_alarm_day.setText(str_day);
			
			// 未表示 
			TextView text_alarm_message = (TextView) findViewById(R.id.TextMessage);
			text_alarm_message.setVisibility(View.GONE);
    	} else {
    		// アラームが設定されていない場合
    		// ベルを非表示
        	ImageView bell = (ImageView) findViewById(R.id.Bell);
        	bell.setImageDrawable(null);
        	
        	// 設定を行うように促すメッセージを表示
    		TextView text_alarm_message = (TextView) findViewById(R.id.TextMessage);
    		text_alarm_message.setText("请对闹钟\n进行设定...");
    	}
	}
	
	/**
	 * wink イベント
	 */
	public void onWindowFocusChanged (boolean hasFocus) {
		// This runs on both gaining and losing focus, so each change picks a new blink animation
		// and restarts it, and the click listener is re-attached each time.
		super.onWindowFocusChanged(hasFocus);
		Log.d(TAG, "onWindowFocusChanged");
		
		// ランダムの作成
		int RandomNum = new Random().nextInt(3);	// 0-2
		ImageView imgView = (ImageView)findViewById(R.id.Chara);
		imgView.setOnClickListener(this);
		
		if (RandomNum == 0) {
			imgView.setBackgroundResource(R.anim.flame_chino_blink1);
		} else if (RandomNum == 1) {
			imgView.setBackgroundResource(R.anim.flame_chino_blink2);
		} else {
			imgView.setBackgroundResource(R.anim.flame_chino_blink3);
		}
		
		// The background was just set from an animation resource, so it is an AnimationDrawable
		// here.
		AnimationDrawable animDraw = (AnimationDrawable)imgView.getBackground();
		animDraw.start();
	}
	
	/**
	 * イベント
	 * ・キャラクタの無効領域以外をタッチ
	 */
	public  void onClick(View v) {
		switch (v.getId()) {
			case R.id.Chara:
				// nextInt(71) gives 0 to 70, shifted to 1 to 71 for the voice number.
				int randNum = new Random().nextInt(71) + 1;		// 1-71
				if (mVoice != null) {
					// The previous player, including the unused one created with the field, is
					// released before being replaced, so only one player exists at a time.
					mVoice.release();
				}
				mVoice = Util.getStageVoice(getApplicationContext(), randNum);
				// A null result is tolerated: it is not started, and both the next tap and
				// onDestroy skip releasing it.
				if (mVoice != null) {
					mVoice.start();
				}
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// timer exists only when the help redirect was scheduled, and cancelling it stops a
		// pending jump after this activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		if (mVoice != null) {
			mVoice.release();
		}
	}

}
