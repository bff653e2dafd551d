package com.belmenex.childrensapp.book;

import static com.belmenex.childrensapp.book.Books.field;
import static com.belmenex.childrensapp.book.Books.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.manager.RecordListenManager;
import com.belmenex.childrensapp.manager.VoiceManager;
import com.belmenex.childrensapp.uistytle.CustomRecordView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** Reading a book aloud: each page recorded from the microphone into the work's folder, then listened to in order. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	private final Application context = RuntimeEnvironment.getApplication();

	@Test
	public void aPageIsRecordedUntilTappedAgainOrForAtMostSixtySeconds() {
		shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CustomRecordView view = new CustomRecordView(host);
		host.setContentView(view);
		TextView label = view.findViewById(R.id.record_text);
		List<String> finished = new ArrayList<String>();
		view.setEnrecordVoiceListener((seconds, name, path) -> finished.add(name + " " + seconds + " " + path));

		view.onClickEvent("4001/1");
		assertEquals(VoiceManager.State.RECORDING, view.getRecordState());
		assertEquals(context.getString(R.string.complete_record), label.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		view.onClickEvent("4001/1");
		assertEquals(VoiceManager.State.STOPPED, view.getRecordState());
		assertEquals("4001/1 3 " + Constans.BOOK_RECORD_SAVE_PATH + "4001/1.amr", finished.get(0));
		assertEquals(context.getString(R.string.start_record), label.getText().toString());

		// The last ten seconds count down, then the recording stops by itself.
		view.onClickEvent("4001/2");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
		assertEquals(View.VISIBLE, view.findViewById(R.id.count_text).getVisibility());
		assertEquals("5", ((TextView) view.findViewById(R.id.count_text)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(VoiceManager.State.STOPPED, view.getRecordState());
		assertEquals("4001/2 60 " + Constans.BOOK_RECORD_SAVE_PATH + "4001/2.amr", finished.get(1));
	}

	@Test
	public void theRecordedPagesAreListenedToOneAfterAnother() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(2000, 0));
		String first = Constans.BOOK_RECORD_SAVE_PATH + "4001/1.amr";
		String second = Constans.BOOK_RECORD_SAVE_PATH + "4001/2.amr";
		RecordListenManager listen = new RecordListenManager(context);
		listen.play(Arrays.asList(first, second));
		MediaPlayer player = field(listen, "mMediaPlayer");
		assertTrue(until(() -> listen.isPlaying()));
		assertEquals(DataSource.toDataSource(context, Uri.parse(first)), shadowOf(player).getDataSource());
		assertTrue(until(() -> listen.isPlaying()
				&& DataSource.toDataSource(context, Uri.parse(second)).equals(shadowOf(player).getDataSource())));
		assertTrue(until(() -> !listen.isPlaying()));
		listen.release();
		assertFalse(listen.isPlaying());
	}
}
