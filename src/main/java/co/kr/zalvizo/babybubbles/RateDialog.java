/*
 * Shows a translucent dialog asking the user to rate the app. The constructor keeps the requested
 * size and sets up the "babybubbles" preferences and a StoreLauncher. onCreate sizes and dims the
 * window and wires both text views to onClick. "Yes" stores fivestar_yn as "Y" and launches the
 * store; both choices then dismiss the dialog and finish the host, which must be a MainActivity
 * because of the cast.
 */
package co.kr.zalvizo.babybubbles;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class RateDialog extends Dialog implements View.OnClickListener 
{
    TextView laterView, yesView;
    Context context;
    int dialogWidth, dialogHeight;
    StoreLauncher rateHelper;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    
    public RateDialog(Context context, int width, int height)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.dialogWidth = width;
        this.dialogHeight = height;
        
        prefs = context.getSharedPreferences("babybubbles", Context.MODE_PRIVATE);
        // A single editor is kept and reused for the write in saveRating.
        prefsEditor = prefs.edit();
        rateHelper = new StoreLauncher(context);
    }
    
    public void saveRating()
    {
        prefsEditor.putString("fivestar_yn", "Y");
        // commit writes synchronously, so the flag is saved before the store is launched.
        prefsEditor.commit();
        rateHelper.launchStore();
    }
    
    @Override
    public void onClick(View v) 
    {
        switch(v.getId())
        {
        case R.id.txt_yes:
            this.saveRating();
            this.dismiss();
            ((MainActivity)context).finish();
            break;
            
        case R.id.txt_later:
            this.dismiss();
            ((MainActivity)context).finish();
            break;
        }
     }

    @Override
    protected void onCreate (Bundle savedInstanceState) 
    { 
        super.onCreate(savedInstanceState); 

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams(); 

        // The window takes 85% of the given width, so a width of 1080 gives 918.
        lpWindow.width = (int)(dialogWidth * 0.85);
        // The activity behind the dialog is dimmed by 30%.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND; 
        lpWindow.dimAmount = 0.3f; 
        
        getWindow().setAttributes(lpWindow); 
        
		setContentView(R.layout.rate_dlg);
		
		laterView = findViewById(R.id.txt_later);
		yesView = findViewById(R.id.txt_yes);
		
		laterView.setOnClickListener(this);
		yesView.setOnClickListener(this);
    }
}
