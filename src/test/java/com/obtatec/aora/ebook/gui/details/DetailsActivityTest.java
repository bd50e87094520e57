/*
 * Exercises DetailsActivity opened by book id, by package name, and by an EbookInfo with an empty
 * id, against the stub server and its data file stubs/market-data.json. The first test checks the
 * shown fields against the file's second book. It then toggles the intro and compares the "may
 * like" strip with the other books of categories "01" and "02". Finally it downloads until the
 * button reads "安装". Each test starts the screen through a static start method called on from, and
 * open() builds the activity from the intent that call recorded.
 */
package com.obtatec.aora.ebook.gui.details;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtatec.aora.ebook.Host;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.module.EbookInfo;
import com.zenvotra.base.util.StringUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
	/**
	 * A plain activity that serves as the caller of the static start methods, so that its shadow
	 * records each started intent.
	 */
	private Activity from;

	@Before
	public void setUp() throws Exception {
		Host.network(true);
		Host.server();
		from = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void detailsOfABook() throws Exception {
		DetailsActivity.startEbookDetailForBookId(from, "1002", "09");
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Resolving through the package manager checks that the intent reaches DetailsActivity as
		// the manifest declares it.
		assertEquals(DetailsActivity.class.getName(),
				from.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		DetailsActivity a = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		ViewGroup like = (ViewGroup) a.findViewById(R.id.maylike_horizontalScrollView);
		// The result of this wait is not asserted; the field checks that follow fail instead if
		// loading stalls.
		Host.idleUntil(() -> like.getChildCount() > 0, 5000);
		JSONArray books = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/market-data.json")), "UTF-8"))
				.getJSONArray("BOOKS");
		// Index 1 is the second entry of BOOKS. Only its intro is read from the file; the other
		// expected values are written out.
		JSONObject me = books.getJSONObject(1);
		assertEquals("九霄龙吟", text(a, R.id.detail_name));
		assertEquals("作者：林墨川", text(a, R.id.detail_author));
		// The expected size is the formatted length of the stub apk under target/stub-files, so
		// this label follows whatever file the build placed there.
		assertEquals("大小：" + StringUtil.getFormatSize(new File("target/stub-files/com.ebookstub.book02.apk").length()),
				text(a, R.id.detail_size));
		assertEquals("发布时间：2013-09-02", text(a, R.id.detail_time));
		assertEquals(me.getString("INTRO"), text(a, R.id.detail_intro));
		assertEquals(View.GONE, a.findViewById(R.id.detail_book_serial).getVisibility());
		// 短简介不显示"查看更多"；展开、收起
		assertEquals(View.GONE, a.findViewById(R.id.detail_more).getVisibility());
		TextView more = (TextView) a.findViewById(R.id.more_intro);
		TextView intro = (TextView) a.findViewById(R.id.detail_intro);
		more.performClick();
		// A click expands the intro to 100 lines and relabels the link "收起". A second click sets 7
		// lines and "查看更多" again, even while detail_more is GONE.
		assertEquals("收起 100", more.getText() + " " + intro.getMaxLines());
		more.performClick();
		assertEquals("查看更多 7", more.getText() + " " + intro.getMaxLines());
		// 猜你喜欢：同类别的其他书，点一本进它的详情
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < books.length(); i++) {
			JSONObject b = books.getJSONObject(i);
			// The CATEGORY array is matched as JSON text with the quotes included, so "\"01\""
			// matches the id 01 and not an id such as 010.
			String cats = b.getJSONArray("CATEGORY").toString();
			// The book under test is excluded by comparing it with me by reference.
			if (b != me && (cats.contains("\"01\"") || cats.contains("\"02\""))) {
				expected.add(b.getString("BOOK_NAME") + " " + b.getString("AUTHOR"));
			}
		}
		// The scroll view holds one container, and its children are the book cards in the order
		// expected lists them.
		ViewGroup cards = (ViewGroup) like.getChildAt(0);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < cards.getChildCount(); i++) {
			shown.add(text(cards.getChildAt(i), R.id.horizontal_book_name) + " "
					+ text(cards.getChildAt(i), R.id.horizontal_book_anthor));
		}
		assertEquals(expected, shown);
		cards.getChildAt(0).performClick();
		EbookInfo first = (EbookInfo) shadowOf(a).getNextStartedActivity().getSerializableExtra("EBOOKINFO");
		assertEquals(expected.get(0), first.getName() + " " + first.getAuthor());
		// 按钮：未下载为"下载"；点下去下载完成后为"安装"
		TextView button = (TextView) a.findViewById(R.id.detail_download);
		assertEquals("下载", button.getText().toString());
		button.performClick();
		// The wait allows up to 10000 ms for the download. The assertEquals after it is what fails
		// if the label never changes.
		Host.idleUntil(() -> "安装".equals(button.getText().toString()), 10000);
		assertEquals("安装", button.getText().toString());
		assertEquals(View.VISIBLE, button.getVisibility());
	}

	@Test
	public void byPackageNameOrByABookWithoutId() throws Exception {
		// 按包名
		DetailsActivity.startEbookDetailForPackageName(from, "com.ebookstub.book04", "09");
		DetailsActivity byPackage = open();
		Host.idleUntil(() -> "烟雨江南旧梦".equals(text(byPackage, R.id.detail_name)), 5000);
		assertEquals("作者：苏晚晴", text(byPackage, R.id.detail_author));
		assertEquals(View.VISIBLE, byPackage.findViewById(R.id.detail_book_serial).getVisibility());
		// 带着书来而没有id：按包名向服务器取，服务器的书替换带来的
		EbookInfo given = new EbookInfo();
		given.setId("");
		given.setPackageName("com.ebookstub.book05");
		given.setName("旧书名");
		DetailsActivity.startEbookDetail(from, given, "09");
		DetailsActivity byInfo = open();
		Host.idleUntil(() -> "长安月下".equals(text(byInfo, R.id.detail_name)), 5000);
		assertEquals("作者：苏晚晴", text(byInfo, R.id.detail_author));
	}

	/**
	 * Takes the most recent intent recorded on from, so each call must follow exactly one start
	 * call.
	 */
	private DetailsActivity open() {
		return Robolectric.buildActivity(DetailsActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/**
	 * Looks the id up under an Activity or a View; any other object throws ClassCastException, and
	 * a missing id throws NullPointerException.
	 */
	static String text(Object v, int id) {
		return ((TextView) (v instanceof Activity ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id)))
				.getText().toString();
	}
}
