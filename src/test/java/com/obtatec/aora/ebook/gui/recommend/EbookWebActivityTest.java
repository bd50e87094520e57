/*
 * Robolectric test of EbookWebActivity. It opens the activity with the web URL of the third banner
 * from the stub server and checks that the WebView loaded that URL. It then drives the shadow
 * WebViewClient through page start and finish and expects the loading panel to be gone. Last, it
 * hands an APK link to the download listener and expects an ACTION_VIEW intent carrying that link.
 */
package com.obtatec.aora.ebook.gui.recommend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.module.BannerInfo;
import com.obtatec.aora.ebook.net.RecommendBannerNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EbookWebActivityTest {

	@Test
	public void webPageLoadsAndHandsDownloadsToTheViewer() throws Exception {
		Host.network(true);
		Host.server();
		String page = RecommendBannerNet.getRecommendBanner().get(2).getWebUrl();
		// skipUrl is passed with a trailing space, yet the URL loaded must equal the bare page, so
		// the activity is expected to trim it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EbookWebActivity.class)
				.putExtra("skipUrl", page + " ").putExtra("vId", 3);
		Activity a = Robolectric.buildActivity(EbookWebActivity.class, intent).setup().get();
		WebView web = (WebView) a.findViewById(R.id.ebook_webactivity);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(page, shadow.getLastLoadedUrl());
		// The page finishes loading: the loading panel goes.
		assertEquals(View.VISIBLE, a.findViewById(R.id.baseLoadingView).getVisibility());
		shadow.getWebViewClient().onPageStarted(web, page, null);
		shadow.getWebViewClient().onPageFinished(web, page);
		assertTrue(Host.idleUntil(() -> a.findViewById(R.id.baseLoadingView).getVisibility() == View.GONE, 3000));
		// Its download link goes to ACTION_VIEW.
		String apk = page.replace("event.html", "com.ebookstub.book12.apk");
		// The listener gets an empty user agent, an empty disposition and a zero length; only the
		// URL is checked, as the data of the started intent.
		shadow.getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(apk), view.getData());
	}
}
