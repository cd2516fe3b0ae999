/*
 * Lists the voice names of stage 1 as tappable table rows and marks the chosen row with a bell
 * image. The choice is held only in voice_index while the screen is open, and bellView repaints
 * every bell from it after each tap. Save writes it to the edit preferences; both buttons then
 * start AlarmConf and finish this screen.
 */
package jp.co.normetix.gochiusa.chino;

import android.app.Activity;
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

/**
 * Choice of the voice in slot VOICE_ID (1 to 3). Save writes KEY_EDIT_VOICE_INDEX_<VOICE_ID>,
 * back writes nothing; both return to AlarmConf as scene 2.
 */
public class VoiceSelect extends Activity implements OnClickListener {
	// 定数
	private final String TAG = "VoiceSelect";

	// フィールド
	private SharedPreferences mSp;
	private int alarm_id;
	private int voice_id;
	private int voice_index;			// 選択中の音声
	private ImageView bell[];			// ベルの画像配列

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.voice_select);
		Log.d(TAG, "@@@@@ VoiceSelect @@@@@");

		// Missing extras fall back to alarm 1 and voice slot 1; alarm_id is only handed back to
		// AlarmConf.
		alarm_id = getIntent().getIntExtra("ALARM_ID", 1);
		voice_id = getIntent().getIntExtra("VOICE_ID", 1);

		new Header(this, (ViewGroup) findViewById(R.id.Headers), R.string.title_voice_select);
		new Footer(this, (ViewGroup) findViewById(R.id.Footers), R.string.title_voice_select);

		// サウンドの設定
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		// A slot never edited reads 0, the no-voice entry, which the clamp below raises to 1 for
		// slot 1.
		voice_index = mSp.getInt("KEY_EDIT_VOICE_INDEX_" + voice_id, 0);
		String[] voice_row = Util.getStageWordKanji(this, 1).split("/");
		// Entry 0 means no voice. Slot 1 always has one, so it starts at entry 1 and shows a
		// stored 0 as 1, as AlarmConf and AlarmView do.
		int first = (voice_id == 1) ? 1 : 0;
		if (voice_index < first) {
			voice_index = first;
		}
		// Sized to every entry so that bell[i] belongs to entry i; rows below first are never
		// built, so those places stay null.
		bell = new ImageView[voice_row.length];

		Typeface wordText = Typeface.createFromAsset(getAssets(), "fonts/A-OTF-MARUFOPRO-REGULAR.OTF");
		LayoutInflater layoutInflater = getLayoutInflater();
		TableLayout mTable = (TableLayout) findViewById(R.id.VoiceTable);

		// 音声リストを表示
		for (int i = first; i < voice_row.length; i++) {
			TableRow row = (TableRow) layoutInflater.inflate(R.layout.snooze_table_row, mTable, false);
			bell[i] = (ImageView) row.findViewById(R.id.Bell);
			TextView word = (TextView) row.findViewById(R.id.SnoozeTime);
			word.setText(voice_row[i]);
			word.setTypeface(wordText);
			mTable.addView(row);

			// 選択イベント付加: only the choice on screen changes until Save is pressed.
			row.setId(i);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					voice_index = v.getId();
					bellView();
				}
			});
			// A separator line follows each row.
			mTable.addView(layoutInflater.inflate(R.layout.snooze_row_line, mTable, false));
		}
		// Marks the starting choice before any tap.
		bellView();

		findViewById(R.id.ButtonSave).setOnClickListener(this);
		findViewById(R.id.ButtonBack).setOnClickListener(this);
	}

	// 選択中の行にだけベルを表示
	private void bellView() {
		for (int i = 0; i < bell.length; i++) {
			// Skips the entry-0 place left empty for slot 1.
			if (bell[i] != null) {
				bell[i].setImageResource(i == voice_index ? R.drawable.button_on_off : R.drawable.button_off_off);
			}
		}
	}

	/**
	 * イベント
	 * ・保存ボタン
	 * ・戻るボタン
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), getPackageName() + ".AlarmConf");
		intent.putExtra("ALARM_ID", alarm_id);
		intent.putExtra("SCENE_ID", 2);

		if (v.getId() == R.id.ButtonSave) {
			// Two separate commits; only Save sets KEY_EDIT_FLAG, so back leaves both the flag and
			// the stored index as they were.
			mSp.edit().putBoolean("KEY_EDIT_FLAG", true).commit();
			mSp.edit().putInt("KEY_EDIT_VOICE_INDEX_" + voice_id, voice_index).commit();
		}
		startActivity(intent);
		finish();
	}
}
