/*
 * Fills an activity's shared footer with the current time, date and weekday in a bundled font,
 * then refreshes them once a second. The constructor reads the clock, writes the three TextViews
 * and starts a Handler loop. Each message redraws the footer and posts the next one while isActive
 * is true and the owning activity is not destroyed. The context passed in must be an Activity,
 * because the handler casts it to one.
 */
package jp.co.normetix.gochiusa.chino;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Fills the shared footer's time, date and weekday, then refreshes them once a second.
 */
public class Footer {
	private final String TAG = "Footer";
	private Context ctx;
	private Boolean isActive = false;
	private String versionName = "";
	private Calendar calendar;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int week;
	private TextView textTime;
	private TextView textDate;
	private TextView textVersion;
	private TextView textDay;
	/**
	 * Indexed by DAY_OF_WEEK minus 1: Calendar.SUNDAY (1) maps to "Sun" at index 0, and SATURDAY
	 * (7) maps to "Sat" at index 6.
	 */
	private String[] day_name = {"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};

    /* -------------------------------------------------
     * コンストラクタ Footer
     * ------------------------------------------------- */
     public Footer(Context context,ViewGroup viewgroup,int id){
    	// アプリバージョン取得
        ctx = context;
        PackageManager packageManager = ctx.getPackageManager();
        try {
            // If the package lookup fails, versionName keeps its initial empty value.
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

		// Font
        Typeface typeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/antquab.ttf");
		// TextView セットアップ
        this.calendar = Calendar.getInstance();
        this.year = calendar.get(Calendar.YEAR);
        // MONTH is zero-based, so January is 0; the date text adds 1 when drawing it.
        this.month = calendar.get(Calendar.MONTH);
        this.day  = calendar.get(Calendar.DAY_OF_MONTH);
        this.hour  = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute  = calendar.get(Calendar.MINUTE);
        this.week = calendar.get(Calendar.DAY_OF_WEEK)-1;

        this.textTime = (TextView)viewgroup.findViewById(R.id.TextTime);
        this.textDate = (TextView)viewgroup.findViewById(R.id.TextDate);
        this.textDay = (TextView)viewgroup.findViewById(R.id.TextDay);
        // The font is applied only when all three views are found; the setText calls below run
        // either way.
        if(typeface != null && this.textTime != null && this.textDate != null && this.textDay != null){
	    	textTime.setTypeface(typeface);
	    	textDate.setTypeface(typeface);
	    	textDay.setTypeface(typeface);
        }
        // A time of 7:05 is drawn as "07 : 05"; the year is right-aligned to a width of 4 and the
        // month and day are zero-padded.
        textTime.setText(String.format("%1$02d : %2$02d", this.hour, this.minute));
        textDate.setText(String.format("%1$4d / %2$02d / %3$02d", this.year, this.month+1, this.day));
        this.textDay.setText(String.format(day_name[this.week]));

        // The constructor has already drawn the values, so the first refresh comes one second
        // later.
        startTimer();

    }
	// ---------------------------------------------------------------------------------------Timer 処理
	private static final long DELAY_MILLIS = 1 * 1000;
    /**
     * The handler is bound to the constructing thread's looper. Each message re-posts itself while
     * isActive is true and the activity that made this footer is not destroyed.
     */
    private Handler mTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // When the condition is false no new message is posted, which ends the refresh loop
            // for good.
            if (isActive && !((Activity) ctx).isDestroyed()) {
                updateTimer();
                sendEmptyMessageDelayed(0, DELAY_MILLIS);
            }
        }
    };

    private void startTimer() {
        isActive = true;
        // Sets isActive before posting, because handleMessage drops the message when isActive is
        // false.
        mTimer.sendEmptyMessageDelayed(0, DELAY_MILLIS);
    }

    /**
     * Re-reads every field from a fresh Calendar each second and redraws, so the minute, date and
     * weekday change within about a second of the real change.
     */
    private void updateTimer() {
        // 現在時間の取得
        this.calendar = Calendar.getInstance();
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day  = calendar.get(Calendar.DAY_OF_MONTH);
        this.hour  = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute  = calendar.get(Calendar.MINUTE);
        this.week = calendar.get(Calendar.DAY_OF_WEEK)-1;
        // 描画
        this.textTime.setText(String.format("%1$02d : %2$02d", this.hour, this.minute));
        this.textDate.setText(String.format("%1$4d / %2$02d / %3$02d", this.year, this.month+1, this.day));
        this.textDay.setText(String.format(day_name[this.week]));
    }

}
