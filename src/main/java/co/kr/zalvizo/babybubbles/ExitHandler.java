/*
 * Implements press-back-twice-to-exit. A first press shows a toast, and a second press within 2000
 * ms either opens the rating dialog or finishes the activity, depending on a saved preference.
 */
package co.kr.zalvizo.babybubbles;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.widget.Toast;

public class ExitHandler
{
	
	private Activity activity;
	private SharedPreferences prefs;
	private long lastBackTime=0;
	String showBanner="N";
	String fivestarYn="N";
	private Toast toast;
	private RateDialog exitDialog = null;
	DisplayMetrics metrics;
	int screenWidth,screenHeight;
	
	// 생성자
	public ExitHandler(Activity act)
	{
		activity=act;
		prefs=activity.getSharedPreferences("babybubbles",Context.MODE_PRIVATE);
		showBanner=prefs.getString("show_banner", "N");
		// "N" is the default when the key is absent, so a fresh install sees the dialog on exit.
		fivestarYn=prefs.getString("fivestar_yn", "N");
		
		metrics = activity.getResources().getDisplayMetrics();
		screenWidth=metrics.widthPixels;
		screenHeight=metrics.heightPixels;

	}
	
	public void handleBack(){
		// lastBackTime starts at 0, so the first press always lands here and creates toast before
		// any cancel.
		if(System.currentTimeMillis()>lastBackTime+2000) {
			lastBackTime=System.currentTimeMillis();
			showExitToast();
		}
		else if(System.currentTimeMillis()<=lastBackTime+2000) {
			if(fivestarYn.equals("N"))
				showExitDialog();
			else
				activity.finish();
			toast.cancel();
		}
	}
	
	// 종료 다이얼로그 보여주기
	public void showExitDialog()
	{
		exitDialog=new RateDialog(activity,screenWidth,screenHeight);
		exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		exitDialog.setCanceledOnTouchOutside(true);
		exitDialog.show();
	}
	
	// 종료 토스트 보여주기
	public void showExitToast()
	{
		toast=Toast.makeText(activity, R.string.exit, Toast.LENGTH_SHORT);
		toast.show();
	}
}
