/*
 * Returns the input to the caller: data and key are Base64-encoded into the launching intent,
 * ins_num holds the data's byte count before encoding, and the result is OK. Extras the intent
 * already carried go back too.
 */
package com.belnelor.keycryptm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.belnelor.ixSmart.crypto.codec.Base64Codec;

final class CustomInputConfirmListener implements OnClickListener {
	private IxCustomInputActivity activity;
	
	CustomInputConfirmListener(IxCustomInputActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		Intent ins_intent = this.activity.getIntent();		

		ins_intent.putExtra( "ins_data", Base64Codec.encode(this.activity.inputData) );
		ins_intent.putExtra( "ins_num" , this.activity.inputData.length );
		ins_intent.putExtra( "ins_key", Base64Codec.encode( this.activity.inputKey ) );
		this.activity.setResult(Activity.RESULT_OK, ins_intent); 
		this.activity.finish();	
	}
}
