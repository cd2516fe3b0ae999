/*
 * Launch entry point with no layout. It starts TopView with SCENE_ID 0, the startup value that
 * lets TopView redirect to help, and finishes itself so back does not return here.
 */
package jp.co.normetix.gochiusa.chino;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

public class MainActivity extends Activity {
	/*
	 * 起動中のOSより呼び出される初期化処理メソッド
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		Log.d("MainActivity", "@@@@@ Start @@@@@");

        Intent intent = new Intent();
		intent.setClassName(this.getPackageName(), this.getPackageName() + ".TopView");
		intent.putExtra("SCENE_ID", 0);
		
		startActivity(intent);
		this.finish();
	}
}
