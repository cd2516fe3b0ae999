package jp.co.normetix.gochiusa.chino;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The voices and their names. Voice n is the raw resource voice_nn; the names of stage s are the
 * string stage_word_kanji_s, separated by "/", where entry 0 means no voice and entry n names
 * voice n.
 */
public class Util {

	/**
	 * Returns a player for voice n, or null when there is no such voice.
	 */
	public static MediaPlayer getStageVoice(Context context, int n) {
		int id = context.getResources().getIdentifier("voice_" + String.format("%1$02d", n), "raw", context.getPackageName());
		if (id == 0) {
			return null;
		}
		return MediaPlayer.create(context, id);
	}

	public static String getStageWordKanji(Context context, int stage) {
		int id = context.getResources().getIdentifier("stage_word_kanji_" + stage, "string", context.getPackageName());
		return context.getString(id);
	}
}
