package com.belmenex.childrensapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.belmenex.childrensapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatementActivityTest {

	@Test
	public void userAgreementShowsTitleAndAssetText() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatementActivity.class)
				.putExtra("statementType", "userAgreement");
		StatementActivity activity = Robolectric.buildActivity(StatementActivity.class, intent).setup().get();
		assertEquals(activity.getString(R.string.user_agreement),
				((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.content_text)).getText().length() > 0);
	}
}
