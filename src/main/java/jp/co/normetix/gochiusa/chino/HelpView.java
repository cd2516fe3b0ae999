/*
 * Shows the help screen with the shared header and footer and a close button that leads back to
 * the top screen. When opened with SCENE_ID 0, as TopView does at startup, it also shows a
 * checkbox. Its state is written to the KEY_HELP_ONOFF preference, which TopView reads to skip the
 * automatic help redirect.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

public class HelpView extends Activity {
	// 定数
	private final String TAG = "HelpView";
	
	// フィールド
	private SharedPreferences mSp;
	private boolean checkbox_flag = false;	// ONOFFフラグ
	
	/*
	 * コンストラクタ
	 */
	public HelpView() {
	}

	/*
	 * 起動中のOSより呼び出される初期化処理メソッド
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
    	setContentView(R.layout.help_view);
		Log.d(TAG, "@@@@@ Start @@@@@");
		
		// 画面切り替わり時の値を取得
        Intent intent = getIntent();
        // A missing extra defaults to 9, and only 0 enables the checkbox.
        int scene_id = intent.getIntExtra("SCENE_ID", 9);
    	Log.d(TAG, "scene_id:" +scene_id);

    	/* 起動時の表示ではチェックボックスを設定する */
        if (scene_id == 0) {
    		ImageView checkbox = (ImageView) this.findViewById(R.id.Checkbox);
    		
			// checkbox_flag is false in every new instance, so the box always starts unchecked
			// here whatever the saved preference holds.
			if (checkbox_flag == true) {
	    		checkbox.setImageResource(R.drawable.button_check_on);
			} else {
	    		checkbox.setImageResource(R.drawable.button_check_off);
			}
			
			checkbox.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// 画像入れ替え
					if (checkbox_flag == true) {
						// false
						checkbox_flag = false;
						((ImageView) findViewById(R.id.Checkbox)).setImageResource(R.drawable.button_check_off);
					} else {
						// true
						checkbox_flag = true;
						((ImageView) findViewById(R.id.Checkbox)).setImageResource(R.drawable.button_check_on);
					}
					// mSp is assigned later in onCreate, but clicks arrive only after onCreate
					// returns, so it is set by then.
					mSp.edit().putBoolean("KEY_HELP_ONOFF", checkbox_flag).commit();
				}
			});
        }

		// ヘッダの表示
		new Header(this, (ViewGroup) findViewById(R.id.Headers), R.string.title_help_view);
		
		// フッタの表示
		new Footer(this, (ViewGroup) findViewById(R.id.Footers), R.string.title_help_view);
		
    	// サウンドの設定
    	this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
		mSp = PreferenceManager.getDefaultSharedPreferences(this);

    	// 閉じるボタンの押下処理
		ImageView btn_Close = (ImageView) this.findViewById(R.id.ButtonClose); 
		btn_Close.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
		    	Intent intent = new Intent();
				intent.setClassName(getPackageName(), getPackageName() + ".TopView");
				// SCENE_ID 9 is not 0, so TopView does not schedule another jump back to help.
				intent.putExtra("SCENE_ID", 9);

				startActivity(intent);
				finish();
			}
		});

	}
}
