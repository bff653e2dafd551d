package com.belmenex.childrensapp.activity;

import com.belmenex.childrensapp.uistytle.CustomSeekbar;
import com.belmenex.childrensapp.util.PreferenceUtil;

final class UseTimeProgressListener
implements CustomSeekbar.OnProgressListener {
    UseTimeProgressListener(SetActivity setActivity) {
        this.this$0 = setActivity;
    }

	@Override
	public void onProgressChanged(int progress) {
		long minutes;
		// Seekbar index to minutes. Any index outside 0..4 falls back to 15.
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
			long currentTime = System.currentTimeMillis();
			// With no stored open time, elapsed time counts as 0.
			long openTime = PreferenceUtil.getLong(this.this$0, "openApkTime", currentTime);
			long timeConflict = (currentTime - openTime) /1000 /60;
			// If the elapsed session is below the new limit, the finish time shifts by the
			// difference, e.g. 30 to 60 minutes adds 1800000 ms. Otherwise it restarts from now.
			if(timeConflict < minutes) {
				long oldSetTime = PreferenceUtil.getLong(this.this$0, "settingUesTime", 900000L);
				long oldTotalTime = (oldSetTime/1000/60);
				long offset = (int)Math.floor((oldTotalTime)* 1.0);
				long oldFinishTime = PreferenceUtil.getLong(this.this$0, "finishApkTime", openTime + oldSetTime);
				if(minutes > offset){
					long newFinishTime = oldFinishTime + (minutes-offset)*60*1000;
					PreferenceUtil.putLong(this.this$0, "finishApkTime", newFinishTime);
				} else {
					long newFinishTime = oldFinishTime  - (offset-minutes)*60*1000;
					PreferenceUtil.putLong(this.this$0, "finishApkTime", newFinishTime);
				}
			} else {
				long newFinishTime = System.currentTimeMillis() + minutes *60*1000;
				PreferenceUtil.putLong(this.this$0, "finishApkTime", newFinishTime);
			}
			long implode = minutes *60*1000;
			
			// Stored last, because the shift above reads the previous duration.
			PreferenceUtil.putLong(this.this$0, "settingUesTime",implode);
			
		}
	}
    
    final SetActivity this$0;
}
