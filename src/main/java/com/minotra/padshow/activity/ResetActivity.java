/*
 * Enables ADB on creation, clears the mobile field, and wires four buttons that each go through a
 * static helper to an instance method passing a command string to AppContext.instance.writeSerial.
 * Every command is a fixed prefix, the group text, "C" and the name text; the more-weight command
 * also adds "G" and the more field. The back key ends the whole process.
 */
package com.minotra.padshow.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;


/**
 * Screen whose buttons send text commands to AppContext.instance, built from the group and name
 * fields.
 */
public class ResetActivity extends Activity
{
	public String pendingMessage = ""; 
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppContext.instance.enableAdb();
        setContentView(R.layout.activity_reset);
        
    	((EditText)findViewById(R.id.txt_mobile)).setText("");

    	((Button)findViewById(R.id.btn_reg)).setOnClickListener(
    			new View.OnClickListener() {  
    	            @Override  
    	            public void onClick(View v) {  
    	                onZeroClick(ResetActivity.this);  
    	            }  
    	        });  
    	((Button)findViewById(R.id.btn_set1000g)).setOnClickListener(
    			new View.OnClickListener() {  
    	            @Override  
    	            public void onClick(View v) {  
    	                onWeight1000gClick(ResetActivity.this);  
    	            }  
    	        });  
    	((Button)findViewById(R.id.btn_set_one_weight)).setOnClickListener(
    			new View.OnClickListener() {  
    	            @Override  
    	            public void onClick(View v) {  
    	                onOneWeightClick(ResetActivity.this);  
    	            }  
    	        });  
    	((Button)findViewById(R.id.btn_set_more_weight)).setOnClickListener(
    			new View.OnClickListener() {  
    	            @Override  
    	            public void onClick(View v) {  
    	            	onMoreWeightClick(ResetActivity.this);  
    	            }  
    	        });  
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
        // Only the back key exits, ending the whole process; other keys get default handling.
        if(keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode == KeyEvent.KEYCODE_BACK)
        {  
            System.exit(0);
        }  
        return super.onKeyDown(keyCode, event);  
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    public static void onOneWeightClick(ResetActivity ctx)
    {
    	ctx.sendOneWeightCommand();
    }

    public static void onWeight1000gClick(ResetActivity ctx)
    {
    	ctx.sendWeight1000gCommand();
    }

    public static void onMoreWeightClick(ResetActivity ctx)
    {
    	ctx.sendMoreWeightCommand();
    }
    
    public static void onZeroClick(ResetActivity ctx)
    {
    	ctx.sendZeroCommand();
    }
    
    /**
     * Group "1" and name "2" give SETZEROH1C2; empty fields leave only the prefix and C, as in
     * SETZEROHC.
     */
    public final void sendZeroCommand()
    {
    	StringBuilder content = new StringBuilder("SETZEROH");
    	content.append(this.getGroupText());
    	content.append("C");
    	content.append(this.getNameText());
    	AppContext.instance.writeSerial(content.toString());
    }
    
    /**
     * Reads the field on each call, so a command uses what is typed at click time.
     */
    public final String getGroupText()
    {
    	String group = ((EditText)findViewById(R.id.txt_group)).getText().toString();
    	return group;
    }
    
    public final String getNameText()
    {
    	String name = ((EditText)findViewById(R.id.txt_name)).getText().toString();
    	return name;
    }

    /**
     * Same layout as the zero command with prefix SETSGWH: group 1 and name 2 give SETSGWH1C2.
     */
    public final void sendOneWeightCommand()
    {
    	StringBuilder content = new StringBuilder("SETSGWH");
    	content.append(this.getGroupText());
    	content.append("C");
    	content.append(this.getNameText());
    	AppContext.instance.writeSerial(content.toString());
    }
    
    /**
     * Sent by btn_set1000g with prefix SETSRWH: group 1 and name 2 give SETSRWH1C2.
     */
    public final void sendWeight1000gCommand()
    {
    	StringBuilder content = new StringBuilder("SETSRWH");
    	content.append(this.getGroupText());
    	content.append("C");
    	content.append(this.getNameText());
    	AppContext.instance.writeSerial(content.toString());
    }
    
    /**
     * Uses the same SETSGWH prefix as the one-weight command and differs only by the G suffix and
     * the more field: group 1, name 2 and more 5 give SETSGWH1C2G5.
     */
    public final void sendMoreWeightCommand() {
    	StringBuilder content = new StringBuilder("SETSGWH");
    	content.append(this.getGroupText());
    	content.append("C");
    	content.append(this.getNameText());
    	content.append("G");
    	String more = ((EditText)findViewById(R.id.txt_more)).getText().toString();
    	content.append(more);
    	AppContext.instance.writeSerial(content.toString());
    }
}
