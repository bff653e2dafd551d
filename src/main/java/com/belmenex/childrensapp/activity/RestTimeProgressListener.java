package com.belmenex.childrensapp.activity;

import com.belmenex.childrensapp.uistytle.CustomSeekbar;
import com.belmenex.childrensapp.util.PreferenceUtil;

final class RestTimeProgressListener
implements CustomSeekbar.OnProgressListener {
    RestTimeProgressListener(SetActivity setActivity) {
        this.this$0 = setActivity;
    }

	@Override
	public void onProgressChanged(int progress) {
		long minutes;
		switch (progress) {
		case 0:
			minutes = 15;
			break;
		case 1:
			minutes = 30;
			break;
		case 2:
			minutes = 45;
			break;
		case 3:
			minutes = 60;
			break;
		case 4:
			minutes = 90;
			break;
		default:
			minutes = 15;
			break;
		}
		if(minutes >= 15 && minutes <= 90) {
			long implode = minutes *60*1000;
			PreferenceUtil.putLong(this.this$0, "settingRestTime",implode);
			
		}
	}
    
    
	
    final SetActivity this$0;
}
