// Stand-in for the AdMaker SDK's listener: there is no ad service here.
package jp.co.nobot.libAdMaker;

public interface AdMakerListener {
	void onReceiveAdMaker();

	void onFailedToReceiveAdMaker(String error);
}
