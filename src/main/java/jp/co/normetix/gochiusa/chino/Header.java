/*
 * Wires the header buttons of whichever screen builds it, choosing their behaviour from the
 * screen's title resource id. On the top screen it swaps the global button to a setup icon and
 * makes the help, LINE and Twitter buttons live. On any other screen those three are hidden. The
 * global button always gets a listener that starts another activity by class name and then
 * finishes the host, so the context must be an Activity.
 */
package jp.co.normetix.gochiusa.chino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class Header {
	// 定数
	private final String TAG = "Header";
	
	// フィールド
	private Context context = null;
	
	// コンストラクタ
	public Header(Context context, ViewGroup viewGroup, int id) {
		// The listeners below read the constructor parameter, which shadows this field.
		this.context = context;
		
		// ヘルプ・ボタン
		if (id == R.string.title_top_view) {
			// TOP画面のときのみヘルプと通知のボタンを表示
			ImageView buttonGlobal = (ImageView) ( (Activity) context).findViewById(R.id.ButtonGlobal); 
			// The image is looked up through the whole activity, while its click handler is
			// attached later through the header view group.
			buttonGlobal.setImageResource(R.drawable.button_setup);

			ImageView imageButtonHelp = (ImageView) viewGroup.findViewById(R.id.ButtonHelp); 
			imageButtonHelp.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClassName(context.getPackageName(),
										context.getPackageName() + ".HelpView");
					// SCENE_ID 1 is not 0, so HelpView skips its startup-only checkbox setup.
					intent.putExtra("SCENE_ID", 1);
					
					context.startActivity(intent);
					((Activity) context).finish();
				} 
			});

			// line
			ImageView imageButtonLine = (ImageView) viewGroup.findViewById(R.id.ButtonLine); 
			imageButtonLine.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String text = String.format((String) context.getText(R.string.twitter_text));
					
					// The share text and download URL are appended to the LINE URL prefix without
					// encoding, then opened with ACTION_VIEW by whichever app handles the URI.
					Uri uri = Uri.parse(context.getText(R.string.url_line) + 
										text + " " + 
										context.getText(R.string.url_download));
					Log.d(TAG, "" +uri);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
			});
			
			// twitter
			ImageView imageButtonTwitter = (ImageView) viewGroup.findViewById(R.id.ButtonTwitter); 
			imageButtonTwitter.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("text",
										String.format((String) context.getText(R.string.twitter_text))));
					params.add(new BasicNameValuePair("url", 
										(String) context.getText(R.string.url_download)));
					params.add(new BasicNameValuePair("hashtags", 
										(String) context.getText(R.string.twitter_hashtag_01)));
					
					// Produces a form-encoded query such as text=...&url=...&hashtags=..., with
					// each value UTF-8 percent-encoded, which is appended to the Twitter URL
					// prefix.
					String query = URLEncodedUtils.format(params, "UTF-8");
					Uri uri  = Uri.parse(context.getText(R.string.url_twitter) + query);
					Log.d(TAG, "" +uri);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
			});
		} else {
			// ヘルプ、ラインボタン
			ImageView imageButtonHelp = (ImageView) ((Activity) context).findViewById(R.id.ButtonHelp); 
			// Other screens drop these buttons with GONE, so they take no layout space.
			imageButtonHelp.setVisibility(View.GONE);

			ImageView imageButtonLine = (ImageView) ((Activity) context).findViewById(R.id.ButtonLine); 
			imageButtonLine.setVisibility(View.GONE);
			
			ImageView imageButtonTwitter = (ImageView) ((Activity) context).findViewById(R.id.ButtonTwitter); 
			imageButtonTwitter.setVisibility(View.GONE);
		}
		
		// ユーザ用設定ボタン
		ImageView userSetting = (ImageView) viewGroup.findViewById(R.id.ButtonGlobal);
		userSetting.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				
				// id is fixed when the header is built. The top screen opens AlarmConf for alarm 1
				// with SCENE_ID 0. Any other screen returns to TopView without a SCENE_ID, which
				// TopView reads as 1.
				if (id == R.string.title_top_view) {
					Log.d(TAG, "onClick (R.string.title_to)");
					intent.setClassName(context.getPackageName(), context.getPackageName() + ".AlarmConf");
					intent.putExtra("ALARM_ID", 1);
					intent.putExtra("SCENE_ID", 0);
				} else {
					Log.d(TAG, "onClick (else)");
					intent.setClassName(context.getPackageName(), context.getPackageName() + ".TopView");
				}
				context.startActivity(intent);
				((Activity) context).finish();
			}
		});
	}
}
