/*
 * Lets the user pick one of six snooze lengths from a table built at runtime, marking the choice
 * with a bell image. The index of the chosen row is read from and saved to the
 * KEY_EDIT_SNOOZE_TIME preference, and saving also sets KEY_EDIT_FLAG. Both save and back return
 * to AlarmConf with the incoming alarm id and SCENE_ID 3. Each row has its own listener, while the
 * activity itself handles only the save and back buttons.
 */
package jp.co.normetix.gochiusa.chino;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class SnoozeTime extends Activity implements OnClickListener{
	// 定数
	private final String TAG = "SnoozeTime";
	/**
	 * The labels step by five minutes, and a row's position is the stored index, so index 2 is the
	 * 15-minute row.
	 */
	private String[] snooze_row = { "　５ 分 钟 后",
									"１ ０ 分 钟 后",
									"１ ５ 分 钟 后",
									"２ ０ 分 钟 后",
									"２ ５ 分 钟 后",
									"３ ０ 分 钟 后" };
	
	// フィールド
	private int bell_id;				// ベルの画像ID
	private SharedPreferences mSp;
	private int snooze_index;			// スヌーズ時間
	private int alarm_id;
	private ImageView bell[];			// ベルの画像配列
	private TableRow rows;				// テーブルの列
	
	/**
	 * 起動中のOSより呼び出される初期化処理メソッド
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.snooze_time);
		Log.d(TAG, "@@@@@ SnoozeTime @@@@@");
		
		// Defaults to 1 when absent and is passed back unchanged to AlarmConf.
		alarm_id = getIntent().getIntExtra("ALARM_ID", 1);
		
		new Header(this, (ViewGroup) findViewById(R.id.Headers), R.string.title_snooze_time);
		new Footer(this, (ViewGroup) findViewById(R.id.Footers), R.string.title_snooze_time);
		
    	// サウンドの設定
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	mSp = PreferenceManager.getDefaultSharedPreferences(this);
    	// A stored value outside 0 to 5 matches no row, so every bell starts off.
    	snooze_index = mSp.getInt("KEY_EDIT_SNOOZE_TIME", 0);
    	bell = new ImageView[snooze_row.length];
    	
    	Typeface wordText = Typeface.createFromAsset(getAssets(), "fonts/A-OTF-MARUFOPRO-REGULAR.OTF");
    	
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        
        TableLayout mTable = (TableLayout) findViewById(R.id.SnoozeTable);
    	
    	// スヌーズの時間設定を表示
    	for (int i = 0; i < snooze_row.length; i++) {
    		// 設定リストの読み込みと表示
        	rows = (TableRow)layoutInflater.inflate(R.layout.snooze_table_row, null);
    		Log.d(TAG, "rows:" +rows);
    		
    		// 設定リストのベルの設定
			bell[i] = (ImageView) rows.findViewById(R.id.Bell);
    		// Bell images are resolved by drawable name at runtime rather than through R
    		// constants.
    		if (i == snooze_index) {
    			// on
    			bell_id = getResources().getIdentifier("button_on_off", "drawable", getPackageName());
    		} else {
    			// off
    			bell_id = getResources().getIdentifier("button_off_off", "drawable", getPackageName());
    		}
			bell[i].setImageResource(bell_id);

			// 設定リストのテキスト表示
			TextView word = (TextView)rows.findViewById(R.id.SnoozeTime);
			word.setText(snooze_row[i]);
			word.setTypeface(wordText);
			
			// 画面に表示
    		mTable.addView(rows);
    		
    		// 選択イベント付加
    		rows.setId(i);
    		rows.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				// Only the field changes here, and nothing is stored until save. Tapping row 2
    				// sets snooze_index to 2, turns bell[2] on and every other bell off.
    				snooze_index = v.getId();
    				for (int i = 0; i < snooze_row.length; i++) {
    					if (i == v.getId() ) {
    						// on
    		    			bell_id = getResources().getIdentifier("button_on_off", "drawable", getPackageName());
    					} else {
    						// off
    		    			bell_id = getResources().getIdentifier("button_off_off", "drawable", getPackageName());
    					}
    					bell[i].setImageResource(bell_id);
    				}
				}
			});
			
			// 設定リストの間の罫線の表示
			ImageView divider = (ImageView) layoutInflater.inflate(R.layout.snooze_row_line, null);
    		mTable.addView(divider);
    	}
    	
        // 設定ボタンの押下処理
        ImageView btn_save = (ImageView) findViewById(R.id.ButtonSave); 
        // Save and back share onClick below, which tells them apart by view id.
        btn_save.setOnClickListener(this);

        // 戻るボタンの押下処理
        ImageView btn_back = (ImageView) findViewById(R.id.ButtonBack); 
        btn_back.setOnClickListener(this);
    }
	/**
	 * イベント
	 * ・保存ボタン
	 * ・戻るボタン
	 */
	public  void onClick(View v) {
		Log.d(TAG, "onClick (View:" +v +")" );

		// The return intent is built once for both buttons; they differ only in whether the index
		// is saved first.
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), getPackageName() + ".AlarmConf");
		intent.putExtra("ALARM_ID", alarm_id);
		intent.putExtra("SCENE_ID", 3);
		
		switch (v.getId()) {
			case R.id.ButtonSave:
				// スヌーズ時間の時間を保存
				mSp.edit().putBoolean("KEY_EDIT_FLAG", true).commit();
				// There are two separate commits, and KEY_EDIT_FLAG is written before the snooze
				// index.
				mSp.edit().putInt("KEY_EDIT_SNOOZE_TIME", snooze_index).commit();
				// アラーム設定画面へ遷移
				startActivity(intent);
				finish();
				break;
				
			case R.id.ButtonBack:
				// アラーム設定画面へ遷移
				startActivity(intent);
				finish();
				break;
				
			default:
				break;
		}
	}
}
