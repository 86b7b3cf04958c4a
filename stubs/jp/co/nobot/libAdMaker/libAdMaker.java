// Stand-in for the AdMaker SDK's banner: a plain view. With no ad server here, start() reports
// failure to the listener, posted to the main thread, so the caller may set the listener after it.
package jp.co.nobot.libAdMaker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class libAdMaker extends View {
	public String siteId;
	public String zoneId;
	AdMakerListener listener;

	public libAdMaker(Context context) {
		super(context);
	}

	public void setUrl(String url) {
	}

	public void setAdMakerListener(AdMakerListener listener) {
		this.listener = listener;
	}

	public void start() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onFailedToReceiveAdMaker("no ad server");
			}
		});
	}
}
